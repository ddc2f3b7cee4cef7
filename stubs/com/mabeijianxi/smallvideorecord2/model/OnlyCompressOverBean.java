/** Stand-in for the small-video library's compress result (not served). */
package com.mabeijianxi.smallvideorecord2.model;

public class OnlyCompressOverBean {
    private final boolean succeed;
    private final String videoPath;

    public OnlyCompressOverBean(boolean succeed, String videoPath) {
        this.succeed = succeed;
        this.videoPath = videoPath;
    }

    public boolean isSucceed() {
        return succeed;
    }

    /** The output file, or null on failure. */
    public String getVideoPath() {
        return videoPath;
    }
}

/** Stand-in for the small-video library's FFmpeg bridge (not served, it is a codec): runs nothing. */
package com.mabeijianxi.smallvideorecord2.jniinterface;

public class FFmpegBridge {
    /** Returns -1: the command did not run. */
    public static int jxFFmpegCMDRun(String cmd) {
        return -1;
    }

    public static void initJXFFmpeg(boolean debug, String logPath) {
    }
}

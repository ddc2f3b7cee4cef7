/** Stand-in for the small-video library's bitrate mode (not served): nothing reads the settings. */
package com.mabeijianxi.smallvideorecord2.model;

public class VBRMode {
    /** Quality setting; subclasses may set it. */
    protected int crfSize;

    public VBRMode(int videoBitrate, int maxBitrate) {
    }
}

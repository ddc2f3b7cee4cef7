/** Stand-in for the small-video library's compressor (not served, it is a codec): copies the video uncompressed. */
package com.mabeijianxi.smallvideorecord2;

import com.mabeijianxi.smallvideorecord2.model.LocalMediaConfig;
import com.mabeijianxi.smallvideorecord2.model.OnlyCompressOverBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalMediaCompress {
    private final LocalMediaConfig config;

    public LocalMediaCompress(LocalMediaConfig config) {
        this.config = config;
    }

    /** Target size "WxH", or "" to keep the size; the copy ignores it. */
    public String getScaleWH() {
        return "";
    }

    /** Copies the source into a new .mp4 in the video cache path; fails if it cannot be read or written. */
    public OnlyCompressOverBean startCompress() {
        File out = null;
        try {
            String src = config.getVideoPath();
            if (src.startsWith("file://")) {
                src = src.substring(7);
            }
            File dir = new File(JianXiCamera.getVideoCachePath());
            dir.mkdirs();
            out = File.createTempFile("compress_", ".mp4", dir);
            try (InputStream in = new FileInputStream(src);
                 OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    os.write(buf, 0, n);
                }
            }
            return new OnlyCompressOverBean(true, out.getAbsolutePath());
        } catch (Exception e) {
            if (out != null) {
                out.delete();
            }
            return new OnlyCompressOverBean(false, null);
        }
    }
}

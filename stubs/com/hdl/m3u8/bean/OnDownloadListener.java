/** Stand-in for the M3U8 downloader's listener (not served): callbacks arrive on the download thread. */
package com.hdl.m3u8.bean;

public interface OnDownloadListener {
    /** After each segment: its size, the segment count and how many are done. */
    void onDownloading(long itemFileSize, int totalTs, int curTs);

    void onSuccess();

    /** After each segment: bytes downloaded so far. */
    void onProgress(long itemFileSize);

    void onStart();

    void onError(Throwable errorMsg);
}

/** Stand-in for the M3U8 downloader (not served): a small working one on OkHttp that saves the segments and a local.m3u8. */
package com.hdl.m3u8;

import com.hdl.m3u8.bean.OnDownloadListener;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

public class M3U8DownloadTask {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String taskName;
    private String saveFilePath;
    /** The thread of the current download; null when none runs. */
    private volatile Thread worker;
    private volatile Call call;

    public M3U8DownloadTask(String taskName) {
        this.taskName = taskName;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    /** Downloads url into the save path on a new thread, stopping any earlier download of this task. */
    public synchronized void download(final String url, final OnDownloadListener listener) {
        stop();
        final String dir = saveFilePath;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runDownload(url, dir, listener);
            }
        }, "M3U8-" + taskName);
        worker.start();
    }

    public String getTaskName() {
        return taskName;
    }

    public boolean isRunning() {
        return worker != null;
    }

    /** Ends the download without a callback; the thread quits before its next segment. */
    public synchronized void stop() {
        worker = null;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    private boolean alive() {
        return worker == Thread.currentThread();
    }

    /** Marks this thread's download as ended; false if it was stopped or replaced. */
    private synchronized boolean finish() {
        if (!alive()) {
            return false;
        }
        worker = null;
        return true;
    }

    private void runDownload(String url, String savePath, OnDownloadListener listener) {
        try {
            listener.onStart();
            File dir = new File(savePath);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            HttpUrl base = HttpUrl.parse(url);
            if (base == null) {
                throw new IOException("Bad URL " + url);
            }
            String text;
            try (ResponseBody body = get(base)) {
                text = body.string();
            }
            if (!text.contains("#EXTM3U")) {
                throw new IOException("Not an M3U8 playlist: " + url);
            }
            String[] lines = text.split("\r?\n");
            int total = 0;
            for (String line : lines) {
                if (isSegment(line)) {
                    total++;
                }
            }
            // local.m3u8 is the playlist with each segment line replaced by its local file name.
            StringBuilder local = new StringBuilder();
            long bytes = 0;
            int cur = 0;
            for (String line : lines) {
                if (isSegment(line)) {
                    if (!alive()) {
                        return;
                    }
                    HttpUrl segUrl = base.resolve(line.trim());
                    if (segUrl == null) {
                        throw new IOException("Bad segment URL " + line);
                    }
                    line = cur + ".ts";
                    long size;
                    try (ResponseBody body = get(segUrl);
                         BufferedSink sink = Okio.buffer(Okio.sink(new File(dir, line)))) {
                        size = sink.writeAll(body.source());
                    }
                    bytes += size;
                    cur++;
                    listener.onProgress(bytes);
                    listener.onDownloading(size, total, cur);
                }
                local.append(line).append('\n');
            }
            try (BufferedSink sink = Okio.buffer(Okio.sink(new File(dir, "local.m3u8")))) {
                sink.writeUtf8(local.toString());
            }
            if (!finish()) {
                return;
            }
        } catch (Exception e) {
            // A stopped download reports nothing, even when stop broke its call.
            if (finish()) {
                listener.onError(e);
            }
            return;
        }
        listener.onSuccess();
    }

    private static boolean isSegment(String line) {
        String s = line.trim();
        return !s.isEmpty() && !s.startsWith("#");
    }

    /** Fetches url and returns the body of a 2xx answer; any other answer throws. */
    private ResponseBody get(HttpUrl url) throws IOException {
        Call c = CLIENT.newCall(new Request.Builder().url(url).build());
        call = c;
        if (!alive()) {
            c.cancel();
        }
        Response response = c.execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        return response.body();
    }
}

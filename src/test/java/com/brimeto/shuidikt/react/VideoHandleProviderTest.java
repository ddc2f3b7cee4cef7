/*
 * Drives the VideoHandleProvider module as JavaScript would, against a MockWebServer that serves
 * two-segment HLS playlists, slow segment bodies and delayed 404s. Each test gets a fresh server
 * and page. It calls the module through helpers that block on a JsSide answer, then reads progress
 * from the DownloadState events the React context has emitted. The tests cover the one-at-a-time
 * queue, cancel, lookup and delete of finished downloads, a failing playlist handing over to the
 * queued one, and compress on a readable and an unreadable file.
 */
package com.brimeto.shuidikt.react;

import android.media.MediaMetadataRetriever;

import com.brimeto.shuidikt.view.CommonReactPageActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.brimeto.shuidikt.react.JsSide.module;
import static com.brimeto.shuidikt.react.JsSide.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoHandleProviderTest {
    private final MockWebServer server = new MockWebServer();
    private CommonReactPageActivity page;
    private VideoHandleProvider video;

    @Before
    public void setUp() throws Exception {
        // Any path starting with /missing gets a 404 whose headers come after 300 ms. A .m3u8 path
        // gets a playlist naming seg0.ts and seg1.ts relative to it, so /v1/index.m3u8 leads to
        // /v1/seg0.ts and /v1/seg1.ts. Any other path echoes itself as the body after 200 ms,
        // which keeps a download busy long enough for later calls to find it running.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/missing")) {
                    return new MockResponse().setResponseCode(404).setHeadersDelay(300, TimeUnit.MILLISECONDS);
                }
                return path.endsWith(".m3u8")
                        ? new MockResponse().setBody("#EXTM3U\n#EXTINF:1,\nseg0.ts\n#EXTINF:1,\nseg1.ts\n#EXT-X-ENDLIST\n")
                        : new MockResponse().setBody("segment " + path).setBodyDelay(200, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
        page = page(CommonReactPageActivity.class, "Download", null);
        video = module("VideoHandleProvider");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Passes fileName for both name arguments and blocks until the module answers; the action
     * tells whether the download started at once (downloading) or was queued (prepareDownload).
     */
    private JsSide download(String fileName, String path) throws InterruptedException {
        JsSide answer = new JsSide();
        video.download(fileName, fileName, server.url(path).toString(), answer);
        return answer.await();
    }

    private Map<String, Object> states(String... fileNames) throws InterruptedException {
        JsSide answer = new JsSide();
        video.getDownloadVideosState(Arguments.makeNativeArray(Arrays.asList(fileNames)), answer);
        return answer.await().map();
    }

    /**
     * Keeps, in emission order, the action of each DownloadState event whose fileName matches,
     * skipping other events and other downloads.
     */
    private List<Object> actions(String fileName) {
        List<Object> actions = new ArrayList<>();
        for (Map.Entry<String, Object> event : JsSide.context().getEmittedEvents()) {
            Map<String, Object> data = ((ReadableMap) event.getValue()).toHashMap();
            if ("DownloadState".equals(event.getKey()) && fileName.equals(data.get("fileName"))) {
                actions.add(data.get("action"));
            }
        }
        return actions;
    }

    /**
     * True only when the latest event is complate, so a list ending in fail or still in progress
     * gives false.
     */
    private boolean completed(String fileName) {
        List<Object> actions = actions(fileName);
        return !actions.isEmpty() && "complate".equals(actions.get(actions.size() - 1));
    }

    @Test
    public void downloadsRunOneAtATimeReportTheirStateAndAreDeleted() throws Exception {
        // Progress is sent at most every 1.5 s, also after another test's download.
        Thread.sleep(1600);
        assertEquals("downloading", download("v1", "/v1/index.m3u8").map().get("action"));
        // With v1 running, v2 is queued and is the next download reported.
        assertEquals("prepareDownload", download("v2", "/v2/index.m3u8").map().get("action"));
        JsSide next = new JsSide();
        video.getNextDownloadVideo(next);
        assertEquals("v2", next.await().value);
        assertEquals("prepareDownload", download("v3", "/v3/index.m3u8").map().get("action"));
        // v3 is cancelled while still queued, so its state below is none.
        video.cancelDownloadVideo("v3", "v3", new JsSide());

        JsSide.waitFor(() -> completed("v1") && completed("v2"));
        // Thanks to the wait above, v1's first event is the downing progress action.
        assertEquals("downing", actions("v1").get(0));
        Map<String, Object> expected = new HashMap<>();
        expected.put("v1", "complate");
        expected.put("v2", "complate");
        expected.put("v3", "none");
        assertEquals(expected, states("v1", "v2", "v3"));
        File folder = new File(page.getFilesDir(), "v1");
        // Segments are stored by their position in the playlist, so seg1.ts becomes 1.ts holding
        // the echoed body.
        assertEquals("segment /v1/seg1.ts", new String(Files.readAllBytes(new File(folder, "1.ts").toPath())));
        JsSide local = new JsSide();
        video.getDownloadVideo("v1", local);
        assertEquals("file://" + new File(folder, "local.m3u8").getPath(), local.await().value);
        JsSide none = new JsSide();
        video.getNextDownloadVideo(none);
        // With v1 and v2 done and v3 cancelled, nothing is queued and the call rejects with code
        // 1003.
        assertEquals("1003", none.await().code);

        // Deleting removes the whole folder and resets the state to none.
        video.delDownloadVideos(Arguments.makeNativeArray(Arrays.asList("v1")), new JsSide());
        assertFalse(folder.exists());
        assertEquals("none", states("v1").get("v1"));
    }

    @Test
    public void aFailedDownloadIsReportedAndTheQueuedOneStarts() throws Exception {
        // bad starts at once, but its 404 comes only after 300 ms, so v3 is queued behind it.
        assertEquals("downloading", download("bad", "/missing.m3u8").map().get("action"));
        assertEquals("prepareDownload", download("v3", "/v3/index.m3u8").map().get("action"));
        JsSide.waitFor(() -> completed("v3"));
        // The failed download emits only fail and keeps no state, and v3 then starts without
        // another call.
        assertEquals(Arrays.asList("fail"), actions("bad"));
        assertEquals("none", states("bad").get("bad"));
        assertEquals("downloading", download("v4", "/v4/index.m3u8").map().get("action"));
    }

    @Test
    public void compressResolvesTheOutputOrRejectsAnUnreadableSource() throws Exception {
        // Both paths get the same shadow metadata, so the two calls differ only in that
        // missing.mp4 was never written.
        File source = new File(page.getCacheDir(), "lesson.mp4");
        Files.write(source.toPath(), "video".getBytes());
        File missing = new File(page.getCacheDir(), "missing.mp4");
        for (File file : new File[]{source, missing}) {
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        }

        JsSide done = new JsSide();
        video.compress("file://" + source.getPath(), done);
        File output = new File(URI.create((String) done.await().value));
        assertEquals(page.getCacheDir(), output.getParentFile());
        // The output in the cache folder holds exactly the source bytes.
        assertArrayEquals("video".getBytes(), Files.readAllBytes(output.toPath()));
        JsSide failed = new JsSide();
        video.compress("file://" + missing.getPath(), failed);
        assertEquals("fail", failed.await().code);
    }
}

package com.pelnoren.http.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.http.BackendHosts;
import app.http.RequestConfig;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import net.brarizo.AppInfoBuilder;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HcDownloaderTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    private HcDownloader downloader;

    /**
     * Only onComplete and onIncomplete release the latch; onError just records. So a failed
     * download ends with "error" followed by "incomplete", and the latch opens on the second.
     */
    static class Recorder extends HcDownloader.DownloadListener {
        final List<String> events = new ArrayList<>();
        final List<Float> progress = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        Throwable error;
        /**
         * Holds {total, start, cur, needSeek as 1/0}, so a single array assertion can check all
         * four values together.
         */
        long[] resume;

        @Override public void onComplete() { events.add("complete"); done.countDown(); }
        @Override public void onIncomplete() { events.add("incomplete"); done.countDown(); }
        @Override public void onError(Throwable e) { events.add("error"); error = e; }
        @Override public void onProgress(float p) { progress.add(p); }
        @Override public void onResumeInfo(long total, long start, long cur, boolean needSeek) {
            resume = new long[] {total, start, cur, needSeek ? 1 : 0};
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("app-channel", "google.readit");
        // The downloader is process-wide, so every test reconfigures it here, and tearDown shuts
        // it down after each test.
        downloader = HcDownloader.shared();
        // as the app configures its downloader: one thread, the shared headers and user agent
        downloader.configure(new RequestConfig().withThreadCount(1).withHeaders(headers)
                .withUserAgent(AppInfoBuilder.getUserAgent()));
    }

    @After
    public void tearDown() {
        downloader.shutdown();
        server.stop();
    }

    private static byte[] chapter(int book, int chapter) throws Exception {
        // Reads the path relative to the working directory. Book and chapter are 1-based, so both
        // are shifted down by one to index the JSON arrays.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/standin/books.json").toPath()), StandardCharsets.UTF_8));
        return data.getJSONArray("books").getJSONObject(book - 1).getJSONArray("chapters")
                .getJSONObject(chapter - 1).getString("text").getBytes(StandardCharsets.UTF_8);
    }

    private static String url(String path) {
        return BackendHosts.resolve("https://content.example" + path);
    }

    @Test
    public void downloadsAFileToDiskWithProgressAndFinish() throws Exception {
        File target = new File(tmp.getRoot(), "novel/1");
        Recorder recorder = new Recorder();
        downloader.downloadToFile(url("/chapters/1/1.txt"), target, recorder);

        // downloadToFile reports on another thread, so the test blocks on the latch for up to 10
        // seconds before it reads events.
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("complete"), recorder.events);
        assertArrayEquals(chapter(1, 1), Files.readAllBytes(target.toPath()));
        // The last progress value must be exactly 1, which shows progress ends at the full size.
        assertEquals(1f, recorder.progress.get(recorder.progress.size() - 1), 0f);
        StandInServer.Received sent = server.received("/chapters/1/1.txt").get(0);
        assertEquals("google.readit", sent.header("app-channel"));
        assertEquals(AppInfoBuilder.getUserAgent(), sent.header("User-Agent"));
    }

    @Test
    public void resumesAPartlyDownloadedFileAndTakesA416ForAFinishedOne() throws Exception {
        byte[] text = chapter(1, 2);
        // Seeds the target with the first 100 bytes of the chapter, so there is a partial file to
        // resume from.
        File target = tmp.newFile("2");
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(text, 0, 100);
        }
        Recorder recorder = new Recorder();
        downloader.resumeDownload(url("/chapters/1/2.txt"), target, recorder);

        // The events are read right after the call without awaiting the latch, so the test expects
        // resumeDownload to have reported before it returns.
        assertEquals(Arrays.asList("complete"), recorder.events);
        assertArrayEquals(text, Files.readAllBytes(target.toPath()));
        // With 100 bytes on disk: the total is the full chapter length, start and current are both
        // 100, and needSeek is set, so writing continues from offset 100.
        assertArrayEquals(new long[] {text.length, 100, 100, 1}, recorder.resume);
        // The resume asks only for the missing tail, an open-ended range starting at the local
        // file size.
        assertEquals("bytes=100-", server.received("/chapters/1/2.txt").get(0).header("Range"));

        // the whole file is already there: the server answers 416, and a probe of the full
        // length confirms the local file
        Recorder again = new Recorder();
        downloader.resumeDownload(url("/chapters/1/2.txt"), target, again);
        assertEquals(Arrays.asList("complete"), again.events);
        // Request 0 was the first resume. Request 1 is the range request that gets 416, and
        // request 2 is the probe, which carries the xlsl header.
        assertEquals("1", server.received("/chapters/1/2.txt").get(2).header("xlsl"));
        assertArrayEquals(text, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void reportsAFailureForAMissingFile() throws Exception {
        Recorder recorder = new Recorder();
        downloader.resumeDownload(url("/chapters/1/99.txt"), new File(tmp.getRoot(), "99"), recorder);

        assertEquals(Arrays.asList("error", "incomplete"), recorder.events);
        // The error arrives as FailOfResponseException carrying the HTTP status, so a 404 is
        // reported rather than thrown.
        assertEquals(404, ((HcDownloader.FailOfResponseException) recorder.error).getResponseCode());
    }
}

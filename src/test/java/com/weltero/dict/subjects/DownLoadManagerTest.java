/*
 * Drives a DownLoadManager against the local test server through one task's life: a stop before
 * any byte arrives, a resume that fetches only the missing half and appends it, and a URL that
 * fails. One listener records every callback. Names go into mEvents, with a run of progress events
 * kept as a single entry, and each progress goes into mProgress as a whole percent. Every callback
 * asserts it runs on the main looper. The manager posts its callbacks there, so waitFor keeps
 * running the Robolectric main looper until the expected event appears.
 */
package com.weltero.dict.subjects;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltero.dict.TestServer;
import com.weltero.dict.download.DownLoadListener;
import com.weltero.dict.download.DownLoadManager;
import com.weltero.dict.download.dbcontrol.bean.SQLDownLoadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The word book download: progress by bytes, stop, resume by a Range request, errors; callbacks on
 * the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadManagerTest {
    /**
     * Callback names in arrival order; because repeated progress entries collapse, the expected
     * lists stay fixed however many chunks the download takes.
     */
    private final List<String> mEvents = new ArrayList<>();
    private final List<Long> mProgress = new ArrayList<>();

    private final DownLoadListener mListener = new DownLoadListener() {
        @Override
        public void onStart(SQLDownLoadInfo info) {
            event("start");
        }

        @Override
        public void onProgress(SQLDownLoadInfo info, boolean isSupportBreakpoint) {
            event("progress");
            // Multiplying before dividing keeps the whole percent exact in long arithmetic: 600 of
            // 1000 bytes gives 60000 / 1000 = 60.
            mProgress.add(info.getDownloadSize() * 100 / info.getFileSize());
        }

        @Override
        public void onStop(SQLDownLoadInfo info, boolean isSupportBreakpoint) {
            event("stop");
        }

        @Override
        public void onError(SQLDownLoadInfo info) {
            event("error");
        }

        @Override
        public void onSuccess(SQLDownLoadInfo info) {
            // The success entry carries downloaded and total sizes, so waitFor can demand that
            // every byte arrived.
            event("success:" + info.getDownloadSize() + "/" + info.getFileSize());
        }

        private void event(String name) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            // A progress entry is dropped when the last entry is already progress; this reads the
            // list's last element, which exists because start is recorded first.
            if (!name.equals("progress") || !mEvents.get(mEvents.size() - 1).equals("progress")) {
                mEvents.add(name);
            }
        }
    };

    @Test
    public void stopResumeAndError() throws Exception {
        String server = TestServer.start();
        // Asks the server's book endpoint for subject 3 and takes the file URL from data.url.
        JsonObject book = JsonParser.parseString(read(server + "dict/word/download?catid=3"))
                .getAsJsonObject().getAsJsonObject("data");
        String url = book.get("url").getAsString();
        // ISO-8859-1 maps each byte to one char and back, so the string gives the raw file bytes
        // unchanged.
        byte[] whole = read(url).getBytes(StandardCharsets.ISO_8859_1);
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl/");
        // The manager writes to the directory path plus the file name "3_2", which is this file.
        File file = new File(dir, "3_2");

        DownLoadManager manager = new DownLoadManager(RuntimeEnvironment.getApplication());
        manager.setAllTaskListener(mListener);
        manager.setSupportBreakpoint(true);
        // the task's first post (onStart) waits while this thread holds the main queue: the stop comes first
        synchronized (Looper.getMainLooper().getQueue()) {
            manager.addTask("3", url, "3_2", dir.getPath() + "/");
            manager.stopTask("3");
        }
        // The posted onStart and onStop only run while waitFor pumps the main looper.
        waitFor("stop");
        assertEquals(Arrays.asList("start", "stop"), mEvents);
        // Nothing was written before the stop.
        assertEquals(0, file.length());

        // half of the file is there: the rest comes by a Range request and is appended
        int half = whole.length / 2;
        // Writing the first half by hand stands for an interrupted download that the resume must
        // continue from its length.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(whole, 0, half);
        }
        // Cleared so the first percent recorded belongs to the resumed run.
        mProgress.clear();
        manager.startTask("3");
        waitFor("success:" + whole.length + "/" + whole.length);
        assertEquals(Arrays.asList("start", "stop", "start", "progress", "success:" + whole.length + "/" + whole.length), mEvents);
        // The first resumed progress is already at least 50, so the bytes on disk were counted
        // rather than fetched again.
        assertTrue(mProgress.get(0) >= 50);
        assertEquals(100L, (long) mProgress.get(mProgress.size() - 1));
        // A byte-for-byte match shows the fetched tail was appended right after the half.
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
        // A finished task is no longer listed by the manager.
        assertNull(manager.getTaskInfo("3"));

        manager.addTask("x", server + "dict/files/book/none.zip", "none", dir.getPath() + "/");
        waitFor("error");
        // A failed task stays listed, with nothing counted as downloaded.
        assertEquals(0L, manager.getTaskInfo("x").getDownloadSize());
    }

    /**
     * Polls for up to 10 s: each round runs every due main-looper task, then sleeps so the
     * download thread can move on; the final assert prints all events on failure.
     */
    private void waitFor(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!mEvents.contains(event) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(mEvents.toString(), mEvents.contains(event));
    }

    private static String read(String url) throws Exception {
        // Reads the whole body in 8 KB chunks and returns it as one ISO-8859-1 string.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }
}

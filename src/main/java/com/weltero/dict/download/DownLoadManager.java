/*
 * Runs HTTP file downloads, each task on its own thread, and reports every event to one shared
 * listener. Tasks sit in a concurrent map keyed by task id: addTask creates and starts one, and
 * startTask and stopTask only change its flags. The worker thread checks the stop flag between
 * reads. A stopped or failed task stays in the map with its partial file so startTask can run it
 * again. A successful one is removed. Listener events go through post, which picks the current
 * listener only when the message runs on the main thread.
 */
package com.weltero.dict.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.weltero.dict.download.dbcontrol.bean.SQLDownLoadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads files over HTTP, one thread per task. A stopped task keeps what it has and, with
 * breakpoint support, continues from there by a Range request. A finished task is forgotten.
 * Every listener call is made on the main thread.
 */
public class DownLoadManager {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A concurrent map, because worker threads remove finished tasks while the caller adds and
     * looks them up.
     */
    private final Map<String, Task> mTasks = new ConcurrentHashMap<>();
    /**
     * Volatile so a listener set on any thread is seen by the next posted event; while it is null,
     * events are dropped, not queued.
     */
    private volatile DownLoadListener mAllTaskListener;
    /**
     * Read once at the start of each run, so a change affects only threads started later.
     */
    private volatile boolean mSupportBreakpoint;

    /**
     * The context is not used.
     */
    public DownLoadManager(Context context) {
    }

    public void setAllTaskListener(DownLoadListener listener) {
        mAllTaskListener = listener;
    }

    public void removeAllDownLoadListener() {
        mAllTaskListener = null;
    }

    public void setSupportBreakpoint(boolean supportBreakpoint) {
        mSupportBreakpoint = supportBreakpoint;
    }

    /**
     * @return the task's state, or null when no such task is kept
     */
    public SQLDownLoadInfo getTaskInfo(String taskID) {
        Task task = mTasks.get(taskID);
        // This is the live info object, which the worker thread keeps updating.
        return task == null ? null : task.mInfo;
    }

    /**
     * Adds a task and starts it. A file of the same name in dirPath is replaced.
     */
    public void addTask(String taskID, String url, String fileName, String dirPath) {
        // Deleting first means a new task starts from byte 0 and never resumes into an older file
        // of the same name.
        new File(dirPath, fileName).delete();
        Task task = new Task(new SQLDownLoadInfo(taskID, url, fileName, dirPath));
        mTasks.put(taskID, task);
        task.start();
    }

    public void startTask(String taskID) {
        Task task = mTasks.get(taskID);
        // Unknown ids are ignored, and this includes tasks that finished, because success removes
        // them.
        if (task != null) {
            task.start();
        }
    }

    public void stopTask(String taskID) {
        Task task = mTasks.get(taskID);
        if (task != null) {
            // stop() only sets a flag. The thread notices it after its next read returns, so a
            // read blocked on the network waits until data arrives or the read timeout fires.
            task.stop();
        }
    }

    public void stopAllTask() {
        for (Task task : mTasks.values()) {
            task.stop();
        }
    }

    private interface Call {
        void on(DownLoadListener listener);
    }

    private void post(final Call call) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the message runs, not when it is posted, so
                // removeAllDownLoadListener also silences events already queued.
                DownLoadListener listener = mAllTaskListener;
                if (listener != null) {
                    call.on(listener);
                }
            }
        });
    }

    /**
     * mRunning and mStopped are guarded by the task's monitor; mRunning keeps a single thread
     * running per task.
     */
    private class Task implements Runnable {
        private final SQLDownLoadInfo mInfo;
        private boolean mRunning;
        private boolean mStopped;

        Task(SQLDownLoadInfo info) {
            mInfo = info;
        }

        synchronized void start() {
            // The stop flag is cleared even while a thread runs, so start() after stop() but
            // before the thread checks the flag cancels the stop and the same thread simply goes
            // on.
            mStopped = false;
            if (!mRunning) {
                mRunning = true;
                new Thread(this, "download-" + mInfo.getTaskID()).start();
            }
        }

        synchronized void stop() {
            mStopped = true;
        }

        /**
         * @return true when stopped; the thread then ends
         */
        private synchronized boolean endIfStopped() {
            // mRunning is cleared in the same locked step that reads the flag, so a start() after
            // this point spawns a fresh thread instead of counting on the one that is ending.
            if (mStopped) {
                mRunning = false;
            }
            return mStopped;
        }

        private synchronized void end() {
            mRunning = false;
        }

        @Override
        public void run() {
            // Copied once, so this run uses one value both for the resume offset and for the flag
            // passed to listeners.
            final boolean breakpoint = mSupportBreakpoint;
            post(new Call() {
                @Override
                public void on(DownLoadListener listener) {
                    listener.onStart(mInfo);
                }
            });
            File file = new File(mInfo.getFilePath(), mInfo.getFileName());
            HttpURLConnection connection = null;
            try {
                file.getParentFile().mkdirs();
                // The resume offset is the length of the file already on disk, e.g. 40000 bytes
                // sends "Range: bytes=40000-"; without breakpoint support it is 0.
                long start = breakpoint && file.exists() ? file.length() : 0;
                connection = (HttpURLConnection) new URL(mInfo.getUrl()).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (start > 0) {
                    connection.setRequestProperty("Range", "bytes=" + start + "-");
                }
                int code = connection.getResponseCode();
                // A 200 means the server sent the whole body, either because it ignored the Range
                // header or because none was sent, so the offset falls back to 0 and the file is
                // overwritten. A 206 keeps the offset, and any other code is an error.
                if (code == HttpURLConnection.HTTP_OK) {
                    start = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                // The total is offset plus body length, e.g. 40000 + 60000 = 100000. For an
                // unknown length getContentLength returns -1, so a fresh download records -1.
                mInfo.setFileSize(start + connection.getContentLength());
                mInfo.setDownloadSize(start);
                InputStream in = connection.getInputStream();
                // Append mode only when resuming from a non-zero offset.
                OutputStream out = new FileOutputStream(file, start > 0);
                boolean stopped = false;
                try {
                    byte[] buffer = new byte[8192];
                    // Starting at -1 makes the first chunk always post a progress event.
                    int percent = -1;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // The flag is checked after each read and before the write, so the chunk
                        // read when the stop is seen is dropped.
                        if (endIfStopped()) {
                            stopped = true;
                            break;
                        }
                        out.write(buffer, 0, n);
                        mInfo.setDownloadSize(mInfo.getDownloadSize() + n);
                        // Whole percent; Math.max guards against division by zero or a negative
                        // size. E.g. 50000 of 100000 gives 50, and an event is posted only when
                        // the value changes.
                        int now = (int) (mInfo.getDownloadSize() * 100 / Math.max(1, mInfo.getFileSize()));
                        if (now != percent) {
                            percent = now;
                            post(new Call() {
                                @Override
                                public void on(DownLoadListener listener) {
                                    listener.onProgress(mInfo, breakpoint);
                                }
                            });
                        }
                    }
                } finally {
                    // Closing in finally also covers failed writes; the output is closed before
                    // the input.
                    out.close();
                    in.close();
                }
                if (stopped) {
                    post(new Call() {
                        @Override
                        public void on(DownLoadListener listener) {
                            listener.onStop(mInfo, breakpoint);
                        }
                    });
                    // The task stays in the map for startTask; mRunning was already cleared by
                    // endIfStopped.
                    return;
                }
                // A known size must match exactly; an unknown size (0 or below) accepts any
                // length. A mismatch takes the error path and leaves the partial file.
                if (mInfo.getFileSize() > 0 && mInfo.getDownloadSize() != mInfo.getFileSize()) {
                    throw new IOException("incomplete: " + mInfo.getDownloadSize() + "/" + mInfo.getFileSize());
                }
                // The task is removed before the callback is posted, so getTaskInfo already
                // returns null when onSuccess runs.
                mTasks.remove(mInfo.getTaskID());
                end();
                post(new Call() {
                    @Override
                    public void on(DownLoadListener listener) {
                        listener.onSuccess(mInfo);
                    }
                });
            } catch (Exception e) {
                // Any failure ends the thread but keeps the task in the map, so startTask can
                // retry it.
                e.printStackTrace();
                end();
                post(new Call() {
                    @Override
                    public void on(DownLoadListener listener) {
                        listener.onError(mInfo);
                    }
                });
            } finally {
                if (connection != null) {
                    // Runs on every path, including stop and error.
                    connection.disconnect();
                }
            }
        }
    }
}

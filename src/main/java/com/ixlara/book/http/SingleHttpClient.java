/*
 * Each request is wrapped in a Task, whose execute opens the connection and then returns one of
 * three results: the decoded text, a file saved through a ".part" copy, or a resumable file
 * written in place. Progress and the final status are posted to the main looper in that order from
 * one worker thread, so every onUpdate arrives before its onComplete. The cancel flag and the live
 * connection are shared between the worker and the thread calling cancel. iCurrentTask is guarded
 * by the client's own monitor.
 */
package com.ixlara.book.http;

import android.os.Handler;
import android.os.Looper;

import com.ixlara.book.config.ConstantValues;
import com.ixlara.book.utils.Tracer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs {@link CustomHttpRequest}s with HttpURLConnection off the main thread and hands each result
 * to that request's own callback on the main thread, exactly once. doAsyncRequest uses one serial
 * queue (its running request can be cancelled); doMutiAsyncRequest runs downloads in parallel.
 */
public class SingleHttpClient {
    /**
     * Created lazily under the class lock in Instance().
     */
    private static SingleHttpClient sInstance;

    // Daemon threads, so a pending request never keeps the process alive.
    private static final ThreadFactory KDaemonThreads = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable aRunnable) {
            Thread thread = new Thread(aRunnable, "SingleHttpClient");
            thread.setDaemon(true);
            return thread;
        }
    };

    /**
     * A single thread runs serial requests in submission order, so at most one is ever in
     * iCurrentTask.
     */
    private final ExecutorService iSerialQueue = Executors.newSingleThreadExecutor(KDaemonThreads);
    /**
     * A cached pool reuses an idle thread or makes a new one, so parallel downloads are not
     * capped.
     */
    private final ExecutorService iMultiQueue = Executors.newCachedThreadPool(KDaemonThreads);
    /**
     * Read and written only under this object's monitor, the same lock cancelCurrentRequest holds.
     */
    private Task iCurrentTask;

    public static synchronized SingleHttpClient Instance() {
        if (sInstance == null) {
            sInstance = new SingleHttpClient();
        }
        return sInstance;
    }

    /** Queues the request on the serial queue; aNoCache is not used by this client. */
    public void doAsyncRequest(CustomHttpRequest aRequest, boolean aNoCache) {
        final Task task = new Task(aRequest);
        iSerialQueue.execute(new Runnable() {
            @Override
            public void run() {
                // The task is published before it runs, so a cancel issued during the request
                // reaches it.
                synchronized (SingleHttpClient.this) {
                    iCurrentTask = task;
                }
                task.run();
                // Cleared afterwards, so a later cancel does not touch a finished task whose
                // result may already be posted.
                synchronized (SingleHttpClient.this) {
                    iCurrentTask = null;
                }
            }
        });
    }

    /** Runs the request on its own thread; cancelCurrentRequest does not touch it. */
    public void doMutiAsyncRequest(CustomHttpRequest aRequest) {
        // Never stored in iCurrentTask, so nothing can cancel it.
        iMultiQueue.execute(new Task(aRequest));
    }

    /** Aborts the running request of the serial queue; it completes with KErrCodeCancel. */
    public synchronized void cancelCurrentRequest() {
        // When no serial request is running, this does nothing.
        if (iCurrentTask != null) {
            iCurrentTask.cancel();
        }
    }

    private static class Task implements Runnable {
        private final CustomHttpRequest iRequest;
        /**
         * Volatile because cancel runs on another thread than run.
         */
        private volatile boolean iCancelled;
        /**
         * Set by the worker inside execute and read by cancel from another thread.
         */
        private volatile HttpURLConnection iConnection;

        Task(CustomHttpRequest aRequest) {
            iRequest = aRequest;
        }

        void cancel() {
            // The flag is set before the disconnect, so the failure the worker then sees is
            // reported as a cancel, not an error.
            iCancelled = true;
            HttpURLConnection conn = iConnection;
            if (conn != null) {
                // Disconnecting from another thread aborts a blocking connect or read, so execute
                // throws.
                conn.disconnect();
            }
        }

        @Override
        public void run() {
            int code;
            Object data = null;
            // A one-slot holder, because execute returns the status and hands the body back
            // separately.
            Object[] result = new Object[1];
            try {
                code = execute(result);
                data = result[0];
            } catch (Exception e) {
                Tracer.Log(SingleHttpClient.class, iRequest.iUrl + " " + e);
                code = ConstantValues.KErrCodeGeneral;
            } finally {
                // The connection is disconnected on every path, including statuses returned
                // without reading the body.
                HttpURLConnection conn = iConnection;
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // A cancel wins over any outcome, even a finished 200, and its data is dropped.
            if (iCancelled) {
                code = ConstantValues.KErrCodeCancel;
                data = null;
            }
            final int fCode = code;
            final Object fData = data;
            if (iRequest.iCallback != null) {
                // Posted once per Task, so each request gets exactly one onComplete on the main
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        iRequest.iCallback.onComplete(iRequest.iRequestId, fCode, fData, iRequest.iUserData);
                    }
                });
            }
        }

        /** Returns the status; on 200 aResult[0] is the body or the saved path. */
        private int execute(Object[] aResult) throws IOException {
            URL url = new URL(URLEncoderHZ.encode(iRequest.iUrl, "UTF-8"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Stored before the flag check: a racing cancel either finds this connection and
            // disconnects it, or the check below catches the flag.
            iConnection = conn;
            if (iCancelled) {
                throw new IOException("cancelled");
            }
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            if (iRequest.iMethod == CustomHttpRequest$METHOD.METHOD_POST) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // Headers must be set before getOutputStream, which starts the connection.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                if (iRequest.iPostData != null) {
                    out.write(iRequest.iPostData);
                }
                out.close();
            }
            // Only a positive offset asks for a range; 0 and the default -1 fetch the whole body.
            if (iRequest.iResumeFrom > 0) {
                conn.setRequestProperty("Range", "bytes=" + iRequest.iResumeFrom + "-");
            }
            int status = conn.getResponseCode();
            // A 206 counts only when a range was requested; a 200 to a range request means the
            // server sent the whole file.
            boolean resumed = status == 206 && iRequest.iResumeFrom > 0;
            // Any other status is returned without reading the body, so the callback gets null
            // data.
            if (status != 200 && !resumed) {
                return status;
            }
            InputStream in = conn.getInputStream();
            try {
                // iResumeFrom of 0 or more means resumable mode. For example, offset 5000 answered
                // with 200 writes from 0 and truncates the file.
                if (iRequest.iSaveFilename != null && iRequest.iResumeFrom >= 0) {
                    aResult[0] = saveResumable(in, resumed ? iRequest.iResumeFrom : 0, conn.getContentLength());
                } else if (iRequest.iSaveFilename != null) {
                    aResult[0] = save(in, conn.getContentLength());
                } else {
                    // Without a save file, the whole body is held in memory and decoded with the
                    // charset from Content-Type.
                    aResult[0] = new String(readAll(in), charsetOf(conn.getContentType()));
                }
            } finally {
                in.close();
            }
            return status;
        }

        /** Streams the body to "<file>.part" and renames it to the file when complete. */
        private String save(InputStream aIn, int aTotal) throws IOException {
            // The body goes to a ".part" sibling, so the target only ever holds a complete
            // download.
            File target = new File(iRequest.iSaveFilename);
            File part = new File(iRequest.iSaveFilename + ".part");
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            boolean done = false;
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                int cur = 0, reported = 0, n;
                while ((n = aIn.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    cur += n;
                    // Progress is throttled. With full 8192-byte reads of a 100000-byte body,
                    // updates come at 32768, 65536, 98304 and 100000; an unknown length (-1) gets
                    // only the 32 KiB steps.
                    if (cur - reported >= 32 * 1024 || cur == aTotal) {
                        reported = cur;
                        postUpdate(cur, aTotal);
                    }
                }
                out.close();
                // A disconnect can end the read loop without an exception, so the flag keeps a
                // truncated part from replacing the target.
                if (iCancelled) {
                    throw new IOException("cancelled");
                }
                // The old file is removed first, so the target is briefly absent during the
                // rename.
                target.delete();
                if (!part.renameTo(target)) {
                    throw new IOException("cannot rename " + part);
                }
                done = true;
            } finally {
                out.close();
                // On any failure the part file is removed and the target is left as it was.
                if (!done) {
                    part.delete();
                }
            }
            return iRequest.iSaveFilename;
        }

        /** Writes the body into the save file from aFrom on; a failure leaves what arrived. */
        private String saveResumable(InputStream aIn, long aFrom, int aLength) throws IOException {
            File target = new File(iRequest.iSaveFilename);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            // Appends only when resuming from a positive offset; aFrom 0 truncates any old
            // content.
            OutputStream out = new FileOutputStream(target, aFrom > 0);
            try {
                byte[] buf = new byte[8192];
                // Counting starts at the bytes already on disk, so progress reports whole-file
                // positions. For example, 5000 already there plus a Content-Length of 3000 gives a
                // total of 8000.
                int cur = (int) aFrom, n;
                int total = aLength < 0 ? -1 : cur + aLength;
                while ((n = aIn.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    cur += n;
                    // Unlike save, every chunk is reported, with no throttling.
                    postUpdate(cur, total);
                }
            } finally {
                // Nothing is deleted on failure: the bytes written so far stay for a later resume.
                out.close();
            }
            if (iCancelled) {
                throw new IOException("cancelled");
            }
            return iRequest.iSaveFilename;
        }

        private void postUpdate(final int aCur, final int aTotal) {
            if (iRequest.iCallback != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        iRequest.iCallback.onUpdate(iRequest.iRequestId, aCur, aTotal);
                    }
                });
            }
        }

        private static byte[] readAll(InputStream aIn) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = aIn.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }

        /** The charset named in Content-Type, UTF-8 otherwise. */
        private static String charsetOf(String aContentType) {
            if (aContentType != null) {
                for (String part : aContentType.split(";")) {
                    part = part.trim();
                    if (part.toLowerCase().startsWith("charset=")) {
                        // Matched case-insensitively; "text/html; Charset=\"GBK\"" gives GBK, with
                        // substring(8) skipping "charset=" and the quotes stripped.
                        return part.substring(8).replace("\"", "").trim();
                    }
                }
            }
            // A missing Content-Type or one without a charset decodes as UTF-8.
            return "UTF-8";
        }
    }
}

/*
 * Runs SingleHttpClient against a local HttpServer that the JVM uses as its HTTP proxy, so a
 * request to any host name lands here, and the echoed Host header, path and query show what was
 * sent. Each Result records its callback, and await idles the main looper until every given Result
 * has been called or about five seconds pass. One test checks a normal body, a 404 and a file
 * download, each answered once on the main thread. The other holds the server inside /slow and
 * cancels the request while the server waits.
 */
package com.ixlara.book.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixlara.book.config.ConstantValues;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class SingleHttpClientTest {
    private HttpServer iServer;
    /**
     * Counted down once the server has received /slow, so the test cancels only after the request
     * is in flight.
     */
    private final CountDownLatch iSlowArrived = new CountDownLatch(1);
    /**
     * Keeps /slow's handler waiting; tearDown releases it so the handler thread can finish before
     * the server stops.
     */
    private final CountDownLatch iSlowRelease = new CountDownLatch(1);

    /** Records the one result a request gets and whether it came on the main thread. */
    static class Result implements IHttpCallback {
        /**
         * iCalls counts callbacks, so a second delivery would show up as 2.
         */
        int iCalls, iCode;
        Object iData;
        boolean iOnMain;

        @Override
        public void onComplete(int aRequestId, int aStatusCode, Object aData, Object aUserData) {
            iCalls++;
            iCode = aStatusCode;
            iData = aData;
            // Records whether the callback ran on the main looper.
            iOnMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onUpdate(int aRequestId, int aCurrent, int aTotal) {
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back below for the proxy setting.
        iServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets /slow block one thread while other requests are still served.
        iServer.setExecutor(Executors.newCachedThreadPool());
        iServer.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/slow")) {
                iSlowArrived.countDown();
                try {
                    iSlowRelease.await();
                } catch (InterruptedException e) {
                }
            }
            // Echoes host, path and query so the test can see how the client built the URL; a
            // request without a query echoes null.
            byte[] body = (ex.getRequestHeaders().getFirst("Host") + path + "?" + ex.getRequestURI().getQuery())
                    .getBytes("UTF-8");
            // /missing answers 404 with the same echo body; the test expects the client to hand
            // back null data for it.
            ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        iServer.start();
        // Sends plain http through the local server whatever the URL's host, so no outside network
        // is reached.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + iServer.getAddress().getPort());
    }

    @After
    public void tearDown() {
        iSlowRelease.countDown();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        iServer.stop(0);
    }

    private static void await(Result... aResults) throws InterruptedException {
        // 200 rounds of idling plus a 25 ms sleep give about five seconds; if it returns without
        // every call, the asserts that follow fail.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean all = true;
            for (Result r : aResults) {
                all &= r.iCalls > 0;
            }
            if (all) {
                return;
            }
            Thread.sleep(25);
        }
    }

    @Test
    public void eachRequestGetsItsOwnResultOnTheMainThread() throws Exception {
        Result body = new Result(), missing = new Result(), saved = new Result();
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/dl/cover.jpg";
        SingleHttpClient.Instance().doAsyncRequest(
                new CustomHttpRequest(7, "http://api.ixlara.com/ok?q=中文 书", body), false);
        SingleHttpClient.Instance().doAsyncRequest(
                new CustomHttpRequest(7, "http://api.ixlara.com/missing", missing), false);
        CustomHttpRequest download = new CustomHttpRequest(7, "http://static.resdata.example/file", saved);
        download.setSaveFilename(path);
        // The download goes through doMutiAsyncRequest and is written to the file named by
        // setSaveFilename.
        SingleHttpClient.Instance().doMutiAsyncRequest(download);
        await(body, missing, saved);

        assertEquals(200, body.iCode);
        // The non-ASCII query with its space matches what was passed, as the server decodes it.
        assertEquals("api.ixlara.com/ok?q=中文 书", body.iData);
        assertEquals(404, missing.iCode);
        assertNull(missing.iData);
        assertEquals(200, saved.iCode);
        // For a saved download the data is the file path, not the body.
        assertEquals(path, saved.iData);
        assertEquals("static.resdata.example/file?null", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
        // No .part file is left beside the finished file.
        assertFalse(new File(path + ".part").exists());
        for (Result r : new Result[] {body, missing, saved}) {
            assertEquals(1, r.iCalls);
            assertTrue(r.iOnMain);
        }
    }

    @Test
    public void cancelAbortsTheRunningRequest() throws Exception {
        Result slow = new Result();
        SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(1, "http://api.ixlara.com/slow", slow), false);
        // Waiting here ensures the request is already on the wire when cancel is called.
        iSlowArrived.await();
        SingleHttpClient.Instance().cancelCurrentRequest();
        await(slow);
        assertEquals(1, slow.iCalls);
        // A cancelled request still gets exactly one callback, with KErrCodeCancel and no data.
        assertEquals(ConstantValues.KErrCodeCancel, slow.iCode);
        assertNull(slow.iData);
    }
}

/*
 * Checks LogUploadAction's upload of the two statistics caches, chapter clicks and verify-code
 * records. StandInServer records each post's form fields under its path. Records are cached
 * through StatisticsData, UploadReadLog starts one task or all of them, and await runs the main
 * looper until the caches empty or the posts arrive.
 */
package com.ixlara.book.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixlara.book.statistics.StatisticsData;
import com.ixlara.book.stub.StandInServer;
import com.ixlara.book.utils.PluginUtilImpl;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LogUploadActionTest {
    private static final String KReadLog = "api.reader.example/client_books/batch_read_log";
    private static final String KVerifyCodes = "api.reader.example/log/cmcc_vcode";

    @Before
    public void setUp() {
        PluginUtilImpl.getInstance().init(RuntimeEnvironment.getApplication());
        StandInServer.start();
        // Clearing the server's record makes each test's request counts start at zero.
        StandInServer.clearReceived();
    }

    @After
    public void tearDown() {
        LogUploadAction.Destroy();
    }

    private static void await(BooleanSupplier aDone) throws InterruptedException {
        // Polls at most 200 rounds of 20 ms, about four seconds, without failing by itself; the
        // last idle runs replies handled in the final round.
        for (int i = 0; i < 200 && !aDone.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void uploadPostsBothCachesAndEmptiesThemWhenAccepted() throws Exception {
        StatisticsData.CacheChapterClick(1001, 1, 4, "13800000001");
        StatisticsData.CacheChapterClick(1003, 0, 2, "13800000001");
        // With i running from 0 to 20 the cache holds 21 records, whose second value is i, one
        // more than a post carries.
        for (int i = 0; i < 21; i++) {
            StatisticsData.CacheVerifyCodeAndError("13800000001", i, 1, "sms", "login");
        }
        LogUploadAction.UploadReadLog(true, LogUploadAction.UPLOAD_TASK_ALL);
        await(() -> StatisticsData.GetChapterClick() == null && StatisticsData.GetVerifyCodeAndError(0) == null);

        List<Map<String, String>> clicks = StandInServer.received(KReadLog);
        assertEquals(1, clicks.size());
        assertEquals("[{\"bid\":1001,\"type\":1,\"chapterId\":4,\"username\":\"13800000001\"},"
                + "{\"bid\":1003,\"type\":0,\"chapterId\":2,\"username\":\"13800000001\"}]", clicks.get(0).get("data"));
        assertEquals(PluginUtilImpl.getInstance().iDeviceImei, clicks.get(0).get("imei"));
        // twenty records a post; an accepted post sends the next twenty
        List<Map<String, String>> codes = StandInServer.received(KVerifyCodes);
        assertEquals(2, codes.size());
        assertEquals(20, new JSONArray(codes.get(0).get("data")).length());
        // Records 0 to 19 fill the first post, so the second post starts with record 20, whose
        // result is 20.
        assertEquals(20, new JSONArray(codes.get(1).get("data")).getJSONObject(0).getInt("result"));
    }

    @Test
    public void quotesInARecordStillPostValidJson() throws Exception {
        StatisticsData.CacheVerifyCodeAndError("13800000001", 1, 1, "sms", "提示：\"验证码错误\"");
        LogUploadAction.UploadReadLog(true, LogUploadAction.UPLOAD_TASK_CMCC_VERIFYCODE_AND_ERROR);
        await(() -> StatisticsData.GetVerifyCodeAndError(0) == null);

        assertNull(StatisticsData.GetVerifyCodeAndError(0));
        String data = StandInServer.received(KVerifyCodes).get(0).get("data");
        // The posted data still parses as a JSON array and gives back the quoted errorPage
        // unchanged.
        assertEquals("提示：\"验证码错误\"", new JSONArray(data).getJSONObject(0).getString("errorPage"));
    }

    @Test
    public void refusedClicksStayForTheNextUpload() throws Exception {
        StatisticsData.CacheChapterClick(999, 1, 1, "13800000001"); // no such book: refused
        LogUploadAction.UploadReadLog(true, LogUploadAction.UPLOAD_TASK_CMCC_CHARPTER_ORDER);
        // Waiting for the first post before starting the second keeps the two uploads apart in the
        // server's record.
        await(() -> StandInServer.received(KReadLog).size() == 1);
        // one serial queue: the first answer is handled before the second post arrives
        LogUploadAction.UploadReadLog(true, LogUploadAction.UPLOAD_TASK_CMCC_CHARPTER_ORDER);
        await(() -> StandInServer.received(KReadLog).size() == 2);

        // Both posts were refused, so the clicks are still cached, while the verify-code cache,
        // never filled here, stays empty.
        assertNotNull(StatisticsData.GetChapterClick());
        assertNull(StatisticsData.GetVerifyCodeAndError(0));
    }
}

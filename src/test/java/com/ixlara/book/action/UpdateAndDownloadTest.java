/*
 * Checks CheckUpdateWorker's daily limit on update checks and DownloadAction's apk downloads
 * against StandInServer. Both tests wait for the file that a finished download writes to the app's
 * files folder. Config holds the day of the last check and that day's count, which the first test
 * sets before each check.
 */
package com.ixlara.book.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.format.Time;

import com.ixlara.book.config.Config;
import com.ixlara.book.config.OnlineParams;
import com.ixlara.book.stub.StandInServer;
import com.ixlara.book.utils.PluginUtilImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndDownloadTest {
    private final File iFiles = RuntimeEnvironment.getApplication().getFilesDir();

    @Before
    public void setUp() {
        PluginUtilImpl.getInstance().init(RuntimeEnvironment.getApplication());
        StandInServer.start();
        StandInServer.clearReceived();
    }

    @After
    public void tearDown() {
        DownloadAction.Destroy();
    }

    private static void awaitFile(File aFile) throws InterruptedException {
        // Polls at most 200 rounds of 20 ms, about four seconds; a missing file is left for the
        // asserts after it to catch.
        for (int i = 0; i < 200 && !aFile.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkFindsTheNewerVersionOncePerAllowance() throws Exception {
        Time now = new Time();
        now.setToNow();
        // Today's Julian day, taken from local time and its GMT offset, together with the maximum
        // count, marks today's allowance as spent.
        Config.PutInt("lastupdateday", Time.getJulianDay(now.toMillis(false), now.gmtoff));
        Config.PutInt("updatecount_pday", OnlineParams.KMaxUpdateCountPDay);
        CheckUpdateWorker worker = new CheckUpdateWorker();
        worker.check_update(); // today's checks are used up: nothing is sent
        // -1 matches no real day, so the next check counts as the first of a new day.
        Config.PutInt("lastupdateday", -1);
        worker.check_update(); // a new day

        File update = new File(iFiles, "ibookstar.apk.update");
        awaitFile(update);
        assertTrue(update.length() > 0);
        // The update is saved under its final name and no temp file is left behind.
        assertFalse(new File(iFiles, "imread.apk.update.tmp").exists());
        assertEquals("阅读SDK已更新，请重启软件生效", ShadowToast.getTextOfLatestToast());
        // the same serial queue carried both checks, so a sent first one would have arrived first
        List<Map<String, String>> checks = StandInServer.received("api.bookapp.example/update/checkupdate.json");
        assertEquals(1, checks.size());
        assertEquals("1", checks.get(0).get("vercode"));
        // The count restarts on the new day, and the one check sent brings it to 1.
        assertEquals(1, Config.GetInt("updatecount_pday", 0));
    }

    @Test
    public void downloadSavesTheApkEvenAfterAFailedOne() throws Exception {
        String dir = iFiles + "/apks/";
        DownloadAction.startDownload("旧版助手", "http://dl.ixlara.com/apk/old-helper.apk", dir);
        DownloadAction.startDownload("悦读助手", "http://dl.ixlara.com/apk/yuedu-helper.apk", dir);

        File apk = new File(dir + "悦读助手.apk");
        awaitFile(apk);
        assertTrue(apk.length() > 0);
        // The first download leaves no file, yet the second completes in the same folder, saved as
        // its name plus .apk.
        assertFalse(new File(dir + "旧版助手.apk").exists());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The saved apk is handed to an ACTION_VIEW intent whose data path is that file.
        assertEquals(apk.getPath(), install.getData().getPath());
        assertEquals(1, StandInServer.received("dl.ixlara.com/apk/yuedu-helper.apk").size());
    }
}

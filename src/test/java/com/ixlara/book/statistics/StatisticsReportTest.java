/*
 * Reports user credits through StatisticsReport against StandInServer, then checks the toast this
 * shows and that the cached credits are gone afterwards. The loop pumps the main looper until a
 * toast appears, for about four seconds at most.
 */
package com.ixlara.book.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlara.book.stub.StandInServer;
import com.ixlara.book.utils.PluginUtilImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatisticsReportTest {
    @Test
    public void creditsReportShowsTheRedeemedPoints() throws Exception {
        PluginUtilImpl.getInstance().init(RuntimeEnvironment.getApplication());
        StandInServer.start();
        // Called with 2 and 11; per the comment below, page type 2 earns 10 points.
        StatisticsReport.Instance().YL_ReportUserCredits(2, 11);
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // the server reads the record with the shared key and grants page type 2 its 10 points
        ViewGroup box = (ViewGroup) ShadowToast.getLatestToast().getView();
        assertEquals("阅读星任务积分提醒", ((TextView) box.getChildAt(0)).getText().toString());
        assertEquals("恭喜您完成本次任务，您成功获得（10）积分，请至个人中心查看并兑换",
                ((TextView) box.getChildAt(1)).getText().toString());
        // After the report the cached credits are cleared, so the getter returns null.
        assertNull(StatisticsData.GetUserCredits());
    }
}

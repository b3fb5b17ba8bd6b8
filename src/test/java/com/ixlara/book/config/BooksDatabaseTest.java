/*
 * Checks that StatisticsData caches chapter clicks and verify-code records, hands them back as
 * JSON arrays and removes them. Clicks come back in insertion order, with a null username stored
 * as an empty string, and after removal the getter returns null.
 */
package com.ixlara.book.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixlara.book.statistics.StatisticsData;
import com.ixlara.book.utils.PluginUtilImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BooksDatabaseTest {
    @Test
    public void statisticsCachesAndRemovesThroughTheDatabase() {
        PluginUtilImpl.getInstance().init(RuntimeEnvironment.getApplication());
        StatisticsData.CacheChapterClick(1, 0, 11, "u");
        StatisticsData.CacheChapterClick(2, 1, 22, null);
        assertEquals("[{\"bid\":1,\"type\":0,\"chapterId\":11,\"username\":\"u\"},"
                + "{\"bid\":2,\"type\":1,\"chapterId\":22,\"username\":\"\"}]", StatisticsData.GetChapterClick());
        StatisticsData.RemoveChapterClick();
        assertNull(StatisticsData.GetChapterClick());

        for (int i = 1; i <= 3; i++) {
            // Caches three records, user1 to user3.
            StatisticsData.CacheVerifyCodeAndError("user" + i, i, 1, "ch", "page");
        }
        // Called with 2, this leaves exactly one of the three records, user3, as the asserts below
        // expect.
        StatisticsData.RemoveVerifyCodeAndError(2);
        String left = StatisticsData.GetVerifyCodeAndError(0);
        // The number of split pieces minus one counts the occurrences of the username key, which
        // is the number of records left.
        assertEquals(1, left.split("\"username\"").length - 1);
        assertTrue(left.contains("\"username\":\"user3\""));
    }
}

/*
 * Opens Activity_RecBooksForCorp on a book set id and waits through Until for its list to show
 * categories and books from StandInServer. Shows, Find and Until are shared with the other store
 * screen tests. CmccBookstore is destroyed before each test and the synthesize path is set back to
 * answering after it, so a failure forced in one test does not reach the next.
 */
package com.ixlara.book.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.stub.StandInServer;
import com.ixlara.book.utils.PluginUtilImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** A book set (a corp's books by category) through the stand-in; helpers shared by the store screens' tests. */
@RunWith(RobolectricTestRunner.class)
public class Activity_RecBooksForCorpTest {
    static final String SYNTHESIZE = "api.reader-service.example/client_books/synthesize";

    @Before
    public void setUp() {
        PluginUtilImpl.getInstance().init(RuntimeEnvironment.getApplication());
        StandInServer.start();
        CmccBookstore.Destroy();
    }

    @After
    public void tearDown() {
        StandInServer.setFailing(SYNTHESIZE, false);
    }

    /**
     * Each of at most 250 rounds advances the looper by 20 ms of simulated time, running posts due
     * by then, and sleeps 20 ms of real time for the server's threads. After about five seconds
     * the closing assert fails the test.
     */
    static void Until(Callable<Boolean> aDone) throws Exception {
        for (int i = 0; i < 250 && !aDone.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(aDone.call());
    }

    /** A shown view under aRoot is a TextView reading aText. */
    static boolean Shows(View aRoot, String aText) {
        if (aRoot.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The whole text must equal aText; a text that merely contains it does not match.
        if (aRoot instanceof TextView && aText.equals(((TextView) aRoot).getText().toString())) {
            return true;
        }
        // The condition ends the loop at once for a view that is not a ViewGroup.
        for (int i = 0; aRoot instanceof ViewGroup && i < ((ViewGroup) aRoot).getChildCount(); i++) {
            if (Shows(((ViewGroup) aRoot).getChildAt(i), aText)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search that returns aRoot itself or the first descendant of aClass in child
     * order, or null when there is none.
     */
    static <T extends View> T Find(View aRoot, Class<T> aClass) {
        if (aClass.isInstance(aRoot)) {
            return aClass.cast(aRoot);
        }
        for (int i = 0; aRoot instanceof ViewGroup && i < ((ViewGroup) aRoot).getChildCount(); i++) {
            T found = Find(((ViewGroup) aRoot).getChildAt(i), aClass);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Activity_RecBooksForCorp Open(int aSetId, int aKey3) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_RecBooksForCorp.class);
        // The set id goes in the first key, the screen title in the second and aKey3 in the third;
        // a set opened from the history dialog is expected to carry 1 there.
        intent.putExtra("default_intent_key", aSetId);
        intent.putExtra("default_intent_key2", "出版方推荐");
        intent.putExtra("default_intent_key3", aKey3);
        return Robolectric.buildActivity(Activity_RecBooksForCorp.class, intent).setup().get();
    }

    @Test
    public void bookSetListsItsCategoriesWithBooksAndOpensAnotherSet() throws Exception {
        Activity_RecBooksForCorp set = Open(34, 0);
        ListView list = set.findViewById(R.id.corp_book_list);
        Until(() -> Shows(list, "玄幻奇幻") && Shows(list, "九霄剑歌"));
        assertEquals(1, list.getFooterViewsCount()); // the set's description

        // the other sets, picked from the history dialog, open as themselves
        set.findViewById(R.id.toolbar_right_btn2).performClick();
        // The dialog's list is found by type, and its first item picks set 31.
        shadowOf(Find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(0);
        Intent next = shadowOf(set).getNextStartedActivity();
        assertEquals(31, next.getIntExtra("default_intent_key", 0));
        assertEquals(1, next.getIntExtra("default_intent_key3", 0));
        ListView other = Robolectric.buildActivity(Activity_RecBooksForCorp.class, next).setup().get()
                .findViewById(R.id.corp_book_list);
        Until(() -> Shows(other, "山河远阔"));
    }

    @Test
    public void failedSetOffersRetryAndReloads() throws Exception {
        // With the synthesize request failing, the set shows its retry text instead of a list.
        StandInServer.setFailing(SYNTHESIZE, true);
        Activity_RecBooksForCorp set = Open(35, 0);
        View empty = set.findViewById(R.id.netrequest_empty);
        Until(() -> Shows(empty, "加载失败，点击重试"));
        StandInServer.setFailing(SYNTHESIZE, false);
        empty.performClick();
        // The retry must both fill the list and hide the empty view.
        Until(() -> Shows(set.findViewById(R.id.corp_book_list), "晚风知我意") && empty.getVisibility() != View.VISIBLE);
    }
}

/*
 * One Robolectric test of the search screen, reached from the store's toolbar button and run
 * against StandInServer. It checks that a known title shows in the results and that a word with no
 * match raises the toast and clears the list. It also checks that a hot word fills the input and
 * searches, and that the keyword reaches the server as typed. setUp prepares the plugin utility
 * and the server, and calls Destroy on both bookstore classes.
 */
package com.ixlara.book.activityComm;

import static com.ixlara.book.activityComm.Activity_RecBooksForCorpTest.Shows;
import static com.ixlara.book.activityComm.Activity_RecBooksForCorpTest.Until;
import static com.ixlara.book.activityComm.BookDetailTest.Next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.ixlara.book.R;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.bookstore.YdxBookstore;
import com.ixlara.book.stub.StandInServer;
import com.ixlara.book.utils.PluginUtilImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The search from a store screen's search button. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Requests to this path are recorded by StandInServer, and the test reads their parameters.
     */
    static final String KEYWORD = "api.reader.example/client_books/query_keyword";

    @Before
    public void setUp() {
        PluginUtilImpl.getInstance().init(RuntimeEnvironment.getApplication());
        StandInServer.start();
        CmccBookstore.Destroy();
        YdxBookstore.Destroy();
    }

    @Test
    public void titleIsFoundNonsenseIsNotAndHotWordsSearchThemselves() throws Exception {
        Robolectric.buildActivity(BookStore.class).setup().get().findViewById(R.id.toolbar_right_btn).performClick();
        Cmcc_BsGoSearch search = Next(Cmcc_BsGoSearch.class);
        View results = search.findViewById(R.id.general_list);
        EditText input = search.findViewById(R.id.search_input);

        input.setText("山河");
        search.findViewById(R.id.search_btn).performClick();
        Until(() -> Shows(results, "山河远阔"));
        List<Map<String, String>> reported = StandInServer.received(KEYWORD);
        // The last recorded request holds the typed keyword and a query_type of "1".
        assertEquals("山河", reported.get(reported.size() - 1).get("keyword"));
        assertEquals("1", reported.get(reported.size() - 1).get("query_type"));

        input.setText("不存在的书");
        search.findViewById(R.id.search_btn).performClick();
        // The no-match toast must appear and the earlier title must be gone from the results.
        Until(() -> "~搜索不到相应书籍~".equals(ShadowToast.getTextOfLatestToast()) && !Shows(results, "山河远阔"));

        GridView hot = search.findViewById(R.id.search_hot_grid);
        Until(() -> Shows(hot, "九霄剑歌"));
        // Clicking the first hot word copies it into the input and runs a search for it.
        shadowOf(hot).performItemClick(0);
        assertEquals("九霄剑歌", input.getText().toString());
        Until(() -> Shows(results, "九霄剑歌"));
        search.findViewById(R.id.search_hot_next).performClick(); // the next batch
        Until(() -> !Shows(hot, "九霄剑歌") && hot.getCount() == 10);

        // the word is reported as typed, + and & included
        input.setText("C++&Java");
        search.findViewById(R.id.search_btn).performClick();
        // The previous keyword began with another character, so this wait ends only when the new
        // request is recorded. The exact match then shows that '+' and '&' reach the server
        // unchanged.
        Until(() -> LastReported().startsWith("C"));
        assertEquals("C++&Java", LastReported());
    }

    /**
     * Keyword of the most recent request on KEYWORD. With no request recorded, get(-1) throws.
     */
    static String LastReported() {
        List<Map<String, String>> reported = StandInServer.received(KEYWORD);
        return reported.get(reported.size() - 1).get("keyword");
    }
}

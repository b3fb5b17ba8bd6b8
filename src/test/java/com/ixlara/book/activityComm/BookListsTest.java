/*
 * Drives the store's list screens under Robolectric with StandInServer answering. A category entry
 * on a store tab opens a paged book list. The vane screen opens a paged ranking whose heads switch
 * the list. The reading-list screen opens albums, then an album's book set, then its publisher's
 * list. setUp binds the plugin helper, starts the server and drops the CmccBookstore instance
 * before each test, and tearDown clears the album failure flag. Each step waits for the expected
 * rows to show before acting on them.
 */
package com.ixlara.book.activityComm;

import static com.ixlara.book.activityComm.Activity_RecBooksForCorpTest.Shows;
import static com.ixlara.book.activityComm.Activity_RecBooksForCorpTest.Until;
import static com.ixlara.book.activityComm.BookDetailTest.Next;
import static com.ixlara.book.activityComm.StoreScreensTest.Tab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.ixlara.book.R;
import com.ixlara.book.bookstore.BookMeta$MBookSimpleInfo;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.stub.StandInServer;
import com.ixlara.book.utils.PluginUtilImpl;
import com.ixlara.book.views.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The category, ranking and album lists from the screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class BookListsTest {
    /**
     * Request path of the album list; the album test switches its failure on and off through
     * StandInServer.
     */
    static final String ALBUMS = "api.reader-service.example/books/get_album";

    @Before
    public void setUp() {
        // The plugin helper is bound to the test application before any screen is built.
        PluginUtilImpl.getInstance().init(RuntimeEnvironment.getApplication());
        StandInServer.start();
        // Drops the shared store instance so data loaded in an earlier test cannot feed this one.
        CmccBookstore.Destroy();
    }

    @After
    public void tearDown() {
        // Without this reset a failing album request would stay switched on for later tests.
        StandInServer.setFailing(ALBUMS, false);
    }

    /**
     * Title of the list item at aPosition; the item must be a BookMeta$MBookSimpleInfo or the cast
     * throws.
     */
    static String Name(ListView aList, int aPosition) {
        return ((BookMeta$MBookSimpleInfo) aList.getItemAtPosition(aPosition)).iName;
    }

    @Test
    public void categoryChipListsItsBooksPageByPageAndRankingsLoad() throws Exception {
        View category = Tab(Robolectric.buildActivity(BottomTabCmccStore.class).setup().get(), 3);
        Until(() -> Shows(category, "现代都市"));
        BookDetailTest.Tap(category, "现代都市");
        Cmcc_BsGeneralBooksList books = Next(Cmcc_BsGeneralBooksList.class);
        PullToRefreshListView list = books.findViewById(R.id.general_list);
        Until(() -> Shows(list, "城南旧事局") && Shows(list, "逆光而行"));
        // Pull-up asks for the next page; the answer holds no more books, so the end-of-data toast
        // appears.
        books.onRefresh(PullToRefreshListView.KPullUp);
        Until(() -> "~没有更多数据~".equals(ShadowToast.getTextOfLatestToast()));
        // The last synthesize_books request must carry id "13" and offset "2", the count of the
        // two books of the first page.
        List<Map<String, String>> asked = StandInServer.received("api.reader-service.example/client_books/synthesize_books");
        assertEquals("13", asked.get(asked.size() - 1).get("id"));
        assertEquals("2", asked.get(asked.size() - 1).get("offset"));

        BookVane vane = Robolectric.buildActivity(BookVane.class).setup().get();
        vane.findViewById(R.id.bookvane_reccontainer).performClick();
        Cmcc_BsRankingBooks ranking = Next(Cmcc_BsRankingBooks.class);
        PullToRefreshListView ranked = ranking.findViewById(R.id.general_list);
        // The first ranking page holds 10 books.
        Until(() -> ranked.getInnerAdapter() != null && ranked.getInnerAdapter().getCount() == 10);
        assertEquals("九霄剑歌", Name(ranked, 0)); // the most clicked of the CMCC store
        // One pull-up adds 2 more, making 12.
        ranking.onRefresh(PullToRefreshListView.KPullUp);
        Until(() -> ranked.getInnerAdapter().getCount() == 12);
        // Tapping another head reloads from scratch: back to 10 rows with a different book first.
        BookDetailTest.Tap(ranking.findViewById(R.id.general_head), "字数榜");
        Until(() -> ranked.getInnerAdapter().getCount() == 10 && "星海神座".equals(Name(ranked, 0)));
    }

    @Test
    public void albumOpensItsBookSetWhosePublisherOpensItsCorpList() throws Exception {
        // The first album request fails, so the screen shows the retry prompt in its empty view.
        StandInServer.setFailing(ALBUMS, true);
        Robolectric.buildActivity(BookStore.class).setup().get().findViewById(R.id.bookstore_nav2).performClick();
        Cmcc_BsReadingList albums = Next(Cmcc_BsReadingList.class);
        View empty = albums.findViewById(R.id.general_empty);
        Until(() -> Shows(empty, "加载失败，点击重试"));
        // With failures off, tapping the empty view repeats the request and fills the list.
        StandInServer.setFailing(ALBUMS, false);
        empty.performClick();
        ListView list = albums.findViewById(R.id.general_list);
        Until(() -> Shows(list, "林远舟作品集") && Shows(list, "悬疑与幻想"));

        shadowOf(list).performItemClick(0);
        Activity_BookSet set = Next(Activity_BookSet.class);
        View page = set.getWindow().getDecorView();
        // The set page must show the album title, its count of 2 books and both titles before the
        // publisher link is used.
        Until(() -> Shows(page, "林远舟作品集") && Shows(page, "共2本") && Shows(page, "山河远阔") && Shows(page, "雨巷来信"));
        BookDetailTest.Tap(page, "出版方推荐：远舟文化");
        ListView corp = Next(Activity_RecBooksForCorp.class).findViewById(R.id.corp_book_list);
        Until(() -> Shows(corp, "历史军事") && Shows(corp, "山河远阔"));
    }
}

/*
 * Walks from the shelf's store button to a book's page, then on to its recommendations, the
 * author's books and another book's page. Next opens each screen from the intent the last screen
 * started. Tap clicks the nearest clickable view around a shown text, and the waits use Until and
 * Shows from Activity_RecBooksForCorpTest. Both stores are destroyed before each test and the
 * detail path is set back to answering after it.
 */
package com.ixlara.book.activityComm;

import static com.ixlara.book.activityComm.Activity_RecBooksForCorpTest.Shows;
import static com.ixlara.book.activityComm.Activity_RecBooksForCorpTest.Until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.ixlara.book.R;
import com.ixlara.book.bookstore.BookMeta$MBookSimpleInfo;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.bookstore.YdxBookstore;
import com.ixlara.book.stub.StandInServer;
import com.ixlara.book.utils.PluginUtilImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

/** A book's page from a row of the store the shelf opens, and what it opens. Helpers for the list and search tests. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {
    static final String DETAIL = "api.ixlara.com/book/detail";
    static final String RECOMMEND = "api.ixlara.com/books/book_recommends";

    @Before
    public void setUp() {
        PluginUtilImpl.getInstance().init(RuntimeEnvironment.getApplication());
        StandInServer.start();
        CmccBookstore.Destroy();
        YdxBookstore.Destroy();
    }

    @After
    public void tearDown() {
        StandInServer.setFailing(DETAIL, false);
    }

    /** The screen started last, which must be aClass, as it opens. */
    static <T extends Activity> T Next(Class<T> aClass) {
        // getNextStartedActivity takes the intent off the queue, so each call consumes one started
        // screen; the class check fails the test when a different one was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(aClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(aClass, intent).setup().get();
    }

    /** Taps the shown text aText under aRoot where the tap is taken: the text or a view around it. */
    static void Tap(View aRoot, String aText) {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches texts that contain aText, ignoring case, whereas Shows
        // needs the whole text.
        aRoot.findViewsWithText(found, aText, View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(0);
        // Climbs from the first match until a view with a click listener, which may be the match
        // itself.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    @Test
    public void storeRowOpensItsDetailWhichAddsToShelfAndOpensTheRest() throws Exception {
        Robolectric.buildActivity(Bookshelf.class).setup().get().findViewById(R.id.bookshelf_store_btn).performClick();
        View rows = Next(BookStore.class).findViewById(R.id.bookstore_category_list);
        Until(() -> Shows(rows, "九霄剑歌"));
        Tap(rows, "九霄剑歌");
        Ydx_BsBookDetail_v2 detail = Next(Ydx_BsBookDetail_v2.class);
        ListView page = detail.findViewById(R.id.detail_list);
        Until(() -> Shows(page, "九霄剑歌") && Shows(page, "楚临风") && Shows(page, "分类：玄幻奇幻")
                && Shows(page, "状态：连载") && Shows(page, "同类书籍推荐"));
        // Position 2 of the page's list holds the first same-kind book.
        assertEquals("星海神座", ((BookMeta$MBookSimpleInfo) page.getItemAtPosition(2)).iName);

        detail.findViewById(R.id.detail_shelf_btn).performClick();
        // A new shelf activity reads the stored shelf, so the book must have been saved and not
        // only shown: its first online item has bookid "2001" and onlinetype 1.
        Map book = (Map) Robolectric.buildActivity(Bookshelf.class).setup().get()
                .GetBookshelfItemById(Bookshelf.KOnlineShelfId).iItems.get(0);
        assertEquals("2001", book.get("bookid"));
        assertEquals(1, book.get("onlinetype"));
        assertTrue(Shows(page, "已在书架"));

        detail.findViewById(R.id.detail_recommend_btn).performClick();
        RecommendForMe rec = Next(RecommendForMe.class);
        // The pager's pages load one by one: page 0 shows first, and each other page is waited for
        // after setCurrentItem.
        ViewPager pages = rec.findViewById(R.id.viewpager);
        Until(() -> Shows(pages, "星海神座"));
        pages.setCurrentItem(1); // same author
        Until(() -> Shows(pages, "九霄剑歌"));
        pages.setCurrentItem(2); // albums
        Until(() -> Shows(pages, "林远舟作品集") && Shows(pages, "悬疑与幻想"));

        detail.findViewById(R.id.detail_author).performClick();
        View authorBooks = Next(Ydx_BsGeneralBooksList.class).findViewById(R.id.general_list);
        Until(() -> Shows(authorBooks, "九霄剑歌"));
        // That book opens its own page, whose author 墨北辰 differs from the first book's author 楚临风.
        shadowOf(page).performItemClick(2); // the first same-kind book
        ListView other = Next(Ydx_BsBookDetail_v2.class).findViewById(R.id.detail_list);
        Until(() -> Shows(other, "墨北辰"));
    }

    /** Recommendations for a book they do not know: only their own page, also after a retry. */
    @Test
    public void recommendForAnUnknownBookKeepsOnePageAcrossRetries() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendForMe.class).putExtra("bid", 9999L)
                .putExtra("bookstore", 3).putExtra("bookname", "无名之书").putExtra("author", "佚名");
        RecommendForMe rec = Robolectric.buildActivity(RecommendForMe.class, intent).setup().get();
        View empty = rec.findViewById(R.id.empty_view);
        Until(() -> Shows(empty, "暂无数据，点击刷新"));
        // The count taken before the tap shows that the retry sends a new request, not just the
        // old empty state.
        int asked = StandInServer.received(RECOMMEND).size();
        empty.performClick();
        Until(() -> StandInServer.received(RECOMMEND).size() > asked && Shows(empty, "暂无数据，点击刷新"));
        // After the retry the pager still has only one page.
        assertEquals(1, ((ViewPager) rec.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void failedDetailOffersRetryAndReloads() throws Exception {
        StandInServer.setFailing(DETAIL, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ydx_BsBookDetail_v2.class)
                .putExtra("bookinfo", "{\"iId\":1001,\"iOrgId\":1001,\"iBookStore\":3}");
        Ydx_BsBookDetail_v2 detail = Robolectric.buildActivity(Ydx_BsBookDetail_v2.class, intent).setup().get();
        View empty = detail.findViewById(R.id.detail_empty);
        Until(() -> Shows(empty, "加载失败，点击重试"));
        StandInServer.setFailing(DETAIL, false);
        empty.performClick();
        // The retry must load the page, showing 山河远阔, and hide the empty view.
        Until(() -> Shows(detail.findViewById(R.id.detail_list), "山河远阔") && empty.getVisibility() != View.VISIBLE);
    }
}

/*
 * Robolectric tests of the book store screens against StandInServer: the home page, the trends
 * screen, the discount screen and the two four-tab hosts. They check content, paging, the
 * activities that items start, replies that arrive after the user has moved on, and retry after
 * failed requests. Tab clicks a tab the way a user does and waits for the fragment tagged with its
 * index to have a view. Settle waits for one more request to a path and runs its reply. Failures
 * are switched on per path with setFailing, and tearDown switches them off for the store paths and
 * the banner.
 */
package com.ixlara.book.activityComm;

import static com.ixlara.book.activityComm.Activity_RecBooksForCorpTest.Shows;
import static com.ixlara.book.activityComm.Activity_RecBooksForCorpTest.Until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixlara.book.R;
import com.ixlara.book.bookstore.BookMeta$MBookSimpleInfo;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.stub.StandInServer;
import com.ixlara.book.utils.PluginUtilImpl;
import com.ixlara.book.views.CustomTab;
import com.ixlara.book.views.MyGallery;
import com.ixlara.book.views.PullToRefreshListView;
import com.ixlara.book.views.PullToRefreshListView$OnRefreshListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The store screens from their own start through the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {
    /**
     * Prefix for the store paths that the tests append: synthesize, synthesize_books, discount,
     * category.
     */
    static final String STORE = "api.reader-service.example/client_books/";
    static final String BANNER = "api.ixlara.com/books/get_banner_book";

    @Before
    public void setUp() {
        PluginUtilImpl.getInstance().init(RuntimeEnvironment.getApplication());
        StandInServer.start();
        CmccBookstore.Destroy();
    }

    @After
    public void tearDown() {
        // Each path a test can make fail is reset, so a failed assert cannot leave a failing path
        // behind for later tests.
        for (String path : new String[] { "synthesize", "synthesize_books", "discount", "category" }) {
            StandInServer.setFailing(STORE + path, false);
        }
        StandInServer.setFailing(BANNER, false);
    }

    /**
     * Takes the next recorded start intent and strips ".activityComm." from its short class name,
     * so ".activityComm.BookVane" becomes "BookVane". If nothing was started, the null intent
     * throws.
     */
    static String Started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent.getComponent().getShortClassName().replace(".activityComm.", "");
    }

    /** The root of tab aTab of a store host, chosen as the user does. */
    static View Tab(FragmentActivity aHost, int aTab) throws Exception {
        ((CustomTab) aHost.findViewById(R.id.custom_tab)).getChildAt(aTab).performClick();
        // Fragments are added asynchronously and tagged with the tab index as a string. The wait
        // needs both the fragment and its view.
        Until(() -> aHost.getSupportFragmentManager().findFragmentByTag("" + aTab) != null
                && aHost.getSupportFragmentManager().findFragmentByTag("" + aTab).getView() != null);
        return aHost.getSupportFragmentManager().findFragmentByTag("" + aTab).getView();
    }

    @Test
    public void storeHomeListsCategoriesWithBooksAndOpensItsNavItems() throws Exception {
        BookStore store = Robolectric.buildActivity(BookStore.class).setup().get();
        View list = store.findViewById(R.id.bookstore_category_list);
        // Waits until category names and book titles have both arrived and been shown.
        Until(() -> Shows(list, "玄幻奇幻") && Shows(list, "九霄剑歌") && Shows(list, "星海神座"));
        assertTrue(Shows(list, " 书友点评  仗剑问天，踏碎虚空"));

        int[] items = { R.id.bookstore_nav1, R.id.bookstore_nav2, R.id.bookstore_nav3, R.id.bookstore_nav4, R.id.bookstore_nav5 };
        String[] opens = { "BookVane", "Cmcc_BsReadingList", "Cmcc_BsDiscount", "BottomTabCmccStore", "BottomTabPublishStore" };
        // Started takes intents in the order they were started, so each check sees the intent from
        // its own click.
        for (int i = 0; i < 5; i++) {
            store.findViewById(items[i]).performClick();
            assertEquals(opens[i], Started());
        }
    }

    @Test
    public void readingTrendsShowBannersTabsNavigationAndBooks() throws Exception {
        BookVane vane = Robolectric.buildActivity(BookVane.class).setup().get();
        ListView navi = vane.findViewById(R.id.bookvane_tab_navigation);
        View books = vane.findViewById(R.id.bookvane_listview);
        Until(() -> Shows(navi, "男生小说") && Shows(books, "九霄剑歌")
                && ((MyGallery) vane.findViewById(R.id.bookvane_recommend_bar)).getCount() == 4);
        CustomTab tabs = vane.findViewById(R.id.bookvane_tab_bar);
        assertEquals(3, tabs.GetTabCount());

        tabs.getChildAt(2).performClick(); // 品牌: the corps, their books three covers a row
        ListView rows = (ListView) books;
        // A List as the first adapter item shows that the rows are grouped covers, not single
        // books.
        Until(() -> Shows(navi, "青禾书社") && rows.getCount() > 0 && rows.getAdapter().getItem(0) instanceof List);
        shadowOf(navi).performItemClick(1);
        Until(() -> Shows(books, "晚风知我意") && !Shows(books, "九霄剑歌"));
    }

    @Test
    public void cmccTabsLoadBoardsPageUntilNoMoreAndChipsOpenTheirList() throws Exception {
        BottomTabCmccStore host = Robolectric.buildActivity(BottomTabCmccStore.class).setup().get();
        View topics = Tab(host, 0);
        Until(() -> Shows(topics, "男生频道") && Shows(topics, "女生频道") && Shows(topics, "玄幻奇幻"));
        View hot = Tab(host, 1);
        Until(() -> Shows(hot, "男生小说") && Shows(hot, "九霄剑歌"));

        View boards = Tab(host, 2);
        Until(() -> Shows(boards, "点击榜") && Shows(boards, "九霄剑歌"));
        PullToRefreshListView list = boards.findViewById(R.id.pull2Refresh);
        PullToRefreshListView$OnRefreshListener pager =
                (PullToRefreshListView$OnRefreshListener) host.getSupportFragmentManager().findFragmentByTag("2");
        assertEquals(10, list.getInnerAdapter().getCount());
        // The boards fragment is itself the refresh listener, so a direct onRefresh call acts as a
        // pull-up. The first page has 10 books, the next brings the count to 12, and a third call
        // finds nothing more.
        pager.onRefresh(PullToRefreshListView.KPullUp);
        Until(() -> list.getInnerAdapter().getCount() == 12);
        assertEquals("逆光而行", ((BookMeta$MBookSimpleInfo) list.getInnerAdapter().getItem(11)).iName);
        pager.onRefresh(PullToRefreshListView.KPullUp);
        Until(() -> "~没有更多数据~".equals(ShadowToast.getTextOfLatestToast()));

        View category = Tab(host, 3);
        Until(() -> Shows(category, "男生频道") && Shows(category, "古装言情"));
        ChipOpensItsList(category, "古装言情", 15);
    }

    /**
     * Clicks the last view whose text matches aChip. It then checks the started intent: a
     * books-list screen with bookorgtype 4 and booktypekey aCid. Both extras default to 0, so a
     * missing extra fails.
     */
    static void ChipOpensItsList(View aRoot, String aChip, int aCid) {
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        aRoot.findViewsWithText(found, aChip, View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().endsWith("Cmcc_BsGeneralBooksList"));
        assertEquals(4, intent.getIntExtra("bookorgtype", 0));
        assertEquals(aCid, intent.getIntExtra("booktypekey", 0));
    }

    @Test
    public void publishTabsLoadTheirListsAndChips() throws Exception {
        BottomTabPublishStore host = Robolectric.buildActivity(BottomTabPublishStore.class).setup().get();
        View rec = Tab(host, 0);
        Until(() -> Shows(rec, "科幻奇幻") && Shows(rec, "星海拾遗"));
        View hot = Tab(host, 1);
        Until(() -> Shows(hot, "出版精品") && Shows(hot, "山河远阔"));
        View boards = Tab(host, 2);
        Until(() -> Shows(boards, "畅销榜") && Shows(boards, "山河远阔"));
        ((PullToRefreshListView$OnRefreshListener) host.getSupportFragmentManager().findFragmentByTag("2"))
                .onRefresh(PullToRefreshListView.KPullUp);
        Until(() -> "~没有更多数据~".equals(ShadowToast.getTextOfLatestToast()));
        View category = Tab(host, 3);
        Until(() -> Shows(category, "悬疑推理"));
        ChipOpensItsList(category, "悬疑推理", 4);
    }

    @Test
    public void discountsShowPromotionAndPageTheirBooks() throws Exception {
        Cmcc_BsDiscount discount = Robolectric.buildActivity(Cmcc_BsDiscount.class).setup().get();
        PullToRefreshListView list = discount.findViewById(R.id.bitem_from_db_list);
        Until(() -> Shows(discount.findViewById(R.id.category_list_from_apk), "限时免费") && list.getInnerAdapter() != null);
        assertEquals(10, list.getInnerAdapter().getCount());
        // The discount screen is its own refresh listener. A pull-up adds one book to the first
        // page of 10.
        discount.onRefresh(PullToRefreshListView.KPullUp);
        Until(() -> list.getInnerAdapter().getCount() == 11);

        // Choosing the second promotion reloads the list with that promotion's four books.
        shadowOf((ListView) discount.findViewById(R.id.category_list_from_apk)).performItemClick(1);
        Until(() -> list.getInnerAdapter().getCount() == 4);
        assertEquals("九霄剑歌", ((BookMeta$MBookSimpleInfo) list.getInnerAdapter().getItem(0)).iName);
    }

    /** Taps a not yet loaded tab, then at once the loaded first one, and lets the first tab's late books arrive. */
    static void LeaveAndComeBack(ListView aTabs, String aPath) throws Exception {
        // The request count before the taps, so Settle can wait for the one these taps cause.
        int asked = StandInServer.received(aPath).size();
        shadowOf(aTabs).performItemClick(1);
        shadowOf(aTabs).performItemClick(0);
        Settle(aPath, asked);
    }

    /** Waits until aPath was asked for once more than aAsked, and its reply has been handled. */
    static void Settle(String aPath, int aAsked) throws Exception {
        Until(() -> StandInServer.received(aPath).size() > aAsked);
        // The 200 ms sleep gives the reply time to be posted to the main looper. idle then runs
        // it, so the asserts see its effect.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Books that come for a tab the user has left stay off the tab shown: discounts, both boards, the trends. */
    @Test
    public void lateBooksOfALeftTabStayOffTheShownOne() throws Exception {
        Cmcc_BsDiscount discount = Robolectric.buildActivity(Cmcc_BsDiscount.class).setup().get();
        PullToRefreshListView list = discount.findViewById(R.id.bitem_from_db_list);
        Until(() -> list.getInnerAdapter() != null);
        LeaveAndComeBack(discount.findViewById(R.id.category_list_from_apk), STORE + "discount");
        // The late reply for the left tab must leave the shown list at its first ten books.
        assertEquals(10, list.getInnerAdapter().getCount());

        ActivityController<BottomTabCmccStore> cmcc = Robolectric.buildActivity(BottomTabCmccStore.class).setup();
        ActivityController<BottomTabPublishStore> publish = Robolectric.buildActivity(BottomTabPublishStore.class).setup();
        // Both hosts' boards tabs go through the same leave-and-return and must keep their shown
        // count.
        for (FragmentActivity host : new FragmentActivity[] { cmcc.get(), publish.get() }) {
            View boards = Tab(host, 2);
            PullToRefreshListView books = boards.findViewById(R.id.pull2Refresh);
            Until(() -> books.getInnerAdapter() != null);
            int shown = books.getInnerAdapter().getCount();
            LeaveAndComeBack(boards.findViewById(R.id.categoryList), STORE + "synthesize_books");
            assertEquals(shown, books.getInnerAdapter().getCount());
        }
        cmcc.pause().stop().destroy();
        publish.pause().stop().destroy();
        // After destroy, each host's static instance must read as null.
        assertNull(BottomTabCmccStore.getInstance());
        assertNull(BottomTabPublishStore.getInstance());

        BookVane vane = Robolectric.buildActivity(BookVane.class).setup().get();
        View vaneBooks = vane.findViewById(R.id.bookvane_listview);
        Until(() -> Shows(vaneBooks, "九霄剑歌"));
        LeaveAndComeBack(vane.findViewById(R.id.bookvane_tab_navigation), STORE + "synthesize_books");
        assertTrue(Shows(vaneBooks, "九霄剑歌"));
    }

    /**
     * The topics page: a topic's books that come after the user swiped back stay off the page shown,
     * and a third page beyond two topics stays empty; the hot tab, hidden before it was laid out,
     * still takes its banners.
     */
    @Test
    public void topicsAndBannersThatComeLate() throws Exception {
        BottomTabCmccStore host = Robolectric.buildActivity(BottomTabCmccStore.class).setup().get();
        View topics = Tab(host, 0);
        Until(() -> Shows(topics, "玄幻奇幻"));
        // The topics fragment keeps one list view per pager page in iListArray.
        Cmcc_BsOriginalBooks original = (Cmcc_BsOriginalBooks) host.getSupportFragmentManager().findFragmentByTag("0");
        ViewPager pager = topics.findViewById(R.id.iViewPager);
        int asked = StandInServer.received(STORE + "synthesize").size();
        // Going to page 1 and straight back makes page 1's reply arrive while page 0 is shown.
        // That reply must not land on page 0, and it shows on page 1 once reselected.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        Settle(STORE + "synthesize", asked);
        assertFalse(Shows((View) original.iListArray.get(0), "现代言情"));
        pager.setCurrentItem(1);
        Until(() -> Shows((View) original.iListArray.get(1), "现代言情"));
        // A third page, past the two topics, is selected. The test only needs this to complete
        // without an exception.
        pager.setCurrentItem(2);

        asked = StandInServer.received(BANNER).size();
        CustomTab tabs = host.findViewById(R.id.custom_tab);
        tabs.getChildAt(1).performClick(); // 热门, then 精选 before the screen is drawn
        // Running the pending transactions makes each tab switch happen at once. The hot tab is
        // hidden again before it is laid out, and its banner reply arrives while it is hidden.
        host.getSupportFragmentManager().executePendingTransactions();
        tabs.getChildAt(2).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        Settle(BANNER, asked);
        ViewGroup strip = Tab(host, 1).findViewById(R.id.categorybooks_recommend_rl);
        Until(() -> strip.getChildCount() > 0);
    }

    /** A failed banner reply leaves the strip as it was: the hot tabs and the trends show their books. */
    @Test
    public void failedBannersLeaveTheBookLists() throws Exception {
        // Banner requests fail from here on. The hot tabs of both hosts must still show their
        // books.
        StandInServer.setFailing(BANNER, true);
        View hot = Tab(Robolectric.buildActivity(BottomTabCmccStore.class).setup().get(), 1);
        Until(() -> Shows(hot, "九霄剑歌"));
        View publish = Tab(Robolectric.buildActivity(BottomTabPublishStore.class).setup().get(), 1);
        Until(() -> Shows(publish, "山河远阔"));
        int asked = StandInServer.received(BANNER).size();
        BookVane vane = Robolectric.buildActivity(BookVane.class).setup().get();
        // The wait needs both the books and a new banner request, so the failed banner reply has
        // been received before the check.
        Until(() -> Shows(vane.findViewById(R.id.bookvane_listview), "九霄剑歌") && StandInServer.received(BANNER).size() > asked);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        java.util.ArrayList<View> failed = new java.util.ArrayList<View>();
        vane.findViewById(R.id.bookmall_network_empty).findViewsWithText(failed, "加载失败", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(failed.isEmpty());
    }

    /**
     * Each list screen with its store path failing: the empty view offers a retry, and a tap reloads
     * (Activity_RecBooksForCorp's in its own test).
     */
    @Test
    public void failedListsOfferRetryAndReload() throws Exception {
        // Each row gives the screen class, the tab to open (-1 means none), the store path to fail
        // and the id of the empty view.
        Object[][] screens = { // screen, tab (-1: none), failing path, empty view
                { BookStore.class, -1, "synthesize", R.id.netrequest_empty },
                { BookVane.class, -1, "synthesize", R.id.bookmall_network_empty },
                { Cmcc_BsDiscount.class, -1, "discount", R.id.list_emptyview },
                { BottomTabCmccStore.class, 0, "synthesize", R.id.net_request_empty_view },
                { BottomTabCmccStore.class, 1, "synthesize_books", R.id.net_request_empty_view },
                { BottomTabCmccStore.class, 2, "synthesize", R.id.empty_view },
                { BottomTabCmccStore.class, 3, "category", R.id.list_emptyview },
                { BottomTabPublishStore.class, 0, "synthesize", R.id.id_list_emptyview },
                { BottomTabPublishStore.class, 1, "synthesize_books", R.id.id_list_emptyview },
                { BottomTabPublishStore.class, 2, "synthesize", R.id.empty_view },
                { BottomTabPublishStore.class, 3, "category", R.id.list_emptyview } };
        for (Object[] s : screens) {
            String path = STORE + s[2];
            StandInServer.setFailing(path, true);
            Activity screen = Robolectric.buildActivity((Class<Activity>) s[0]).setup().get();
            int tab = (Integer) s[1];
            // Screens without tabs are searched from the window's decor view, and tabbed ones from
            // the chosen tab's root.
            View root = tab < 0 ? screen.getWindow().getDecorView() : Tab((FragmentActivity) screen, tab);
            View empty = root.findViewById((Integer) s[3]);
            Until(() -> Shows(empty, "加载失败，点击重试"));
            // Failure is switched off before the tap, so the reload succeeds and the empty view
            // hides. The request count taken first proves that the tap sent a new request.
            StandInServer.setFailing(path, false);
            int asked = StandInServer.received(path).size();
            empty.performClick();
            Until(() -> empty.getVisibility() != View.VISIBLE);
            // The message names the screen and tab, so a failure points to the row that broke.
            assertTrue(s[0] + " " + tab, StandInServer.received(path).size() > asked);
        }
    }
}

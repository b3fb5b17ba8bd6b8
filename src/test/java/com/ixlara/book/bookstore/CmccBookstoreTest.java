/*
 * Exercises CmccBookstore's list, column and discount calls against StandInServer, checking the
 * error code, data and extras that each call hands to an Answer callback. Each test builds an
 * Answer, starts a store call, then blocks in Answer.await, which pumps the main looper until the
 * callback has fired. setUp starts the server and calls CmccBookstore.Destroy before any test
 * calls GetInstance. tearDown switches off the forced failure that one test sets on the
 * synthesize-books path.
 */
package com.ixlara.book.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixlara.book.bookstore.YdxBookstoreTest.Answer;
import com.ixlara.book.stub.StandInServer;
import com.ixlara.book.utils.PluginUtilImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** The codes and extras the store screens rest on, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CmccBookstoreTest {
    /**
     * Path key passed to StandInServer.setFailing; when it is switched on, BookList's answer
     * carries the server's failure status instead of books.
     */
    static final String SYNTHESIZE_BOOKS = "api.reader-service.example/client_books/synthesize_books";

    @Before
    public void setUp() {
        PluginUtilImpl.getInstance().init(RuntimeEnvironment.getApplication());
        StandInServer.start();
        // Runs after the server starts and before any GetInstance call, so every test meets the
        // store only after Destroy.
        CmccBookstore.Destroy();
    }

    @After
    public void tearDown() {
        // Cleared in @After so the forced failure is reset even when an assertion fails midway,
        // and later tests see a working server.
        StandInServer.setFailing(SYNTHESIZE_BOOKS, false);
    }

    /**
     * Asks for one page of list aListId starting at book aOffset, with true and 0 for the other
     * two arguments as every caller here uses, and returns the Answer once it holds a result or
     * await gives up.
     */
    static Answer BookList(int aListId, int aOffset) throws InterruptedException {
        Answer answer = new Answer();
        CmccBookstore.GetInstance().GetSynthesizeRecommendBookList(aListId, true, aOffset, 0, answer);
        return answer.await();
    }

    @Test
    public void listPagesCarryTheirListIdAndEndInMinValue() throws Exception {
        // the CMCC click board holds 12 books: a page of 10, then 2, then no more
        Answer first = BookList(2091, 0);
        assertEquals(0, (int) first.iErr);
        assertEquals(10, ((List) first.iData).size());
        assertEquals("九霄剑歌", ((BookMeta$MBookSimpleInfo) ((List) first.iData).get(0)).iName);
        // The list id rides in iExtra[0]; the test checks it on a full page, on the end page and
        // on failure.
        assertEquals(2091, first.iExtra[0]);
        assertEquals(2, ((List) BookList(2091, 10).iData).size());
        // Offset 12 equals the board's size, since 10 + 2 books were already served, so the answer
        // is Integer.MIN_VALUE in iErr rather than an empty list.
        Answer end = BookList(2091, 12);
        assertEquals(Integer.MIN_VALUE, (int) end.iErr);
        assertEquals(2091, end.iExtra[0]);

        // a failing server: its status, still with the list id
        StandInServer.setFailing(SYNTHESIZE_BOOKS, true);
        Answer failed = BookList(2121, 0);
        // The error is the HTTP status of the failed request, 500 here.
        assertEquals(500, (int) failed.iErr);
        assertEquals(2121, failed.iExtra[0]);
    }

    @Test
    public void columnsSendTheirTabsOnlyForTheFirstRequest() throws Exception {
        Answer vane = new Answer();
        // List id -1 at offset 0 is the first request for the column, and per the test name only
        // that request returns the tab list in iExtra[0].
        CmccBookstore.GetInstance().GetSynthesizeRecommendCategoryAndBooks(-1, 0, false, 20, false, vane);
        List tabs = (List) vane.await().iExtra[0];
        assertEquals(3, tabs.size());
        assertEquals("分类", ((Map) tabs.get(1)).get("name"));
        BookMeta$MCmccNaviItemInfo hot = (BookMeta$MCmccNaviItemInfo) ((List) vane.iData).get(0);
        assertEquals(2121, hot.iId);
        assertNull(hot.iBookList); // the screen asks for them (413)

        Answer brands = new Answer();
        // A concrete column id, 303, gets no tabs back; its data is that column's own navigation
        // items.
        CmccBookstore.GetInstance().GetSynthesizeRecommendCategoryAndBooks(303, 0, false, 20, false, brands);
        assertNull(brands.await().iExtra[0]);
        assertEquals("星河文学", ((BookMeta$MCmccNaviItemInfo) ((List) brands.iData).get(0)).iName);
    }

    @Test
    public void discountsCarryTheFirstCategorysBooks() throws Exception {
        Answer discounts = new Answer();
        // Offset 0 asks for the category list: the first category comes filled with ten books and
        // the second without any.
        CmccBookstore.GetInstance().GetDiscountCategoryAndBooks(0, 0, 0, false, discounts);
        List navis = (List) discounts.await().iData;
        BookMeta$MCmccNaviItemInfo first = (BookMeta$MCmccNaviItemInfo) navis.get(0);
        assertEquals("每章不超过2个阅读点，本周特价", first.iRecMsg);
        assertEquals(10, first.iBookList.size());
        assertNull(((BookMeta$MCmccNaviItemInfo) navis.get(1)).iBookList);

        Answer more = new Answer();
        // Pages within the first category by its id at offset 10, which brings the one remaining
        // book.
        CmccBookstore.GetInstance().GetDiscountCategoryAndBooks(1, first.iId, 10, false, more);
        assertEquals(1, ((List) more.await().iData).size());
    }
}

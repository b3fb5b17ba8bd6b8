/*
 * Drives YdxBookstore through a book's detail, a page of its chapters, a free and a paid chapter,
 * and a search, all against StandInServer. It also defines Answer, the MDataUpdateNotify that
 * CmccBookstoreTest reuses. Answer keeps the last callback's error, data and extras, and await
 * pumps the main looper until iErr is set. setUp calls YdxBookstore.Destroy before each test. The
 * paid-chapter and search checks read static fields on YdxBookstore's nested types, so those
 * values are whatever the most recent call left there.
 */
package com.ixlara.book.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixlara.book.netdata.MDataUpdateNotify;
import com.ixlara.book.stub.StandInServer;
import com.ixlara.book.utils.PluginUtilImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YdxBookstoreTest {
    /** The one answer a store call gets. */
    static class Answer implements MDataUpdateNotify {
        /**
         * Boxed, so null means no answer yet; await polls it.
         */
        Integer iErr;
        Object iData;
        Object[] iExtra;

        @Override
        public boolean OnNewDataArrived(int aType, int aErr, Object aData, Object... aExtra) {
            iErr = aErr;
            iData = aData;
            iExtra = aExtra;
            return true;
        }

        /**
         * Polls up to 200 times, idling the main looper and then sleeping 20 ms, about four
         * seconds in all. If no answer came it still returns this with iErr null, and the caller's
         * (int) unboxing then throws.
         */
        Answer await() throws InterruptedException {
            for (int i = 0; i < 200 && iErr == null; i++) {
                // Idling runs callbacks posted to the main thread; under Robolectric they are not
                // delivered otherwise.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return this;
        }
    }

    @Before
    public void setUp() {
        PluginUtilImpl.getInstance().init(RuntimeEnvironment.getApplication());
        StandInServer.start();
        YdxBookstore.Destroy();
    }

    @Test
    public void detailThenChaptersThenTheirText() throws Exception {
        Answer detail = new Answer();
        YdxBookstore.GetInstance().GetBookDetail(1001, detail);
        BookMeta$MYdxBookDetailInfo book = (BookMeta$MYdxBookDetailInfo) detail.await().iData;
        assertEquals(0, (int) detail.iErr);
        assertEquals("山河远阔", book.iName);
        assertEquals("林远舟", book.iAuthor);
        assertEquals("完本", book.iStatus);
        assertEquals(12, book.iCharpterCount);
        assertEquals("青灯照雪", ((BookMeta$MYdxBookDetailInfo) book.iSameReadlist.get(1)).iName);

        // the second page of ten: chapters 11 and 12, numbered from 10
        Answer list = new Answer();
        // Offset 10 asks for the second page of ten chapters; of 12 chapters that leaves two.
        YdxBookstore.GetInstance().GetCharpterList(1001, 10, false, true, list);
        BookMeta$MYdxBookDetailInfo chapters = (BookMeta$MYdxBookDetailInfo) list.await().iData;
        assertEquals(12, chapters.iCharpterCount);
        assertEquals(2, chapters.iContentList.size());
        BookMeta$MBookContent eleventh = (BookMeta$MBookContent) chapters.iContentList.get(0);
        // Chapter numbers start at zero: the eleventh chapter carries 10, the same as the offset.
        assertEquals(10, eleventh.iCharpterNum);
        assertEquals("第十一章 离乡", eleventh.iName);
        assertEquals("", eleventh.iPrice);
        // iExtra[1] echoes the requested offset.
        assertEquals(10, list.iExtra[1]);

        Answer free = new Answer();
        // Passes the detail's iEncryptKey through; the expected first item is the chapter name, a
        // newline, then the chapter's text.
        YdxBookstore.GetInstance().GetCharpterDetail(1001, 2, "第二章 守夜", false, book.iEncryptKey, free);
        assertEquals(0, (int) free.await().iErr);
        assertEquals("第二章 守夜\n老兵教他握紧长枪：守城的人，先要守住自己的心。", ((List) free.iData).get(0).toString());

        Answer paid = new Answer();
        YdxBookstore.GetInstance().GetCharpterDetail(1001, 11, eleventh.iName, false, book.iEncryptKey, paid);
        // For chapter 11 the answer is Integer.MAX_VALUE with no data, and the order message and a
        // price of 5.0 are left in YdxBookstore$MYdxTempParam's static fields.
        assertEquals(Integer.MAX_VALUE, (int) paid.await().iErr);
        assertEquals(null, paid.iData);
        assertTrue(YdxBookstore$MYdxTempParam.GOrderMsg.contains("第十一章 离乡"));
        assertEquals(5.0, YdxBookstore$MYdxTempParam.GOrderPrice, 0);
    }

    @Test
    public void searchWithNoMatchAnswersNoData() throws Exception {
        Answer found = new Answer();
        YdxBookstore.GetInstance().SearchBookList("林远舟", 2, true, found);
        assertEquals(2, ((List) found.await().iData).size());
        // The offset passed to the search, 2, is kept in the static iBeginOffset.
        assertEquals(2, YdxBookstore$MSearchBookList.iBeginOffset);

        Answer none = new Answer();
        YdxBookstore.GetInstance().SearchBookList("不存在的书", 1, true, none);
        // No match comes back as Integer.MIN_VALUE in iErr, not as an empty list.
        assertEquals(Integer.MIN_VALUE, (int) none.await().iErr);
    }
}

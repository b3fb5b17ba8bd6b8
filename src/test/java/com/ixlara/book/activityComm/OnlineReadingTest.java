/*
 * Tests online reading. Each test opens a book page through Read, presses read and waits for the
 * TextReader to show the first chapter. It then pages through chapters, opens BookContentsActivity
 * for the same book, batch-downloads, or runs into ordering and sign-in. setUp destroys the store
 * singletons, signs out, clears the OnlineContentsManager and BatchDownManager instances by
 * reflection and deletes the online chapter cache, so no test sees another's state. Cached names a
 * chapter's saved file, which tests check to see what was fetched or withheld.
 */
package com.ixlara.book.activityComm;

import static com.ixlara.book.activityComm.Activity_RecBooksForCorpTest.Until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.bookstore.YdxBookstore;
import com.ixlara.book.http.BatchDownManager;
import com.ixlara.book.read.OnlineContentsManager;
import com.ixlara.book.read.TextLayout;
import com.ixlara.book.statistics.StatisticsData;
import com.ixlara.book.stub.CmccAccountStandIn;
import com.ixlara.book.stub.StandInServer;
import com.ixlara.book.utils.DeviceInfo;
import com.ixlara.book.utils.PluginUtilImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Online reading from a book's page: chapters, the chapter list, batch download, ordering and login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineReadingTest {
    @Before
    public void setUp() throws Exception {
        PluginUtilImpl.getInstance().init(RuntimeEnvironment.getApplication());
        StandInServer.start();
        CmccBookstore.Destroy();
        YdxBookstore.Destroy();
        CmccBookstore.GetInstance().Json_CmccLoginOff();
        // the singletons and the cached chapters of earlier tests go
        for (Class<?> c : new Class<?>[] { OnlineContentsManager.class, BatchDownManager.class }) {
            // Setting each class's static iInstance field to null drops its singleton.
            java.lang.reflect.Field f = c.getDeclaredField("iInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The whole online folder goes, so chapters downloaded by an earlier test do not count as
        // cached.
        Delete(new File(DeviceInfo.iSdcardPath + PluginUtilImpl.getInstance().iRootIbook + "/online"));
    }

    /**
     * Deletes children before their folder, since a folder that still holds entries is not
     * removed. listFiles gives null for a plain or missing file, which skips the loop.
     */
    static void Delete(File aFile) {
        File[] files = aFile.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
            Delete(files[i]);
        aFile.delete();
    }

    /** The book's page, then its "read" button: the reader once it shows aText. */
    static TextReader Read(long aBid, int aStore, String aText) throws Exception {
        // bookinfo is JSON built by hand: Read(1003, 3, ...) sends
        // {"iId":1003,"iOrgId":1003,"iBookStore":3}.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ydx_BsBookDetail_v2.class)
                .putExtra("bookinfo", "{\"iId\":" + aBid + ",\"iOrgId\":" + aBid + ",\"iBookStore\":" + aStore + "}");
        Ydx_BsBookDetail_v2 detail = Robolectric.buildActivity(Ydx_BsBookDetail_v2.class, intent).setup().get();
        Until(() -> detail.findViewById(R.id.detail_list).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.detail_read_btn).performClick();
        // One second of looper time lets the read button's work start the reader before Next takes
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextReader r = BookDetailTest.Next(TextReader.class);
        Until(() -> Text(r).contains(aText));
        return r;
    }

    /**
     * Every paragraph of the current layout, each ended by a newline; the tests search this for
     * chapter text.
     */
    static String Text(TextReader r) {
        TextLayout l = r.iPageTextView.iLayout;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.ParaCount(); i++)
            sb.append(l.ParagraphText(i)).append('\n');
        return sb.toString();
    }

    static Dialog Latest() {
        return ShadowDialog.getLatestDialog();
    }

    static void Click(Dialog aDialog, String aText) {
        TextReaderTest.Click(aDialog, aText);
    }

    /**
     * Chapter aNum's cache file sits beside the reader's own file, named by the number: Cached(r,
     * 3) is 3.ibe in that folder.
     */
    static File Cached(TextReader r, int aNum) {
        return new File(new File(r.iFileName).getParent(), aNum + ".ibe");
    }

    /** The reader's chapter list (BookContentsActivity) for its online book. */
    static BookContentsActivity Contents(TextReader r) {
        // Built by hand with the reader's file name and unique id, the two extras the chapter list
        // is opened with here.
        Intent i = new Intent(r, BookContentsActivity.class).putExtra("filename", r.iFileName).putExtra("uniqueid", r.iUniqueId);
        return Robolectric.buildActivity(BookContentsActivity.class, i).setup().get();
    }

    @Test
    public void readsChaptersInTurnToTheEndOfTheBook() throws Exception {
        // Cleared first so the null check at the end sees only this test's reads.
        StatisticsData.RemoveChapterClick();
        TextReader r = Read(1003, 3, "梅雨天，书店的木门总是关不严。");
        assertEquals("第一封 梅雨", r.iPageTextView.iSectionName);
        // Book 1003 has 4 chapters, numbered 0 to 3 in iCurSection.
        assertEquals(4, r.iBookCharpterCount);
        // the end of the chapter: the prompt leads on; the first time it asks how far to read ahead
        r.iPageTextView.PageDown(true);
        // Read-next at the chapter end; the dialog that follows takes the read-ahead amount, set
        // to 2 below.
        r.iReadNextDlg.findViewById(R.id.read_next_btn).performClick();
        TextReaderTest.Idle();
        ((SeekBar) Latest().findViewById(R.id.seekBar1)).setProgress(2);
        Click(Latest(), "确定");
        Until(() -> Text(r).contains("她在一本旧诗集里发现了第一封信。"));
        // iCurSection 1 is the second chapter.
        assertEquals(1, r.iCurSection);
        // the previous chapter is cached: paging back goes straight on
        r.iPageTextView.PageUp(true);
        assertTrue(Text(r).contains("梅雨天"));
        r.iPageTextView.PageDown(true);
        assertEquals(1, r.iCurSection);
        // the two chapters after it were fetched ahead
        Until(() -> Cached(r, 3).exists());
        // Paging through cached chapters goes on without the read-next dialog.
        r.iPageTextView.PageDown(true);
        r.iPageTextView.PageDown(true);
        assertTrue(Text(r).contains("我等了二十年"));
        assertFalse(r.iReadNextDlg.isShowing());
        // Past the last chapter, read-next ends with the end-of-book toast.
        r.iPageTextView.PageDown(true);
        r.iReadNextDlg.findViewById(R.id.read_next_btn).performClick();
        TextReaderTest.Idle();
        assertEquals("~全书完~", ShadowToast.getTextOfLatestToast());
        // the reading log is the CMCC store's
        assertNull(StatisticsData.GetChapterClick());
    }

    @Test
    public void chapterListPagesOpensAChapterAndDownloadsABatch() throws Exception {
        TextReader r = Read(1001, 3, "北风卷过城头，沈砚第一次看见烽火在远山上亮起。");
        BookContentsActivity host = Contents(r);
        ListView list = host.findViewById(R.id.list_items);
        TextView pages = host.findViewById(R.id.tv_pageCount);
        // 12 chapters at 10 per page: page 1 shows 10, page 2 shows 2, and the label reads "1/2".
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("1/2", pages.getText().toString());
        assertEquals("12章", ((TextView) host.findViewById(R.id.tv_batchdown2)).getText().toString());
        host.findViewById(R.id.bn_nextPage).performClick();
        Until(() -> pages.getText().toString().equals("2/2"));
        assertEquals(2, list.getAdapter().getCount());
        host.findViewById(R.id.bn_prevPage).performClick();
        Until(() -> pages.getText().toString().equals("1/2"));
        // go to page 2 from the page numbers
        pages.performClick();
        TextReaderTest.Idle();
        // The page-number dialog holds the numbers in a gallery; a down and an up 20 ms apart at
        // the centre of "2" select that page.
        View two = TextReaderTest.Find(Latest().getWindow().getDecorView(), "2");
        View gallery = (View) two.getParent();
        long t = SystemClock.uptimeMillis();
        float x = (two.getLeft() + two.getRight()) / 2f, y = (two.getTop() + two.getBottom()) / 2f;
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        Until(() -> pages.getText().toString().equals("2/2"));
        host.findViewById(R.id.bn_prevPage).performClick();
        Until(() -> pages.getText().toString().equals("1/2"));

        // a tap opens that chapter in the reader
        shadowOf(list).performItemClick(1);
        // Opening a chapter closes the list and loads that chapter in the reader.
        assertTrue(host.isFinishing());
        Until(() -> Text(r).contains("老兵教他握紧长枪"));
        assertEquals("第二章 守夜", r.iPageTextView.iSectionName);

        // batch download of 5 chapters from the page shown (the 4th and 5th paid for)
        CmccAccountStandIn.markPaid(1001, 4);
        CmccAccountStandIn.markPaid(1001, 5);
        BookContentsActivity host2 = Contents(r);
        host2.findViewById(R.id.iv_toolbar_right).performClick();
        ((SeekBar) Latest().findViewById(R.id.seekBar1)).setProgress(0);
        // Seek position 0 gives the 5-chapter choice; chapters 0 to 4 get cached and 5 does not.
        Click(Latest(), "确定");
        TextView progress = host2.findViewById(R.id.tv_batchdown1);
        // Done when the manager reports completion and the progress row's container is hidden; the
        // counter then reads 5/5.
        Until(() -> BatchDownManager.TaskIsCompleted() && ((View) progress.getParent()).getVisibility() == View.GONE);
        assertEquals("章节批量下载中：5/5", progress.getText().toString());
        for (int n = 0; n < 5; n++)
            assertTrue(Cached(r, n).exists());
        assertFalse(Cached(r, 5).exists());
    }

    @Test
    public void paidChapterAsksToOrderAndOrderingEndsUnpaid() throws Exception {
        TextReader r = Read(1002, 3, "雪夜叩门");
        BookContentsActivity host = Contents(r);
        // Opening item 2 of book 1002 leads to the order dialog instead of the text.
        shadowOf((ListView) host.findViewById(R.id.list_items)).performItemClick(2);
        Until(() -> Latest() != null && Latest().isShowing() && TextReaderTest.Find(Latest().getWindow().getDecorView(), "订购本章") != null);
        Click(Latest(), "订购本章");
        // Ordering with no balance ends at the recharge prompt, and the chapter is never cached.
        Until(() -> TextReaderTest.Find(Latest().getWindow().getDecorView(), "去充值") != null);
        assertFalse(Cached(r, 2).exists());
        // The recharge button starts Cmcc_PrepareCharge from the reader.
        Click(Latest(), "去充值");
        assertEquals(Cmcc_PrepareCharge.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
    }

    /** Each CMCC chapter shown goes to the reading log, which the next shelf start uploads and empties. */
    @Test
    public void cmccChaptersReadReachTheReadingLogAtTheNextStart() throws Exception {
        StatisticsData.RemoveChapterClick();
        // Chapter 2 of 2001 is marked paid, so after sign-in it opens without ordering.
        CmccAccountStandIn.markPaid(2001, 2);
        TextReader r = Read(2001, 1, "少年在溪边捡到半截锈剑。");
        r.iPageTextView.PageDown(true);
        r.iReadNextDlg.findViewById(R.id.read_next_btn).performClick();
        TextReaderTest.Idle();
        // Confirming read-next for that chapter needs sign-in, so the reader starts Cmcc_Login,
        // which is built below from that intent.
        Click(Latest(), "确定");
        Until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Cmcc_Login l = Robolectric.buildActivity(Cmcc_Login.class, shadowOf(r).getNextStartedActivity()).setup().get();
        ((EditText) l.findViewById(R.id.cmcc_login_phone_et)).setText("13800138000");
        ((EditText) l.findViewById(R.id.cmcc_login_pwd_et)).setText("read2024");
        l.findViewById(R.id.cmcc_login_send_to_login_btn).performClick();
        Until(() -> Text(r).contains("青云山门前"));

        // Clears the request record so the upload from the next shelf start is the only one
        // counted.
        StandInServer.clearReceived();
        Robolectric.buildActivity(Bookshelf.class).setup();
        String log = "api.reader.example/client_books/batch_read_log";
        // Each check advances one second of looper time. It ends when one upload has arrived and
        // the local log is empty.
        Until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return StandInServer.received(log).size() == 1 && StatisticsData.GetChapterClick() == null;
        });
        // One entry per chapter shown. Chapter 1, read signed out, has type 0 and an empty
        // username; chapter 2, read after sign-in, has type 1 and the phone number.
        assertEquals("[{\"bid\":2001,\"type\":0,\"chapterId\":1,\"username\":\"\"},"
                + "{\"bid\":2001,\"type\":1,\"chapterId\":2,\"username\":\"13800138000\"}]",
                StandInServer.received(log).get(0).get("data"));
    }

    @Test
    public void cmccChapterAsksForLoginThenToOrder() throws Exception {
        TextReader r = Read(2002, 1, "飞船残骸里，他听见了神座的低语。");
        BookContentsActivity host = Contents(r);
        // Item 1 of 2002 needs a signed-in user, so the reader starts Cmcc_Login first.
        shadowOf((ListView) host.findViewById(R.id.list_items)).performItemClick(1);
        Until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent login = shadowOf(r).getNextStartedActivity();
        assertEquals(Cmcc_Login.class.getName(), login.getComponent().getClassName());
        Cmcc_Login l = Robolectric.buildActivity(Cmcc_Login.class, login).setup().get();
        ((EditText) l.findViewById(R.id.cmcc_login_phone_et)).setText("13800138000");
        ((EditText) l.findViewById(R.id.cmcc_login_pwd_et)).setText("read2024");
        l.findViewById(R.id.cmcc_login_send_to_login_btn).performClick();
        // logged in, the chapter comes back as one to order
        Until(() -> l.isFinishing() && TextReaderTest.Find(Latest().getWindow().getDecorView(), "确认订购") != null);
        Click(Latest(), "确认订购");
        // Ordering still ends at the recharge prompt, and chapter 1 is not cached.
        Until(() -> TextReaderTest.Find(Latest().getWindow().getDecorView(), "去充值") != null);
        assertFalse(Cached(r, 1).exists());
    }
}

/*
 * Drives the text reader end to end under Robolectric. Each test writes a three-chapter GBK book
 * into the book folder and opens it from the bookshelf list, or builds the reader straight from a
 * filename intent. It then acts on the reader with synthetic taps, swipes, key presses and dialog
 * clicks, and checks page positions, percent navigation, brightness, bookmarks, info bars and
 * leaving. Open creates the shelf controller iShelf once per test and tearDown closes it, so a
 * book reopened in the same test goes through the same shelf. Reader settings live in static
 * Config$ReaderSec fields, so setUp resets them before every test.
 */
package com.ixlara.book.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.config.Config;
import com.ixlara.book.config.Config$ReaderSec;
import com.ixlara.book.config.ConstantValues;
import com.ixlara.book.read.PageTextView;
import com.ixlara.book.stub.StandInServer;
import com.ixlara.book.utils.DeviceInfo;
import com.ixlara.book.utils.GeneralUtil;
import com.ixlara.book.utils.PluginUtilImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Native graphics makes text measurement and layout real, and the line counts and page positions
 * asserted below depend on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextReaderTest {
    /**
     * The generated book; infoBarsFollowSettingsAndBackLeaves renames it and points this field at
     * the new file.
     */
    File iBook;
    /**
     * Shared by Open and ShelfBook; it stays null in tests that build the reader directly, and
     * tearDown then skips it.
     */
    ActivityController<Bookshelf> iShelf;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        PluginUtilImpl.getInstance().init(RuntimeEnvironment.getApplication());
        // The book folder is the device storage path joined with the plugin's root folder; Open
        // later finds the book's shelf row by this file's path.
        File dir = new File(DeviceInfo.iSdcardPath + PluginUtilImpl.getInstance().iRootIbook);
        dir.mkdirs();
        iBook = new File(dir, "山中记.txt");
        StringBuilder sb = new StringBuilder();
        // Three chapters, each a heading line plus 40 paragraph lines with CRLF endings, 123 lines
        // in all. That is enough text for 50% to land in chapter 2 and 100% in chapter 3.
        for (int c = 1; c <= 3; c++) {
            sb.append("第").append(c).append("章 山中\r\n");
            for (int p = 0; p < 40; p++)
                sb.append("　　第").append(c).append("章第").append(p).append("段，山风吹过竹林，少年抬头看天，云很低。\r\n");
        }
        FileOutputStream o = new FileOutputStream(iBook);
        // Written as GBK rather than UTF-8, so the chapter names read back later must pass through
        // the reader's own decoding.
        o.write(sb.toString().getBytes("GBK"));
        o.close();
        // settings are statics: start each test from the defaults
        Config$ReaderSec.iAutoBrightness = true;
        // The chained assignment turns both the top and the bottom info bar on.
        Config$ReaderSec.iTopReadInfo = Config$ReaderSec.iBottomReadInfo = true;
        // The slot texts asserted in infoBarsFollowSettingsAndBackLeaves depend on this starting
        // value.
        Config$ReaderSec.iReadInfoConfig = "01234";
    }

    @After
    public void tearDown() {
        if (iShelf != null)
            iShelf.pause().stop().destroy();
    }

    /** Opens the book from its shelf row. */
    ActivityController<TextReader> Open() {
        // The shelf is built once and reused, so reopening a book inside one test keeps the same
        // shelf instance.
        if (iShelf == null)
            iShelf = Robolectric.buildActivity(Bookshelf.class).setup();
        ListView lv = (ListView) iShelf.get().findViewById(R.id.bookshelf_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object row = lv.getAdapter().getItem(i);
            // Rows that are not maps are skipped. Every row with the book's path is clicked, since
            // the loop does not stop at the first one.
            if (row instanceof Map && iBook.getPath().equals(((Map) row).get("path")))
                shadowOf(lv).performItemClick(i);
        }
        // the launch waits for older readers to go
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric only records the started intent, so the reader is built by hand from it.
        Intent i = shadowOf(iShelf.get()).getNextStartedActivity();
        ActivityController<TextReader> c = Robolectric.buildActivity(TextReader.class, i).setup();
        // Runs posted work such as pagination before the caller reads positions.
        Idle();
        return c;
    }

    /**
     * Returns the row on shelf aShelf whose path matches aFile, or null; it needs iShelf, so Open
     * must have run first.
     */
    Map ShelfBook(int aShelf, File aFile) {
        for (Object b : iShelf.get().GetBookshelfItemById(aShelf).iItems) {
            if (aFile.getPath().equals(((Map) b).get("path")))
                return (Map) b;
        }
        return null;
    }

    static void Idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void Tap(View v, float x, float y) {
        // A tap is a zero-length swipe: down, move and up at one point.
        Swipe(v, x, y, x, y);
    }

    static void Swipe(View v, float x, float y, float x2, float y2) {
        // All three events share one down time, and the move and up come 30 and 50 ms after it.
        // The view therefore sees one quick gesture from (x, y) to (x2, y2), and the looper is
        // idled after it.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y2, 0));
        Idle();
    }

    static void Key(Activity a, int aCode) {
        // Calls onKeyDown directly, so no key-up event follows.
        a.onKeyDown(aCode, new KeyEvent(KeyEvent.ACTION_DOWN, aCode));
        Idle();
    }

    /** The view under aRoot showing aText. */
    static View Find(View aRoot, String aText) {
        // Exact text match, searched depth-first in child order; the first match wins.
        if (aRoot instanceof TextView && aText.equals(((TextView) aRoot).getText().toString()))
            return aRoot;
        if (aRoot instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) aRoot).getChildCount(); i++) {
                View v = Find(((ViewGroup) aRoot).getChildAt(i), aText);
                if (v != null)
                    return v;
            }
        }
        return null;
    }

    static void Click(Dialog aDialog, String aText) {
        // Assumes a view with the label exists; a missing label ends in a NullPointerException.
        Find(aDialog.getWindow().getDecorView(), aText).performClick();
        Idle();
    }

    /** Page by tap regions and keys, leave, reopen at the same page. */
    @Test
    public void pagesForwardAndBackAndReopensAtTheSamePlace() {
        ActivityController<TextReader> c = Open();
        TextReader r = c.get();
        PageTextView pv = r.iPageTextView;
        // Width and height set the tap regions: the right edge pages forward, the left edge pages
        // back and the centre opens the toolbar.
        int w = pv.getWidth(), h = pv.getHeight();
        assertEquals(0, pv.GetTopPos());
        // More than five laid-out lines shows pagination ran before the first check.
        assertTrue(pv.iPage.iLines.size() > 5);

        Tap(pv, w - 5, h / 2);
        int p1 = pv.GetTopPos();
        assertTrue(p1 > 0);
        // A right-to-left swipe also pages forward.
        Swipe(pv, w - 20, h / 2, 20, h / 2);
        int p2 = pv.GetTopPos();
        assertTrue(p2 > p1);
        Tap(pv, 5, h / 2);
        // Paging back lands exactly on the earlier page's top position, not just somewhere before
        // it.
        assertEquals(p1, pv.GetTopPos());
        Key(r, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(0, pv.GetTopPos());
        // before the first page: the prompt, and the page stays
        Tap(pv, 5, h / 2);
        assertTrue(r.iReadNextDlg.isShowing());
        assertNotNull(Find(r.iReadNextDlg.getWindow().getDecorView(), "已经是第一页了"));
        // The dialog's button only closes it; the position stays at 0.
        r.iReadNextDlg.findViewById(R.id.read_next_btn).performClick();
        assertFalse(r.iReadNextDlg.isShowing());

        // the centre opens the toolbar
        Tap(pv, w / 2, h / 2);
        // The extra 300 ms lets delayed work for the toolbar run before its visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, r.findViewById(R.id.reader_menubar).getVisibility());
        // With the toolbar open, back only hides the toolbar and does not leave.
        Key(r, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, r.findViewById(R.id.reader_menubar).getVisibility());

        // Two pages forward, so the position saved on destroy is not zero.
        Key(r, KeyEvent.KEYCODE_VOLUME_DOWN);
        Key(r, KeyEvent.KEYCODE_VOLUME_DOWN);
        int left = pv.GetTopPos();
        // The reader is destroyed and a new one is opened from the same shelf. The new reader must
        // restore the saved top position.
        c.pause().stop().destroy();
        assertEquals(left, Open().get().iPageTextView.GetTopPos());
    }

    /** Go to a percent by the entry and the bar, fine-tune, restore; brightness. */
    @Test
    public void goesToPercentAndSetsBrightness() {
        TextReader r = Open().get();
        PageTextView pv = r.iPageTextView;
        // The dialog is held in iNaviDialog only while it is open; see the null check after
        // dismiss.
        r.HandleMenuClick(TextReader.KMenu_GotoPercent);
        Dialog d = r.iNaviDialog;
        EditText entry = (EditText) d.findViewById(R.id.goto_entry);
        SeekBar bar = (SeekBar) d.findViewById(R.id.goto_bar);
        TextView label = (TextView) d.findViewById(R.id.goto_percent_tv);

        entry.setText("50");
        d.findViewById(R.id.goto_confirm_btn).performClick();
        // The bar counts 100 units per percent, so 50% gives 5000. The 1.5 tolerance allows for
        // pages that start on line boundaries.
        assertEquals(5000, bar.getProgress());
        assertEquals(50, pv.GetPercent(), 1.5);
        assertTrue(label.getText().toString().startsWith("50.00%  第2章"));
        assertTrue(pv.GetReadInfoText(ConstantValues.KReadinfoChapterName).startsWith("第2章"));
        // the end is the last page that paging reaches, not a page of the last line alone
        entry.setText("150");
        // 150 is past the end and is clamped to 100%, as the label shows.
        d.findViewById(R.id.goto_confirm_btn).performClick();
        int end = pv.GetTopPos();
        assertTrue(label.getText().toString().startsWith("100.00%  第3章"));
        r.GotoBookPostion(0);
        // Paging from the start until iAtEnd must reach the same top position as the 150% jump.
        while (!pv.iPage.iAtEnd)
            pv.PageDown(false);
        assertEquals(end, pv.GetTopPos());

        bar.setProgress(2500);
        // setProgress alone does not move the page; ending the drag jumps the page and writes the
        // percent back with two decimals.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("25.00", entry.getText().toString());
        assertEquals(25, pv.GetPercent(), 1.5);
        int pos = pv.GetTopPos();
        for (int i = 0; i < 5; i++)
            d.findViewById(R.id.goto_forward_btn).performClick();
        // Five forward clicks from 2500 give 2550, so each step is 10 units, or 0.1%. One back
        // click then gives 2540.
        assertEquals(2550, bar.getProgress());
        assertTrue(pv.GetTopPos() > pos);
        d.findViewById(R.id.goto_back_btn).performClick();
        assertEquals(2540, bar.getProgress());

        entry.setText(""); // no number: the bar's value comes back, from the button and from the keyboard
        d.findViewById(R.id.goto_confirm_btn).performClick();
        assertEquals("25.40", entry.getText().toString());
        // A lone dot is not a number either, so the entry again shows the bar's 25.40.
        entry.setText(".");
        d.findViewById(R.id.goto_confirm_btn).performClick();
        assertEquals("25.40", entry.getText().toString());
        entry.setText(".");
        // The keyboard's go action takes the same path as the confirm button.
        entry.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("25.40", entry.getText().toString());

        // Restore returns to where the dialog found the book, which is the start, and resets the
        // bar to 0.
        d.findViewById(R.id.goto_restore_btn).performClick();
        assertEquals(0, pv.GetTopPos());
        assertEquals(0, bar.getProgress());
        d.dismiss();
        // The looper must run before the dismiss clears iNaviDialog.
        Idle();
        assertEquals(null, r.iNaviDialog);

        r.HandleMenuClick(TextReader.KMenu_Brightness);
        Dialog b = ShadowDialog.getLatestDialog();
        SeekBar bb = (SeekBar) b.findViewById(R.id.brightness_bar);
        CheckBox auto = (CheckBox) b.findViewById(R.id.brightness_auto);
        // setUp left auto brightness on, so the bar starts disabled.
        assertFalse(bb.isEnabled());
        auto.performClick();
        assertTrue(bb.isEnabled());
        // The bar value is a percent: 60 is stored as 60 and becomes a window brightness of 0.6.
        bb.setProgress(60);
        assertEquals(60, Config$ReaderSec.iBrightness);
        assertEquals(0.6f, r.getWindow().getAttributes().screenBrightness, 0.001);
        assertEquals("当前亮度值：60%", ((TextView) b.findViewById(R.id.brightness_tv)).getText().toString());
        // Inside the dialog, volume up adds 2 (60 to 62) and the minus button takes away 1 (to
        // 61).
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(62, Config$ReaderSec.iBrightness);
        b.findViewById(R.id.brightness_minus).performClick();
        assertEquals(61, Config$ReaderSec.iBrightness);
        auto.performClick();
        assertFalse(bb.isEnabled());
        // Turning auto back on sets the window brightness to -1, the value that hands brightness
        // back to the system.
        assertEquals(-1f, r.getWindow().getAttributes().screenBrightness, 0.001);
    }

    /** Add two bookmarks, list them, open one, delete one and then all. */
    @Test
    public void bookmarksAreAddedListedOpenedAndDeleted() {
        TextReader r = Open().get();
        PageTextView pv = r.iPageTextView;
        // The first bookmark is made on the second page and the second at 50%. The reader then
        // goes back to 0, so opening a bookmark must visibly move the page.
        Key(r, KeyEvent.KEYCODE_VOLUME_DOWN);
        int first = pv.GetTopPos();
        r.HandleMenuClick(TextReader.KMenu_AddBookmark);
        r.GotoBookPostion(0.5);
        int second = pv.GetTopPos();
        r.HandleMenuClick(TextReader.KMenu_AddBookmark);
        r.GotoBookPostion(0);

        r.HandleMenuClick(TextReader.KMenu_Bookmarks);
        // The bookmark list is its own activity, built from the intent the reader started.
        Intent list = shadowOf(r).getNextStartedActivity();
        BookContentsActivity host = Robolectric.buildActivity(BookContentsActivity.class, list).setup().get();
        Idle();
        ListView lv = (ListView) host.findViewById(R.id.ly_listview);
        // Lays out the list rows so getChildAt can return them.
        shadowOf(lv).populateItems();
        assertEquals(2, lv.getAdapter().getCount());
        // newest first
        assertTrue(((TextView) lv.getChildAt(0).findViewById(R.id.bkchapter_tv)).getText().toString().startsWith("第2章"));
        // Row 1 is the older bookmark; clicking it moves the reader there and finishes the list.
        assertTrue(shadowOf(lv).performItemClick(1));
        assertEquals(first, pv.GetTopPos());
        assertTrue(host.isFinishing());

        r.HandleMenuClick(TextReader.KMenu_Bookmarks);
        host = Robolectric.buildActivity(BookContentsActivity.class, shadowOf(r).getNextStartedActivity()).setup().get();
        lv = (ListView) host.findViewById(R.id.ly_listview);
        shadowOf(lv).populateItems();
        // In the reopened list, row 1 is again the older bookmark, so only the 50% one stays
        // stored.
        lv.getChildAt(1).findViewById(R.id.iv_deletebookmark).performClick();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(second, ((com.ixlara.book.read.ReadParam$BookMark) Config.getBookmarkData(r.iUniqueId).get(0)).iOffset);
        // The toolbar's right button asks before clearing all bookmarks; confirming empties both
        // the list and the stored data.
        host.findViewById(R.id.iToolbarRightBtn).performClick();
        Click(ShadowDialog.getLatestDialog(), "删除");
        assertEquals(0, lv.getAdapter().getCount());
        assertTrue(Config.getBookmarkData(r.iUniqueId).isEmpty());
        Key(host, KeyEvent.KEYCODE_BACK);
        assertTrue(host.isFinishing());
    }

    /** The info bars follow battery, time and the reading-info settings; back leaves by the exit dialog. */
    @Test
    public void infoBarsFollowSettingsAndBackLeaves() {
        ActivityController<TextReader> c = Open();
        TextReader r = c.get();
        PageTextView pv = r.iPageTextView;
        // Level 2 of scale 3 is shown as 66%, with the fraction truncated. Slot 2 shows the
        // battery, slot 3 the clock and slot 0 the book name without its extension.
        r.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 2).putExtra("scale", 3));
        Idle();
        assertEquals("电量66%", pv.GetSlotText(2));
        String now = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
        assertTrue(r.iTimerHandler.hasMessages(10));
        assertEquals(now, pv.GetSlotText(3));
        assertEquals("山中记", pv.GetSlotText(0));

        // A swipe down from the top edge opens the reading-info settings activity.
        Swipe(pv, pv.getWidth() / 2, 2, pv.getWidth() / 2, 300);
        Intent settings = shadowOf(r).getNextStartedActivity();
        assertEquals(ReadInfoSetting.class.getName(), settings.getComponent().getClassName());
        // The reader is paused while the settings are in front, and the later resume makes it pick
        // up the changes.
        c.pause();
        ActivityController<ReadInfoSetting> sc = Robolectric.buildActivity(ReadInfoSetting.class, settings).setup();
        ReadInfoSetting s = sc.get();
        s.iSlotTvs[0].performClick();
        Idle();
        // The choice list is found as the parent of its time row; the clicked position is the time
        // constant itself.
        ListView choices = (ListView) Find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "时间").getParent();
        shadowOf(choices).performItemClick(ConstantValues.KReadInfoTime);
        assertEquals("顶部左侧：时间", s.iSlotTvs[0].getText().toString());
        // The bottom bar was on from setUp; unchecking it turns it off, and slot 4 reads empty
        // after the reader resumes.
        s.iBottomCb.performClick();
        sc.pause();
        c.resume();
        assertEquals(now, pv.GetSlotText(0));
        assertEquals("", pv.GetSlotText(4));

        // One page forward, so the percent saved on leaving is above zero.
        Key(r, KeyEvent.KEYCODE_VOLUME_DOWN);
        Key(r, KeyEvent.KEYCODE_BACK);
        Click(ShadowDialog.getLatestDialog(), "退出");
        assertTrue(r.isFinishing());
        // back on the running shelf, which shows the percent read
        assertEquals(null, shadowOf(r).getNextStartedActivity());
        iShelf.resume();
        // Resuming the shelf refreshes its rows, and the stored percent must equal the reader's.
        assertEquals(pv.GetPercent(), (Double) ShelfBook(Bookshelf.KLocalShelfId, iBook).get("percent"), 0.001);

        // the toolbar's add-to-shelf: a file outside the book folder goes on the online shelf
        File other = new File(RuntimeEnvironment.getApplication().getFilesDir(), "外篇.txt");
        iBook.renameTo(other);
        iBook = other;
        // This reader is opened straight from a filename extra, with no shelf row behind it.
        r = Robolectric.buildActivity(TextReader.class, new Intent().putExtra("filename", other.getPath())).setup().get();
        r.findViewById(R.id.reader_addshelf_btn).performClick();
        // The online shelf row is named after the file without its extension.
        assertEquals("外篇", ShelfBook(Bookshelf.KOnlineShelfId, other).get("name"));
    }

    /** The status-bar reading retries with a count of its own, so a stored height is kept meanwhile. */
    @Test
    public void statusBarRetriesKeepTheStoredHeight() {
        TextReader r = Robolectric.buildActivity(TextReader.class, new Intent().putExtra("filename", iBook.getPath())).setup().get();
        // One second lets the reader's startup work finish before the stored height is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DeviceInfo.Instance().iSys_status_height = 50;
        // Within 120 ms the retries are still pending and the stored 50 is untouched. After
        // another second the stored value matches GeneralUtil's status-bar height.
        r.iHandler.sendEmptyMessage(6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
        assertEquals(50, DeviceInfo.Instance().iSys_status_height);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(GeneralUtil.getStatusBarHeight(r), DeviceInfo.Instance().iSys_status_height);
    }
}

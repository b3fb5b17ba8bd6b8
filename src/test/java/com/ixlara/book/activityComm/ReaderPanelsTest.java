/*
 * Robolectric tests for the text reader's settings panels, theme gallery, tap-to-turn behaviour,
 * auto-read bar and menu grids. They check both the page view and the static reader settings. Each
 * test borrows TextReaderTest's setup and helpers through iBase. Config$ReaderSec keeps its
 * settings in mutable statics, so setUp snapshots them and tearDown writes them back, and one
 * test's changes cannot reach the next. Restart stands in for leaving and reopening the reader, so
 * the asserts that follow it check what was saved. Native graphics mode makes a page drawn into a
 * Bitmap give real pixel colours.
 */
package com.ixlara.book.activityComm;

import static com.ixlara.book.activityComm.TextReaderTest.Find;
import static com.ixlara.book.activityComm.TextReaderTest.Idle;
import static com.ixlara.book.activityComm.TextReaderTest.Key;
import static com.ixlara.book.activityComm.TextReaderTest.Swipe;
import static com.ixlara.book.activityComm.TextReaderTest.Tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.adapter.DragAdapter;
import com.ixlara.book.config.Config;
import com.ixlara.book.config.Config$ReaderSec;
import com.ixlara.book.read.PageTextView;
import com.ixlara.book.views.MyGallery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPanelsTest {
    /**
     * Delegated to, not extended. Its setUp, tearDown and Open do the activity plumbing, and its
     * static helpers send the keys, taps and swipes.
     */
    final TextReaderTest iBase = new TextReaderTest();
    /**
     * Holds each writable static of Config$ReaderSec with the value it had after setup, so
     * tearDown can put it back.
     */
    final Map<Field, Object> iSettings = new HashMap<Field, Object>();

    @Before
    public void setUp() throws Exception {
        // The base setup runs before the snapshot, so tearDown restores the values that setup
        // leaves, not ones from before it.
        iBase.setUp();
        // the settings are statics: put them back afterwards
        for (Field f : Config$ReaderSec.class.getDeclaredFields()) {
            // Only non-final statics are kept, because get(null) and set(null, …) address static
            // fields and a final one cannot be written back.
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
                iSettings.put(f, f.get(null));
        }
    }

    @After
    public void tearDown() throws Exception {
        iBase.tearDown();
        // The base teardown runs first. Then every saved field is reset on its own, so HashMap's
        // iteration order does not matter.
        for (Map.Entry<Field, Object> e : iSettings.entrySet())
            e.getKey().set(null, e.getValue());
    }

    static void IdleFor(int aMs) {
        // Moves the paused main looper's clock forward by aMs and runs every task due in that
        // span, so delayed animations and timers fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(aMs));
    }

    static int PageEnd(PageTextView aPv) {
        // The start of the page's last line. The tests treat it as an exclusive end: a position p
        // is on the page when GetTopPos() <= p < PageEnd(pv).
        return aPv.iLayout.LineStartPos(aPv.iPage.iEndPara, aPv.iPage.iEndLine);
    }

    /** Settings survive a restart: the saved values come back on loading. */
    static void Restart(ActivityController<TextReader> aC) {
        // The activity is run through to destroy before its settings are touched, so whatever its
        // lifecycle stores has been stored.
        aC.pause().stop().destroy();
        // The chained assignment sets all three to -1, and iDragMenu becomes empty. Any real value
        // seen after Load must therefore come from storage, not from memory left over. The
        // activity is not reopened here.
        Config$ReaderSec.iFontHeight = Config$ReaderSec.iReadMode = Config$ReaderSec.iMovePageAction = -1;
        Config$ReaderSec.iDragMenu = "";
        Config$ReaderSec.Load();
    }

    /** A bigger font shows fewer characters per page from the same top line. */
    @Test
    public void biggerFontKeepsTheTopLine() {
        ActivityController<TextReader> c = iBase.Open();
        TextReader r = c.get();
        PageTextView pv = r.iPageTextView;
        Key(r, KeyEvent.KEYCODE_VOLUME_DOWN);
        Key(r, KeyEvent.KEYCODE_VOLUME_DOWN);
        // chars is the character count of the page before the resize, and size is the font height
        // before it.
        int top = pv.GetTopPos(), chars = PageEnd(pv) - top, size = Config$ReaderSec.iFontHeight;
        r.HandleMenuClick(TextReader.KMenu_Layout);
        TextReader$TextLayoutPanel p = r.iLayoutPanel;
        View plus = p.iSubPanel.findViewById(R.id.step_plus_btn);
        // Each click raises the height by one. With a starting size of 20, six clicks give 26 in
        // the config and "26" in the value text.
        for (int i = 0; i < 6; i++)
            plus.performClick();
        assertEquals(size + 6, Config$ReaderSec.iFontHeight);
        assertEquals("" + (size + 6), ((TextView) p.iSubPanel.findViewById(R.id.setting_value_tv)).getText().toString());
        // Taller glyphs fit fewer characters. The old top position must still lie on the new page,
        // so the line that was at the top stays visible.
        assertTrue(PageEnd(pv) - pv.GetTopPos() < chars);
        assertTrue(pv.GetTopPos() <= top && top < PageEnd(pv));

        // another tab comes in after the old one has gone; its bar sets the value on release
        p.iMainPanel.findViewWithTag(3).performClick();
        IdleFor(1000);
        SeekBar bar = (SeekBar) p.iSubPanel.findViewById(R.id.setting_seekbar);
        assertEquals("字间距", ((TextView) p.iSubPanel.findViewById(R.id.step_name_tv)).getText().toString());
        // setProgress alone stores nothing. The listener's stop-tracking callback is called by
        // hand, as a release would do. Progress 10 ends as a spacing of 4, so the bar position is
        // mapped to the value, not copied.
        bar.setProgress(10);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(4, Config$ReaderSec.iCharDistance);
        // Back closes the panel before the restart, so the panel's last tab is recorded as well as
        // the sizes.
        Key(r, KeyEvent.KEYCODE_BACK);
        Restart(c);
        assertEquals(size + 6, Config$ReaderSec.iFontHeight);
        assertEquals(3, Config$ReaderSec.iLayoutPanelLastIndex);
    }

    /**
     * Selects item aPos and then sends a real down/up pair at the gallery's centre, where the
     * selected item sits. With aLong the looper runs for 1000 ms between the two events, which is
     * past the long-press timeout. Without it, 10 ms counts as a tap.
     */
    static void TouchGallery(MyGallery aG, int aPos, boolean aLong) {
        aG.setSelection(aPos);
        Idle();
        // The gallery is measured at its current size and laid out again so that the new selection
        // is positioned before the touch lands.
        aG.measure(View.MeasureSpec.makeMeasureSpec(aG.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(aG.getHeight(), View.MeasureSpec.EXACTLY));
        aG.layout(aG.getLeft(), aG.getTop(), aG.getRight(), aG.getBottom());
        long t = SystemClock.uptimeMillis();
        float x = aG.getWidth() / 2f, y = aG.getHeight() / 2f;
        aG.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        IdleFor(aLong ? 1000 : 10);
        aG.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        Idle();
    }

    /**
     * Linear search of the gallery's items by their "name" entry. It returns -1 when the name is
     * absent, which the delete check relies on.
     */
    static int IndexOf(TextReader$ThemeSettingPanel aP, String aName) {
        for (int i = 0; i < aP.iReadbgItems.size(); i++) {
            if (aName.equals(((Map) aP.iReadbgItems.get(i)).get("name")))
                return i;
        }
        return -1;
    }

    /** A background and text colour change the page; the one in use cannot be deleted, another can. */
    @Test
    public void backgroundsChangeThePageAndOnlyUnusedOnesAreDeleted() {
        // Custom themes are added before the reader opens so that the gallery lists them. The
        // asserts show that the first colour becomes the text colour and the third the page
        // background.
        Config.AddCustomTheme(0xff112233, true, 0xff445566, "", "墨绿");
        Config.AddCustomTheme(0xffeeeeee, true, 0xff222222, "", "深灰");
        TextReader r = iBase.Open().get();
        PageTextView pv = r.iPageTextView;
        r.HandleMenuClick(TextReader.KMenu_Theme);
        TextReader$ThemeSettingPanel p = r.iThemePanel;
        TouchGallery(p.iReadbgListView, IndexOf(p, "墨绿"), false);
        // The page is drawn into a bitmap. The pixel at x 1, half way down, is read as the
        // background colour.
        Bitmap b = Bitmap.createBitmap(pv.getWidth(), pv.getHeight(), Bitmap.Config.ARGB_8888);
        pv.draw(new Canvas(b));
        assertEquals(0xff445566, b.getPixel(1, pv.getHeight() / 2));
        assertEquals(0xff112233, Config$ReaderSec.iTextColor);

        // at night the style takes "深灰"
        r.HandleMenuClick(TextReader.KMenu_Night);
        r.HandleMenuClick(TextReader.KMenu_Theme);
        p = r.iThemePanel;
        TouchGallery(p.iReadbgListView, IndexOf(p, "深灰"), false);
        assertEquals("深灰", Config$ReaderSec.iCurrThemeStyle.iNightReadBg);
        r.HandleMenuClick(TextReader.KMenu_Night);
        assertEquals(0xff112233, Config$ReaderSec.iTextColor);

        r.HandleMenuClick(TextReader.KMenu_Theme);
        p = r.iThemePanel;
        // "墨绿" is the day background in use, so a long press only raises a toast.
        TouchGallery(p.iReadbgListView, IndexOf(p, "墨绿"), true);
        assertEquals("无法删除当前正在使用的主题", ShadowToast.getTextOfLatestToast());
        // A long press on the unused theme removes it at once, from the gallery list and from
        // Config's theme list, which then holds 5.
        TouchGallery(p.iReadbgListView, IndexOf(p, "深灰"), true);
        assertEquals(-1, IndexOf(p, "深灰"));
        assertEquals(5, Config.GetReadThemes().size());
        // the style whose night background it was falls back to the first one
        assertEquals("默认", Config$ReaderSec.iCurrThemeStyle.iNightReadBg);
    }

    /** Read mode, page animation and flip region decide how a tap turns the page. */
    @Test
    public void readModeAnimationAndRegionChangeHowATapTurns() {
        ActivityController<TextReader> c = iBase.Open();
        TextReader r = c.get();
        PageTextView pv = r.iPageTextView;
        // w and h size the taps: near the right edge at half height for a forward turn, and just
        // right of centre in the top sixth for the region check.
        int w = pv.getWidth(), h = pv.getHeight();
        // frames wait for the clock, so a turn can be seen under way
        ShadowChoreographer.setPaused(true);
        // gesture mode: the turn is animated by the gesture
        Tap(pv, w - 5, h / 2);
        // iTurnFrom is non-null while a turn animation is under way. With frames paused it stays
        // set until a second of clock time has let the frames run.
        assertNotNull(pv.iTurnFrom);
        IdleFor(1000);
        assertNull(pv.iTurnFrom);
        ShadowChoreographer.setPaused(false);
        int p1 = pv.GetTopPos();

        r.HandleMenuClick(TextReader.KMenu_Preference);
        TextReader$PreferenceSettingPanel p = r.iPrefPanel;
        // Tag numbers pick options in whichever sub-panel is open. The values they store are
        // checked only after the restart at the end.
        p.iSubPanel.findViewWithTag(2).performClick();
        p.iMainPanel.findViewWithTag(1).performClick();
        IdleFor(1000);
        // The animation sub-panel is recognised by one of its option labels.
        assertNotNull(Find(p.iSubPanel, "横向卷轴"));
        p.iSubPanel.findViewWithTag(5).performClick();
        // click mode without animation: a tap turns at once, a swipe does nothing
        Tap(pv, w - 5, h / 2);
        assertNull(pv.iTurnFrom);
        int p2 = pv.GetTopPos();
        assertTrue(p2 > p1);
        // A long right-to-left swipe, from w-20 to 20, which click mode must ignore.
        Swipe(pv, w - 20, h / 2, 20, h / 2);
        assertEquals(p2, pv.GetTopPos());

        // the top of the middle column goes back in the nine-part region, forward in the halves
        Tap(pv, w / 2 + 10, h / 6);
        assertEquals(p1, pv.GetTopPos());
        p.iMainPanel.findViewWithTag(2).performClick();
        IdleFor(1000);
        p.iSubPanel.findViewWithTag(1).performClick();
        Tap(pv, w / 2 + 10, h / 6);
        assertEquals(p2, pv.GetTopPos());
        Restart(c);
        assertEquals(2, Config$ReaderSec.iReadMode);
        assertEquals(2, Config$ReaderSec.iMovePageAction);
        assertEquals(5, Config$ReaderSec.iPageAnimType);
    }

    /** Auto-read turns pages by itself; + and - change its speed up to a limit; stop ends it. */
    @Test
    public void autoReadTurnsPagesUntilStopped() {
        TextReader r = iBase.Open().get();
        PageTextView pv = r.iPageTextView;
        r.HandleMenuClick(TextReader.KMenu_Preference);
        TextReader$PreferenceSettingPanel p = r.iPrefPanel;
        // Main tab 3 of the preference panel is chosen and one of its options is picked.
        // DestroyPanels then removes the panels so that later taps reach the page.
        p.iMainPanel.findViewWithTag(3).performClick();
        IdleFor(1000);
        p.iSubPanel.findViewWithTag(2).performClick();
        r.DestroyPanels();

        r.HandleMenuClick(TextReader.KMenu_AutoRead);
        int top = pv.GetTopPos();
        // The delay is in seconds. One full delay plus a 500 ms margin lets at least one automatic
        // turn happen.
        IdleFor(Config$ReaderSec.iAutoReadDelay * 1000 + 500);
        assertTrue(pv.GetTopPos() > top);
        // A tap at the top-left corner pauses auto-read and shows its control bar.
        Tap(pv, 5, 5);
        assertTrue(pv.IsAutoReadPaused());
        View bar = r.findViewById(R.id.reader_autoread_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Forty clicks go past the cap. The first click also resumes reading, the shown value
        // stops at "30", and the limit toast appears.
        for (int i = 0; i < 40; i++)
            bar.findViewById(R.id.autoread_faster_btn).performClick();
        assertFalse(pv.IsAutoReadPaused());
        assertEquals("30", r.iAutoReadSpeedTv.getText().toString());
        assertEquals("已达到最大翻页延时", ShadowToast.getTextOfLatestToast());

        // the scrolling type moves the text line by line
        r.SwitchAutoReadType(0);
        // Twelve slower clicks reach the scrolling type's floor and raise its toast. One faster
        // click from the floor shows "2".
        for (int i = 0; i < 12; i++)
            bar.findViewById(R.id.autoread_slower_btn).performClick();
        assertEquals("已达到最小速度", ShadowToast.getTextOfLatestToast());
        bar.findViewById(R.id.autoread_faster_btn).performClick();
        assertEquals("2", r.iAutoReadSpeedTv.getText().toString());
        top = pv.GetTopPos();
        // Twenty seconds at that speed scroll the top position forward. After stop, the same wait
        // leaves it unchanged.
        IdleFor(20000);
        assertTrue(pv.GetTopPos() > top);
        bar.findViewById(R.id.autoread_stop_btn).performClick();
        assertFalse(pv.IsAutoReading());
        top = pv.GetTopPos();
        IdleFor(20000);
        assertEquals(top, pv.GetTopPos());
    }

    /**
     * Finds the adapter item with name aName and clicks it. The grid's i-th child is passed as the
     * view, which matches position i while the grid is scrolled to its start. A missing name fails
     * with an AssertionError carrying that name.
     */
    static void ClickItem(GridView aGrid, String aName) {
        DragAdapter a = (DragAdapter) aGrid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i).iName.equals(aName)) {
                aGrid.performItemClick(aGrid.getChildAt(i), i, i);
                Idle();
                return;
            }
        }
        throw new AssertionError(aName);
    }

    /**
     * The same name lookup as ClickItem, reporting presence without clicking.
     */
    static boolean Holds(GridView aGrid, String aName) {
        DragAdapter a = (DragAdapter) aGrid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i).iName.equals(aName))
                return true;
        }
        return false;
    }

    /**
     * A tap at the page centre brings up the menu bar, and 300 ms lets it finish appearing before
     * its grids are used.
     */
    static void Toolbar(TextReader aR) {
        PageTextView pv = aR.iPageTextView;
        Tap(pv, pv.getWidth() / 2, pv.getHeight() / 2);
        IdleFor(300);
    }

    /** Menu items open their features, a moved item stays in its bar, search finds and jumps. */
    @Test
    public void menuOpensFeaturesKeepsItsArrangementAndSearches() {
        ActivityController<TextReader> c = iBase.Open();
        TextReader r = c.get();
        Toolbar(r);
        ClickItem(r.iBottomGridView, "主题");
        assertNotNull(r.iThemePanel);
        // Opening a feature hides the menu bar.
        assertEquals(View.GONE, r.findViewById(R.id.reader_menubar).getVisibility());
        // Back closes the panel and clears the reader's reference to it.
        Key(r, KeyEvent.KEYCODE_BACK);
        assertNull(r.iThemePanel);
        Toolbar(r);
        ClickItem(r.iBottomGridView, "设置");
        assertNotNull(r.iPrefPanel);
        Key(r, KeyEvent.KEYCODE_BACK);
        Toolbar(r);
        ClickItem(r.iBottomGridView, "夜间");
        assertTrue(Config$ReaderSec.iNightmode);

        Toolbar(r);
        // In edit mode, clicking a bottom item moves it into the top grid instead of opening its
        // feature.
        r.findViewById(R.id.reader_menu_edit_btn).performClick();
        ClickItem(r.iBottomGridView, "排版");
        IdleFor(1000);
        assertTrue(Holds(r.iTopGridView, "排版"));
        assertFalse(Holds(r.iBottomGridView, "排版"));
        Key(r, KeyEvent.KEYCODE_BACK);
        // Restart empties iDragMenu before Load. A new reader whose top grid still holds the item
        // shows that the arrangement came back from storage.
        Restart(c);
        r = iBase.Open().get();
        assertTrue(Holds(r.iTopGridView, "排版"));

        Toolbar(r);
        ClickItem(r.iTopGridView, "搜索");
        EditText entry = (EditText) r.iSearchDialog.findViewById(R.id.search_entry);
        entry.setText("第3章第5段");
        r.iSearchDialog.findViewById(R.id.search_btn).performClick();
        ListView hits = (ListView) r.iSearchDialog.findViewById(R.id.search_list);
        assertEquals(1, hits.getAdapter().getCount());
        // The hit's text offset. After the item click it must lie within the page shown.
        int at = r.iSearchResults.get(0).iOffset;
        shadowOf(hits).performItemClick(0);
        PageTextView pv = r.iPageTextView;
        assertTrue(pv.GetTopPos() <= at && at < PageEnd(pv));
    }
}

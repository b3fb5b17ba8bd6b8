/*
 * Checks that reader settings, plain config values and recommendation banners survive a simulated
 * restart, and that bookmarks and custom themes can be added, listed and deleted through Config.
 * Config$ReaderSec holds its settings in static fields. resetReaderSec restores them after each
 * test, and the restart test also calls it directly to wipe memory before Load reads from storage.
 * setUp gives the plugin utilities the application before any Config call.
 */
package com.ixlara.book.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixlara.book.read.ReadParam$BookMark;
import com.ixlara.book.utils.PluginUtilImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    @Before
    public void setUp() {
        PluginUtilImpl.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** Puts back the defaults this class changes, also for the tests that run after it. */
    @After
    public void resetReaderSec() {
        Config$ReaderSec.iNightmode = false;
        Config$ReaderSec.iBrightness = 50;
        Config$ReaderSec.iReadMode = 0;
        Config$ReaderSec.iThemeStyleType = 0;
        // Assigns a fresh default list, because the restart test changes an item of the old list
        // in place through iReadBg.
        Config$ReaderSec.iThemeStyleItems = Config$ReaderSec.DefaultThemeStyles();
        // The current style must point into the new list, at item 0.
        Config$ReaderSec.iCurrThemeStyle = (Config$ThemeStyleItem) Config$ReaderSec.iThemeStyleItems.get(0);
    }

    @Test
    public void settingsSurviveARestart() {
        Config$ReaderSec.iNightmode = true;
        Config$ReaderSec.iBrightness = 77;
        Config$ReaderSec.iReadMode = 2;
        Config$ReaderSec.iThemeStyleType = 1;
        Config$ReaderSec.iCurrThemeStyle = (Config$ThemeStyleItem) Config$ReaderSec.iThemeStyleItems.get(1);
        Config$ReaderSec.iCurrThemeStyle.iReadBg = "custom";
        assertTrue(Config$ReaderSec.Save());
        Config.PutInt("lastupdateday", 12);
        DataMeta.MRecBanner banner = new DataMeta.MRecBanner();
        banner.iId = 5;
        banner.iName = "banner";
        List banners = new ArrayList();
        banners.add(banner);
        Config.SaveGloabRecBooksData(banners);

        // a restart: memory back to the defaults, then loaded from storage
        resetReaderSec();
        Config$ReaderSec.Load();

        assertTrue(Config$ReaderSec.iNightmode);
        assertEquals(77, Config$ReaderSec.iBrightness);
        assertEquals(2, Config$ReaderSec.iReadMode);
        // The current style comes back as the type-1 style chosen above, still carrying the custom
        // background.
        assertEquals(1, Config$ReaderSec.iCurrThemeStyle.iType);
        assertEquals("custom", Config$ReaderSec.iCurrThemeStyle.iReadBg);
        assertEquals(12, Config.GetInt("lastupdateday", -1));
        DataMeta.MRecBanner saved = (DataMeta.MRecBanner) Config.GetGloabRecBooksData().get(0);
        assertEquals(5, saved.iId);
        assertEquals("banner", saved.iName);
        // A banner field that was never set comes back null.
        assertEquals(null, saved.iAdUrl);
    }

    @Test
    public void bookmarksListNewestFirstAndDelete() {
        ReadParam$BookMark first = new ReadParam$BookMark("a", 1, 2, 10.5);
        ReadParam$BookMark second = new ReadParam$BookMark("b", 3, 4, 20.0);
        // Both marks go under book 7; the mark for book 8 must not show up in book 7's list.
        assertTrue(Config.AddBookmark(7L, first));
        assertTrue(Config.AddBookmark(7L, second));
        Config.AddBookmark(8L, new ReadParam$BookMark("other book", 0, 0, 0));

        List marks = Config.getBookmarkData(7L);
        assertEquals(2, marks.size());
        ReadParam$BookMark top = (ReadParam$BookMark) marks.get(0);
        // Newest first: the second mark added comes back at index 0, with its position, offset and
        // percent intact.
        assertEquals(second.iId, top.iId);
        assertEquals(3, top.iPos);
        assertEquals(4, top.iOffset);
        assertEquals(20.0, top.iPercent, 0);
        // Each mark is stamped with a time string in year-month-day hour:minute form.
        assertTrue(top.iTimeStr.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"));

        assertTrue(Config.DeleteBookmark(7L, first.iId));
        assertEquals(1, Config.getBookmarkData(7L).size());
        // Id -1 removes what book 7 has left, so the call returns true; a repeat finds nothing and
        // returns false, and book 8's mark stays.
        assertTrue(Config.DeleteBookmark(7L, -1L));
        assertFalse(Config.DeleteBookmark(7L, -1L));
        assertEquals(0, Config.getBookmarkData(7L).size());
        assertEquals(1, Config.getBookmarkData(8L).size());
    }

    @Test
    public void customThemesFollowSystemOnesAndDeleteByListPosition() {
        // The number of built-in themes; custom themes are appended after them.
        int sys = Config.GetReadThemes().size();
        assertTrue(Config.AddCustomTheme(0xff000000, false, 0, "/nowhere/a.jpg", "A"));
        assertTrue(Config.AddCustomTheme(0xff111111, false, 0, "/nowhere/b.jpg", "B"));
        List themes = Config.GetReadThemes();
        Map a = (Map) themes.get(sys);
        assertEquals("A", a.get("name"));
        assertEquals(false, a.get("sys"));
        // The entry is flagged invalid, and its image path names no existing file.
        assertEquals(true, a.get("invalid"));

        // Position 0 holds a system theme, and DeleteCustomTheme refuses it.
        assertFalse(Config.DeleteCustomTheme(0));
        // Deletion takes the position in the full list, so theme A sits at index sys; afterwards B
        // moves up into that slot.
        assertTrue(Config.DeleteCustomTheme(sys));
        themes = Config.GetReadThemes();
        assertEquals(sys + 1, themes.size());
        assertEquals("B", ((Map) themes.get(sys)).get("name"));
    }
}

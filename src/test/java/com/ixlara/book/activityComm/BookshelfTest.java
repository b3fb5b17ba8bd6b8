/*
 * Checks the shelf on launch. A text file in the book folder and an online book added through
 * Bookshelf's static methods both appear in their sections with read percentages. The online item
 * keeps the fields it was added with, and one update check reaches StandInServer. collectTexts
 * walks the laid-out list to read what is visible. The activity's lifecycle both sets and clears
 * Bookshelf.getInstance().
 */
package com.ixlara.book.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlara.book.config.ConstantValues;
import com.ixlara.book.meta.ClassMeta$MBookshelfSaveData;
import com.ixlara.book.stub.StandInServer;
import com.ixlara.book.utils.DeviceInfo;
import com.ixlara.book.utils.PluginUtilImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BookshelfTest {
    /**
     * Depth-first in child order, collects the text of every visible TextView, buttons included.
     * An invisible or gone view skips its whole subtree. Views that are neither TextView nor
     * ViewGroup add nothing.
     */
    private static void collectTexts(View aView, List<String> aOut) {
        if (aView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (aView instanceof TextView) {
            aOut.add(((TextView) aView).getText().toString());
        } else if (aView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
                collectTexts(((ViewGroup) aView).getChildAt(i), aOut);
            }
        }
    }

    @Test
    public void launcherShowsBothShelvesAndChecksForUpdates() throws Exception {
        StandInServer.start();
        // Emptying the record first lets the later check count exactly one update request.
        StandInServer.clearReceived();
        PluginUtilImpl.getInstance().init(RuntimeEnvironment.getApplication());
        File dir = new File(DeviceInfo.iSdcardPath + PluginUtilImpl.getInstance().iRootIbook);
        dir.mkdirs();
        // Leftover files from other runs would add shelf rows; mkdirs above makes the folder exist
        // so listFiles returns an array.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        Files.write(new File(dir, "山居小记.txt").toPath(), "山脚下有一座小屋。".getBytes("UTF-8"));
        // Only the .txt shows on the shelf, under its name without extension; the picture file
        // adds no row.
        Files.write(new File(dir, "封面.jpg").toPath(), new byte[] { 1 });
        // the reader saved a position before the book was added: the shelf keeps it
        ClassMeta$MBookshelfSaveData saved = new ClassMeta$MBookshelfSaveData();
        // The position is saved under the same file name passed to AddToOnlineShelf, which is how
        // the shelf finds it.
        saved.iFileName = "/online/3/1001.ibe";
        saved.iPercent = 35;
        Bookshelf.SaveReadinfo(saved);
        // The two constants come back in the item map as onlinetype 3 and file_type_raw 5.
        Bookshelf.AddToOnlineShelf("1001", "云中书", ConstantValues.KOnline_OPEN, ConstantValues.FILE_FORMAT_IBE_C, "/online/3/1001.ibe");

        ActivityController<Bookshelf> controller = Robolectric.buildActivity(Bookshelf.class).setup();
        Bookshelf shelf = controller.get();
        assertSame(shelf, Bookshelf.getInstance());
        View root = shelf.getWindow().getDecorView();
        // A fixed 480 by 800 measure and layout makes the list create its rows; without it
        // collectTexts finds no children.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        List<String> texts = new ArrayList<String>();
        collectTexts(shelf.findViewById(com.ixlara.book.R.id.bookshelf_list), texts);
        // Order follows collectTexts: each section header, then its books with their read share;
        // the local book has no saved position, so 0.0%.
        assertEquals("[本地书架, 山居小记, 已读 0.0%, 网络书架, 云中书, 已读 35.0%]", texts.toString());

        Map<String, Object> online = (Map<String, Object>) shelf.GetBookshelfItemById(Bookshelf.KOnlineShelfId).iItems.get(0);
        assertEquals("1001", online.get("bookid"));
        assertEquals(3, online.get("onlinetype"));
        assertEquals(5, online.get("file_type_raw"));
        assertFalse((Boolean) online.get("havenew"));

        // The update check arrives asynchronously. This polls up to 150 rounds of main-looper idle
        // plus a 20 ms sleep, about 3 s, before the count is asserted.
        for (int i = 0; i < 150 && StandInServer.received("api.bookapp.example/update/checkupdate.json").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, StandInServer.received("api.bookapp.example/update/checkupdate.json").size());
        // Destroying the activity must clear the static instance again.
        controller.pause().stop().destroy();
        assertNull(Bookshelf.getInstance());
    }
}

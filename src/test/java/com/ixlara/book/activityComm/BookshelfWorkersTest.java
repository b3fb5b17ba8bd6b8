/*
 * Starts the shelf with two online books and waits for its background work. The update-info
 * request marks only the first book as having new chapters, and the list then shows the update
 * badge. The recommendation strip gets two entries with covers, which are also saved in
 * ImageStore's cover cache. Book and Cover are the lookups the waits use.
 */
package com.ixlara.book.activityComm;

import static com.ixlara.book.activityComm.Activity_RecBooksForCorpTest.Shows;
import static com.ixlara.book.activityComm.Activity_RecBooksForCorpTest.Until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixlara.book.R;
import com.ixlara.book.config.ConstantValues;
import com.ixlara.book.imageCache.ImageStore;
import com.ixlara.book.stub.StandInServer;
import com.ixlara.book.utils.PluginUtilImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Map;

/** The store's workers on the shelf: new chapters are marked, forced recommendations come with covers. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfWorkersTest {
    @Test
    public void updateCheckMarksNewChaptersAndForcedRecommendationsBringCovers() throws Exception {
        StandInServer.start();
        PluginUtilImpl.getInstance().init(RuntimeEnvironment.getApplication());
        // 2001 is still being written, 2002 is finished
        Bookshelf.AddToOnlineShelf("2001", "九霄剑歌", ConstantValues.KOnline_CMCC, ConstantValues.FILE_FORMAT_IBE_C, "/online/1/2001.ibe");
        // Both books go in before the activity starts, so its first update check covers them.
        Bookshelf.AddToOnlineShelf("2002", "星海神座", ConstantValues.KOnline_CMCC, ConstantValues.FILE_FORMAT_IBE_C, "/online/1/2002.ibe");
        ActivityController<Bookshelf> controller = Robolectric.buildActivity(Bookshelf.class).setup();
        Bookshelf shelf = controller.get();

        Until(() -> (Boolean) Book(shelf, 0).get("havenew"));
        assertFalse((Boolean) Book(shelf, 1).get("havenew"));
        // The shelf asks about every online book in one request, the ids joined by commas in the
        // order they were added.
        assertEquals("2001,2002", StandInServer.received("api.reader-service.example/client_books/update_info").get(0).get("bid"));
        Until(() -> Shows(shelf.findViewById(R.id.bookshelf_list), "有更新"));

        ViewGroup recs = shelf.findViewById(R.id.bookshelf_rec_books);
        // Both recommendation entries must have a cover drawn before the strip is checked.
        Until(() -> recs.getChildCount() == 2 && Cover(recs, 0).getDrawable() != null && Cover(recs, 1).getDrawable() != null);
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.bookshelf_rec).getVisibility());
        // 星海神座, which is on the shelf, is not among the recommendations.
        assertFalse(Shows(recs, "星海神座"));
        // Each recommended cover is also written to disk at the path ImageStore derives from its
        // URL.
        for (String bid : new String[] { "2007", "1001" }) {
            String url = "http://img.ixlara.com/cover/" + bid + ".png";
            assertEquals(true, new File(ImageStore.Instance().GetLocalSavePath(url, ImageStore.iLocalCachePathCover)).exists());
        }
        controller.pause().stop().destroy();
    }

    /**
     * Item aIndex of the online shelf as its field map; an index past the end throws.
     */
    static Map<String, Object> Book(Bookshelf aShelf, int aIndex) {
        return (Map<String, Object>) aShelf.GetBookshelfItemById(Bookshelf.KOnlineShelfId).iItems.get(aIndex);
    }

    /**
     * Cover image inside recommendation row aIndex.
     */
    static ImageView Cover(ViewGroup aRecs, int aIndex) {
        return (ImageView) aRecs.getChildAt(aIndex).findViewById(R.id.bookshelf_rec_cover);
    }
}

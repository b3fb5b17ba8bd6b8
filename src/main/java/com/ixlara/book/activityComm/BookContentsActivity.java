package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.BaseFragment;
import com.ixlara.book.activityManager.BaseFragmentActivity;
import com.ixlara.book.read.OnlineContentsManager;

import java.io.File;

/**
 * Host of the reader's lists for the book in the intent ("filename", "uniqueid"): BookmarkManager,
 * or for an online book (.ibe) its chapter list, Online_BookContentsManager, from the chapter being
 * read. Its title bar carries the toolbar buttons the fragments look up in the host:
 * iToolbarLeftBtn/iToolbarRightBtn (bookmarks) and iv_toolbar_left/iv_toolbar_right (chapters).
 */
public class BookContentsActivity extends BaseFragmentActivity {
    BookmarkManager iBookmarkManager;
    Online_BookContentsManager iOnlineContents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_book_contents);
        String file = getIntent().getStringExtra("filename");
        BaseFragment shown;
        if (file != null && file.endsWith(".ibe")) {
            // the chapter list reads these from the intent
            getIntent().putExtra("curindex", OnlineContentsManager.GetInstance().iCurCharpter);
            getIntent().putExtra("simplefilename", new File(file).getName());
            for (int id : new int[] { R.id.iToolbarLeftBtn, R.id.iToolbarRightBtn })
                findViewById(id).setVisibility(View.GONE);
            for (int id : new int[] { R.id.iv_toolbar_left, R.id.iv_toolbar_right })
                findViewById(id).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.contents_title_tv)).setText(R.string.online_contents_title);
            shown = iOnlineContents = new Online_BookContentsManager(this);
        } else {
            shown = iBookmarkManager = new BookmarkManager(this);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.contents_container, shown).commit();
        if (iOnlineContents != null)
            iOnlineContents.ActivityFocused();
        else
            iBookmarkManager.ActivityFocused();
    }
}

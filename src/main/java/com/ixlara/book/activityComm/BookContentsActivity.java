package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.view.Window;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.BaseFragmentActivity;

/**
 * Host of the reader's lists: shows BookmarkManager for the book in the intent ("filename",
 * "uniqueid"). Its title bar carries the toolbar buttons the fragments look up in the host:
 * iToolbarLeftBtn/iToolbarRightBtn (bookmarks) and iv_toolbar_left/iv_toolbar_right, hidden, for
 * the online contents list.
 */
public class BookContentsActivity extends BaseFragmentActivity {
    BookmarkManager iBookmarkManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_book_contents);
        iBookmarkManager = new BookmarkManager(this);
        getSupportFragmentManager().beginTransaction().add(R.id.contents_container, iBookmarkManager).commit();
        iBookmarkManager.ActivityFocused();
    }
}

/*
 * Lists reading albums with the base paged list: each page comes from GetBoardList and is appended
 * to iItems. The album rows are drawn by an adapter from another screen. A tap on a row is handled
 * here rather than by the row, and it opens the album with its id, name, text and count.
 * SplitStr2Tag turns an album's tag string into single tags for display.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.CommonAdapter;
import com.ixlara.book.bookstore.BookMeta$MCmccBoardInfo;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.bookstore.CmccBookstore$MGetBoardListParam;

import java.util.ArrayList;
import java.util.List;

/** The albums (书单), paged; an album opens its books (Activity_BookSet). */
public class Cmcc_BsReadingList extends Cmcc_BsGeneralBooksList implements AdapterView.OnItemClickListener {
    /**
     * One parameter object is reused for every page; only the first-page flag passed with it
     * changes between requests.
     */
    private final CmccBookstore$MGetBoardListParam iParam = new CmccBookstore$MGetBoardListParam();

    /** An album's tags ("tags", e.g. "历史 都市"), split on commas, 、, ;, | and spaces; never null. */
    static String[] SplitStr2Tag(String aTags) {
        List<String> tags = new ArrayList<String>();
        if (aTags != null) {
            // Runs of separators count as one, and ASCII and full-width comma and semicolon are
            // both accepted: "历史，都市 ;言情" gives three tags.
            for (String tag : aTags.split("[,，、;；|\\s]+")) {
                // A string that starts with a separator gives an empty first token, which is
                // dropped here.
                if (tag.length() > 0)
                    tags.add(tag);
            }
        }
        return tags.toArray(new String[tags.size()]);
    }

    @Override
    protected boolean InitScreen() {
        iTitleTv.setText(R.string.reading_list_title);
        // The album rows do not open anything themselves, so the list's item click does it.
        iListView.setOnItemClickListener(this);
        return true;
    }

    @Override
    protected CommonAdapter NewAdapter() {
        // the album rows of RecommendForMe, which need nothing of it
        return new CommonAdapter(new RecommendForMe$AlbumsLocalListHolderView(null, that, iItems),
                R.layout.ydx_layout_c2019_booklist_item);
    }

    @Override
    protected void RequestPage(boolean aFirst) {
        CmccBookstore.GetInstance().GetBoardList(iParam, aFirst, this);
    }

    @Override
    public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
        // Each item on this screen is a board info taken from a GetBoardList page.
        BookMeta$MCmccBoardInfo board = (BookMeta$MCmccBoardInfo) iItems.get(aPosition);
        Bundle bundle = new Bundle();
        // The four extras carry the album's id, name, recommendation text and book count to
        // Activity_BookSet.
        bundle.putInt("default_intent_key", board.iId);
        bundle.putString("default_intent_key2", board.iName);
        bundle.putString("default_intent_key3", board.iRecMsg);
        bundle.putInt("default_intent_key4", board.iCount);
        ActivityStack.getActivityStack().SwitchActivity(Activity_BookSet.class, bundle);
    }
}

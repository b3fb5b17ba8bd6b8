/*
 * Runs the store search on top of the paged book list. InitScreen puts the search header (input,
 * type tabs, hot-word grid) above the hidden list, asks for the first batch of hot words, and
 * returns false so nothing loads before a search. Search stores the word in iTypeName and the type
 * in iSearchType, then calls LoadPage, and the base class's search request reads both.
 * OnNewDataArrived handles only hot-word replies and passes every other reply to the base list
 * handling. A hot-word tap and the search tab state go through the same Search path as typed
 * input.
 */
package com.ixlara.book.activityComm;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.bookstore.CmccBookstore$MGetBookListBySearchParam;
import com.ixlara.book.bookstore.CmccBookstore$MGetHotKeywordsParam;
import com.ixlara.book.statistics.StatisticsReport;
import com.ixlara.book.views.TextIndicator;
import com.ixlara.book.views.TextIndicator$OnIndicatorChange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The search: a word searched by book name, author or keyword (and reported to StatisticsReport),
 * the books found paged below it. Above, the hot search words a batch at a time ("换一批"); a hot
 * word searches itself by its own type. When nothing is found the search says so.
 */
public class Cmcc_BsGoSearch extends Cmcc_BsGeneralBooksList implements TextIndicator$OnIndicatorChange,
        TextView.OnEditorActionListener, AdapterView.OnItemClickListener {
    /**
     * Tab order sets the search type: a tab's index plus one is the type stored in iSearchType
     * (see IndicatorChanged).
     */
    private static final String[] KSearchTypes = { "书名", "作者", "关键字" };
    private EditText iInputEt;
    private TextIndicator iTypeIndicator;
    private GridView iHotGrid;
    /** The batch shown: maps of "name" (the word) and "id" (its search type). */
    private List iHotWords = new ArrayList();

    @Override
    protected boolean InitScreen() {
        // Makes the base RequestPage take its search branch, so pages come from SearchBookList
        // with iTypeName and iSearchType.
        iOrgType = KActivityId_SearchBooksList;
        iSearchType = CmccBookstore$MGetBookListBySearchParam.KSearchByBookName;
        iTitleTv.setText(R.string.search);
        // In the base screen this button opens this search screen, so it is hidden here.
        iToolbarRightBtn.setVisibility(View.INVISIBLE);
        // The header starts GONE in the base layout, so it is shown only after the search views
        // are added to it.
        getLayoutInflater().inflate(R.layout.search_head, iHeadLl);
        iHeadLl.setVisibility(View.VISIBLE);
        iInputEt = (EditText) findViewById(R.id.search_input);
        iInputEt.setOnEditorActionListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_hot_next).setOnClickListener(this);
        iTypeIndicator = (TextIndicator) findViewById(R.id.search_type);
        iTypeIndicator.SetIndicatorTextArray(KSearchTypes, null, 0);
        iTypeIndicator.SetObserver(this);
        iHotGrid = (GridView) findViewById(R.id.search_hot_grid);
        iHotGrid.setOnItemClickListener(this);
        // the results show from the first search on
        findViewById(R.id.general_list_box).setVisibility(View.GONE);
        // Only the hot words load now; the book list waits for Search because this method returns
        // false.
        CmccBookstore.GetInstance().GetHotKeywords(true, this);
        return false;
    }

    /** aType: CmccBookstore$MGetBookListBySearchParam. */
    void Search(String aKey, int aType) {
        // A blank or all-space key shows a hint and leaves the last search and its list as they
        // were.
        if (aKey.trim().length() == 0) {
            Toast.makeText(that, R.string.search_empty_key, Toast.LENGTH_SHORT).show();
            return;
        }
        iTypeName = aKey.trim();
        iSearchType = aType;
        // The inverse of IndicatorChanged, so a hot word's own type also moves the tab: type 2
        // focuses tab 1.
        iTypeIndicator.SetFocusedIndex(aType - 1);
        StatisticsReport.YL_ReportSearchKey(aType, Uri.encode(iTypeName));
        findViewById(R.id.general_list_box).setVisibility(View.VISIBLE);
        // Clears the list and shows loading before asking for the first page of the new key.
        LoadPage(true);
    }

    @Override
    public boolean OnNewDataArrived(int aType, int aErr, Object aData, Object... aExtras) {
        // Any request other than the hot-word one is a book page and goes to the base handling.
        if (aType != CmccBookstore.KRequestId_HotKeywords)
            return super.OnNewDataArrived(aType, aErr, aData, aExtras);
        if (aErr == 0) {
            // A new batch replaces the old one. The grid labels are built in the same order, so a
            // grid position indexes iHotWords directly in onItemClick.
            iHotWords = (List) aData;
            List<String> words = new ArrayList<String>();
            for (Object w : iHotWords)
                words.add((String) ((Map) w).get("name"));
            iHotGrid.setAdapter(new ArrayAdapter<String>(that, R.layout.search_keyword_item, words));
        } else if (aErr == Integer.MIN_VALUE && CmccBookstore$MGetHotKeywordsParam.iBeginOffset[0] > 0) {
            // past the last batch: start over
            CmccBookstore.GetInstance().GetHotKeywords(true, this);
        }
        return true;
    }

    @Override
    public boolean onViewClick(View aView) {
        // Only the search button and the next-batch button are handled here; other clicks (for
        // example a retry on the empty view) go to the base class.
        if (aView.getId() == R.id.search_btn)
            Search(iInputEt.getText().toString(), iSearchType);
        else if (aView.getId() == R.id.search_hot_next)
            CmccBookstore.GetInstance().GetHotKeywords(false, this);
        else
            return super.onViewClick(aView);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
        // Fills the input with the hot word and searches it by the word's own "id" type, not the
        // tab currently selected.
        Map word = (Map) iHotWords.get(aPosition);
        iInputEt.setText((String) word.get("name"));
        Search((String) word.get("name"), (Integer) word.get("id"));
    }

    @Override
    public boolean onEditorAction(TextView aView, int aActionId, KeyEvent aEvent) {
        // the search action, or Enter once (not again as the key comes up)
        if (aEvent == null || aEvent.getAction() == KeyEvent.ACTION_DOWN)
            Search(iInputEt.getText().toString(), iSearchType);
        // Returning true marks every editor action as handled, including a key-up that did not
        // search.
        return true;
    }

    @Override
    public void IndicatorChanged(int aNewIndex, int aOldIndex) {
        // The next Search uses this type; it does not search again by itself.
        iSearchType = aNewIndex + 1;
    }
}

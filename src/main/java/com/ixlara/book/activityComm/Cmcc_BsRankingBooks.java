package com.ixlara.book.activityComm;

import android.view.View;

import com.ixlara.book.R;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.views.TextIndicator;
import com.ixlara.book.views.TextIndicator$OnIndicatorChange;

/**
 * The rankings: a tab per ranking (clicks, finished books, words) over its paged books.
 * "default_intent_key" true (BookVane) ranks the CMCC store's books, false the publishing store's.
 */
public class Cmcc_BsRankingBooks extends Cmcc_BsGeneralBooksList implements TextIndicator$OnIndicatorChange {
    private static final String[] KRankings = { "点击榜", "完本榜", "字数榜" };
    /** 1 clicks, 2 finished books, 3 words (CmccBookstore.GetRankingBookList). */
    private int iRankType = 1;
    private int iStore;

    @Override
    protected boolean InitScreen() {
        iStore = getIntent().getBooleanExtra("default_intent_key", true) ? 1 : 3;
        iTitleTv.setText(R.string.ranking_title);
        TextIndicator tabs = new TextIndicator(that, null);
        tabs.SetIndicatorTextArray(KRankings, null, 0);
        tabs.SetObserver(this);
        iHeadLl.addView(tabs);
        iHeadLl.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    protected void RequestPage(boolean aFirst) {
        CmccBookstore.GetInstance().GetRankingBookList(iRankType, iStore, aFirst, this);
    }

    @Override
    public void IndicatorChanged(int aNewIndex, int aOldIndex) {
        if (aNewIndex != aOldIndex) {
            iRankType = aNewIndex + 1;
            LoadPage(true);
        }
    }
}

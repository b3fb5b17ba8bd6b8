package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.CommonAdapter;
import com.ixlara.book.adapter.DataHolderView;
import com.ixlara.book.adapter.SimpleBookNaviAdapter;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.bookstore.CmccBookstore$MGetBookListBySearchParam;
import com.ixlara.book.bookstore.YdxBookstore;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.PullToRefreshListView;
import com.ixlara.book.views.PullToRefreshListView$OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged book list: pulling up at the end loads the next page. "bookorgtype" 4
 * (KActivityId_FromCategoryBook) lists the category "booktypekey"; 3 (KActivityId_SearchBooksList)
 * lists the books found for the tag "booktypename". "booktypename" is the title. A book row opens
 * its detail (the rows do that themselves). The store's other list screens build on this one with
 * their own request, rows and header.
 */
public class Cmcc_BsGeneralBooksList extends BookstoreCmccBase implements PullToRefreshListView$OnRefreshListener {
    protected TextView iTitleTv;
    /** Above the list; GONE unless a screen puts something in it. */
    protected LinearLayout iHeadLl;
    protected PullToRefreshListView iListView;
    /** What is loaded so far, in list order; the adapter's list. */
    protected List iItems = new ArrayList();
    protected CommonAdapter iAdapter;

    protected int iOrgType;
    protected String iTypeName;
    protected int iTypeKey;
    /** The search type for bookorgtype 3 (MGetBookListBySearchParam). */
    protected int iSearchType = CmccBookstore$MGetBookListBySearchParam.KSearchByBookKeyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_books_list);
        iTitleTv = (TextView) findViewById(R.id.general_title_tv);
        iHeadLl = (LinearLayout) findViewById(R.id.general_head);
        iListView = (PullToRefreshListView) findViewById(R.id.general_list);
        iListView.setDivider(CommonResource.Instance().GetDrawable(17));
        iListView.setonRefreshListener(this);
        iEmptyView = findViewById(R.id.general_empty);
        ((NetRequestEmptyView) iEmptyView).SetClickListener(this);
        iListView.setEmptyView(iEmptyView);
        initActivityEnd();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            iOrgType = extras.getInt("bookorgtype");
            iTypeName = extras.getString("booktypename");
            iTypeKey = extras.getInt("booktypekey");
        }
        iTitleTv.setText(iTypeName);
        if (InitScreen())
            LoadPage(true);
    }

    /** Sets up a screen's own views; false when the list is not to load at once. */
    protected boolean InitScreen() {
        return true;
    }

    /** The rows: one book each, which opens its detail. */
    protected CommonAdapter NewAdapter() {
        return new SimpleBookNaviAdapter(new DataHolderView(that, iItems));
    }

    /** Asks for the first page (the list starts over) or the one after those loaded. */
    protected final void LoadPage(boolean aFirst) {
        if (aFirst) {
            iItems.clear();
            if (iAdapter != null)
                iAdapter.notifyDataSetChanged();
            ((NetRequestEmptyView) iEmptyView).SwitchLoadingState(1);
        }
        RequestPage(aFirst);
    }

    protected void RequestPage(boolean aFirst) {
        if (iOrgType == KActivityId_FromCategoryBook)
            CmccBookstore.GetInstance().GetSynthesizeRecommendBookList(iTypeKey, true, iItems.size(), 0, this);
        else
            YdxBookstore.GetInstance().SearchBookList(iTypeName, iSearchType, aFirst, this);
    }

    /** A page arrived: the first one's extras may fill a header. */
    protected void ShowPage(List aPage, Object... aExtras) {
        iItems.addAll(aPage);
        if (iAdapter == null) {
            iAdapter = NewAdapter();
            iListView.setAdapter(iAdapter);
        } else {
            iAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean OnNewDataArrived(int aType, int aErr, Object aData, Object... aExtras) {
        iListView.onRefreshComplete();
        if (aErr == 0 && aData != null && ((List) aData).size() > 0) {
            ShowPage((List) aData, aExtras);
        } else if (aErr == 0 || aErr == Integer.MIN_VALUE) {
            if (!iItems.isEmpty()) {
                Toast.makeText(that, "~没有更多数据~", Toast.LENGTH_SHORT).show();
            } else {
                ((NetRequestEmptyView) iEmptyView).SwitchLoadingState(0);
                // a search with no book at all
                if (aType == YdxBookstore.KRequestId_SearchBookList)
                    DefaultHandleErr(aType, -2147483647);
            }
        } else if (!iItems.isEmpty()) {
            Toast.makeText(that, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
        } else {
            ((NetRequestEmptyView) iEmptyView).SwitchLoadingState(2);
        }
        return true;
    }

    @Override
    public boolean onViewClick(View aView) {
        if (!super.onViewClick(aView)) {
            if (aView == iToolbarRightBtn)
                ActivityStack.getActivityStack().SwitchActivity(Cmcc_BsGoSearch.class);
            else if (aView == iEmptyView)
                LoadPage(true);
        }
        return true;
    }

    @Override
    public void onRefresh(int aDirection) {
        LoadPage(false);
    }
}

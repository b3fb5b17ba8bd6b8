/*
 * Shows up to three topic pages of books in a pager that stays hidden until the topic list
 * arrives. The first request, with id -1, returns the topic names and ids together with books.
 * SetUpTopTab turns the topics into iBookTopicSets and indicator labels once, then shows the
 * pager. Books for a page are stored in its topic's iNavilist and shown by PrepareListView, which
 * replaces the list's content. A non-null iNavilist marks a page as loaded, so the page-change
 * listener and the retry path ask only for pages that lack it.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.BookNaviAdapter;
import com.ixlara.book.adapter.DataHolderView;
import com.ixlara.book.adapter.MyPagerAdapter;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.config.DataMeta;
import com.ixlara.book.utils.GeneralUtil;
import com.ixlara.book.views.MNaviFragmentAbstract;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.TextIndicator;
import com.ixlara.book.views.TextIndicator$OnIndicatorChange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 原创专题
 */
public class Cmcc_BsOriginalBooks extends BookstoreBaseFragment implements TextIndicator$OnIndicatorChange {

    TextIndicator iPageIndicator;

    private ViewPager iViewPager;

    /**
     * Page views in pager order. Index i shows the books of iBookTopicSets entry i.
     */
    List iListArray = new ArrayList(3); // 存储3个书籍目录页

    /**
     * Null until the first successful reply. After that it holds one entry per shown tab, at most
     * three.
     */
    private List<DataMeta.MBookTopicSet> iBookTopicSets; // 存储3个专题的数据

    NetRequestEmptyView iEmptyView;

    int iCurIndex = 0;

    public Cmcc_BsOriginalBooks() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        iRootView = inflater.inflate(R.layout.ydx_fragment_bsoriginalbooks_v2, null);

        final TextView title = (TextView) iRootView.findViewById(R.id.tb_title_label);
        title.setText(getString(R.string.cmcc_store_title));

        iEmptyView = (NetRequestEmptyView) iRootView.findViewById(R.id.net_request_empty_view);
        iEmptyView.SetClickListener(this);

        for (int i = 0; i < 3; i++) {
            ListView lv = (ListView) inflater.inflate(R.layout.ydx_comm_listview_item, null);
            lv.setBackgroundResource(R.drawable.dark_background_common);
            lv.setDividerHeight(GeneralUtil.dip2px(iActivity, 20));
            iListArray.add(lv);
        }
        iCurIndex = 0;
        // 设置当前显示的视图的EmptyView
        ((ListView) iListArray.get(iCurIndex)).setEmptyView(iEmptyView);

        MyPagerAdapter mpa = new MyPagerAdapter(iListArray);
        iViewPager = (ViewPager) iRootView.findViewById(R.id.iViewPager);
        // Hidden until SetUpTopTab has labels to show.
        iViewPager.setVisibility(View.GONE);
        iViewPager.setAdapter(mpa);
        iViewPager.setCurrentItem(iCurIndex);
        iViewPager.setOnPageChangeListener(new Cmcc_BsOriginalBooks$MyOnPageChangeListener(this));

        iPageIndicator = (TextIndicator) iRootView.findViewById(R.id.iPagerIndicator);

        initActivityEnd();

        // 获取专题分类及书籍列表
        GetBookListData(-1);

        return iRootView;
    }

    final void GetBookListData(int id) {
        int type = 2;

        CmccBookstore.GetInstance().GetSynthesizeRecommendCategoryAndBooks(id, type, true, 10,
                false, this);

    }

    final DataMeta.MBookTopicSet GetCurrentTopicSet() {
        // Null until the topic list has arrived, and on a page past the topics (fewer than three).
        return iBookTopicSets == null || iCurIndex >= iBookTopicSets.size() ? null : iBookTopicSets.get(iCurIndex);
    }

    @Override
    public boolean OnNewDataArrived(int tag, int errno, Object result, Object... param) {
        if (errno != 0) {
            // Any failure puts the empty view into state 2, whichever page asked.
            iEmptyView.SwitchLoadingState(2);
        } else {
            // param[0] carries topic names and ids, result the books and param[2] the id asked
            // for: the page's topic id, or -1, which the first page also asks with. Books go only
            // to the page that asked while it is shown; a page left meanwhile stays unloaded and
            // asks again when selected.
            if (param.length > 0 && result != null) {
                final List<Map<String, Object>> listData = (List<Map<String, Object>>) param[0];

                // Only the first reply with topics builds the tabs; topic lists in later replies
                // are ignored.
                SetUpTopTab(listData);

                final List lst = (List) result;
                final DataMeta.MBookTopicSet topicSet = GetCurrentTopicSet();
                final int asked = (Integer) param[2];
                if (topicSet != null && (asked == topicSet.iId || (asked == -1 && iCurIndex == 0))) {
                    PrepareListView(lst);
                }
            }
        }

        return true;
    }

    private void SetUpTopTab(List<Map<String, Object>> listData) {
        if (iBookTopicSets == null) {
            if (listData != null) {
                int size = listData.size();
                if (size > 0) {
                    // Capped at three because only three page views exist. For example, five
                    // topics give three tabs.
                    int maxcount = 3;
                    if (size > maxcount) {
                        size = maxcount;
                    }
                    iBookTopicSets = new ArrayList<DataMeta.MBookTopicSet>();

                    List<String> listname = new ArrayList<String>(size);

                    for (int i = 0; i < size; i++) {
                        final Map<String, Object> map = listData.get(i);
                        DataMeta.MBookTopicSet topicSet = new DataMeta.MBookTopicSet();
                        topicSet.iName = (String) map.get("name");
                        // Each map must hold a String under "name" and an Integer under "id", or
                        // these casts throw.
                        topicSet.iId = (Integer) map.get("id");
                        iBookTopicSets.add(topicSet);
                        listname.add(topicSet.iName);
                    }

                    String[] iLabelArray = new String[size];
                    listname.toArray(iLabelArray);
                    iPageIndicator.SetIndicatorTextArray(iLabelArray, null, iCurIndex);
                    iPageIndicator.SetObserver(this);

                    iViewPager.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void PrepareListView(List lst) {
        // An empty list leaves iNavilist null, so the page stays unloaded and is asked for again.
        if (lst == null || lst.size() <= 0) {
            return;
        }

        final DataMeta.MBookTopicSet topicSet = GetCurrentTopicSet();
        // OnNewDataArrived calls this only after checking that the topic set is non-null. Storing
        // the list here marks the page as loaded.
        topicSet.iNavilist = lst;

        ListView lv = (ListView) iListArray.get(iCurIndex);

        BookNaviAdapter bna = (BookNaviAdapter) lv.getAdapter();

        if (bna == null) {
            final DataHolderView holderView = new DataHolderView(iActivity, lst);
            holderView.iExtParam = " 小编手札 ";
            holderView.iType = MNaviFragmentAbstract.KNavi_Origion;
            bna = new BookNaviAdapter(holderView);
            lv.setAdapter(bna);
        } else {
            // Replaces the shown books rather than appending, because each reply carries a topic's
            // whole list.
            List lstData = bna.iHolder.list;
            lstData.clear();
            lstData.addAll(lst);
            bna.notifyDataSetChanged();
        }
    }

    private void GetBooksListDataAtCurrentIndex() {
        // Page 0 always asks again with -1, even when loaded. Other pages ask only when their
        // topic is known and has no books yet.
        if (iCurIndex == 0) {
            GetBookListData(-1);
        } else {
            final DataMeta.MBookTopicSet topicSet = GetCurrentTopicSet();
            if (topicSet != null && topicSet.iNavilist == null) {
                GetBookListData(topicSet.iId);
            }
        }
    }

    @Override
    public boolean onViewClick(View v) {
        if (super.onViewClick(v)) {

        } else {
            if (v == iToolbarRightBtn) {
                ActivityStack.getActivityStack().SwitchActivity(Cmcc_BsGoSearch.class);
            } else if (v == iEmptyView) {
                GetBooksListDataAtCurrentIndex();
            }
        }
        return true;
    }

    @Override
    public void IndicatorChanged(int scurIndex, int sparentIndex) {
        // Moves the pager only when the tapped tab differs. The page-change listener then updates
        // iCurIndex and loads the page if needed.
        if (scurIndex != sparentIndex) {
            iViewPager.setCurrentItem(scurIndex);
        }
    }

}

/*
 * Shows the board screen as a fragment: a category pane that slides away as the book list scrolls,
 * and a pull-to-refresh list of the selected category's books. onCreateView wires the views and
 * asks CmccBookstore for the categories. Every answer returns through OnNewDataArrived, which
 * builds the pane with PrepareNaviPanel or feeds book pages to PrepareGeneralListView. Category
 * clicks, pulls and empty-view clicks lead to GetNavigatinBooklistById or LoadMoreNavigatinBooks,
 * which request pages by start offset. iCurIndex ties the pane selection to the cached list on
 * screen.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.CommonAdapter;
import com.ixlara.book.adapter.DataHolderView;
import com.ixlara.book.adapter.NavTabListHolderView;
import com.ixlara.book.adapter.SimpleBookNaviAdapter;
import com.ixlara.book.bookstore.BookMeta$MCmccNaviItemInfo;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.config.DataMeta.MNavItem;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.utils.GeneralUtil;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.PullToRefreshListView;
import com.ixlara.book.views.PullToRefreshListView$OnRefreshListener;
import com.ixlara.book.views.ScrollableLinearLayout;
import com.ixlara.book.views.ScrollableLinearLayout$DefaultScrollInsterfaceImp;

import java.util.ArrayList;
import java.util.List;

/**
 * A category pane and a pull-to-refresh book list. Each category's books are cached on its
 * BookMeta$MCmccNaviItemInfo, so switching back needs no request.
 */
public class Cmcc_BsAllBoards extends BookstoreBaseFragment implements PullToRefreshListView$OnRefreshListener
{
    ListView                iNavTabList;
    /**
     * Position in iNaviArraylist of the selected category; requests use it, and successful pages
     * are matched against it.
     */
    int                     iCurIndex = 0;
    PullToRefreshListView   iListView;
    private NetRequestEmptyView iEmptyView;
    
    /**
     * Category infos as delivered by CmccBookstore. This stays null until the first category
     * answer, and onViewClick uses that to choose what to retry.
     */
    private List iNaviArraylist;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContaner, Bundle aSavedInst)
    {
        iRootView = aInflater.inflate(R.layout.fragment_all_boards, null);
        // set up title
        TextView vTitle = (TextView) iRootView.findViewById(R.id.title);
        vTitle.setText(getString(R.string.cmcc_store_title));
        
        // set up listview
        iNavTabList = (ListView) iRootView.findViewById(R.id.categoryList);
        ((View) iNavTabList.getParent()).setVisibility(View.GONE);
        
        iListView = (PullToRefreshListView) iRootView.findViewById(R.id.pull2Refresh);
        iListView.setDivider(CommonResource.Instance().GetDrawable(17));
        iListView.setonRefreshListener(this);
        
        iEmptyView = (NetRequestEmptyView) iRootView.findViewById(R.id.empty_view);
        // The empty view takes the list's place while the list has no items, and clicks on it
        // reach onViewClick as retries.
        iEmptyView.SetClickListener(this);
        
        iListView.setEmptyView(iEmptyView); 
        
        initActivityEnd();
        
        SetupEventListener();
        
        // fetch navi panel
        CmccBookstore.GetInstance().GetSynthesizeRecommendCategoryAndBooks(209, 6, false, 20, true, this);
        // The category request is answered later through OnNewDataArrived with this fragment as
        // callback, so the view is returned before any data exists.
        return iRootView;
    }
    
    private void SetupEventListener()
    {
        iNavTabList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id)
            {
                // The selection is stored before loading because PrepareGeneralListView and
                // OnNewDataArrived read iCurIndex to decide where pages go.
                iCurIndex = position;
                
                CommonAdapter vAdapter = (CommonAdapter)iNavTabList.getAdapter();
                vAdapter.SetSelectItemPos(iCurIndex);
                vAdapter.notifyDataSetChanged();
                
                GetNavigatinBooklistById(iCurIndex);
            }
        });
    }
    
    final void GetNavigatinBooklistById(int aIndex)
    {
        BookMeta$MCmccNaviItemInfo vIteminfo = (BookMeta$MCmccNaviItemInfo) iNaviArraylist.get(aIndex);
        // A category never loaded is fetched from offset 0. Its old rows are cleared first so the
        // previous category's books are not left on screen, and the null list also sends the
        // arriving page down the replace path.
        if (vIteminfo.iBookList == null)
        {
            SimpleBookNaviAdapter vAdapter = (SimpleBookNaviAdapter)iListView.getInnerAdapter();
            if (vAdapter != null)
            {
                vAdapter.iHolder.list       = null;
                vAdapter.notifyDataSetChanged();
            }
            
            CmccBookstore.GetInstance().GetSynthesizeRecommendBookList(vIteminfo.iId, true, 0, 0, this);
        }
        else
        {
            // Cached books are redrawn without a request; passing true replaces the adapter data
            // and scrolls to the top.
            PrepareGeneralListView(vIteminfo.iBookList, true);
        }
    }
    
    // 加载更多
    private void LoadMoreNavigatinBooks(boolean aIsFirstPage)
    {
        BookMeta$MCmccNaviItemInfo vIteminfo = (BookMeta$MCmccNaviItemInfo) iNaviArraylist.get(iCurIndex);
        // The offset is the number of books already cached, e.g. 40 loaded asks from 40; a first
        // page asks from 0.
        int vStartPos = aIsFirstPage?0:vIteminfo.iBookList.size();
        CmccBookstore.GetInstance().GetSynthesizeRecommendBookList(vIteminfo.iId, true, vStartPos, 0, this);
    }
    
    private void PrepareGeneralListView(List aArrayList, boolean aIsFirstPage)
    {
        // A null or empty page changes nothing, neither the cache nor the list.
        if (aArrayList != null && aArrayList.size()>0)
        {
            BookMeta$MCmccNaviItemInfo vIteminfo = (BookMeta$MCmccNaviItemInfo) iNaviArraylist.get(iCurIndex);
            
            SimpleBookNaviAdapter vAdapter = (SimpleBookNaviAdapter)iListView.getInnerAdapter();
            // Replace when there is no adapter yet, when GetNavigatinBooklistById cleared its
            // list, or for a first page; otherwise append. For example, 20 cached plus a non-first
            // page of 20 gives 40.
            boolean vBinit = (!((vAdapter!=null) && (vAdapter.iHolder.list!=null)) || aIsFirstPage);
            // 首次加载则替换列表，否则追加
            if (vBinit) 
            { 
                // The received list becomes the category's cache by reference, so later appends
                // grow that same list object.
                vIteminfo.iBookList = aArrayList; 
            }
            else
            { 
                vIteminfo.iBookList.addAll(aArrayList); 
            }
           
            // The adapter data is rebuilt from the whole cached list each time, not just from the
            // new page.
            List list = SimpleBookNaviAdapter.MakeSuitableListData(vIteminfo.iBookList);
            if (vAdapter!=null)
            {
                vAdapter.iHolder.list    = list;
                vAdapter.notifyDataSetChanged();
            }
            else
            {
                // The adapter is created with the first shown page only; afterwards it is reused
                // and its holder's list is swapped.
                DataHolderView vHolder = new DataHolderView(iActivity, list);
                vAdapter = new SimpleBookNaviAdapter(vHolder);
                
                iListView.setAdapter(vAdapter);
            }
            // Only a replaced list jumps to the top, so appending keeps the scroll position.
            if (vBinit) iListView.setSelection(0);
        }
    }
    
    private void PrepareNaviPanel(List aNaviArraylist)
    {
        if (aNaviArraylist != null && aNaviArraylist.size() > 0) 
        {
            // make visible
            ((View) iNavTabList.getParent()).setVisibility(View.VISIBLE);
            
            // 向上滑动
            setupScrollLayout();
            
            // make list
            iNaviArraylist    = aNaviArraylist;
            int vSize         = iNaviArraylist.size();
            List  vListNav    = new ArrayList();
            // Each category becomes an MNavItem of id and name, so pane positions match
            // iNaviArraylist positions.
            for (int i=0; i<vSize; i++)
            {
                BookMeta$MCmccNaviItemInfo vGivenNavi = (BookMeta$MCmccNaviItemInfo)iNaviArraylist.get(i);
                MNavItem vItem = new MNavItem(vGivenNavi.iId, vGivenNavi.iName, -1);
                
                vListNav.add(vItem);
            }
            
            // Keeps the selection when a new category list arrives, falling back to 0 when it no
            // longer fits, e.g. index 7 with 5 categories.
            if (iCurIndex >=vSize) iCurIndex = 0;
            NavTabListHolderView vHolder = new NavTabListHolderView(iActivity, vListNav);
            CommonAdapter        vAdapter = new CommonAdapter(vHolder, R.layout.item_nav_tab);
            vAdapter.SetSelectItemPos(iCurIndex);
            iNavTabList.setAdapter(vAdapter);
            
            // get current navigation data
            GetNavigatinBooklistById(iCurIndex);
        }
    }
    
    private void setupScrollLayout()
    {
        // The list's container is bound as the scroll source, and the category pane's container is
        // pulled out of view and back as it scrolls; the gap is 4 dp converted to pixels.
        ScrollableLinearLayout contentLayout = (ScrollableLinearLayout) iRootView.findViewById(R.id.scrollViewCotainer);
        contentLayout.setmScrollInterface(new ScrollableLinearLayout$DefaultScrollInsterfaceImp()
        {
            @Override
            public View getCurrentScrollBindView()
            {
                return ((RelativeLayout) iListView.getParent());
            }
        });

        contentLayout.setmPullDirection(13);
        contentLayout.setmHiddenGap(GeneralUtil.dip2px(iActivity,4.0F));
        contentLayout.setPullContentView(((View) iNavTabList.getParent()), true); // 需要滑动的内容的view和bIsScrollHidden
        contentLayout.setShowOrHiddenPullViewRatio(0.3, 0.2);
        contentLayout.setDuration(400);
        contentLayout.setScrollable(true);
    }
    
    @Override
    public boolean onViewClick(View aV)
    {
        // The base class gets the first chance to handle the click; this method reports every
        // click as handled.
        if (!super.onViewClick(aV))
        {
            if (aV == iToolbarRightBtn)
            {
                ActivityStack.getActivityStack().SwitchActivity(Cmcc_BsGoSearch.class);
            }
            else if (aV == iEmptyView)
            {
                // Before any categories have arrived, the click retries them through
                // GetNavigationPart; afterwards it reloads the current category's first page.
                if (iNaviArraylist == null)
                {
                    CmccBookstore.GetInstance().GetNavigationPart(3, true, this);
                }
                else
                {
                    LoadMoreNavigatinBooks(true);
                }
            }
        }
        return true;
    }
    
    @Override
    public boolean OnNewDataArrived(int aDataType, int aResultCode, Object aResultData, Object... aArgs)
    {
        // Every callback ends the pull indicator, whatever request it answers.
        iListView.onRefreshComplete();
        if (aDataType == CmccBookstore.KRequestId_SynthesizeRecommendCategory)
        {
            // A failed category request puts the empty view in state 2, the same state used for
            // failed book pages.
            if (aResultCode != 0) 
                iEmptyView.SwitchLoadingState(2); 
            else
                PrepareNaviPanel((List)aResultData);
        }
        else if (aDataType == CmccBookstore.KRequestId_SynthesizeRecommendBookList)
        {
            if (aResultCode == 0)
            {
                // Successful pages go through the append path. They replace instead only when the
                // adapter's list is null. Only the shown category's books (aArgs[0] is the list id
                // asked for); a category left meanwhile asks again when chosen.
                if (((BookMeta$MCmccNaviItemInfo) iNaviArraylist.get(iCurIndex)).iId == (Integer) aArgs[0])
                    PrepareGeneralListView((List)aResultData, false);
            }
            else if (aResultCode == Integer.MIN_VALUE)
            {
                // Integer.MIN_VALUE is handled as no more data: a toast while books are showing,
                // or empty-view state 0 when nothing is shown.
                if (iEmptyView.getVisibility() != View.VISIBLE)//is not visiable
                {
                    Toast.makeText(iActivity, "~没有更多数据~", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    iEmptyView.SwitchLoadingState(0);
                }
            }
            else
            {
                // Any other failure shows a retry toast over visible books, or empty-view state 2
                // when the list is empty.
                if (iEmptyView.getVisibility() != View.VISIBLE)
                {
                    Toast.makeText(iActivity, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    iEmptyView.SwitchLoadingState(2);
                }
            }
        }
        // Returns true for every callback, whether handled or not.
        return true;
    }
 
    @Override
    public void onRefresh(int aRefreshDirection)
    {
        // Any pull, whatever its direction, appends the next page of the current category.
        LoadMoreNavigatinBooks(false); 
    }
}

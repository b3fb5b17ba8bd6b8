/*
 * Shows three tabs of book lists in a ViewPager, each a pull-to-refresh list, above which sits a
 * strip of overlapping banner images. iCurIndex is the shared state: the page listener, the
 * indicator callback, the item-click and scroll helpers and GetBookListData all act on the list at
 * that index. Requests go out through the bookstore singletons with this fragment as callback, and
 * OnNewDataArrived routes each list reply to the tab its books type names, appending pages to that
 * tab's adapter. One NetRequestEmptyView serves all tabs and is reattached to whichever list is
 * selected.
 */
package com.ixlara.book.activityComm;

import com.ixlara.book.config.DataMeta;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.CommonAdapter;
import com.ixlara.book.adapter.HotBookItemHolderView;
import com.ixlara.book.adapter.MyPagerAdapter;
import com.ixlara.book.bookstore.BookMeta$MBookSimpleInfo;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.bookstore.YdxBookstore;
import com.ixlara.book.config.DataMeta.MRecBanner;
import com.ixlara.book.imageCache.ImageStore;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.utils.GeneralUtil;
import com.ixlara.book.views.AutoNightImageView;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.PullToRefreshListView;
import com.ixlara.book.views.PullToRefreshListView$OnRefreshListener;
import com.ixlara.book.views.ScrollableLinearLayout;
import com.ixlara.book.views.ScrollableLinearLayout$DefaultScrollInsterfaceImp;
import com.ixlara.book.views.TextIndicator;
import com.ixlara.book.views.TextIndicator$OnIndicatorChange;
import com.ixlara.book.views.VerticalTextView;

import java.util.ArrayList;
import java.util.List;

public class Publish_BsHotbooks extends BookstoreBaseFragment implements PullToRefreshListView$OnRefreshListener,TextIndicator$OnIndicatorChange
{
	/**
	 * One empty view for all three lists; setEmptyView moves it to the selected list, and a reply
	 * for any tab may switch its state.
	 */
	NetRequestEmptyView iEmptyView;
	/* 上导航Line位置相关 */
	TextIndicator iPageIndicator;
	ViewPager iViewPager;
	/**
	 * Tab lists in label order, so a position here equals both the pager page and the indicator
	 * index; filled once in onCreateView.
	 */
	List iListArray = new ArrayList(3);
	
	private RelativeLayout iHeadWrap;

	/**
	 * Index of the visible tab, written by the page listener and read when fetching, handling item
	 * clicks and binding the scroll layout.
	 */
	int iCurIndex = 0;
	private final String[] iLabelArray = {  "出版精品", "出版新书", "名家书库" };
	/*推荐数据*/
	private VerticalTextView iRecommendTitle;
	private RelativeLayout iRecommendRl;
	
	public Publish_BsHotbooks()
	{
		super();
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		iRootView = inflater.inflate(R.layout.activity_cm_publish_hotbooks, null);
		/* Top导航 */
		TextView textView = (TextView) iRootView.findViewById(R.id.id_toolbar_title);
		textView.setText("图书出版");
		
		iEmptyView = (NetRequestEmptyView)iRootView.findViewById(R.id.id_list_emptyview);
		iEmptyView.SetClickListener(this);
		
		iHeadWrap= (RelativeLayout) iRootView.findViewById(R.id.hotbooks_hw);
		iRecommendRl= (RelativeLayout) iRootView.findViewById(R.id.bs_recommend_rl);
		iRecommendTitle = (VerticalTextView) iRootView.findViewById(R.id.bs_recommend_title);
		iRecommendTitle.SetFilterWS(false);
		iRecommendTitle.setTextColor(CommonResource.Instance().iSkinColors[3]);
		iRecommendTitle.setText("经典轮播");
		
		/* 中间 ViewPager */
		for ( int i = 0 ; i < iLabelArray.length ; i++ )
		{
			/* MListView */
			PullToRefreshListView listView= (PullToRefreshListView) inflater.inflate( R.layout.common_ref_list, null );
			listView.setSelector(CommonResource.Instance().GetDrawable(32, false));
			listView.setDivider(null);
			listView.setDividerHeight(GeneralUtil.dip2px(iActivity, firend_list_top));
			listView.setPadding(GeneralUtil.dip2px(iActivity, firend_list_left),0,GeneralUtil.dip2px(iActivity, firend_list_right),0);
			listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
			/* Set the pullRefresh listener */
			listView.setonRefreshListener(this);
			listView.setOnItemClickListener(iOnItemClickListener);
			
			iListArray.add(listView);
		}
		// Only the first tab starts with the empty view attached; other tabs receive it when the
		// page listener selects them.
		iCurIndex = 0;
		((ListView) iListArray.get(iCurIndex)).setEmptyView(iEmptyView);
		/* MyPagerAdapter */
		MyPagerAdapter adapter = new MyPagerAdapter(iListArray);
		/* ViewPager */
		iViewPager = (ViewPager)iRootView.findViewById(R.id.id_main_viewpager);
		iViewPager.setAdapter(adapter);
		iViewPager.setCurrentItem(iCurIndex);
		// Any page change, by swipe or by setCurrentItem from the indicator, updates iCurIndex
		// through this listener.
		iViewPager.setOnPageChangeListener(new Publish_BsHotbooks$MyOnPageChangeListener(this));
		/* 上导航Line */
		iPageIndicator = (TextIndicator) iRootView.findViewById(R.id.id_top_pager_indicator);
		iPageIndicator.SetIndicatorTextArray(iLabelArray, null, iCurIndex);
		iPageIndicator.SetObserver(this);

		setupScrollLayout();
		initActivityEnd();
		
		// Both requests run at once; OnNewDataArrived tells the banner reply from list replies by
		// its request id.
		GetBookListData();
		GetBannerRecs();
		
		return iRootView;
	}
	
	@Override
	public void IndicatorChanged(int aNewIndex, int aOldIndex)
	{
		// Only a real change moves the pager, whose listener then records the index and refocuses
		// the indicator.
		if ( aNewIndex != aOldIndex)
			iViewPager.setCurrentItem(aNewIndex);
	}
	
	@Override
	public void onRefresh(int mode) {
		// A pull asks for the next page of the current tab rather than a reload, since
		// GetBookListData offsets by the rows already held.
		GetBookListData();
		
	}
	
	@Override
	public boolean onViewClick(View view) 
	{
		// The base class gets first chance at the click; every click is reported as handled
		// whichever branch runs.
		if ( !super.onViewClick(view) ) 
		{
			if ( view == iToolbarRightBtn )
				ActivityStack.getActivityStack().SwitchActivity(Cmcc_BsGoSearch.class);
			else if(view.getId() == R.id.id_bs_hotbooks_item_gv1){
				String typeName = ((TextView)view).getText().toString();
				Bundle bundle = new Bundle();
				bundle.putInt("bookorgtype", 3);
				bundle.putString("booktypename", typeName);
				ActivityStack.getActivityStack().SwitchActivity(Cmcc_BsGeneralBooksList.class,bundle);
			}
			else if(view instanceof AutoNightImageView){
				DataMeta.MRecBanner recBanner = (DataMeta.MRecBanner)view.getTag(R.id.id_bs_finethings_item_tv1);
				// Only ad type 1 opens a book detail; the banner's fields are copied into a simple
				// book info, sent as JSON, with from_activityname set to -1.
				if ( recBanner.iAdType == 1 )
				{
					BookMeta$MBookSimpleInfo bookSimpleInfo = new BookMeta$MBookSimpleInfo();
					bookSimpleInfo.iId = recBanner.iId;
					bookSimpleInfo.iOrgId = recBanner.iOrgId;
					bookSimpleInfo.iName = recBanner.iName;
					bookSimpleInfo.iBookStore = recBanner.iBookStore;
					Bundle bundle = new Bundle();
					bundle.putString("bookinfo", GeneralUtil.BookInfo2Json(bookSimpleInfo));
					bundle.putInt("from_activityname", -1);
					ActivityStack.getActivityStack().SwitchActivity(Ydx_BsBookDetail_v2.class ,bundle);
				}
			}
			else if(view == iEmptyView){
				GetBookListData();
			}
		}
		return true;
		
	}
	
	@Override
	public boolean OnNewDataArrived( int what, int errCode, Object data, Object... extras )
	{
		// This is the banner response. It is drawn only on success (errCode 0) and is otherwise
		// dropped silently.
		if ( what == YdxBookstore.KRequestId_RecBanner )
		{
			if ( errCode == 0 )
				PrepareBanner((List)data);
		}
		else if ( extras.length > 0 )
		{
			// The books type in extras[0] picks which tab the reply belongs to, which may differ
			// from the tab shown now. Its refresh spinner stops on every outcome.
			int index = GetIndexByBooksType((Integer)extras[0]);
			((PullToRefreshListView)iListArray.get(index)).onRefreshComplete();
			if ( errCode != 0 )
			{
				// Integer.MIN_VALUE is the end-of-data code: with rows already shown a toast says
				// so, otherwise the empty view goes to state 0.
				if ( errCode == Integer.MIN_VALUE )
				{
					if ( iEmptyView.getVisibility() != View.VISIBLE )
						Toast.makeText(iActivity, "~没有更多数据~", Toast.LENGTH_SHORT).show();
					else
						iEmptyView.SwitchLoadingState(0);
				}
				else
				{
					// Any other failure shows a toast when the list has rows, else puts the empty
					// view in state 2, where a click on it retries.
					if ( iEmptyView.getVisibility() != View.VISIBLE )
						Toast.makeText(iActivity, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
					else
						iEmptyView.SwitchLoadingState(2);
				}
			}
			else
			{
				// Success with null data changes nothing beyond the stopped spinner.
				if ( data != null )
					PrepareListView(index, (List)data);
			}
		}
		return true;
	}	
	
	/******************************************************************************/
	
	final void GetBookListData()
	{
		CommonAdapter adapter = (CommonAdapter)((PullToRefreshListView)iListArray.get(iCurIndex)).getInnerAdapter();
		// The offset is the number of rows the tab already holds, so a tab with 20 books asks from
		// 20 and the reply is appended; a tab with no adapter starts at 0.
		int offset = adapter != null ? adapter.iHolder.list.size() : 0;
		// Each tab has its own request code; GetIndexByBooksType maps these same codes back to tab
		// indices when replies arrive.
		if(iCurIndex ==0){
			CmccBookstore.GetInstance().GetSynthesizeRecommendBookList(21211, true, offset, 0,this);
		}else if(iCurIndex ==1){
			CmccBookstore.GetInstance().GetSynthesizeRecommendBookList(21212, true, offset, 0,this);
		}else if(iCurIndex ==2){
			CmccBookstore.GetInstance().GetSynthesizeRecommendBookList(21213, true, offset, 0,this);
		}
	}
	
	/**
	 * Field initializers run during construction, so this listener exists before onCreateView
	 * assigns it to the lists.
	 */
	private AdapterView.OnItemClickListener iOnItemClickListener = new OpenBookDetailListener(this);
	


	/**
	 * Reverse of the choice in GetBookListData: 21212 gives tab 1, 21213 tab 2, and 21211 or any
	 * unknown code falls back to tab 0.
	 */
	private int GetIndexByBooksType( int booksType )
	{
		switch(booksType)
		{
			case 21212:
				return 1;
			case 21213:
				return 2;
			default:
				break;
		}
		return 0;
	}
	
	/******************************************************************************/
	private void PrepareListView( int index, List listValue )
	{
		// An empty page creates no adapter, so the tab stays empty and its next selection fetches
		// again.
		if ( listValue == null || listValue.size() <= 0 ) // no values
			return ;
		PullToRefreshListView listView = (PullToRefreshListView)iListArray.get(index);
		CommonAdapter adapter = ((CommonAdapter)listView.getInnerAdapter());
		// Later pages append to the existing holder list, keeping earlier rows, which is what lets
		// the row count serve as the next offset.
		if ( adapter != null )
		{
			List list = adapter.iHolder.list;
			list.addAll(listValue);
			adapter.notifyDataSetChanged();
		}
		else
		{
			// First page for this tab; clicks inside the item views come back through onViewClick.
			HotBookItemHolderView itemHolderView = new HotBookItemHolderView(iActivity, listValue);
			itemHolderView.SetOnClickListener(this);
			adapter = new CommonAdapter(itemHolderView, R.layout.hotbook_grid_item);
			listView.setAdapter(adapter);
		}
	}
	
	/* ScroolView */
	private void setupScrollLayout() 
	{
		ScrollableLinearLayout layout = (ScrollableLinearLayout)iRootView.findViewById(R.id.id_bs_hotbooks_scrolllayout);
		// iHeadWrap is the header that slides away; the scroll interface tells the layout which
		// tab's list drives the sliding.
		layout.setPullContentView(iHeadWrap, true);
		layout.setmScrollInterface(new CurrentListScrollInterface(this));
		layout.setScrollable(true);
		layout.setShowOrHiddenPullViewRatio(0.1, 0.2);// 滑动隐藏、显示上拉提示布局比例
		layout.setDuration(400);
	}
	
	
	/****************************************************************************************/
	private static final int KBannerHotWBase = 10000;
	/**
	 * Spacing in dip for the tab lists, side padding and divider height, converted with dip2px in
	 * onCreateView.
	 */
	private static final int firend_list_left = 8;
	private static final int firend_list_right = 8;
	private static final int firend_list_top = 12;
	/****************************************************************************************/
	private void GetBannerRecs()
	{
		YdxBookstore.GetInstance().GetRecBanner_v2(5, this);
	}
	
	private void PrepareBanner( List listValue )
	{
		if ( listValue == null || listValue.size() <= 0 ) 
			return ;
		int length = listValue.size();
		int lastViewId = 0;
		// Even-position images are type_a wide; odd ones shrink so their proportions match the
		// height left after a hdiv_s top margin.
		int type_a = getResources().getDimensionPixelSize(R.dimen.hw_book_bs_w5);
		// iRecommendRl's height as its layout sets it, known before it is laid out (a reply can
		// come first, or while the page is hidden); it is the divisor below.
		int height = iRecommendRl.getLayoutParams().height;
		int hdiv_s = GeneralUtil.dip2px(iActivity, 10);
		// Example: height 300 px, hdiv_s 30 px and type_a 200 px give (270*200)/300 = 180 px, so a
		// 270 px tall image keeps the 200:300 shape; multiplying before dividing keeps integer
		// precision.
		int type_b = (height-hdiv_s)*type_a/height;
		// Negative left margins pull each image under its predecessor, by 16 dip after a large
		// image slot and 10 dip after a small one.
		int minus_s = -GeneralUtil.dip2px(iActivity, 16);
		int minus_b = -GeneralUtil.dip2px(iActivity, 10);
		for ( int i = 0 ; i < length ; i++ )  
		{
			DataMeta.MRecBanner recBanner = (DataMeta.MRecBanner) listValue.get(i);
			if ( recBanner.iAdType == 1 ){
				/* Image */
				AutoNightImageView recommendIV = new AutoNightImageView(iActivity);
				// Ids start at KBannerHotWBase, so every id is positive and the next image can
				// anchor RIGHT_OF it.
				recommendIV.setId(KBannerHotWBase+i);
				recommendIV.setBackgroundResource(R.drawable.cm_const_book_bk);
				recommendIV.setScaleType(ImageView.ScaleType.FIT_XY);
				recommendIV.setImageResource(R.drawable.cm_default_book_120x180);
				recommendIV.setTag(R.id.id_common_book_item_root, recBanner.iBookCoverUrl);
	            // The banner itself is stored under a second tag so onViewClick can read it back
	            // on tap.
	            recommendIV.setTag(R.id.id_bs_finethings_item_tv1, recBanner);
	            recommendIV.setOnClickListener(this);
	            ImageStore.Instance().SetImageViewBitmap(recommendIV, false);
	            
	            /* Params */
				RelativeLayout.LayoutParams rlLp;
				// Parity uses the position in the reply, so a skipped entry that is not type 1
				// shifts which later images are large or small.
				if ( i%2 == 0 )
				{
					rlLp = new RelativeLayout.LayoutParams(type_a, RelativeLayout.LayoutParams.MATCH_PARENT);
					// The first image added has no anchor and sits at the left edge; each later
					// one is placed right of the previous one.
					if ( lastViewId > 0 )
					{
						rlLp.addRule(RelativeLayout.RIGHT_OF, lastViewId);
						rlLp.leftMargin = minus_s;
					}
					lastViewId = recommendIV.getId();
				}
				else
				{
					rlLp = new RelativeLayout.LayoutParams(type_b, RelativeLayout.LayoutParams.MATCH_PARENT);
					rlLp.topMargin = hdiv_s;
					if ( lastViewId > 0 )
					{
						rlLp.addRule(RelativeLayout.RIGHT_OF, lastViewId);
						rlLp.leftMargin = minus_b;
					}
					lastViewId = recommendIV.getId();
				}
	            /* Add */
				iRecommendRl.addView(recommendIV, rlLp);
			}
		}
		
		// Walking from last to first and bringing each to front reverses the drawing order:
		// children A, B, C become C, B, A, so earlier images draw over later ones where margins
		// overlap.
		int childCount = iRecommendRl.getChildCount();
		for ( int i = childCount - 1 ; i >= 0 ; i-- )
			iRecommendRl.getChildAt(i).bringToFront();
	}

	/**
	 * 跳转到书籍详情
	 *
	 */
	static class OpenBookDetailListener implements AdapterView.OnItemClickListener{

		final Publish_BsHotbooks iHotbooks;
		
		OpenBookDetailListener(Publish_BsHotbooks hotbooks)
		{
			iHotbooks = hotbooks;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The data comes from the current tab's adapter, not from parent.
			CommonAdapter adapter = (CommonAdapter)((PullToRefreshListView)iHotbooks.iListArray.get(iHotbooks.iCurIndex)).getInnerAdapter();
			// A click before this tab has any adapter does nothing.
			if(adapter != null){
				List items = adapter.iHolder.list;
				// position indexes the holder list directly, and each item is cast to a simple
				// book info.
				BookMeta$MBookSimpleInfo item = (BookMeta$MBookSimpleInfo) items.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("bookinfo", GeneralUtil.BookInfo2Json(item));
				ActivityStack.getActivityStack().SwitchActivity(Ydx_BsBookDetail_v2.class, bundle);
			}
		}
	}

	static class CurrentListScrollInterface extends ScrollableLinearLayout$DefaultScrollInsterfaceImp{

		final Publish_BsHotbooks iHotbooks;
		
		CurrentListScrollInterface(Publish_BsHotbooks hotbooks)
		{
			iHotbooks = hotbooks;
		}

		public View getCurrentScrollBindView() 
		{
			MyPagerAdapter adapter = (MyPagerAdapter) iHotbooks.iViewPager.getAdapter();
			// Returns the visible tab's list so the layout reads scroll state from the list the
			// user is looking at.
			return (AbsListView)adapter.mListViews.get(iHotbooks.iCurIndex);
		}
	}
}

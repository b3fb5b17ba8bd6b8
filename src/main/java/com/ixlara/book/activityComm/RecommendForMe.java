/*
 * Shows a recommend screen with a rotating banner gallery above a pager of up to three
 * pull-to-refresh lists: recommended books, books by the same author, and related albums. onCreate
 * reads the book id, bookstore, name and author from the intent extras, builds the lists into
 * iListArray, then requests banners and the first page's data. Every reply returns through
 * OnNewDataArrived, which routes by request id to PrepareBanner or to one of the PrepareListView
 * methods. iCurIndex is shared with the page listener and the click handler and decides which list
 * a request or reply belongs to. A recommend reply without a positive book id cuts the pager down
 * to the recommend page.
 */
package com.ixlara.book.activityComm;

import com.ixlara.book.config.DataMeta;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.action.DownloadAction;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.adapter.CommonAdapter;
import com.ixlara.book.adapter.DataHolderView;
import com.ixlara.book.adapter.MyPagerAdapter;
import com.ixlara.book.adapter.SimpleBookNaviAdapter;
import com.ixlara.book.bookstore.BookMeta$MBookSimpleInfo;
import com.ixlara.book.bookstore.BookMeta$MCmccBoardInfo;
import com.ixlara.book.bookstore.YdxBookstore;
import com.ixlara.book.config.DataMeta.MRecBanner;
import com.ixlara.book.config.OnlineParams;
import com.ixlara.book.netdata.MDataUpdateNotify;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.utils.DeviceInfo;
import com.ixlara.book.utils.GeneralUtil;
import com.ixlara.book.utils.PluginUtilImpl;
import com.ixlara.book.views.MyAdapterView;
import com.ixlara.book.views.MyAdapterView$OnItemClickListener;
import com.ixlara.book.views.MyAdapterView$OnItemSelectedListener;
import com.ixlara.book.views.MyGallery;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.NumberIndicator;
import com.ixlara.book.views.PullToRefreshListView;
import com.ixlara.book.views.PullToRefreshListView$OnRefreshListener;
import com.ixlara.book.views.ScrollableLinearLayout;
import com.ixlara.book.views.ScrollableLinearLayout$DefaultScrollInsterfaceImp;
import com.ixlara.book.views.TextIndicator;
import com.ixlara.book.views.TextIndicator$OnIndicatorChange;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 为我推荐，可以是推荐书目列表，也可以是专辑 
 */
public class RecommendForMe extends BaseActivity implements
		View.OnClickListener, MDataUpdateNotify,
		PullToRefreshListView$OnRefreshListener, TextIndicator$OnIndicatorChange {

	/**
	 * Book id. It is -1 when the intent has none, and a recommend reply with a positive id
	 * overwrites it.
	 */
	private long iBid;
	private int iBookstore;
	private String iBookName;
	private String iBookAuthor;

	protected ImageView iToolbarLeftBtn, iToolbarRightBtn;
	protected TextView iTitleView;
	private MyGallery iGallery;

	NetRequestEmptyView iEmptyView;

	TextIndicator iPageIndicator;
	NumberIndicator iNumberNi;
	ViewPager iViewPager;

	private List iOrgSameAuthorBooksInfoList;

	List iRecBanner;
	/**
	 * Uses a fixed seed, so the banner's random start index follows the same sequence in every new
	 * activity.
	 */
	private Random iRandom = new Random(2013);

	/**
	 * Starts at -1 so the first orientation seen always differs; HandleSizeChange stores the real
	 * value.
	 */
	private int iOrientation = -1;
	private ScrollableLinearLayout iScrollableLinearLayout;

	/**
	 * Pages in pager order: 0 recommend, 1 same author, 2 albums, matching iLabelArray1. The array
	 * may shrink to page 0 alone.
	 */
	List iListArray = new ArrayList(3); 		// 保存用到的 ListView
	/**
	 * Current page. GetBookListData, the reply handler and the scroll layout all read it, so it
	 * must stay below iListArray.size().
	 */
	int iCurIndex = 0;

	private final String iLabelArray1[] = { "猜你喜欢", "同作者书籍", "相关书单" }; // 要分类显示的标签
	private final String iLabelArray2[] = { "猜你喜欢" }; // 只推荐的标签

	private AdapterView.OnItemClickListener iOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			
			// Reads from the current page's adapter; a click before the page has loaded finds no
			// adapter and does nothing.
			CommonAdapter adapter = (CommonAdapter) ((PullToRefreshListView)iListArray.get(iCurIndex)).getInnerAdapter();
			if( adapter != null )
			{			
				// Album page rows hold board info and open the book set screen with id, name,
				// message and count. Rows on other pages open book detail with the item serialized
				// as JSON.
				if( iCurIndex == 2 )
				{
					BookMeta$MCmccBoardInfo bookinfo = (BookMeta$MCmccBoardInfo)adapter.iHolder.list.get(position);
					Bundle bundle= new Bundle();
					bundle.putInt("default_intent_key", bookinfo.iId);
					bundle.putString("default_intent_key2", bookinfo.iName);
					bundle.putString("default_intent_key3", bookinfo.iRecMsg);
					bundle.putInt("default_intent_key4", bookinfo.iCount);
					ActivityStack.getActivityStack().SwitchActivity(Activity_BookSet.class, bundle);				
				}
				else
				{
					BookMeta$MBookSimpleInfo bookinfo = (BookMeta$MBookSimpleInfo)adapter.iHolder.list.get(position);
					Bundle bundle = new Bundle();
					bundle.putString("bookinfo", GeneralUtil.BookInfo2Json(bookinfo));
					ActivityStack.getActivityStack().SwitchActivity(Ydx_BsBookDetail_v2.class, bundle);
				}
			}
		}
	};	

	/**
	 * 根据不同的情况获取不同类型的数据
	 */
	final void GetBookListData(boolean isStart) {

		// Dispatches by current page, and isStart goes only to the author and album requests. Each
		// reply comes back through OnNewDataArrived, with this activity as the callback.
		if (iCurIndex == 0) {
			YdxBookstore.GetInstance().GetRecommendBooksForMe_v2(iBid, iBookstore, iBookName, this);					
		} else if (iCurIndex == 1) {
			YdxBookstore.GetInstance().GetBooksByAuthor_v2(iBookAuthor, isStart, this);
		} else if (iCurIndex == 2) {
			YdxBookstore.GetInstance().GetBookAlbums_v2(iBid, iBookstore, isStart, this);
		}
	}

	private void GetRecBanner() {
		
		// Asks for banners, passing 6; the reply arrives with KRequestId_RecBanner.
		YdxBookstore.GetInstance().GetRecBanner_v2( 6, this);
	}

	/**
	 * 处理广告跳转
	 */
	final void GotoAdDetail(int position) {
		
		DataMeta.MRecBanner recbanner = (DataMeta.MRecBanner)iRecBanner.get(position);
		
		// Ad types: 1 opens book detail built from the banner's ids; 2 downloads into the apks
		// folder under the SD card root; 3 downloads when iSubType is 1 and otherwise opens iAdUrl
		// with ACTION_VIEW; 4 opens the book set. Any other type does nothing.
		if( recbanner.iAdType == 1 )
		{
			BookMeta$MBookSimpleInfo binfo = new BookMeta$MBookSimpleInfo();
			binfo.iId = recbanner.iId;
			binfo.iOrgId = recbanner.iOrgId;
			binfo.iBookStore = recbanner.iBookStore;

			Bundle bundle = new Bundle();
			bundle.putString("bookinfo", GeneralUtil.BookInfo2Json(binfo));
			bundle.putInt("default_intent_key", Integer.MAX_VALUE );
			
			Intent intent = new Intent(this, Ydx_BsBookDetail_v2.class);
			intent.putExtras(bundle);					
			startActivity(intent);	
		}		
		else if( recbanner.iAdType == 2 )
		{

			String url = null;			
			url = DeviceInfo.iSdcardPath
					+ PluginUtilImpl.getInstance().iRootIbook + "/apks/";

			DownloadAction.startDownload(recbanner.iName, recbanner.iAdUrl,url);
		}
		else if( recbanner.iAdType == 3 ) 
		{
			if( recbanner.iSubType == 1 ){
				String url = null;			
				url = DeviceInfo.iSdcardPath + PluginUtilImpl.getInstance().iRootIbook + "/apks/";
				DownloadAction.startDownload(recbanner.iName, recbanner.iAdUrl,url);
			}else{
				Uri uri = Uri.parse( recbanner.iAdUrl );
		        Intent it = new Intent(Intent.ACTION_VIEW, uri);

		        startActivity(it); 	//启动浏览器	
			}			
		}	
		else if ( recbanner.iAdType == 4 )
		{
			Bundle bundle= new Bundle();
			// The long id is narrowed to int for the book set screen.
			bundle.putInt("default_intent_key", (int)recbanner.iId);
			bundle.putString("default_intent_key2", recbanner.iName);
			ActivityStack.getActivityStack().SwitchActivity(Activity_BookSet.class, bundle);
	
		}
	}

	/**
	 * 处理屏幕大小变化的函数
	 */
	private void HandleSizeChange( int orientation, boolean updateView ){
		
		iOrientation = orientation;
		
		int dw, dh;


		// Landscape uses a fixed 320 by 93.33 dp banner. Portrait spans the full width with a
		// height of 140/480 of the screen width, for example 1080 px wide gives 140*1080/480 = 315
		// px. Multiplying before dividing keeps integer precision.
		if( iOrientation == Configuration.ORIENTATION_LANDSCAPE )
		{	
			iGallery.startAutoScroll();
			
			dw = GeneralUtil.dip2px(that, 320);
			dh = GeneralUtil.dip2px(that, 93.33f);			
		}
		else
		{
			iGallery.startAutoScroll();
			
			dw = LayoutParams.MATCH_PARENT;
			dh = (140*DeviceInfo.DefaultDisplayMetrics().widthPixels)/480;
		}
		
		iGallery.setSize(dw, dh);
		
		// Runs only on a real configuration change: the adapter is notified so existing banner
		// views lay out again at the new size.
		if( updateView )
		{		
			RecommendForMe$BannerAdapter adapter = (RecommendForMe$BannerAdapter)iGallery.getAdapter();
			if( adapter != null )
			{
				iGallery.setLayoutTag(true);
				adapter.notifyDataSetChanged();
			}
		}
		
		
		// The header height follows the banner height dh, which is in pixels in both branches.
		iScrollableLinearLayout.requestHeadViewLayoutHeight( dh );	
		
		// Header collapsing is turned on for every orientation except portrait.
		if( iOrientation == Configuration.ORIENTATION_PORTRAIT ){
    		
    		iScrollableLinearLayout.setScrollable(false);	
    	}
    	else{
    		
    		iScrollableLinearLayout.setScrollable(true);
    	}
	}

	/**
	 * 绑定广告到界面
	 * @param list
	 */
	private void PrepareBanner(List list) {

		// With no banners the gallery gets no adapter and iRecBanner stays as it was.
		if (list == null || list.size() <= 0) {
			return;
		}

		// Set before the adapter is created, because BannerAdapter reads the list through the
		// activity.
		iRecBanner = list;
		iNumberNi.CreateIndicator(iRecBanner.size(), -1);

		RecommendForMe$BannerAdapter adapter = new RecommendForMe$BannerAdapter(this);
		iGallery.setAdapter(adapter);

		iGallery.setOnItemClickListener(new MyAdapterView$OnItemClickListener() {
			@Override
			public void onItemClick(MyAdapterView parent, View view, int position, long id) {
				GotoAdDetail(position);
			}
		});

		iGallery.setOnItemSelectedListener(new MyAdapterView$OnItemSelectedListener() {
			@Override
			public void onItemSelected(MyAdapterView parent, View view, int position, long id) {
				iNumberNi.SetFocusedIndex(position);
			}
			@Override
			public void onNothingSelected(MyAdapterView parent) {
			}
		});		
		
		// Starts at the online-configured index when it is in range, for example index 2 with 5
		// banners. Otherwise it starts at a random index from 0 to size-1.
		if( OnlineParams.iBannerShowIndex >= 0 && OnlineParams.iBannerShowIndex < list.size() )
		{
			iGallery.startAutoScrollAtSelection(OnlineParams.iBannerShowIndex, 4000);
		}
		else
		{
			iGallery.startAutoScrollAtSelection(iRandom.nextInt(list.size()), 4000);
		}
		
	}

	private void PrepareListViewForRecommend(List list, long bid, int bookstore, String bname) {

		// The recommend list gets a new adapter whenever the reply has a positive book id or any
		// books, even if its list is empty. Otherwise the empty view shows state 0.
		if ( bid > 0 || ( list != null && list.size() > 0 ) ) {
			PullToRefreshListView lv = (PullToRefreshListView) iListArray.get(0);
			CommonAdapter adapter = new CommonAdapter( new RecommendForMe$RecommendLocalListHolderView(this, that, list), R.layout.ydx_layout_bs_book_list_item3);
			lv.setAdapter(adapter);
		}
		else{
			iEmptyView.SwitchLoadingState( 0 );
		}

		// Without a book id only the recommend page stays. Index 2 is removed before 1, because
		// removing 1 first shifts albums to 1 and makes remove(2) go out of range; a later such
		// reply (a retry) finds them gone.
		if( bid <= 0 )
		{
			iPageIndicator.SetIndicatorTextArray(iLabelArray2, null, iCurIndex);
			iPageIndicator.SetObserver(this);
			
			if( iListArray.size() > 2 )
			{
				iListArray.remove(2);
				iListArray.remove(1);
			}
			
			// Must follow the removals so the pager's count matches iListArray.
			iViewPager.getAdapter().notifyDataSetChanged();
		}
		else
		{
			iPageIndicator.SetIndicatorTextArray(iLabelArray1, null, iCurIndex);
			iPageIndicator.SetObserver(this);
			
			// The name from the reply, extra[2], becomes the author used by the same-author
			// request; bid and bookstore feed the album request.
			iBookAuthor = bname;
			iBid = bid;	
			iBookstore = bookstore;	
		}
	}

	private void PrepareListViewForSameAuthor(List list) {

		if (list != null && list.size() > 0) {
			// Same-author pages accumulate here, and the whole list is converted again on each
			// reply, so the adapter always shows every page received.
			if( iOrgSameAuthorBooksInfoList == null ){
				iOrgSameAuthorBooksInfoList = new ArrayList();
			}
			iOrgSameAuthorBooksInfoList.addAll(list);
						
			PullToRefreshListView lv = (PullToRefreshListView) iListArray.get(1);
			List simplelist = SimpleBookNaviAdapter.MakeSuitableListData(iOrgSameAuthorBooksInfoList);
			
			SimpleBookNaviAdapter adapter = (SimpleBookNaviAdapter)lv.getInnerAdapter();
			if( adapter != null )
			{
				adapter.iHolder.list = simplelist;
				adapter.notifyDataSetChanged();
			}
			else
			{
				DataHolderView holder = new DataHolderView(that, simplelist);
				adapter = new SimpleBookNaviAdapter(holder);
				lv.setAdapter(adapter);	
			}
		}
	}

	private void PrepareListViewForAlbums(List list) {

		// The list must be non-null on success. Later pages are appended to the adapter's list in
		// place, and the first page creates the adapter.
		if (list.size() > 0) {
						
			PullToRefreshListView lv = (PullToRefreshListView) iListArray.get(2);
		
			CommonAdapter adapter = (CommonAdapter)lv.getInnerAdapter();
			if( adapter != null )
			{
				adapter.iHolder.list.addAll(list);	
				adapter.notifyDataSetChanged();
			}
			else
			{
				RecommendForMe$AlbumsLocalListHolderView holder = new RecommendForMe$AlbumsLocalListHolderView(this, that, list);
				adapter = new CommonAdapter(holder, R.layout.ydx_layout_c2019_booklist_item);
				lv.setAdapter( adapter );	
			}
		}
	}

	private void setupScrollLayout() {

    	iScrollableLinearLayout = (ScrollableLinearLayout) findViewById(R.id.scrollable_layout);
    	
    	//first,set the pullToScrollView as scrollable view to detect scroll events
    	View v = findViewById(R.id.recommend_head);
    	iScrollableLinearLayout.setPullContentView( v, true );
    	
    	//second,set a scrollInterface to let the ScrollableLayout to know when to scroll the content
    	iScrollableLinearLayout.setmScrollInterface(new ScrollableLinearLayout$DefaultScrollInsterfaceImp(){
			@Override
			public View getCurrentScrollBindView() {
				
				//we return the current page's listView, tell Library to do something when this ListView scroll 
				MyPagerAdapter adapter = (MyPagerAdapter)iViewPager.getAdapter();

				// The scroll layout tracks the list on the current page, so it follows iCurIndex
				// after each page switch.
				return (AbsListView) adapter.mListViews.get(iCurIndex);
			}
    	});
    	
    	//then,set ShowOrHiddenPullViewFlag ratio scroll
    	iScrollableLinearLayout.setShowOrHiddenPullViewRatio(0.1, 0.2);
    	iScrollableLinearLayout.setDuration(400);
    }

	@Override
	public void IndicatorChanged(int newIndex, int oldIndex) {
		
		// Changing the pager fires onPageSelected, which updates iCurIndex and the indicator.
		if (newIndex != oldIndex) {
			iViewPager.setCurrentItem(newIndex);
		}		
	}

	@Override
	public boolean OnNewDataArrived(int uMsg, int result, Object obj1, Object... extra) {
		
		if( uMsg == YdxBookstore.KRequestId_RecBanner )
		{
			if( result == 0 )
			{
				PrepareBanner( (List)obj1 );
			}
		}
		else
		{
			((PullToRefreshListView) iListArray.get(iCurIndex)).onRefreshComplete();
			// Any list reply ends the pull-to-refresh on the list that is current when the reply
			// arrives. Codes 100103, 100104 and 100105 route to the recommend, same-author and
			// album handlers.
			if( uMsg == 100103 )
			{
				if (result == 0)
				{
					// Success extras are the book id, bookstore and name, in that order.
					PrepareListViewForRecommend( (List)obj1, (Long)extra[0], (Integer)extra[1], (String)extra[2] );
				}
				else
				{
					iEmptyView.SwitchLoadingState( 2 );				
				}
			}
			else if( uMsg == 100104)
			{
				if (result == 0) 
				{			
					PrepareListViewForSameAuthor((List) obj1);
				}
				else if( result == Integer.MIN_VALUE )
				{
					if( iEmptyView.getVisibility() != View.VISIBLE )
					{
						Toast.makeText(that, "~没有更多数据~", Toast.LENGTH_SHORT).show();
					}
					else{
						iEmptyView.SwitchLoadingState( 0 );
					}
				}
				else
				{
					if( iEmptyView.getVisibility() != View.VISIBLE ){
						Toast.makeText(that, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
					}
					else{
						iEmptyView.SwitchLoadingState( 2 );
					}
				}
			}
			else if( uMsg == 100105 )
			{
				if (result == 0)
				{
					PrepareListViewForAlbums( (List)obj1 );
				}
				else if( result == Integer.MIN_VALUE )
				{
					if( iEmptyView.getVisibility() != View.VISIBLE )
					{
						Toast.makeText(that, "~没有更多数据~", Toast.LENGTH_SHORT).show();
					}
					else{
						iEmptyView.SwitchLoadingState( 0 );
					}
				}
				else
				{
					if( iEmptyView.getVisibility() != View.VISIBLE ){
						Toast.makeText(that, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
					}
					else{
						iEmptyView.SwitchLoadingState( 2 );
					}
				}
			}		
		}
		// Always reports the notification as handled.
		return true;		
	}

	@Override
	public void UpdateSkin() {

		// Restyles the banner tip, the window background and the back button from the current
		// skin; onCreate calls this once before the scroll layout is set up.
		View v = findViewById(R.id.banner_tip);		
		v.setBackgroundDrawable(CommonResource.Instance().GetDrawable(0));					
		((TextView)v.findViewById(R.id.action_title_tv)).setTextColor(CommonResource.Instance().iSkinColors[0]);
				
		getWindow().getDecorView().setBackgroundDrawable( CommonResource.Instance().GetDrawable(1) );

		iToolbarLeftBtn.setBackgroundDrawable( CommonResource.Instance().GetDrawable(33, false));
		iToolbarLeftBtn.setImageDrawable(CommonResource.Instance().GetDrawable(35, false));
	}		

	@Override
	public void onClick(View v) {
		
		if( v == iToolbarLeftBtn )
		{
			finish();			
		}
		else if( v.getId() == R.id.book_author_tv )
		{
			// The author name comes from the clicked view's text.
			String author = ((TextView)v).getText().toString();
			Bundle bundle = new Bundle();
			bundle.putInt("bookorgtype", 3);
			bundle.putString("booktypename", author );

			ActivityStack.getActivityStack().SwitchActivity(Ydx_BsGeneralBooksList.class, bundle);			
		}
		else if( v == iEmptyView )
		{
			// The empty view acts as a retry button for the current page.
			GetBookListData(true);
		}		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Resizes only when the orientation has actually changed.
		if (iOrientation != newConfig.orientation ) {
			HandleSizeChange(newConfig.orientation, true);			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = super.getIntent().getExtras();
		// Missing extras give bid -1 and bookstore 0; getExtras must be non-null here.
		iBid = bundle.getLong("bid", -1);	
		iBookstore = bundle.getInt("bookstore", 0);	
		iBookName = bundle.getString("bookname");	
		iBookAuthor = bundle.getString("author");	

		setContentView(R.layout.ydx_layout_recommend_for_me);

		iToolbarLeftBtn = (ImageView) findViewById(R.id.action_left_btn);
		iToolbarLeftBtn.setOnClickListener(this);
		iToolbarRightBtn = (ImageView) findViewById(R.id.action_right_btn);
		iToolbarRightBtn.setVisibility(View.INVISIBLE);
		iTitleView = (TextView) findViewById(R.id.action_title_tv);
		iTitleView.setText("为我推荐");

		iGallery = (MyGallery) findViewById(R.id.banner_gallery);
		iNumberNi = (NumberIndicator) findViewById(R.id.number_ni);
		
		iPageIndicator = (TextIndicator) findViewById(R.id.text_ni);
		iViewPager = (ViewPager)findViewById(R.id.viewpager);

		iEmptyView = (NetRequestEmptyView) findViewById(R.id.empty_view);
		iEmptyView.SetClickListener(this);
		
		// Builds one list per label of iLabelArray1, in page order.
		for(int i=0; i<iLabelArray1.length; i++)
		{									
			PullToRefreshListView ptrlistview = (PullToRefreshListView)getLayoutInflater().inflate(R.layout.ydx_layout_pulltorefresh_listview, null);
			ptrlistview.setSelector(CommonResource.Instance().GetDrawable(32, false));
			ptrlistview.setPadding(GeneralUtil.dip2px(that, 8), 0, GeneralUtil.dip2px(that, 8), 0);			
			ptrlistview.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
			ptrlistview.setOnItemClickListener(iOnItemClickListener);

			// Page 1 uses a drawable divider; the other pages use a 12dp gap with no drawable.
			if( i == 1 )
			{
				ptrlistview.setDivider(CommonResource.Instance().GetDrawable(17,false));
			}
			else
			{
				ptrlistview.setDivider(null);
				ptrlistview.setDividerHeight(GeneralUtil.dip2px(that, 12));
			}
			
			// Page 0 gets no refresh listener, so pulling it does not call onRefresh.
			if( i != 0 )
			{
				ptrlistview.setonRefreshListener(this);	
			}
			iListArray.add(ptrlistview);
		}
		
		// Only page 0 starts with the empty view; onPageSelected attaches it to other pages when
		// they first load.
		iCurIndex = 0;
		((PullToRefreshListView)iListArray.get(iCurIndex)).setEmptyView(iEmptyView);
		
		MyPagerAdapter adapter = new MyPagerAdapter(iListArray);
		iViewPager = (ViewPager)findViewById(R.id.viewpager);
		iViewPager.setAdapter(adapter);
		iViewPager.setCurrentItem(iCurIndex);
		iViewPager.setOnPageChangeListener(new RecommendForMe$MyOnPageChangeListener(this));
		
		iPageIndicator = (TextIndicator) findViewById(R.id.text_ni);
		
		UpdateSkin();
		
		setupScrollLayout();
		
		// Passes updateView false because no banner adapter exists yet.
		HandleSizeChange( getResources().getConfiguration().orientation, false );
		
		// Both requests run after layout setup, because their replies fill the views built above.
		GetRecBanner();
		GetBookListData(true);
	}

	@Override
	public void onRefresh(int type) {

		// Passes isStart false: the author and album requests get the follow-on flag, and the
		// recommend request ignores it.
		GetBookListData(false);	
	}

}

/*
 * Keeps the hot-books fragment in step with ViewPager swipes: each selection stores the tab index
 * in the fragment, refocuses the indicator, and either starts loading that tab or hides the shared
 * empty view.
 */
package com.ixlara.book.activityComm;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixlara.book.adapter.CommonAdapter;
import com.ixlara.book.views.PullToRefreshListView;

class Publish_BsHotbooks$MyOnPageChangeListener
    implements ViewPager.OnPageChangeListener
{

	final Publish_BsHotbooks iHotbooks;
	
	Publish_BsHotbooks$MyOnPageChangeListener(Publish_BsHotbooks hotbooks)
	{
		iHotbooks = hotbooks;
	}
	
	@Override
	public void onPageScrollStateChanged( int arg0 ){}

	@Override
	public void onPageScrolled( int arg0, float arg1, int arg2 ){}

	@Override
	public void onPageSelected( int arg0 )
	{
		iHotbooks.iCurIndex = arg0;
		iHotbooks.iPageIndicator.SetFocusedIndex(iHotbooks.iCurIndex);
		PullToRefreshListView listView = (PullToRefreshListView)iHotbooks.iListArray.get(iHotbooks.iCurIndex);
		CommonAdapter adapter = (CommonAdapter)listView.getInnerAdapter();
		// A tab with no adapter has never shown data, so the single empty view moves onto this
		// list in state 1 before the fetch.
		if ( adapter == null )
		{
			iHotbooks.iEmptyView.SwitchLoadingState(1);
			listView.setEmptyView(iHotbooks.iEmptyView);
			iHotbooks.GetBookListData();
		}
		else{
			iHotbooks.iEmptyView.setVisibility(View.GONE);
		}
	}
	
}

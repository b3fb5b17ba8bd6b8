/*
 * Keeps the activity's current page index and text indicator in step with the pager. It also loads
 * a page's data the first time that page is shown, which is when its list has no adapter yet.
 */
package com.ixlara.book.activityComm;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;

import com.ixlara.book.views.PullToRefreshListView;

class RecommendForMe$MyOnPageChangeListener implements ViewPager.OnPageChangeListener
{

	final RecommendForMe activity;

	RecommendForMe$MyOnPageChangeListener(RecommendForMe activity)
	{	
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int scrollstate)
	{	
	}

	@Override
	public void onPageScrolled(int pos, float percent, int offset)
	{
	}

	@Override
	public void onPageSelected(int pos)
	{
		// Set before GetBookListData, which picks the request by iCurIndex.
		activity.iCurIndex = pos;	
		activity.iPageIndicator.SetFocusedIndex(activity.iCurIndex);

		PullToRefreshListView lv = (PullToRefreshListView) activity.iListArray.get(activity.iCurIndex);						
		BaseAdapter adapter = (BaseAdapter) lv.getInnerAdapter();
		if( adapter == null )
		{
			activity.iEmptyView.SwitchLoadingState(1);
			lv.setEmptyView(activity.iEmptyView);
			activity.GetBookListData(true);
		}
		else
		{
			// The page is already loaded, so the shared empty view is hidden instead of
			// reattached.
			activity.iEmptyView.setVisibility(View.GONE);
		}
	}
	
}

/*
 * Keeps ExtraReader's current tab index in step with the ViewPager. When a page is selected, the
 * listener updates the indicator. A page whose list has no adapter yet gets the shared empty view
 * in loading state and a data request.
 */
package com.ixlara.book.activityComm;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixlara.book.views.PullToRefreshListView;

class ExtraReader$MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int aIndex) {
		// iCurIndex must be set before GetResData, which picks the resource type from it.
		reader.iCurIndex = aIndex;
		reader.iPageIndicator.SetFocusedIndex(reader.iCurIndex);
		PullToRefreshListView lCurListView = (PullToRefreshListView) reader.iListArray
				.get(reader.iCurIndex);
		// No adapter means this tab has never received data; the single empty view is moved onto
		// this list.
		if (lCurListView.getInnerAdapter() == null) // 无数据
		{
			reader.iEmptyView
					.SwitchLoadingState(1);
			lCurListView.setEmptyView(reader.iEmptyView);
			reader.GetResData();
		} else {
			reader.iEmptyView.setVisibility(View.GONE);
		}
	}

	ExtraReader$MyOnPageChangeListener(ExtraReader reader) {
		super();
		this.reader = reader;
	}

	final ExtraReader reader;
}

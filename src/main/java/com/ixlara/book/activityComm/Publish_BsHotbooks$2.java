package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.AbsListView;

import com.ixlara.book.adapter.MyPagerAdapter;
import com.ixlara.book.views.ScrollableLinearLayout$DefaultScrollInsterfaceImp;

/**
 * Binds the header-collapse scrolling to whichever tab list is visible.
 */
class Publish_BsHotbooks$2 extends ScrollableLinearLayout$DefaultScrollInsterfaceImp{

	final Publish_BsHotbooks iHotbooks;
	
	Publish_BsHotbooks$2(Publish_BsHotbooks publish_bshotbooks)
	{
		iHotbooks = publish_bshotbooks;
	}

	public View getCurrentScrollBindView() 
	{
		MyPagerAdapter adapter = (MyPagerAdapter) iHotbooks.iViewPager.getAdapter();
		// mListViews is iListArray handed to MyPagerAdapter, so it is indexed by tab.
		return (AbsListView)adapter.mListViews.get(iHotbooks.iCurIndex);
	}
}

package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.CommonAdapter;
import com.ixlara.book.bookstore.BookMeta$MBookSimpleInfo;
import com.ixlara.book.utils.GeneralUtil;
import com.ixlara.book.views.PullToRefreshListView;

import java.util.List;

/**
 * 跳转到书籍详情
 *
 */
class Publish_BsHotbooks$1 implements AdapterView.OnItemClickListener{

	/**
	 * Outer fragment, read for the current tab index and its lists.
	 */
	final Publish_BsHotbooks iHotbooks;
	
	Publish_BsHotbooks$1(Publish_BsHotbooks publish_bshotbooks)
	{
		iHotbooks = publish_bshotbooks;
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int paramInt, long paramLong) {
		// The data comes from the current tab's adapter, not from paramAdapterView.
		CommonAdapter adapter = (CommonAdapter)((PullToRefreshListView)iHotbooks.iListArray.get(iHotbooks.iCurIndex)).getInnerAdapter();
		if(adapter != null){
			List items = adapter.iHolder.list;
			// The position is used directly as the index into the loaded items.
			BookMeta$MBookSimpleInfo item = (BookMeta$MBookSimpleInfo) items.get(paramInt);
			Bundle bundle = new Bundle();
			bundle.putString("bookinfo", GeneralUtil.BookInfo2Json(item));
			ActivityStack.getActivityStack().SwitchActivity(Ydx_BsBookDetail_v2.class, bundle);
		}
	}
}

/*
 * Shows one list of publishing categories filled by a single category request to CmccBookstore,
 * with this fragment as callback. The empty view is attached to the list and a click on it
 * retries. Each successful reply replaces the list contents, so retries reload instead of paging.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.BookNaviAdapter;
import com.ixlara.book.adapter.DataHolderView;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.views.MNaviFragmentAbstract;
import com.ixlara.book.views.NetRequestEmptyView;

import java.util.List;

public class Publish_BsRecBooks extends BookstoreBaseFragment
{
	private NetRequestEmptyView iEmptyView;
	private ListView iContentLv;

	public Publish_BsRecBooks() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		iRootView = inflater.inflate(R.layout.activity_cm_publish_recbooks, null);
		TextView textView = (TextView) iRootView.findViewById(R.id.id_toolbar_title);
		textView.setText("图书出版");

		iContentLv = (ListView)iRootView.findViewById(R.id.id_cm_all_category);
		iEmptyView = (NetRequestEmptyView)iRootView.findViewById(R.id.id_list_emptyview);
		iEmptyView.SetClickListener(this);
		iContentLv.setEmptyView(iEmptyView);
				
		initActivityEnd();
		GetBookListData();
		
		return iRootView;
	}

	@Override
	public boolean onViewClick( View v )
	{
		// The base class handles the click first; every click is reported as handled.
		if ( !super.onViewClick(v) )
		{
			if ( v == iToolbarRightBtn )
				ActivityStack.getActivityStack().SwitchActivity(Cmcc_BsGoSearch.class);
			else if ( v == iEmptyView )
				GetBookListData();
		}
		return true;
	}

	@Override
	public boolean OnNewDataArrived( int what, int errCode, Object data, Object... extras )
	{
		// Only the category reply is handled. Any nonzero errCode switches the empty view to state 2.
		if ( what == CmccBookstore.KRequestId_SynthesizeRecommendCategory )
		{
			if ( errCode != 0 )
				iEmptyView.SwitchLoadingState(2);
			else
				PrepareListView((List)data);
		}
		return true;
	}


	/******************************************************************************/
	
	private void GetBookListData()
	{
		// Fixed arguments, so every call, first load or retry, repeats the same request.
		CmccBookstore.GetInstance().GetSynthesizeRecommendCategoryAndBooks(29, 3, true, 10, false, this);
	}
	
	/******************************************************************************/
	private void PrepareListView( List listValue )
	{
		// An empty reply leaves both the current rows and the empty view state unchanged.
		if ( listValue == null || listValue.size() <= 0 ) // no values
			return ;
		BookNaviAdapter adapter = (BookNaviAdapter)iContentLv.getAdapter();
		// The first reply builds the adapter around a holder view set to the publish navigation
		// type with an extra label; later replies clear and refill it, so no rows from an earlier
		// reply remain.
		if ( adapter == null )
		{
			DataHolderView holderView = new DataHolderView(iActivity, listValue);
			holderView.iExtParam = " 小编手札 ";
			holderView.iType = MNaviFragmentAbstract.KNavi_Publish;
			adapter = new BookNaviAdapter(holderView);
			iContentLv.setAdapter(adapter);
		}
		else
		{
			List list = adapter.iHolder.list;
			list.clear();
			list.addAll(listValue);
			adapter.notifyDataSetChanged();
		}
	}
}

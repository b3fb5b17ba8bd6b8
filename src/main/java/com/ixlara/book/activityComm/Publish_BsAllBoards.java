/*
 * Shows a publishing bookstore page with a side list of category tabs and a pull-to-refresh list
 * of books for the chosen tab. onCreateView builds the views and asks CmccBookstore for the
 * categories. OnNewDataArrived receives that reply and fills the tab panel through
 * PrepareNaviPanel, which then loads the books of the tab at iCurIndex. Each tab's item info
 * caches its fetched books in iBookList, so returning to a tab redraws from the cache, while
 * pull-to-refresh asks for the page that starts at the cached size. The empty view works as a
 * retry button and also shows the loading and error states.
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
import com.ixlara.book.config.DataMeta;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.utils.GeneralUtil;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.PullToRefreshListView;
import com.ixlara.book.views.PullToRefreshListView$OnRefreshListener;
import com.ixlara.book.views.ScrollableLinearLayout;
import com.ixlara.book.views.ScrollableLinearLayout$DefaultScrollInsterfaceImp;

import java.util.ArrayList;
import java.util.List;

public class Publish_BsAllBoards extends BookstoreBaseFragment implements
		PullToRefreshListView$OnRefreshListener {

	ListView iNavTabList;
	/**
	 * Category items from the last category reply; null until then, and onViewClick uses that null
	 * to decide whether to retry the category request.
	 */
	private List iNaviArraylist;
	private NetRequestEmptyView iEmptyView;
	PullToRefreshListView iListView;
	/**
	 * Position of the selected tab; it indexes both the tab adapter and iNaviArraylist.
	 */
	int iCurIndex = 0;

	/**
	 * A null or empty list does nothing, so the tab panel stays hidden; otherwise the panel is
	 * shown, each item becomes a nav entry, the selection is kept if still in range, and that
	 * tab's books are loaded.
	 */
	private void PrepareNaviPanel(List data) {
		if (data != null && data.size() > 0) {
			((View) iNavTabList.getParent()).setVisibility(View.VISIBLE);

			setupScrollLayout();

			iNaviArraylist = data;

			int size = iNaviArraylist.size();
			List navItemArrayList = new ArrayList();

			for (int i = 0; i < size; i++) {
				BookMeta$MCmccNaviItemInfo iteminfo = (BookMeta$MCmccNaviItemInfo) iNaviArraylist
						.get(i);
				navItemArrayList.add(new DataMeta.MNavItem(iteminfo.iId, iteminfo.iName,
						-1));
			}

			// Example: with 3 tabs and a stored index of 5, the selection falls back to the first
			// tab.
			if (iCurIndex >= size) {
				iCurIndex = 0;
			}

			NavTabListHolderView tabListHolderView = new NavTabListHolderView(
					iActivity, navItemArrayList);

			CommonAdapter navListAdapter = new CommonAdapter(tabListHolderView,
					R.layout.item_nav_tab);
			navListAdapter.SetSelectItemPos(iCurIndex);
			iNavTabList.setAdapter(navListAdapter);

			GetNavigatinBooklistById(iCurIndex);
		}
	}

	/**
	 * A cached list is shown at once. Otherwise the shown list is emptied first, so books of the
	 * previous tab do not stay on screen, and the list is requested from offset 0; the cleared
	 * holder list also makes the reply replace rather than append in PrepareGeneralListView.
	 */
	final void GetNavigatinBooklistById(int pos) {
		BookMeta$MCmccNaviItemInfo iteminfo = (BookMeta$MCmccNaviItemInfo) iNaviArraylist
				.get(pos);
		if (iteminfo.iBookList == null) {
			SimpleBookNaviAdapter naviBooksvbAdapter = (SimpleBookNaviAdapter) iListView
					.getInnerAdapter();
			if (naviBooksvbAdapter != null) {
				naviBooksvbAdapter.iHolder.list = null;
				naviBooksvbAdapter.notifyDataSetChanged();
			}
			CmccBookstore.GetInstance().GetSynthesizeRecommendBookList(
					iteminfo.iId, true, 0, 0, this);
		} else {
			PrepareGeneralListView(iteminfo.iBookList, true);
		}
	}

	/**
	 * forceUpdate restarts at offset 0; otherwise the offset is the number of books already
	 * cached, e.g. 20 cached books ask for the page starting at 20. The reply returns through
	 * OnNewDataArrived.
	 */
	private void LoadMoreNavigatinBooks(boolean forceUpdate) {
		BookMeta$MCmccNaviItemInfo iteminfo = (BookMeta$MCmccNaviItemInfo) iNaviArraylist
				.get(iCurIndex);

		int pos = 0;
		if (forceUpdate) {
			pos = 0;
		} else {
			pos = iteminfo.iBookList.size();
		}
		CmccBookstore.GetInstance().GetSynthesizeRecommendBookList(iteminfo.iId, true, pos, 0, this);

	}

	/**
	 * Null or empty data is ignored. The tab's cache is replaced when there is no adapter yet, the
	 * adapter list was cleared, or entirelyRefresh is set; otherwise the new page is appended. The
	 * whole cache is then reshaped by MakeSuitableListData and given to the existing adapter or a
	 * new one.
	 */
	private void PrepareGeneralListView(List data, boolean entirelyRefresh) {
		if (data != null && data.size() > 0) {
			BookMeta$MCmccNaviItemInfo iteminfo = (BookMeta$MCmccNaviItemInfo) iNaviArraylist
					.get(iCurIndex);
			SimpleBookNaviAdapter naviBooksvbAdapter = (SimpleBookNaviAdapter) iListView
					.getInnerAdapter();

			boolean reset = (naviBooksvbAdapter == null
					|| naviBooksvbAdapter.iHolder.list == null || entirelyRefresh) ? true
					: false;

			// save the newest book list
			if (reset) {
				iteminfo.iBookList = data;
			} else {
				iteminfo.iBookList.addAll(data);
			}

			List list = SimpleBookNaviAdapter
					.MakeSuitableListData(iteminfo.iBookList);
			if (naviBooksvbAdapter != null) {
				naviBooksvbAdapter.iHolder.list = list;
				naviBooksvbAdapter.notifyDataSetChanged();
			} else {
				DataHolderView dholderview = new DataHolderView(iActivity, list);
				naviBooksvbAdapter = new SimpleBookNaviAdapter(dholderview);
				iListView.setAdapter(naviBooksvbAdapter);
			}

			// Only a replaced list jumps back to the top; an appended page keeps the scroll
			// position.
			if (reset) {
				iListView.setSelection(0);
			}
		}
	}

	private void SetupEventListener() {
		iNavTabList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView parent, View view,
							int position, long id) {
						// Stored before loading, because OnNewDataArrived only accepts book
						// replies for the tab at iCurIndex.
						iCurIndex = position;
						CommonAdapter naivAdapter = (CommonAdapter) iNavTabList
								.getAdapter();
						naivAdapter.SetSelectItemPos(iCurIndex);
						naivAdapter.notifyDataSetChanged();

						GetNavigatinBooklistById(iCurIndex);
					}
				});
	}

	/**
	 * Makes the scroll container follow the book list's parent and pull the tab panel in or out;
	 * it runs again each time a non-empty category list arrives.
	 */
	private void setupScrollLayout() {
		ScrollableLinearLayout scrollableLayout = (ScrollableLinearLayout) iRootView
				.findViewById(R.id.scrollViewCotainer);
		scrollableLayout
				.setmScrollInterface(new ScrollableLinearLayout$DefaultScrollInsterfaceImp() {
					@Override
					public View getCurrentScrollBindView() {
						return (RelativeLayout) iListView.getParent();
					}
				});

		scrollableLayout.setmPullDirection(13);
		scrollableLayout.setmHiddenGap(GeneralUtil.dip2px(iActivity, 4));
		scrollableLayout.setPullContentView(((View) iNavTabList.getParent()),
				true);
		scrollableLayout.setShowOrHiddenPullViewRatio(0.3, 0.2);
		scrollableLayout.setDuration(400);
		scrollableLayout.setScrollable(true);
	}

	@Override
	public boolean OnNewDataArrived(int what, int errcode, Object data,
			Object... parasArray) {
		// Stops the refresh indicator for every reply, including failures and other request ids.
		iListView.onRefreshComplete();

		if (what == CmccBookstore.KRequestId_SynthesizeRecommendCategory) {
			if (errcode != 0) {
				iEmptyView.SwitchLoadingState(2);
			} else {
				PrepareNaviPanel((List) data);
			}
		} else if (what == CmccBookstore.KRequestId_SynthesizeRecommendBookList) {
			if (errcode == 0) {
				// Only the shown tab's books (parasArray[0] is the list id asked for); a tab left
				// meanwhile asks again when chosen.
				if (((BookMeta$MCmccNaviItemInfo) iNaviArraylist.get(iCurIndex)).iId == (Integer) parasArray[0])
					PrepareGeneralListView((List) data, false);
			} else if (errcode == Integer.MIN_VALUE) {
				// Integer.MIN_VALUE is taken as no further data: a toast when books are already
				// shown, otherwise the empty view goes to state 0.
				if (iEmptyView.getVisibility() != View.VISIBLE)
					Toast.makeText(iActivity, "~没有更多数据~", Toast.LENGTH_SHORT).show();
				else
					iEmptyView.SwitchLoadingState(0);
			} else {
				// Other errors show a retry toast over a visible list, or put the empty view into
				// state 2.
				if (iEmptyView.getVisibility() != View.VISIBLE)
					Toast.makeText(iActivity, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
				else
					iEmptyView.SwitchLoadingState(2);
			}
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		iRootView = inflater.inflate(R.layout.fragment_all_boards, null);
		((TextView) iRootView.findViewById(R.id.title))
				.setText("图书出版");

		// The tab panel stays hidden until categories arrive in PrepareNaviPanel.
		iNavTabList = (ListView) iRootView
				.findViewById(R.id.categoryList);
		((View) iNavTabList.getParent()).setVisibility(View.GONE);

		iListView = (PullToRefreshListView) iRootView
				.findViewById(R.id.pull2Refresh);
		iListView.setDivider(CommonResource.Instance().GetDrawable(17));
		iListView.setonRefreshListener(this);

		// 空数据提示
		iEmptyView = (NetRequestEmptyView) iRootView
				.findViewById(R.id.empty_view);
		// The empty view covers the list while it has no rows and sends its clicks to onViewClick
		// as a retry.
		iEmptyView.SetClickListener(this);
		iListView.setEmptyView(iEmptyView);

		initActivityEnd();

		SetupEventListener();

		// Starts the chain: the category reply drives PrepareNaviPanel, which then loads the first
		// tab's books.
		CmccBookstore.GetInstance().GetSynthesizeRecommendCategoryAndBooks(
				210, 6, false, 20,
				true, this);

		return iRootView;
	}

	@Override
	public boolean onViewClick(View view) {
		if (!super.onViewClick(view)) {
			if (view == iToolbarRightBtn) {
				ActivityStack.getActivityStack().SwitchActivity(
						Cmcc_BsGoSearch.class);
			} else if (view == iEmptyView) {
				// Before any category list has arrived, the retry asks for the navigation part;
				// afterwards it reloads the current tab from offset 0.
				if (iNaviArraylist == null) {
					CmccBookstore.GetInstance().GetNavigationPart(
							2,
							true, this);
				} else {
					LoadMoreNavigatinBooks(true);
				}
			}
		}
		return true;
	}

	@Override
	public void onRefresh(int state) {
		// Pulling the list loads the next page for the current tab rather than reloading from the
		// start.
		LoadMoreNavigatinBooks(false);
	}
}

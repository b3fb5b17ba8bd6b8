/*
 * Shows discount books in a side tab list of categories plus a pull-to-refresh book list. onCreate
 * requests the categories; the category response builds the tabs through PrepareNaviPanel. A tab
 * click changes iCurIndex and either shows that category's cached books or requests its first
 * page. Book responses are accepted only for the category currently selected and either replace or
 * extend its iBookList. Pulling the list requests the next page, offset by the books already
 * cached. Failures and end of data go to the empty view when it is showing, or to a toast
 * otherwise.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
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
import com.ixlara.book.views.AlignedTextView;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.PullToRefreshListView;
import com.ixlara.book.views.PullToRefreshListView$OnRefreshListener;
import com.ixlara.book.views.ScrollableLinearLayout;
import com.ixlara.book.views.ScrollableLinearLayout$DefaultScrollInsterfaceImp;

import java.util.ArrayList;
import java.util.List;

public class Cmcc_BsDiscount extends BookstoreCmccBase implements
		PullToRefreshListView$OnRefreshListener {
    
	/**
	 * Null until the category response arrives. Its MCmccNaviItemInfo items cache each category's
	 * loaded books in iBookList, so returning to a tab needs no new request.
	 */
	private List iNaviArraylist;
	private NetRequestEmptyView iEmptyView;	
	
	ListView iNavTabList;
	PullToRefreshListView iListView;
	private AlignedTextView iHeaderTitleTv;
	
	/**
	 * This is the index into iNaviArraylist and the tab adapter's selection. Arriving book pages
	 * are filed under it when they were asked for it.
	 */
	int iCurIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount);
		// set title
		((TextView) findViewById(R.id.textview_toolbar))
				.setText("免费促销 每日更新");

		iNavTabList = (ListView) findViewById(R.id.category_list_from_apk);
		((View) iNavTabList.getParent()).setVisibility(View.GONE);

		iListView = (PullToRefreshListView) findViewById(R.id.bitem_from_db_list);
		// The header is added before any adapter is set; its text is filled in per category later.
		iListView.addHeaderView(BuildListHeader());
		iListView.setDivider(CommonResource.Instance().GetDrawable(17));
		iListView.setonRefreshListener(this);
		iEmptyView = (NetRequestEmptyView) findViewById(R.id.list_emptyview);
		// add click listener
		iEmptyView.SetClickListener(this);
		iListView.setEmptyView(iEmptyView);

		initActivityEnd();

		SetupEventListener();

		// get discount category by default
		CmccBookstore.GetInstance().GetDiscountCategoryAndBooks(
				0, 0, 0,  false, this);
	}

	/**
	 * Builds the header whose text PrepareGeneralListView sets to the current category's iRecMsg
	 * on every fresh list.
	 */
	private View BuildListHeader() {
		iHeaderTitleTv = new AlignedTextView(that);
		iHeaderTitleTv.setLineSpacing(GeneralUtil.dip2px(that, 6));
		iHeaderTitleTv.setLineCount(3);
		iHeaderTitleTv.setBackgroundResource(R.drawable.discount_head_bg);
		iHeaderTitleTv.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		iHeaderTitleTv.setTextColor(CommonResource.Instance().iSkinColors[3]);
		iHeaderTitleTv.setTextSize(16);
		iHeaderTitleTv.setBigCharTextColor(0xffffffff);
		iHeaderTitleTv.setEmphasisBgColor(0x99cb0808);

		iHeaderTitleTv.setClickable(true);
		int padding8 = GeneralUtil.dip2px(that, 8);
		int padding12 = GeneralUtil.dip2px(that, 12);
		iHeaderTitleTv.setPadding(padding8, padding12, padding8, padding12);
		iHeaderTitleTv.setBigCharCount(6);

		return iHeaderTitleTv;
	}

	@Override
	public void onRefresh(int i) {
		LoadMoreNavigatinBooks(false);
	}

	/**
	 * With check true the current category reloads from offset 0; otherwise the offset is its
	 * cached book count, so 20 cached books give start 20. It needs iNaviArraylist and that
	 * category's iBookList to be non-null.
	 */
	private void LoadMoreNavigatinBooks(boolean check) {
		BookMeta$MCmccNaviItemInfo info = (BookMeta$MCmccNaviItemInfo) iNaviArraylist
				.get(iCurIndex);
		// reload from the start or continue after the loaded books
		int start = 0;
		if (!check) {
			start = info.iBookList.size();
		}

		CmccBookstore.GetInstance().GetDiscountCategoryAndBooks(
				1, info.iId, start, false, this);

		iEmptyView.SwitchLoadingState(1);
	}

	/**
	 * Cached books are shown at once. Otherwise the displayed rows are cleared, so the previous
	 * category's books don't stay visible while the request runs.
	 */
	final void GetNavigatinBooklistById(int pos) {
		BookMeta$MCmccNaviItemInfo info = (BookMeta$MCmccNaviItemInfo) iNaviArraylist.get(pos);
		if (info.iBookList == null) {
			SimpleBookNaviAdapter mAdapter = (SimpleBookNaviAdapter) iListView
					.getInnerAdapter();
			if (mAdapter != null) {
				mAdapter.iHolder.list = null;
				mAdapter.notifyDataSetChanged();
			}
			// get netbooks
			CmccBookstore.GetInstance().GetDiscountCategoryAndBooks(
					1, info.iId, 0,  false, this);
			iEmptyView.SwitchLoadingState(1);
		} else {
			// books already loaded
			PrepareGeneralListView(info.iBookList, true);
		}
	}

	@Override
	public boolean onViewClick(View v) {
		if (!super.onViewClick(v)) {
			if (v == iToolbarRightBtn) {
				ActivityStack.getActivityStack().SwitchActivity(
						Cmcc_BsGoSearch.class);
			} else if (v == iEmptyView) {
				// Before any categories exist, an empty-view click calls GetNavigationPart; after
				// that it reloads the current category from the start.
				if (iNaviArraylist == null) {
					CmccBookstore.GetInstance().GetNavigationPart(
							1, false, this);
				} else {
					LoadMoreNavigatinBooks(true);
				}
			}
		}

		return true;
	}

	/**
	 * Null or empty data leaves the tab panel hidden. Each category becomes a nav item with its
	 * id, its name and -1.
	 */
	private void PrepareNaviPanel(List listData) {
		if (listData != null && listData.size() > 0) {
			((View) iNavTabList.getParent()).setVisibility(View.VISIBLE);
			setupScrollLayout();
			iNaviArraylist = listData;
			int size = iNaviArraylist.size();
			List datalist = new ArrayList();
			for (int i = 0; i < size; i++) {
				BookMeta$MCmccNaviItemInfo info = (BookMeta$MCmccNaviItemInfo) iNaviArraylist
						.get(i);
				datalist.add(new DataMeta.MNavItem(info.iId, info.iName, -1));
			}
			// create list adapter
			NavTabListHolderView mHolderView = new NavTabListHolderView(that,
					datalist);
			CommonAdapter mAdapter = new CommonAdapter(mHolderView,
					R.layout.item_nav_tab);
			// The highlight follows iCurIndex, so a later category response keeps the selected
			// position.
			mAdapter.SetSelectItemPos(iCurIndex);
			iNavTabList.setAdapter(mAdapter);

			// Draws whatever books the current category already holds; a null or empty iBookList
			// leaves the book list untouched.
			PrepareGeneralListView(
					((BookMeta$MCmccNaviItemInfo) iNaviArraylist.get(iCurIndex)).iBookList,
					true);
		}
	}

	/**
	 * Always works on the category at iCurIndex; null or empty input changes nothing. The whole
	 * cumulative iBookList is converted again each time, so the rows cover every loaded page.
	 */
	private void PrepareGeneralListView(List listData, boolean check) {
		if (listData != null && listData.size() > 0) {
			BookMeta$MCmccNaviItemInfo info = (BookMeta$MCmccNaviItemInfo) iNaviArraylist
					.get(iCurIndex);
			boolean newList = false;
			SimpleBookNaviAdapter mAdapter = (SimpleBookNaviAdapter) iListView
					.getInnerAdapter();
			List itemList;
			// A forced refresh, no adapter yet, or rows cleared by a tab switch all start a fresh
			// list. Anything else is treated as a further page.
			if (mAdapter == null || mAdapter.iHolder.list == null || check) {
				newList = true;
			}

			if (newList) {
				// new or refresh to top list
				iHeaderTitleTv.setText(" 促销详情 " + info.iRecMsg);
				// reset list position
				iListView.setSelection(0);
				// The fresh page becomes the category's cache, replacing any earlier pages.
				info.iBookList = listData;
			} else {
				info.iBookList.addAll(listData);
			}

			itemList = SimpleBookNaviAdapter
					.MakeSuitableListData(info.iBookList);

			// Once created, the adapter is reused and only its holder's list is swapped.
			if (mAdapter != null) {
				mAdapter.iHolder.list = itemList;
				mAdapter.notifyDataSetChanged();
			} else {
				// create list adapter
				DataHolderView mHolderView = new DataHolderView(that, itemList);
				mAdapter = new SimpleBookNaviAdapter(mHolderView);
				iListView.setAdapter(mAdapter);
			}
		}
	}

	private void SetupEventListener() {
		iNavTabList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView parent, View view,
							int position, long id) {
						// Re-tapping the selected tab does nothing. iCurIndex changes before the
						// request, so the category check in OnNewDataArrived accepts the reply for
						// the new tab.
						if (position != iCurIndex) {
							iCurIndex = position;
							CommonAdapter adapter = (CommonAdapter) iNavTabList
									.getAdapter();
							adapter.SetSelectItemPos(iCurIndex);
							adapter.notifyDataSetChanged();
							GetNavigatinBooklistById(iCurIndex);
						}
					}
				});
	}

	@Override
	public boolean OnNewDataArrived(int msgID, int msgErrcode,
			Object paramObj, Object... userDatas) {
		// The pull indicator stops for every response, including failures and category replies.
		iListView.onRefreshComplete();

		if (msgID == CmccBookstore.KRequestId_DiscountCategory) {
			if (msgErrcode != 0) {
				// failed
				iEmptyView.SwitchLoadingState(2);
			} else {
				// prepare category list
				PrepareNaviPanel((List) paramObj);
			}
		} else if (msgID == CmccBookstore.KRequestId_DiscountBookList) {
			if (msgErrcode == 0) {
				// display list: only the shown category's books (userDatas[0] is the category id
				// asked for); a category left meanwhile asks again when chosen.
				if (((BookMeta$MCmccNaviItemInfo) iNaviArraylist.get(iCurIndex)).iId == (Integer) userDatas[0])
					PrepareGeneralListView((List) paramObj, false);
			} else if (msgErrcode == Integer.MIN_VALUE) {
				// Integer.MIN_VALUE means no more data. With rows showing, a toast says so;
				// otherwise the empty view switches to state 0.
				if (iEmptyView.getVisibility() != View.VISIBLE) {
					Toast.makeText(that,
							"~没有更多数据~",
							Toast.LENGTH_SHORT).show();
				} else {
					iEmptyView.SwitchLoadingState(0);
				}
			} else {
				// Other errors show a retry toast over existing rows, or put the empty view in its
				// failed state 2.
				if (iEmptyView.getVisibility() != View.VISIBLE) {
					Toast.makeText(that,
							"获取数据失败，请重试",
							Toast.LENGTH_SHORT).show();
				} else {
					iEmptyView
							.SwitchLoadingState(2);
				}
			}
		}

		return true;
	}
	
	/**
	 * Binds the scrollable layout to the book list's parent as the scrolling view and to the tab
	 * panel as the pulled content. It runs from PrepareNaviPanel once the panel is visible.
	 */
	private void setupScrollLayout(){
        ScrollableLinearLayout scrollthis = (ScrollableLinearLayout) findViewById(R.id.scl_this_scorll_layout);
        scrollthis
                .setmScrollInterface(new ScrollableLinearLayout$DefaultScrollInsterfaceImp() {
                    @Override
                    public View getCurrentScrollBindView() {
                        return (RelativeLayout) iListView.getParent();
                    }
                });
        scrollthis.setmPullDirection(13);
        scrollthis.setmHiddenGap(GeneralUtil.dip2px(that, 4));
        scrollthis.setPullContentView((View) iNavTabList.getParent(), true);
        scrollthis.setShowOrHiddenPullViewRatio(0.3, 0.2);
        scrollthis.setDuration(400);
        scrollthis.setScrollable(true); 
	}
}

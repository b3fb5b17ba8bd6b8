/*
 * Shows a two-level book category list. onCreateView shows only the empty view and asks
 * CmccBookstore for the categories; OnNewDataArrived either marks the empty view as failed or
 * reveals the list and builds it. Each top-level category becomes a coloured title followed by a
 * FrameLayout of chips. The chips are placed by computed margins, with manual line wrapping, gap
 * spreading and last-row alignment. The built list is cached, so a configuration change rebuilds
 * from the cache without a new request. Tapping a chip opens a book list for that sub-category's
 * id.
 */
package com.ixlara.book.activityComm;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.utils.GeneralUtil;
import com.ixlara.book.views.NetRequestEmptyView;

import java.util.List;
import java.util.Random;

public class Cmcc_BsBookCategory extends BookstoreBaseFragment {

	/**
	 * Vertical container that receives, for each category, a title TextView followed by its chip
	 * group. It is emptied and refilled on every build.
	 */
	private LinearLayout iCategoryContainer;
	private NetRequestEmptyView iEmptyView;
	private Random iRandom = new Random(0xff0000l);

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		PrepareBookCategoryLayout(null);
	}

	/**
	 * Last non-null category list; elements are BookMeta.MCategoryInfo, each with an
	 * iSubCategoryList of chips. It is kept so a rebuild can run without new data.
	 */
	private List iSiteInfoList;
	private final int[] KTagTitleColors = { -7687939, -13615333,
			-6722134, -15710444, -10439491, -6086395, -9654244,
			-5477722, -11806833, -7160991, -12880281, -13673714,
			-14163799, -4320481, -13389135, -7041565 };

	/**
	 * A null argument reuses iSiteInfoList, and a non-null one replaces it. With nothing cached or
	 * an empty list, the method returns without touching the container, so earlier views stay.
	 */
	private void PrepareBookCategoryLayout(List listData) {
		int listCount = 0;
		int pos;
		int padding5 = GeneralUtil.dip2px(iActivity, 5);

		if (listData == null) {
			if (iSiteInfoList != null) {
				listCount = iSiteInfoList.size();
			}
		} else {
			listCount = listData.size();
			iSiteInfoList = listData;
		}

		if (listCount > 0) {
			// Clearing first keeps a rebuild from appending a second copy of every category.
			iCategoryContainer.removeAllViews();
			int booksH = GeneralUtil.dip2px(iActivity, 30);
			int textSize = getResources().getDimensionPixelSize(R.dimen.category_text_size);
			ColorStateList textColors = GeneralUtil.createColorSelector(
					CommonResource.Instance().iSkinColors[3], 0xffffffff);
			// prepare general list
			for (pos = 0; pos < listCount; ++pos) {
				BookMeta.MCategoryInfo siteInfo = (BookMeta.MCategoryInfo) iSiteInfoList.get(pos);

				TextView siteTitle = new TextView(iActivity);
				siteTitle.setText(siteInfo.iName);
				siteTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				// Types 3 and 2 get their own colour and icon; every other type value falls
				// through to the third style.
				if (siteInfo.iType == 3) {
					siteTitle.setTextColor(0xff946a19);
					siteTitle.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.category_title_icon3, 0, 0, 0);
				} else if (siteInfo.iType == 2) {
					siteTitle.setTextColor(0xff9e458a);
					siteTitle.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.category_title_icon2, 0, 0, 0);
				} else {
					siteTitle.setTextColor(0xff458789);
					siteTitle.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.category_title_icon, 0, 0, 0);
				}

				iCategoryContainer.addView(siteTitle);

				FrameLayout group = new FrameLayout(iActivity);
				group.setBackgroundResource(R.drawable.category_chip_group_bg);

				int itemPadding = GeneralUtil.dip2px(iActivity, 2);
				int bottomPadding = 3;
				// first item index of the current line
				int b0 = 0;
				// first item index of the previous line
				int b1 = 0;
				// Width comes from the screen width minus container padding, not from a measured
				// view. It is known before layout and changes on rotation, which is why
				// onConfigurationChanged rebuilds.
				int linearWidth = (getResources().getDisplayMetrics().widthPixels
						- iCategoryContainer.getPaddingLeft() - iCategoryContainer
						.getPaddingRight());
				int booksCounts = siteInfo.iSubCategoryList.size();
				int b = 0;
				// booksGap is the left margin the next chip gets in the current row; allGap is the
				// running right edge. Both start one padding5 from the left.
				int booksGap = padding5;
				int allGap = booksGap;

				FrameLayout.LayoutParams lp;

				// prepare books
				for (; b < booksCounts; ++b) {
					BookMeta.MCategoryInfo subInfo = (BookMeta.MCategoryInfo) siteInfo.iSubCategoryList
							.get(b);

					TextView item = new TextView(iActivity);
					item.setTag(R.id.tag_key_1, subInfo.iCid);

					item.setSingleLine(true);
					item.setClickable(true);
					item.setOnClickListener(Cmcc_BsBookCategory.this);
					item.setGravity(Gravity.CENTER);
					item.setBackgroundResource(R.drawable.category_chip_bg);
					item.setText(subInfo.iName);
					item.setTextColor(textColors);
					item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

					lp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT, booksH);
					lp.gravity = Gravity.TOP | Gravity.LEFT;
					// Chip width is estimated as text width plus itemPadding on each side; all
					// positions use this estimate.
					int fmtW = (int) Math.ceil(item.getPaint().measureText(
							subInfo.iName));
					allGap += (fmtW + itemPadding * 2);
					// Example with linearWidth 300 and padding5 10: a chip 60 wide at booksGap 10
					// gives allGap 70, which is at most 290. The chip is placed at left 10, and
					// the next booksGap becomes 80.
					if (allGap <= linearWidth - padding5) {
						// in current line
						lp.leftMargin = booksGap;
						lp.topMargin = bottomPadding;

						allGap += padding5;
						booksGap = allGap;
					} else {
						// next line
						//行尾空隙按比例分摊调整
						if (b - 1 - b0 > 0) {
							// Spreads the row's leftover (linearWidth - padding5 - booksGap) over
							// its gaps: the chip k places after the row's first moves right by k
							// steps. For 3 chips with 30 left, the step is 15, so the second chip
							// moves 15 and the third 30. This relies on group child index
							// equalling b, since chips are added in order.
							float _iStep = (linearWidth - padding5 - booksGap) * 1.0f / (b - 1 - b0);
							if (_iStep > 0.f) {
								for (int _iB = b0+1; _iB < b; ++_iB) {
									View _aView = group.getChildAt(_iB);
									FrameLayout.LayoutParams _aLp = (FrameLayout.LayoutParams)_aView.getLayoutParams();
									_aLp.leftMargin = (int) (_aLp.leftMargin + (_iB - b0)*_iStep);
									_aView.setLayoutParams(_aLp);
								}								
							}
						}
						
						// bottomPadding is the current row's top margin: it starts at 3px and
						// grows by booksH on each wrap, and it later sizes the group.
						bottomPadding += booksH;
						lp.leftMargin = padding5;
						lp.topMargin = bottomPadding;

						// allGap - booksGap is this chip's width w, so the next left edge becomes
						// w + 2 * padding5.
						allGap = allGap - booksGap + padding5 + padding5;
						booksGap = allGap;
						// b1 and b0 keep the starts of the previous and current row for the
						// balancing below.
						b1 = b0;
						b0 = b;
					}

					group.addView(item, lp);
				}
				
				//最后一行平衡
				if (b - b0 <= b0 - b1) {
					int above = 1;
					for (int _iB = b0+1; _iB < b; ++_iB) {
						View _aView = group.getChildAt(_iB);
						int aboveLeftMargin = ((FrameLayout.LayoutParams)group.getChildAt(b1 + above).getLayoutParams()).leftMargin;
						FrameLayout.LayoutParams _aLp = (FrameLayout.LayoutParams)_aView.getLayoutParams();
						if (_aLp.leftMargin < aboveLeftMargin) {
							_aLp.leftMargin = aboveLeftMargin;
							_aView.setLayoutParams(_aLp);
						}
						above++;
					}								
				}

				// The group's height is fixed as the last row's top margin plus one row and 3px,
				// since all chips are positioned by margins.
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, bottomPadding
								+ booksH + 3);
				lp2.bottomMargin = GeneralUtil.dip2px(iActivity, 20);
				lp2.topMargin = GeneralUtil.dip2px(iActivity, 6);
				group.setLayoutParams(lp2);
				iCategoryContainer.addView(group);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		iRootView = inflater.inflate(R.layout.fragment_book_category,
				null);
		((TextView) iRootView.findViewById(R.id.textview_toolbar))
				.setText(getString(R.string.cmcc_store_title));

		// The container's parent stays hidden until a successful response; the empty view shows in
		// the meantime.
		iCategoryContainer = (LinearLayout) iRootView
				.findViewById(R.id.cb_cf_container);
		((View) iCategoryContainer.getParent()).setVisibility(View.GONE);

		iEmptyView = (NetRequestEmptyView) iRootView
				.findViewById(R.id.list_emptyview);
		iEmptyView.setVisibility(View.VISIBLE);
		// add clickListener
		iEmptyView.SetClickListener(this);

		// The request below answers asynchronously through OnNewDataArrived.
		initActivityEnd();

		// get bookcity category list
		CmccBookstore.GetInstance().GetCustomBookCategory(this, 1);
		return iRootView;
	}

	@Override
	public boolean OnNewDataArrived(int msgWhat, int msgErrcode,
			Object paramObj, Object... userDatas) {
		// Any nonzero code counts as failure. The empty view stays, and clicking it reissues the
		// request.
		if (msgErrcode != 0) {
			// failed
			iEmptyView.SwitchLoadingState(2);
		} else {
			// success
			((View) iCategoryContainer.getParent()).setVisibility(View.VISIBLE);
			iEmptyView.setVisibility(View.GONE);
			// prepare category list
			PrepareBookCategoryLayout((List) paramObj);
		}

		return true;
	}

	@Override
	public boolean onViewClick(View v) {
		if (!super.onViewClick(v)) {
			// Chips are TextViews whose tag holds the sub-category id; title TextViews get no
			// click listener. The Integer cast expects that tag to be set.
			if (v instanceof TextView) {
				String txt = ((TextView) v).getText().toString();
				int index = (Integer) ((TextView) v).getTag(R.id.tag_key_1);
				// Passes a fixed org type of 4, the chip's text as the name and its id as the key.
				Bundle bundle = new Bundle();
				bundle.putInt(
						"bookorgtype",
						4);
				bundle.putString(
						"booktypename",
						txt);
				bundle.putInt(
						"booktypekey",
						index);
				ActivityStack.getActivityStack().SwitchActivity(
						Cmcc_BsGeneralBooksList.class, bundle);				
			} else if (v == iToolbarRightBtn) {
				ActivityStack.getActivityStack().SwitchActivity(
						Cmcc_BsGoSearch.class);
			} else if (v == iEmptyView){
				//refresh
				CmccBookstore.GetInstance().GetCustomBookCategory(this, 1);
			}
		}

		// Returns true whether or not a branch handled the click.
		return true;
	}
}

/*
 * Loads the publishing book categories and draws each one as a coloured title followed by a block
 * of clickable chips, one per sub-category, placed by hand with margins inside a FrameLayout. The
 * category request is sent from onCreateView and from an empty-view retry. OnNewDataArrived either
 * flags an error or passes the list to PrepareBookCategoryLayout, which keeps it in iSiteInfoList
 * so onConfigurationChanged can redraw for a new screen width. Tapping a chip reads the
 * sub-category id stored on it and opens a book list for it.
 */
package com.ixlara.book.activityComm;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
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
import com.ixlara.book.config.Config;
import com.ixlara.book.config.Config$ReaderSec;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.utils.GeneralUtil;
import com.ixlara.book.views.NetRequestEmptyView;

import java.util.List;
import java.util.Random;

public class Publish_BsBookCategory extends BookstoreBaseFragment {

	private LinearLayout iCategoryContainer;
	/**
	 * Last category list received; PrepareBookCategoryLayout falls back on it when called with
	 * null.
	 */
	private List iSiteInfoList;
	// 标签展示
	private Random iRandom = new Random(0xff0000L);
	private NetRequestEmptyView iEmptyView;
	private final int[] KTagTitleColors = { -7687939, -13615333, -6722134,
			-15710444, -10439491, -6086395,
			-9654244, -5477722, -11806833,
			-7160991, -12880281, -13673714,
			-14163799, -4320481, -13389135,
			-7041565 };

	/**
	 * Rebuilds all views from scratch, so repeated calls do not stack copies; with null data and
	 * nothing stored, or an empty list, the container is left as it is. Chips are wrapped into
	 * lines by tracking the right edge of the current line, each finished line is spread to the
	 * full width, and a short last line is lined up under the line above.
	 */
	private void PrepareBookCategoryLayout(List data) {
		int tagGap = GeneralUtil.dip2px(iActivity, 5);
		int siteInfoTaglistCount = 0;
		if (data == null) {
			if (iSiteInfoList != null) {
				siteInfoTaglistCount = iSiteInfoList.size();
			}
		} else {
			siteInfoTaglistCount = data.size();
			iSiteInfoList = data;
		}
		if (siteInfoTaglistCount > 0) {

			iCategoryContainer.removeAllViews();

			final int minTagHeight = GeneralUtil.dip2px(iActivity, 30);
			final int categorynameTextSize = getResources()
					.getDimensionPixelSize(R.dimen.category_text_size);
			ColorStateList categorynameColorList = null;
			// Night mode only changes the second colour passed to the chip text selector.
			if ( Config$ReaderSec.iNightmode )
			{
				categorynameColorList = GeneralUtil.createColorSelector(
						CommonResource.Instance().iSkinColors[3],-2831724);
			}
			else
			{
				categorynameColorList = GeneralUtil.createColorSelector(
						CommonResource.Instance().iSkinColors[3],Color.WHITE);
			}
			
			for (int i = 0; i < siteInfoTaglistCount; i++) {
				BookMeta.MCategoryInfo siteinfoTaglist = (BookMeta.MCategoryInfo) iSiteInfoList
						.get(i);
				TextView tagtitleTV = new TextView(iActivity);

				tagtitleTV.setText(siteinfoTaglist.iName);
				tagtitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						categorynameTextSize);
				// Types 3 and 2 get their own title colour and icon; every other type gets the
				// default pair.
				if (siteinfoTaglist.iType == 3) {
					tagtitleTV.setTextColor(-7050727);
					tagtitleTV.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.category_title_icon3, 0, 0, 0);
				} else if (siteinfoTaglist.iType == 2) {
					tagtitleTV.setTextColor(-6404726);
					tagtitleTV.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.category_title_icon2, 0, 0, 0);
				} else {
					tagtitleTV.setTextColor(-12220535);
					tagtitleTV.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.category_title_icon, 0, 0, 0);
				}
				iCategoryContainer.addView(tagtitleTV);

				FrameLayout fl = new FrameLayout(iActivity);
				fl.setBackgroundResource(R.drawable.category_chip_group_bg);
				final int tagpadding = GeneralUtil.dip2px(iActivity, 2);
				int taglines = 0;
				int curLineStartViewPos = 0;
				int preLineStartViewPos = 0;
				// Width available to the chips, taken from the screen width, which is why a
				// configuration change needs a new layout.
				int lineWidth = getResources().getDisplayMetrics().widthPixels
						- iCategoryContainer.getPaddingLeft()
						- iCategoryContainer.getPaddingRight();
				// previewright and curviewRightEdge always hold the same value: the x position
				// where the next chip would start, including the trailing gap after the previous
				// chip.
				int previewright = tagGap;
				int curviewRightEdge = tagGap;
				final int tagsNumber = siteinfoTaglist.iSubCategoryList.size();
				int j;
				for (j = 0; j < tagsNumber; j++) {
					BookMeta.MCategoryInfo tagnode = (BookMeta.MCategoryInfo) siteinfoTaglist.iSubCategoryList
							.get(j);
					TextView tagview = new TextView(iActivity);
					tagview.setTag( R.id.tag_key_1, tagnode.iCid ); 
					tagview.setSingleLine(true);
					tagview.setClickable(true);
					tagview.setOnClickListener(this);
					tagview.setGravity(Gravity.CENTER);
					tagview.setBackgroundResource(R.drawable.category_chip_bg);
					tagview.setText(tagnode.iName);
					tagview.setTextColor(categorynameColorList);
					tagview.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							categorynameTextSize);

					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							minTagHeight);
					lp.gravity = Gravity.TOP | Gravity.LEFT;

					// Right edge the chip would have if put after the previous one: its measured
					// text width plus padding on both sides.
					int tagRightEdge = previewright
							+ (int) Math.ceil(tagview.getPaint().measureText(
									tagnode.iName)) + (tagpadding * 2);
					// The tag fits if that edge stays within the width less one tagGap. It is
					// then placed at the current edge, and the edge moves on by that gap.
					if ( tagRightEdge <= ( lineWidth - tagGap) ){
						lp.leftMargin = curviewRightEdge;
						lp.topMargin = 3 + minTagHeight * taglines;

						curviewRightEdge = tagRightEdge + tagGap;
						previewright = curviewRightEdge;
					} else {

						// spread the tags of the finished line over the free width
						if ( (j - 1 - curLineStartViewPos ) > 0 ) {
							// Only lines with two or more chips are spread. The free width is
							// split into equal steps and the n-th chip after the line start moves
							// n steps, so the first chip stays and the last moves by the whole
							// free width; e.g. three chips with 30 px free give steps of 15,
							// moving the second chip 15 px and the third 30 px.
							float shiftStep = (  ( lineWidth - tagGap) 
								- curviewRightEdge )*1f/(j - 1 - curLineStartViewPos);
							if( shiftStep > 0 )
							{
								for( int k = curLineStartViewPos + 1; k < j ; k++ )
								{
									View tempv = fl.getChildAt(k);
									FrameLayout.LayoutParams tmplp = (FrameLayout.LayoutParams) tempv
											.getLayoutParams();
									tmplp.leftMargin = (int) (tmplp.leftMargin
										+ ( k - curLineStartViewPos ) * shiftStep);
									tempv.setLayoutParams(tmplp);
								}
							}
						}

						// The chip opens a new line at the left gap, one chip height lower.
						taglines += 1;
						lp.leftMargin = tagGap;
						lp.topMargin = 3 + minTagHeight * taglines;

						// tagRightEdge minus the old edge is just this chip's width with padding,
						// so the new edge is gap + width + gap; e.g. with a 10 px gap and an 80 px
						// chip, the next chip starts at 100.
						curviewRightEdge = tagRightEdge - curviewRightEdge + tagGap
								+ tagGap;
						previewright = curviewRightEdge;
						preLineStartViewPos = curLineStartViewPos;
						// Keeping both line starts lets the pass after the loop compare the last
						// line with the one before it.
						curLineStartViewPos = j;
					}
					fl.addView(tagview, lp);
				}

				// align the tags of a short last line with the line above
				if ((j - curLineStartViewPos) <= (curLineStartViewPos - preLineStartViewPos)) {
					// Runs only when the last line has no more chips than the previous line, which
					// keeps preLineStartViewPos + p inside that line. Each chip moves right, never
					// left, up to the left margin of the chip at the same place above; a single
					// line is left alone because both starts stay 0.
					int p = 1;
					for (int k = curLineStartViewPos + 1; k < j; k++) {
						View tempv = fl.getChildAt(k);
						View tempv2 = fl.getChildAt(preLineStartViewPos + p);

						FrameLayout.LayoutParams tmplp2 = (FrameLayout.LayoutParams) tempv2
								.getLayoutParams();
						FrameLayout.LayoutParams tmplp = (FrameLayout.LayoutParams) tempv
								.getLayoutParams();
						if (tmplp.leftMargin < (tmplp2.leftMargin)) {
							tmplp.leftMargin = (tmplp2.leftMargin);
							tempv.setLayoutParams(tmplp);
						}
						p++;
					}
				}

				// Height holds taglines + 1 rows plus 3 px above and below; e.g. with minTagHeight
				// of 90 px and two lines (taglines = 1), 3 + 90 + 90 + 3 = 186 px.
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 3 + minTagHeight * taglines
								+ minTagHeight + 3);
				lp2.bottomMargin = GeneralUtil.dip2px(iActivity, 20);
				lp2.topMargin = GeneralUtil.dip2px(iActivity, 6);
				fl.setLayoutParams(lp2);

				iCategoryContainer.addView(fl);
			}

		}
	}

	@Override
	public boolean OnNewDataArrived(int what, int errcode, Object data,
			Object... parasArray) {
		// Any error code puts the empty view into state 2 and leaves the categories hidden; on
		// success the container is shown and the empty view hidden before the layout is built.
		if (errcode != 0) {
			iEmptyView.SwitchLoadingState(2);
		} else {
			((View) iCategoryContainer.getParent()).setVisibility(View.VISIBLE);
			iEmptyView.setVisibility(View.GONE);
			PrepareBookCategoryLayout((List) data);
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Redraws from the stored list, since the chip lines were wrapped to the old screen width.
		PrepareBookCategoryLayout(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		iRootView = inflater.inflate(R.layout.fragment_book_category, null);

		((TextView) iRootView.findViewById(R.id.textview_toolbar))
				.setText("图书出版");

		iCategoryContainer = (LinearLayout) iRootView
				.findViewById(R.id.cb_cf_container);
		((View) iCategoryContainer.getParent()).setVisibility(View.GONE);

		iEmptyView = (NetRequestEmptyView) iRootView
				.findViewById(R.id.list_emptyview);
		iEmptyView.setVisibility(View.VISIBLE);
		iEmptyView.SetClickListener(this);

		initActivityEnd();

		CmccBookstore.GetInstance().GetCustomBookCategory(this,
				2);

		return iRootView;
	}

	@Override
	public boolean onViewClick(View view) {
		if (!super.onViewClick(view)) {
			// Of the TextViews built here, only the chips get this fragment as click listener, so
			// a TextView is treated as a chip and its stored sub-category id is read back.
			if (view instanceof TextView) {
				String categoryName = ((TextView) view).getText().toString();
				int bookTypeKey = ((Integer)((TextView) view).getTag(R.id.tag_key_1)).intValue();
				Bundle iBundle = new Bundle();
				// The book list screen gets origin type 4, the chip's text as the name and its
				// sub-category id as the key.
				iBundle.putInt(
						"bookorgtype",
						4);
				iBundle.putString("booktypename", categoryName);
				iBundle.putInt("booktypekey", bookTypeKey);
				ActivityStack.getActivityStack().SwitchActivity(
						Cmcc_BsGeneralBooksList.class, iBundle);
			} else if (view == iToolbarRightBtn) {
				ActivityStack.getActivityStack().SwitchActivity(
						Cmcc_BsGoSearch.class);

			} else if (view == iEmptyView) {
				// Retry sends the same category request as onCreateView.
				CmccBookstore.GetInstance().GetCustomBookCategory(this,
						2);
			}
		}
		return true;
	}
}

/*
 * Keeps the hot-books fragment in step with its pager. On each page selection it stores the new
 * index and moves the indicator focus. If the shown list has no adapter yet, it shows the loading
 * empty view on that list and asks for the page's first batch; otherwise it hides the empty view.
 */
package com.ixlara.book.activityComm;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixlara.book.adapter.CommonAdapter;
import com.ixlara.book.bookstore.BookMeta$MBookSimpleInfo;
import com.ixlara.book.views.PullToRefreshListView;

class Cmcc_BsHotbooks$MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        final Cmcc_BsHotbooks fragment;

        Cmcc_BsHotbooks$MyOnPageChangeListener(Cmcc_BsHotbooks fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int pi) {
            // This must be set first, because GetBookListData reads iCurIndex to pick both the
            // page's book type and its offset.
            fragment.iCurIndex = pi;
            fragment.iPageIndicator.SetFocusedIndex(fragment.iCurIndex);

            final PullToRefreshListView ptrlv = (PullToRefreshListView) fragment.iListArray.get(fragment.iCurIndex);
            @SuppressWarnings("unchecked")
            final
            CommonAdapter<BookMeta$MBookSimpleInfo> bna = (CommonAdapter<BookMeta$MBookSimpleInfo>) ptrlv.getInnerAdapter();
            // PrepareListView creates an adapter only once a reply brings at least one book, so a
            // null adapter means this page has nothing shown yet.
            if (bna == null) {
                fragment.iEmptyView.SwitchLoadingState(1);
                ptrlv.setEmptyView(fragment.iEmptyView);
                // try to get data
                fragment.GetBookListData();
            } else {
                fragment.iEmptyView.setVisibility(View.GONE);
            }
        }
    }

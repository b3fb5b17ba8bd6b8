/*
 * Passes each gallery selection change to BookVane.MoveFocusBannerIndex, so the number indicator
 * and caption follow the banner shown. When the selection is cleared, nothing changes.
 */
package com.ixlara.book.activityComm;

import android.view.View;

import com.ixlara.book.views.MyAdapterView;
import com.ixlara.book.views.MyAdapterView$OnItemSelectedListener;

class RecommendGallerySelectListener implements MyAdapterView$OnItemSelectedListener { // 轮播

        final BookVane vane;
        
        RecommendGallerySelectListener(BookVane vane) {
            this.vane = vane;
        }
        
        @Override
        public void onItemSelected(MyAdapterView parenet, View v, int index, long id) {
            vane.MoveFocusBannerIndex(index);
        }

        @Override
        public void onNothingSelected(MyAdapterView parenet) {
        }
    }

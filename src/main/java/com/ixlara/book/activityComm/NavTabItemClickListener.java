/*
 * Forwards the tapped navigation row position to BookVane.DoLayoutBookNaviDetail, which shows that
 * item's cached books or requests them.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.AdapterView;

// 导航
class NavTabItemClickListener implements AdapterView.OnItemClickListener {

    final BookVane vane;

    NavTabItemClickListener(BookVane vane) {
        this.vane = vane;
    }

    @Override
    public void onItemClick(AdapterView parenet, View v, int position, final long id) {
        vane.DoLayoutBookNaviDetail(position);
    }
}

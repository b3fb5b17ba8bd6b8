/*
 * Handles taps on the top menu grid in two modes. While the drag menu is being edited, a tap
 * copies the item to the bottom grid: it is refused with a top toast when the bottom already holds
 * three rows, otherwise the item is regrouped, added to the hidden bottom adapter and a fly
 * runnable starts 50 ms later. Outside edit mode, a tap toggles the toolbar and runs the command
 * of the item's id.
 */
package com.ixlara.book.activityComm;

import com.ixlara.book.config.DataMeta;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.adapter.DragAdapter;
import com.ixlara.book.config.DataMeta.ChannelItem;
import com.ixlara.book.utils.GeneralUtil;

class TextReader$TopMenuClickListener implements AdapterView.OnItemClickListener {
    final TextReader reader;

    TextReader$TopMenuClickListener(final TextReader reader) {
        this.reader = reader;
    }

    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        if (this.reader.iDragMenuBeginEdit) {
            // Taps while an item is moving are ignored.
            if (!this.reader.isMove) {
                final DragAdapter bottomAdapter = (DragAdapter)this.reader.iBottomGridView.getAdapter();
                // Capacity is three rows of the bottom grid's columns; e.g. 4 columns allow 12
                // items.
                if (bottomAdapter.getCount() >= this.reader.iBottomGridView.GetColumnCount() * 3) {
                    GeneralUtil.ShowToast(this.reader.that, "\u5e95\u90e8\u83dc\u5355\u680f\u5df2\u6ee1", Toast.LENGTH_SHORT, 0, Gravity.TOP);
                    return;
                }
                final ImageView moveImageView = this.reader.getView(view);
                // If no moving image is made, nothing is added or moved.
                if (moveImageView != null) {
                    final int[] startLocation = new int[2];
                    view.findViewById(R.id.text_item).getLocationInWindow(startLocation);
                    final DragAdapter topAdapter = (DragAdapter)this.reader.iTopGridView.getAdapter();
                    final DataMeta.ChannelItem item = topAdapter.getItem(position);
                    item.iGroupId = 1;
                    bottomAdapter.setVisible(false);
                    bottomAdapter.addItem(item);
                    // The start location is captured now and handed to the runnable with the top
                    // adapter and position.
                    new Handler().postDelayed(new TextReader$FlyToBottomRunnable(this, moveImageView, startLocation, topAdapter, position), 50L);
                }
            }
        }
        else {
            this.reader.SwitchToolbarVisible();
            this.reader.HandleMenuClick(((DragAdapter)this.reader.iTopGridView.getAdapter()).getItem(position).iId);
        }
    }
}

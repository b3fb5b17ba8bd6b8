/*
 * Handles a click on a cell of the reader's bottom menu grid. Outside edit mode it toggles the
 * toolbar and runs the menu command with the clicked item's iId. In edit mode, when no move is
 * under way, it adds the clicked item to the top grid. It then posts a runnable with the cell's
 * image, its window position, the bottom adapter and the position.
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

class TextReader$BottomMenuClickListener implements AdapterView.OnItemClickListener {
    final TextReader reader;

    TextReader$BottomMenuClickListener(final TextReader reader) {
        this.reader = reader;
    }

    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        if (this.reader.iDragMenuBeginEdit) {
            if (!this.reader.isMove) {
                final DragAdapter topAdapter = (DragAdapter)this.reader.iTopGridView.getAdapter();
                // The top grid takes at most as many items as it has columns; at that count the
                // click only shows a toast.
                if (topAdapter.getCount() >= this.reader.iTopGridView.GetColumnCount()) {
                    GeneralUtil.ShowToast(this.reader.that, "\u9876\u90e8\u83dc\u5355\u680f\u5df2\u6ee1", Toast.LENGTH_SHORT, 0, Gravity.TOP);
                    return;
                }
                final ImageView moveImageView = this.reader.getView(view);
                if (moveImageView != null) {
                    final int[] startLocation = new int[2];
                    view.findViewById(R.id.text_item).getLocationInWindow(startLocation);
                    final DragAdapter bottomAdapter = (DragAdapter)this.reader.iBottomGridView.getAdapter();
                    final DataMeta.ChannelItem item = bottomAdapter.getItem(position);
                    item.iGroupId = 0;
                    topAdapter.setVisible(false);
                    topAdapter.addItem(item);
                    // The runnable starts 50 ms later on this thread's looper, after the item is
                    // already in the top adapter.
                    new Handler().postDelayed(new TextReader$FlyToTopRunnable(this, moveImageView, startLocation, bottomAdapter, position), 50L);
                    return;
                }
            }
        }
        else {
            this.reader.SwitchToolbarVisible();
            this.reader.HandleMenuClick(((DragAdapter)this.reader.iBottomGridView.getAdapter()).getItem(position).iId);
        }
    }
}

package com.ixlara.book.activityComm;

import com.ixlara.book.config.DataMeta;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixlara.book.R;
import com.ixlara.book.adapter.DragAdapter;
import com.ixlara.book.config.DataMeta.ChannelItem;
import com.ixlara.book.utils.GeneralUtil;

class TextReader$6 implements AdapterView.OnItemClickListener {
    final /*synthetic*/ TextReader this$0;

    TextReader$6(final TextReader this$0) {
        this.this$0 = this$0;
    }

    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // In edit mode a tap moves the item from the bottom grid to the top grid. Outside edit
        // mode it runs the item's menu action.
        if (this.this$0.iDragMenuBeginEdit) {
            // Taps are ignored while a move animation is running.
            if (!this.this$0.isMove) {
                final DragAdapter dragAdapter = (DragAdapter)this.this$0.iTopGridView.getAdapter();
                // The top grid holds at most one row, as many items as it has columns.
                if (dragAdapter.getCount() >= this.this$0.iTopGridView.GetColumnCount()) {
                    GeneralUtil.ShowToast(this.this$0.that, "\u9876\u90e8\u83dc\u5355\u680f\u5df2\u6ee1", 0, 0, 48);
                    return;
                }
                final ImageView view2 = this.this$0.getView(view);
                if (view2 != null) {
                    final int[] array = new int[2];
                    view.findViewById(R.id.text_item).getLocationInWindow(array);
                    final DragAdapter dragAdapter2 = (DragAdapter)this.this$0.iBottomGridView.getAdapter();
                    final DataMeta.ChannelItem item = dragAdapter2.getItem(position);
                    // Group id 0 marks the item as belonging to the top bar.
                    item.iGroupId = 0;
                    // The added item stays hidden until the fly animation ends.
                    dragAdapter.setVisible(false);
                    dragAdapter.addItem(item);
                    // The move runs 50 ms later so that the new cell can be laid out first. Its
                    // position is read from the last visible child.
                    new Handler().postDelayed(new TextReader$6$1(this, view2, array, dragAdapter2, position), 50L);
                    return;
                }
            }
        }
        else {
            // The toolbar visibility is switched before the menu action runs.
            this.this$0.SwitchToolbarVisible();
            this.this$0.HandleMenuClick(((DragAdapter)this.this$0.iBottomGridView.getAdapter()).getItem(position).iId);
        }
    }
}

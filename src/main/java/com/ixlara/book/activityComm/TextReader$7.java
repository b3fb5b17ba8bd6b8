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

class TextReader$7 implements AdapterView.OnItemClickListener {
    final /*synthetic*/ TextReader this$0;

    TextReader$7(final TextReader this$0) {
        this.this$0 = this$0;
    }

    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        if (this.this$0.iDragMenuBeginEdit) {
            if (!this.this$0.isMove) {
                final DragAdapter dragAdapter = (DragAdapter)this.this$0.iBottomGridView.getAdapter();
                // The bottom grid holds at most three rows of items.
                if (dragAdapter.getCount() >= this.this$0.iBottomGridView.GetColumnCount() * 3) {
                    GeneralUtil.ShowToast(this.this$0.that, "\u5e95\u90e8\u83dc\u5355\u680f\u5df2\u6ee1", 0, 0, 48);
                    return;
                }
                final ImageView view2 = this.this$0.getView(view);
                if (view2 != null) {
                    final int[] array = new int[2];
                    view.findViewById(R.id.text_item).getLocationInWindow(array);
                    final DragAdapter dragAdapter2 = (DragAdapter)this.this$0.iTopGridView.getAdapter();
                    final DataMeta.ChannelItem item = dragAdapter2.getItem(position);
                    // Group id 1 marks the item as belonging to the bottom bar.
                    item.iGroupId = 1;
                    dragAdapter.setVisible(false);
                    dragAdapter.addItem(item);
                    // The 50 ms delay lets the added cell be laid out before its position is read.
                    new Handler().postDelayed(new TextReader$7$1(this, view2, array, dragAdapter2, position), 50L);
                }
            }
        }
        else {
            // Outside edit mode a tap on a top item switches the toolbar visibility and runs that
            // item's menu action.
            this.this$0.SwitchToolbarVisible();
            this.this$0.HandleMenuClick(((DragAdapter)this.this$0.iTopGridView.getAdapter()).getItem(position).iId);
        }
    }
}

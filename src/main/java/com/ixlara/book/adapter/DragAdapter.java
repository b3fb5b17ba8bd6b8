package com.ixlara.book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.config.DataMeta;

import java.util.List;

/**
 * The menu items of one of the reader's edit grids (layout drag_menu_item, the name in text_item).
 * An item moved in is added hidden until its fly animation ends (setVisible); the item it came
 * from is marked (setRemove) and then dropped (remove).
 */
public class DragAdapter extends BaseAdapter {
    private final Context iContext;
    private final List<DataMeta.ChannelItem> iItems;
    /** False while the last item waits for its fly animation. */
    private boolean iIsVisible = true;
    /** The item that remove() drops, -1 for none. */
    private int iRemovePosition = -1;

    public DragAdapter(Context aContext, List<DataMeta.ChannelItem> aItems) {
        iContext = aContext;
        iItems = aItems;
    }

    @Override
    public int getCount() {
        return iItems.size();
    }

    @Override
    public DataMeta.ChannelItem getItem(int aPosition) {
        return iItems.get(aPosition);
    }

    @Override
    public long getItemId(int aPosition) {
        return aPosition;
    }

    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
        if (aConvertView == null) {
            aConvertView = LayoutInflater.from(iContext).inflate(R.layout.drag_menu_item, aParent, false);
        }
        TextView nameTv = (TextView) aConvertView.findViewById(R.id.text_item);
        nameTv.setText(iItems.get(aPosition).iName);
        boolean hidden = !iIsVisible && aPosition == iItems.size() - 1;
        aConvertView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        return aConvertView;
    }

    /** Appends aItem as the last cell. */
    public void addItem(DataMeta.ChannelItem aItem) {
        iItems.add(aItem);
        notifyDataSetChanged();
    }

    /** False hides the last cell until this is set true again. */
    public void setVisible(boolean aVisible) {
        iIsVisible = aVisible;
    }

    /** Marks the item at aPosition for remove(). */
    public void setRemove(int aPosition) {
        iRemovePosition = aPosition;
    }

    /** Drops the marked item, if any. */
    public void remove() {
        if (iRemovePosition >= 0) {
            iItems.remove(iRemovePosition);
            iRemovePosition = -1;
        }
        notifyDataSetChanged();
    }
}

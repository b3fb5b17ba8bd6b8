package com.ixlara.book.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of views that show an adapter's items with one item selected (as AdapterView): the
 * adapter, the selection, and the item click, long-click and selection listeners.
 */
public abstract class MyAdapterView<T extends Adapter> extends ViewGroup {
    private MyAdapterView$OnItemClickListener iOnItemClickListener;
    private MyAdapterView$OnItemSelectedListener iOnItemSelectedListener;
    private MyAdapterView$OnItemLongClickListener iOnItemLongClickListener;

    public MyAdapterView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T aAdapter);

    /** Moves the selection to aPosition. */
    public abstract void setSelection(int aPosition);

    /** The adapter's item count; 0 without an adapter. */
    public int getCount() {
        T adapter = getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    public void setOnItemClickListener(MyAdapterView$OnItemClickListener aListener) {
        iOnItemClickListener = aListener;
    }

    public void setOnItemSelectedListener(MyAdapterView$OnItemSelectedListener aListener) {
        iOnItemSelectedListener = aListener;
    }

    public void setOnItemLongClickListener(MyAdapterView$OnItemLongClickListener aListener) {
        iOnItemLongClickListener = aListener;
    }

    /** Reports a click on item aPosition; true when a listener took it. */
    protected boolean performItemClick(View aView, int aPosition) {
        if (iOnItemClickListener == null) {
            return false;
        }
        playSoundEffect(SoundEffectConstants.CLICK);
        iOnItemClickListener.onItemClick(this, aView, aPosition, getAdapter().getItemId(aPosition));
        return true;
    }

    /** Reports a long press on item aPosition; true when a listener used it. */
    protected boolean performItemLongClick(View aView, int aPosition) {
        return iOnItemLongClickListener != null
                && iOnItemLongClickListener.onItemLongClick(this, aView, aPosition, getAdapter().getItemId(aPosition));
    }

    /** Reports the selection: item aPosition, or nothing when aPosition is below 0. */
    protected void fireSelected(View aView, int aPosition) {
        if (iOnItemSelectedListener == null) {
            return;
        }
        if (aPosition < 0) {
            iOnItemSelectedListener.onNothingSelected(this);
        } else {
            iOnItemSelectedListener.onItemSelected(this, aView, aPosition, getAdapter().getItemId(aPosition));
        }
    }
}

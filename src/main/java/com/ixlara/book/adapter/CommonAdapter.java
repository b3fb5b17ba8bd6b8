package com.ixlara.book.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter over iHolder.list: each row is inflated once from the row layout, bound by
 * iHolder.InitViewHoler, and the row holder kept in the view's tag fills it on every reuse.
 */
public class CommonAdapter<T> extends BaseAdapter {
    public ViewHolderModel<T> iHolder;
    protected final int iRowLayoutId;

    public CommonAdapter(ViewHolderModel<T> aHolder, int aRowLayoutId) {
        iHolder = aHolder;
        iRowLayoutId = aRowLayoutId;
    }

    /** The row to highlight; takes effect at the next notifyDataSetChanged. */
    public void SetSelectItemPos(int aPos) {
        iHolder.iSelectItemPos = aPos;
    }

    @Override
    public int getCount() {
        return iHolder.list == null ? 0 : iHolder.list.size();
    }

    @Override
    public Object getItem(int aPosition) {
        return iHolder.list.get(aPosition);
    }

    @Override
    public long getItemId(int aPosition) {
        return aPosition;
    }

    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
        ViewHolderModel rowHolder;
        if (aConvertView == null) {
            // Row holders carry no context, so the parent's is used.
            aConvertView = LayoutInflater.from(aParent.getContext()).inflate(iRowLayoutId, null);
            rowHolder = iHolder.InitViewHoler(aConvertView, aPosition);
            aConvertView.setTag(rowHolder);
        } else {
            rowHolder = (ViewHolderModel) aConvertView.getTag();
        }
        rowHolder.iSelectItemPos = iHolder.iSelectItemPos;
        rowHolder.SetViewHolerValues(aPosition, iHolder.list.get(aPosition));
        return aConvertView;
    }
}

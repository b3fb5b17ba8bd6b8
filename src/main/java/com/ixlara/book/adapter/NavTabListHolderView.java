/*
 * Supplies navigation-pane rows to a CommonAdapter. The instance holding the list makes a bare
 * holder for each inflated row. Each holder shows its item's name, in the selected style when its
 * position equals iSelectItemPos.
 */
package com.ixlara.book.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.config.DataMeta;
import com.ixlara.book.utils.CommonResource;

import java.util.List;

/**
 * Rows of a navigation pane (layout item_nav_tab): each shows its item's name, the selected one
 * highlighted. Clicks are left to the list's item listener.
 */
public class NavTabListHolderView extends ViewHolderModel<DataMeta.MNavItem> {
    private TextView iNameTv;

    public NavTabListHolderView(Context aContext, List<DataMeta.MNavItem> aList) {
        super(aContext, aList);
    }

    @Override
    public ViewHolderModel InitViewHoler(View aConvertView, int aPosition) {
        NavTabListHolderView holder = new NavTabListHolderView(null, null);
        holder.iNameTv = (TextView) aConvertView.findViewById(R.id.nav_tab_name);
        return holder;
    }

    @Override
    public void SetViewHolerValues(int aPosition, Object aData) {
        DataMeta.MNavItem item = (DataMeta.MNavItem) aData;
        iNameTv.setText(item.iItemName);
        // With -1, the default, no position matches, so every row takes the plain style.
        if (aPosition == iSelectItemPos) {
            iNameTv.setBackgroundColor(0xFFFFFFFF);
            iNameTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
        } else {
            // Both branches set the background and the text color, because a recycled row may have
            // been the selected one; 0 is transparent.
            iNameTv.setBackgroundColor(0);
            iNameTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
        }
    }
}

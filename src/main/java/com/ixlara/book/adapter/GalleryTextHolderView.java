/*
 * Supplies text-gallery rows to a CommonAdapter. The instance holding the list builds one holder
 * per inflated row, and each holder sets its label and the skin's third color.
 */
package com.ixlara.book.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.utils.CommonResource;

import java.util.List;

/** Cells of a text gallery (layout textitem_min), each showing its label. */
public class GalleryTextHolderView extends ViewHolderModel<String> {
    private TextView iTextTv;

    public GalleryTextHolderView(Context aContext, List<String> aList) {
        super(aContext, aList);
    }

    @Override
    public ViewHolderModel InitViewHoler(View aConvertView, int aPosition) {
        // A bare holder with no context or list; it only keeps this row's TextView.
        GalleryTextHolderView holder = new GalleryTextHolderView(null, null);
        holder.iTextTv = (TextView) aConvertView.findViewById(R.id.textitem_tv);
        return holder;
    }

    @Override
    public void SetViewHolerValues(int aPosition, Object aData) {
        iTextTv.setText((String) aData);
        iTextTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
    }
}

/*
 * Feeds a gallery with picture cells. getView reuses or creates a stretched, full-size ImageView
 * and resets it to the default image. It then tags the view with the item's image address and
 * passes it to ImageStore, which loads the picture.
 */
package com.ixlara.book.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixlara.book.R;
import com.ixlara.book.imageCache.ImageStore;
import com.ixlara.book.meta.ClassMeta$MGalleryImageData;

import java.util.List;

/**
 * Banner images of a gallery, one per ClassMeta$MGalleryImageData in iDataList. Each fills the
 * cell the gallery gives it, showing the default image until its picture has loaded.
 */
public class GalleryImageAdapter extends BaseAdapter {
    /**
     * Raw list: getView casts each element to ClassMeta$MGalleryImageData, so an element of
     * another type fails with a ClassCastException.
     */
    public List iDataList;
    private final Context iContext;

    public GalleryImageAdapter(Context aContext, List aDataList) {
        iContext = aContext;
        iDataList = aDataList;
    }

    @Override
    public int getCount() {
        return iDataList.size();
    }

    @Override
    public Object getItem(int aPosition) {
        return iDataList.get(aPosition);
    }

    @Override
    public long getItemId(int aPosition) {
        return aPosition;
    }

    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
        // A null convert view means a new cell; a recycled one keeps the scale type and layout
        // params it already has.
        ImageView imageView = (ImageView) aConvertView;
        if (imageView == null) {
            imageView = new ImageView(iContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        ClassMeta$MGalleryImageData data = (ClassMeta$MGalleryImageData) iDataList.get(aPosition);
        // The default image is set first, so a recycled cell does not keep showing the previous
        // item's picture while this one loads.
        imageView.setImageResource(ClassMeta$MGalleryImageData.iDefResId);
        imageView.setTag(R.id.version_tag_key, data.iImgUrl);
        ImageStore.Instance().SetImageViewBitmap(imageView, false);
        return imageView;
    }
}

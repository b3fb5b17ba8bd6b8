/*
 * Handles a tap on a banner in the gallery by its recommendation type. Type 1 opens the book
 * detail screen for the banner's book, type 2 downloads a file from the banner's tag, type 3
 * either downloads or opens the tag as a URI depending on the subtype, and type 4 switches to the
 * book set screen. Any other type does nothing. The data comes from the gallery adapter item that
 * BookVane.PrepareBanner built.
 */
package com.ixlara.book.activityComm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ixlara.book.action.DownloadAction;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.GalleryImageAdapter;
import com.ixlara.book.bookstore.BookMeta$MBookSimpleInfo;
import com.ixlara.book.meta.ClassMeta$MGalleryImageData;
import com.ixlara.book.utils.DeviceInfo;
import com.ixlara.book.utils.GeneralUtil;
import com.ixlara.book.utils.PluginUtilImpl;
import com.ixlara.book.views.MyAdapterView;
import com.ixlara.book.views.MyAdapterView$OnItemClickListener;

// 点击推荐
class RecommendGalleryClickListener implements MyAdapterView$OnItemClickListener {

    final BookVane vane;

    RecommendGalleryClickListener(BookVane vane) {
        this.vane = vane;
    }

    @Override
    public void onItemClick(MyAdapterView parent, View view, int position, long id) {
        GalleryImageAdapter galleryAdapter = (GalleryImageAdapter) parent.getAdapter();
        ClassMeta$MGalleryImageData galleryData = (ClassMeta$MGalleryImageData) galleryAdapter.getItem(position);
        if (galleryData.iRecType == 1) {
            // For type 1 the tag holds the book id as a Long.
            long bookId = (Long) galleryData.iTag;

            Bundle bundle = new Bundle();
            BookMeta$MBookSimpleInfo bsi = new BookMeta$MBookSimpleInfo();
            bsi.iId = bookId;
            bsi.iOrgId = galleryData.iOrgId;
            bsi.iBookStore = galleryData.iBookStore;

            bundle.putString("bookinfo", GeneralUtil.BookInfo2Json(bsi));
            // Sends -1 as the source screen to the detail activity.
            bundle.putInt("from_activityname", -1);
            Intent intent = new Intent(vane, Ydx_BsBookDetail_v2.class);
            intent.putExtras(bundle);
            vane.startActivity(intent);
        } else if (galleryData.iRecType == 2) {

            // The download folder is the "/apks/" directory under the plugin root on the SD card
            // path.
            DownloadAction.startDownload(galleryData.iRecName, (String) galleryData.iTag, DeviceInfo.iSdcardPath + PluginUtilImpl.getInstance().iRootIbook + "/apks/");

        } else if (galleryData.iRecType == 3) {
            if (galleryData.iSubType == 1) {
                DownloadAction.startDownload(galleryData.iRecName, (String) galleryData.iTag, DeviceInfo.iSdcardPath + PluginUtilImpl.getInstance().iRootIbook + "/apks/");
            } else {
                try {
                    Uri uri = null;
                    // For type 3 with a subtype other than 1, the tag is opened as a URI. A parse
                    // or launch failure is swallowed, so the tap then does nothing.
                    uri = Uri.parse((String) galleryData.iTag);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    vane.startActivity(intent);
                } catch (Exception e) {
                }
            }

        } else if (galleryData.iRecType == 4) {
            Bundle bundle = new Bundle();
            // For type 4 the tag is an Integer set id, sent together with the banner name.
            bundle.putInt("default_intent_key", (Integer) galleryData.iTag);
            bundle.putString("default_intent_key2", galleryData.iRecName);
            ActivityStack.getActivityStack().SwitchActivity(Activity_BookSet.class, bundle);
        }
    }
}

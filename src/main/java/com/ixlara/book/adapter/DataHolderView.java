package com.ixlara.book.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityComm.Ydx_BsBookDetail_v2;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.bookstore.BookMeta$MBookSimpleInfo;
import com.ixlara.book.imageCache.ImageStore;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.utils.GeneralUtil;
import com.ixlara.book.utils.PluginUtilImpl;

import java.util.List;

/**
 * The holder of the navi adapters. The list-level instance carries the rows and the label
 * (iExtParam) and store kind (iType) set by the screen; its row holders show one book
 * (BookMeta$MBookSimpleInfo) in a navi_book_item row or a navi_book_cell cell, and a tap on the
 * row or cell opens the book's detail.
 */
public class DataHolderView extends ViewHolderModel {
    /** The label put before a group's recommendation text. */
    public String iExtParam;
    /** MNaviFragmentAbstract.KNavi_*, 0 when not set. */
    public int iType;

    /** Opens the book a row carries (tag R.id.immutable_data) in Ydx_BsBookDetail_v2. */
    private static final View.OnClickListener KOpenDetail = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            Bundle bundle = new Bundle();
            bundle.putString("bookinfo", GeneralUtil.BookInfo2Json((BookMeta$MBookSimpleInfo) aView.getTag(R.id.immutable_data)));
            ActivityStack.getActivityStack().SwitchActivity(Ydx_BsBookDetail_v2.class, bundle);
        }
    };

    View iRowView;

    ImageView iCoverIv;
    TextView iNameTv;
    /** Author and intro exist in rows only, not in cells. */
    TextView iAuthorTv;
    TextView iIntroTv;

    public DataHolderView(Context aContext, List aList) {
        super(aContext, aList);
    }

    @Override
    public ViewHolderModel InitViewHoler(View aConvertView, int aPosition) {
        DataHolderView holder = new DataHolderView(null, null);
        holder.iRowView = aConvertView;
        holder.iCoverIv = (ImageView) aConvertView.findViewById(R.id.navi_book_cover);
        holder.iNameTv = (TextView) aConvertView.findViewById(R.id.navi_book_name);
        holder.iAuthorTv = (TextView) aConvertView.findViewById(R.id.navi_book_author);
        holder.iIntroTv = (TextView) aConvertView.findViewById(R.id.navi_book_intro);
        return holder;
    }

    @Override
    public void SetViewHolerValues(int aPosition, Object aData) {
        BookMeta$MBookSimpleInfo book = (BookMeta$MBookSimpleInfo) aData;
        iRowView.setTag(R.id.immutable_data, book);
        iRowView.setOnClickListener(KOpenDetail);
        // Colours are set on every fill, so a redraw after a skin change picks them up.
        int[] colors = CommonResource.Instance().iSkinColors;
        iNameTv.setText(book.iName);
        iNameTv.setTextColor(colors[2]);
        if (iAuthorTv != null) {
            iAuthorTv.setText(book.iAuthor);
            iAuthorTv.setTextColor(colors[3]);
        }
        if (iIntroTv != null) {
            iIntroTv.setText(book.iIntro);
            iIntroTv.setTextColor(colors[3]);
        }
        iCoverIv.setBackgroundDrawable(CommonResource.Instance().GetDrawable(21));
        // A reused view drops the previous book's cover until this one is loaded.
        iCoverIv.setImageDrawable(null);
        iCoverIv.setTag(R.id.version_tag_key, book.iThumb);
        iCoverIv.setTag(R.id.is_wifi_network_key, PluginUtilImpl.getInstance().iIsWifiNetwork);
        ImageStore.Instance().SetImageViewBitmap(iCoverIv, true);
    }
}

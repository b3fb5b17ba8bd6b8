package com.ixlara.book.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.bookstore.BookMeta$MBookSimpleInfo;
import com.ixlara.book.imageCache.ImageStore;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.utils.PluginUtilImpl;

import java.util.List;

/**
 * Hot-book rows (ydx_item_hotbooks_nhl or hotbook_grid_item): cover, name, author, intro and the
 * category. Only the category reports clicks, to the listener given by SetOnClickListener; the
 * rest of the row is left to the list's item listener.
 */
public class HotBookItemHolderView extends ViewHolderModel<BookMeta$MBookSimpleInfo> {
    private View.OnClickListener iClickListener;

    private ImageView iCoverIv;
    private TextView iNameTv;
    private TextView iAuthorTv;
    private TextView iIntroTv;
    private TextView iCategoryTv;

    public HotBookItemHolderView(Context aContext, List<BookMeta$MBookSimpleInfo> aList) {
        super(aContext, aList);
    }

    public void SetOnClickListener(View.OnClickListener aListener) {
        iClickListener = aListener;
    }

    @Override
    public ViewHolderModel InitViewHoler(View aConvertView, int aPosition) {
        HotBookItemHolderView holder = new HotBookItemHolderView(null, null);
        holder.iCoverIv = (ImageView) aConvertView.findViewById(R.id.hotbook_cover_iv);
        holder.iNameTv = (TextView) aConvertView.findViewById(R.id.hotbook_name_tv);
        holder.iAuthorTv = (TextView) aConvertView.findViewById(R.id.hotbook_author_tv);
        holder.iIntroTv = (TextView) aConvertView.findViewById(R.id.hotbook_intro_tv);
        // Each row layout names its category view as its screen's click handler expects.
        holder.iCategoryTv = (TextView) aConvertView.findViewById(R.id.item_hotbook_tv_btn);
        if (holder.iCategoryTv == null) {
            holder.iCategoryTv = (TextView) aConvertView.findViewById(R.id.id_bs_hotbooks_item_gv1);
        }
        holder.iCategoryTv.setOnClickListener(iClickListener);
        // Not focusable, so the row itself still takes item clicks.
        holder.iCategoryTv.setFocusable(false);
        return holder;
    }

    @Override
    public void SetViewHolerValues(int aPosition, Object aData) {
        BookMeta$MBookSimpleInfo book = (BookMeta$MBookSimpleInfo) aData;
        int[] colors = CommonResource.Instance().iSkinColors;
        iNameTv.setText(book.iName);
        iNameTv.setTextColor(colors[2]);
        iAuthorTv.setText(book.iAuthor);
        iAuthorTv.setTextColor(colors[3]);
        iIntroTv.setText(book.iIntro);
        iIntroTv.setTextColor(colors[3]);
        iCategoryTv.setText(book.iCategory);
        iCategoryTv.setTextColor(colors[4]);

        iCoverIv.setBackgroundDrawable(CommonResource.Instance().GetDrawable(21));
        // A reused row drops the previous book's cover until this one is loaded.
        iCoverIv.setImageDrawable(null);
        iCoverIv.setTag(R.id.version_tag_key, book.iThumb);
        iCoverIv.setTag(R.id.is_wifi_network_key, PluginUtilImpl.getInstance().iIsWifiNetwork);
        ImageStore.Instance().SetImageViewBitmap(iCoverIv, true);
    }
}

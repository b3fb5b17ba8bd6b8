/*
 * Builds one book's page in two phases. onCreate decodes the book passed in the intent, wires the
 * header views and list, and asks YdxBookstore for the detail. OnNewDataArrived then replaces
 * iBook with the detail, fills the header and the same-kind list, and shows the list in place of
 * the loading view. Until that reply arrives, iBook is only the decoded summary, so the read
 * button does nothing and WriteOnlineBook writes no file. Header taps go through onViewClick;
 * same-kind rows go through onItemClick, which reopens this same activity for the tapped book.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.CommonAdapter;
import com.ixlara.book.adapter.ViewHolderModel;
import com.ixlara.book.anim.DownloadAnimation;
import com.ixlara.book.bookstore.BookMeta$MBookSimpleInfo;
import com.ixlara.book.bookstore.BookMeta$MYdxBookDetailInfo;
import com.ixlara.book.bookstore.YdxBookstore;
import com.ixlara.book.config.ConstantValues;
import com.ixlara.book.imageCache.ImageStore;
import com.ixlara.book.read.OnlineContentsManager;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.utils.DeviceInfo;
import com.ixlara.book.utils.GeneralUtil;
import com.ixlara.book.utils.PluginUtilImpl;
import com.ixlara.book.utils.Tracer;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.UnderlineTextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's page: its detail from the store (cover, name, author, category, status, words and
 * clicks, price, intro) above its same-kind books. "bookinfo" is the book as
 * GeneralUtil.BookInfo2Json wrote it, with at least iId, iOrgId and iBookStore. The author opens
 * his books (Ydx_BsGeneralBooksList), a same-kind book its own page, "为我推荐" RecommendForMe,
 * "开始阅读" the reader (its chapters online), and "加入书架" puts the book on the online shelf while
 * its cover flies to the button.
 */
public class Ydx_BsBookDetail_v2 extends BookstoreCmccBase implements AdapterView.OnItemClickListener {
    /** The book: from "bookinfo", then the detail (keeping the opener's store). */
    private BookMeta$MBookSimpleInfo iBook;
    /**
     * Holds the header view as its first item, so list positions run one ahead of iSameList
     * indexes.
     */
    private ListView iListView;
    private ImageView iCoverIv;
    private TextView iNameTv, iCategoryTv, iStatusTv, iWordsTv, iPriceTv, iIntroTv, iShelfBtn;
    private UnderlineTextView iAuthorTv;
    /** The detail's iSameReadlist: a heading row, then the books. */
    private final List iSameList = new ArrayList();
    private CommonAdapter iSameAdapter;

    /** The inverse of GeneralUtil.BookInfo2Json: each field from the key of its name, when there. */
    static BookMeta$MBookSimpleInfo Json2BookInfo(String aJson) {
        BookMeta$MBookSimpleInfo info = new BookMeta$MBookSimpleInfo();
        try {
            JSONObject obj = new JSONObject(aJson);
            // Every opt call falls back to the field's current value, so a missing key leaves the
            // constructor's default in place.
            info.iId = obj.optLong("iId", info.iId);
            info.iOrgId = obj.optLong("iOrgId", info.iOrgId);
            info.iBookStore = obj.optInt("iBookStore", info.iBookStore);
            info.iClick = obj.optLong("iClick", info.iClick);
            info.iCharpterCount = obj.optInt("iCharpterCount", info.iCharpterCount);
            info.iName = obj.optString("iName", info.iName);
            info.iAuthor = obj.optString("iAuthor", info.iAuthor);
            info.iBigCover = obj.optString("iBigCover", info.iBigCover);
            info.iThumb = obj.optString("iThumb", info.iThumb);
            info.iIntro = obj.optString("iIntro", info.iIntro);
            info.iStatus = obj.optString("iStatus", info.iStatus);
            info.iCategory = obj.optString("iCategory", info.iCategory);
            info.iWordCount = obj.optString("iWordCount", info.iWordCount);
            info.iSubName = obj.optString("iSubName", info.iSubName);
        } catch (Exception e) {
            // A string that does not parse is only logged: the info comes back with its
            // constructor defaults, and onCreate still requests the detail for that iId.
            Tracer.Log(Ydx_BsBookDetail_v2.class, "bookinfo " + e);
        }
        return info;
    }

    /**
     * The file an online book is kept under on the shelf: {book folder}/online/{store}/{id}/{id}.ibe
     * (its folder holds the book's chapters).
     */
    static String OnlineFileName(int aBookStore, long aId) {
        // For store 1 and id 42 this yields {sdcard}{root}/online/1/42/42.ibe. The same path is
        // built on every call, so reading and shelving the same book share one file.
        return DeviceInfo.iSdcardPath + PluginUtilImpl.getInstance().iRootIbook + "/online/" + aBookStore + "/" + aId
                + "/" + aId + ".ibe";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        // The intent's JSON is the only source of the book until the detail arrives; its iId
        // drives the request at the end of onCreate.
        iBook = Json2BookInfo(getIntent().getStringExtra(ConstantValues.KParamKey_BookInfo));

        View head = getLayoutInflater().inflate(R.layout.book_detail_head, null);
        iCoverIv = (ImageView) head.findViewById(R.id.detail_cover);
        iNameTv = (TextView) head.findViewById(R.id.detail_name);
        iAuthorTv = (UnderlineTextView) head.findViewById(R.id.detail_author);
        iAuthorTv.SetUnderline(true);
        // The author, read, shelf and recommend views all report to this activity's onViewClick.
        iAuthorTv.setOnClickListener(this);
        iCategoryTv = (TextView) head.findViewById(R.id.detail_category);
        iStatusTv = (TextView) head.findViewById(R.id.detail_status);
        iWordsTv = (TextView) head.findViewById(R.id.detail_words);
        iPriceTv = (TextView) head.findViewById(R.id.detail_price);
        iIntroTv = (TextView) head.findViewById(R.id.detail_intro);
        head.findViewById(R.id.detail_read_btn).setOnClickListener(this);
        iShelfBtn = (TextView) head.findViewById(R.id.detail_shelf_btn);
        iShelfBtn.setOnClickListener(this);
        head.findViewById(R.id.detail_recommend_btn).setOnClickListener(this);

        iListView = (ListView) findViewById(R.id.detail_list);
        // Added with isSelectable false, so header taps reach its buttons rather than onItemClick,
        // which therefore only sees positions from 1 up.
        iListView.addHeaderView(head, null, false);
        iListView.setDivider(CommonResource.Instance().GetDrawable(17));
        // The adapter shares iSameList, so the rows are refilled in place and announced with
        // notifyDataSetChanged instead of swapping adapters.
        iSameAdapter = new CommonAdapter(new SameReadHolder(that, iSameList), R.layout.detail_same_item);
        iListView.setAdapter(iSameAdapter);
        iListView.setOnItemClickListener(this);
        // Hidden until the detail arrives; the empty view stands in for it while loading and after
        // a failure.
        iListView.setVisibility(View.INVISIBLE);
        iEmptyView = findViewById(R.id.detail_empty);
        ((NetRequestEmptyView) iEmptyView).SetClickListener(this);
        initActivityEnd();
        // The reply comes back through OnNewDataArrived.
        YdxBookstore.GetInstance().GetBookDetail(iBook.iId, this);
    }

    @Override
    public boolean OnNewDataArrived(int aType, int aErr, Object aData, Object... aExtras) {
        // Any nonzero error leaves the list hidden and puts the empty view in state 2; a tap on it
        // then retries.
        if (aErr != 0) {
            ((NetRequestEmptyView) iEmptyView).SwitchLoadingState(2);
            return true;
        }
        BookMeta$MYdxBookDetailInfo detail = (BookMeta$MYdxBookDetailInfo) aData;
        // the detail gives every book as the Ydx store's
        detail.iBookStore = iBook.iBookStore;
        // From here iBook is a detail object, which enables the read button and the file writing
        // in WriteOnlineBook.
        iBook = detail;
        int[] colors = CommonResource.Instance().iSkinColors;
        iNameTv.setText(detail.iName);
        iNameTv.setTextColor(colors[2]);
        iAuthorTv.setText(detail.iAuthor);
        iAuthorTv.setTextColor(colors[4]);
        iCategoryTv.setText(getString(R.string.detail_category, detail.iCategory));
        iStatusTv.setText(getString(R.string.detail_status, detail.iStatus));
        iWordsTv.setText(getString(R.string.detail_words, detail.iWordCount, detail.iClick));
        iPriceTv.setText(getString(R.string.detail_price, detail.iPrice));
        for (TextView tv : new TextView[] { iCategoryTv, iStatusTv, iWordsTv, iPriceTv, iIntroTv })
            tv.setTextColor(colors[3]);
        iIntroTv.setText(detail.iIntro);
        iCoverIv.setBackgroundDrawable(CommonResource.Instance().GetDrawable(21));
        // These tags carry the thumb address and the current wifi flag for ImageStore, which loads
        // the cover into this view.
        iCoverIv.setTag(R.id.version_tag_key, detail.iThumb);
        iCoverIv.setTag(R.id.is_wifi_network_key, PluginUtilImpl.getInstance().iIsWifiNetwork);
        ImageStore.Instance().SetImageViewBitmap(iCoverIv, true);

        // Clearing before addAll means a retried or repeated reply replaces the rows instead of
        // appending to them.
        iSameList.clear();
        iSameList.addAll(detail.iSameReadlist);
        iSameAdapter.notifyDataSetChanged();
        iEmptyView.setVisibility(View.GONE);
        iListView.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean onViewClick(View aView) {
        // The base class handles the view first; anything it claims stops here.
        if (super.onViewClick(aView)) {
            return true;
        } else if (aView == iToolbarRightBtn) {
            ActivityStack.getActivityStack().SwitchActivity(Cmcc_BsGoSearch.class);
        } else if (aView == iEmptyView) {
            // The retry tap on the empty view.
            YdxBookstore.GetInstance().GetBookDetail(iBook.iId, this);
        } else if (aView == iAuthorTv) {
            Bundle bundle = new Bundle();
            // Type 3 with the author's name makes Ydx_BsGeneralBooksList list that author's books,
            // falling back to a keyword search.
            bundle.putInt("bookorgtype", 3);
            bundle.putString("booktypename", iBook.iAuthor);
            ActivityStack.getActivityStack().SwitchActivity(Ydx_BsGeneralBooksList.class, bundle);
        } else if (aView.getId() == R.id.detail_read_btn) {
            // Before the detail has arrived, iBook is not a detail object and the tap is ignored.
            if (iBook instanceof BookMeta$MYdxBookDetailInfo) {
                Bundle bundle = new Bundle();
                // WriteOnlineBook writes the shelf file before the reader is launched, so the
                // reader finds the file in place.
                bundle.putString("filename", WriteOnlineBook());
                bundle.putString("bookname", iBook.iName);
                bundle.putString("bookid", String.valueOf(iBook.iId));
                bundle.putInt("onlinetype", OnlineType());
                TextReader.LaunchBook(bundle);
            }
        } else if (aView == iShelfBtn) {
            // This also runs before the detail arrives; WriteOnlineBook then only returns the path
            // and writes nothing.
            Bookshelf.AddToOnlineShelf(String.valueOf(iBook.iId), iBook.iName, OnlineType(),
                    ConstantValues.FILE_FORMAT_IBE_C, WriteOnlineBook());
            DownloadAnimation fly = new DownloadAnimation(iCoverIv);
            fly.setAnimationView(iShelfBtn, iCoverIv);
            fly.setDuration(600);
            iCoverIv.startAnimation(fly);
            iShelfBtn.setText(R.string.detail_on_shelf);
            // Disabled after one tap, so this page adds the book only once; the flying cover runs
            // for 600 ms toward the button.
            iShelfBtn.setEnabled(false);
        } else if (aView.getId() == R.id.detail_recommend_btn) {
            Bundle bundle = new Bundle();
            bundle.putLong("bid", iBook.iId);
            bundle.putInt("bookstore", iBook.iBookStore);
            bundle.putString("bookname", iBook.iName);
            bundle.putString("author", iBook.iAuthor);
            ActivityStack.getActivityStack().SwitchActivity(RecommendForMe.class, bundle);
        }
        return true;
    }

    private int OnlineType() {
        // Store 1 maps to KOnline_CMCC and every other store value maps to KOnline_OPEN; the same
        // type goes to both the shelf and the reader.
        return iBook.iBookStore == 1 ? ConstantValues.KOnline_CMCC : ConstantValues.KOnline_OPEN;
    }

    /** The book's shelf file, written for the reader once the detail is there; its name. */
    private String WriteOnlineBook() {
        String file = OnlineFileName(iBook.iBookStore, iBook.iId);
        // Only a detail object is written, so before the reply this method just names the file.
        if (iBook instanceof BookMeta$MYdxBookDetailInfo)
            OnlineContentsManager.WriteBookFile(file, OnlineType(), (BookMeta$MYdxBookDetailInfo) iBook);
        return file;
    }

    /** A same-kind book opens its own page (the heading row does nothing). */
    @Override
    public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
        // Subtracting the header count maps the list position to iSameList: with one header,
        // position 3 is iSameList[2].
        BookMeta$MYdxBookDetailInfo same = (BookMeta$MYdxBookDetailInfo) iSameList.get(aPosition - iListView.getHeaderViewsCount());
        if (same.isClickable()) {
            // The new page keeps this page's store, as this page kept its opener's.
            same.iBookStore = iBook.iBookStore;
            Bundle bundle = new Bundle();
            bundle.putString(ConstantValues.KParamKey_BookInfo, GeneralUtil.BookInfo2Json(same));
            ActivityStack.getActivityStack().SwitchActivity(Ydx_BsBookDetail_v2.class, bundle);
        }
    }

    /** The rows of the same-kind books: the heading (view type 0) in the highlight colour. */
    static class SameReadHolder extends ViewHolderModel {
        TextView iTv;

        SameReadHolder(Context aContext, List aList) {
            super(aContext, aList);
        }

        @Override
        public ViewHolderModel InitViewHoler(View aConvertView, int aPosition) {
            // Row holders keep only the TextView; the context and list stay with the list-level
            // holder, so null is passed.
            SameReadHolder holder = new SameReadHolder(null, null);
            // The row layout's root view is itself the TextView.
            holder.iTv = (TextView) aConvertView;
            return holder;
        }

        @Override
        public void SetViewHolerValues(int aPosition, Object aData) {
            BookMeta$MYdxBookDetailInfo book = (BookMeta$MYdxBookDetailInfo) aData;
            iTv.setText(book.iName);
            // Uses colour index 4 for the heading row (view type 0) and 2 for book rows.
            iTv.setTextColor(CommonResource.Instance().iSkinColors[book.getViewType() == 0 ? 4 : 2]);
        }
    }
}

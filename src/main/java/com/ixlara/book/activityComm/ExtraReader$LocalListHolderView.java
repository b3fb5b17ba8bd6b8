/*
 * Binds each row of the resource lists to a ResMeta$MResInfo record and sends row clicks back to
 * the owning ExtraReader. The adapter gets one holder built with the context and data list. Its
 * InitViewHoler makes a new holder for each row view, finds that row's child views and sets the
 * first holder as click listener. SetViewHolerValues fills a row and stores URL, type and id in
 * view tags. onClick reads only those tags and reader, so whichever holder receives the click
 * gives the same result.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.adapter.ViewHolderModel;
import com.ixlara.book.file.FileRelatedUtil;
import com.ixlara.book.imageCache.ImageStore;
import com.ixlara.book.resstore.ResMeta$MResInfo;
import com.ixlara.book.utils.CommonResource;

import java.util.List;

class ExtraReader$LocalListHolderView extends ViewHolderModel implements
		View.OnClickListener {
	private TextView iName;
	private TextView iAuthorHead;
	private TextView iAuthor;
	private TextView iSizeHead;
	private TextView iSize;

	private TextView iDownCountHeadTv;
	private TextView iDownCountTv;
	private TextView iUpdateTimeTv;

	private Button iDownBtn;
	private ImageView iThumbIv;

	/**
	 * Builds the holder for one row: no context or list is needed, because rows only hold views
	 * and the shared reader.
	 */
	public ExtraReader$LocalListHolderView(ExtraReader reader) {
		super(null, null);
		this.reader = reader;
	}

	public ExtraReader$LocalListHolderView(ExtraReader reader, Context aContext, List aDataList) {
		super(aContext, aDataList);
		this.reader = reader;
	}

	@Override
	public ViewHolderModel InitViewHoler(View aListItemView, int aPosition) {
		// Each row view gets its own holder, but clicks go to this holder, since onClick uses only
		// the clicked view's tags.
		ExtraReader$LocalListHolderView lHolder = new ExtraReader$LocalListHolderView(reader);

		lHolder.iThumbIv = (ImageView) aListItemView
				.findViewById(R.id.iv_item_thumb);
		lHolder.iThumbIv.setOnClickListener(this);
		lHolder.iName = (TextView) aListItemView
				.findViewById(R.id.tv_item_title);
		lHolder.iAuthorHead = (TextView) aListItemView
				.findViewById(R.id.tv_item_authorHead);
		lHolder.iAuthor = (TextView) aListItemView
				.findViewById(R.id.tv_item_author);
		lHolder.iSizeHead = (TextView) aListItemView
				.findViewById(R.id.tv_item_sizeHead);
		lHolder.iSize = (TextView) aListItemView
				.findViewById(R.id.tv_item_size);
		lHolder.iDownCountHeadTv = (TextView) aListItemView
				.findViewById(R.id.tv_item_downCountHeadTv);
		lHolder.iDownCountTv = (TextView) aListItemView
				.findViewById(R.id.tv_item_downCountTv);
		lHolder.iUpdateTimeTv = (TextView) aListItemView
				.findViewById(R.id.iv_item_updateTimeTv);
		lHolder.iDownBtn = (Button) aListItemView
				.findViewById(R.id.btn_item_nor);
		lHolder.iDownBtn.setOnClickListener(this);
		return lHolder;
	}

	@Override
	public void SetViewHolerValues(int aPosition, Object aObj) {
		ResMeta$MResInfo lInfo = (ResMeta$MResInfo) aObj;
		// Skin color 2 colors the title and the active button; color 3 colors the secondary labels
		// and values.
		iName.setTextColor(CommonResource.Instance().iSkinColors[2]);
		iName.setText(lInfo.iName + (lInfo.iIsXhdpi ? "【高清】" : ""));

		iAuthorHead.setTextColor(CommonResource.Instance().iSkinColors[3]);
		iAuthor.setTextColor(CommonResource.Instance().iSkinColors[3]);
		iAuthor.setText(lInfo.iAuthor);

		iSizeHead.setTextColor(CommonResource.Instance().iSkinColors[3]);
		iSize.setTextColor(CommonResource.Instance().iSkinColors[3]);
		iSize.setText(FileRelatedUtil.formatFromSize(lInfo.iSize));

		iDownCountHeadTv.setTextColor(CommonResource.Instance().iSkinColors[3]);
		iDownCountTv.setTextColor(CommonResource.Instance().iSkinColors[3]);
		iDownCountTv.setText(String.format("%d次", lInfo.iDownCount));

		iUpdateTimeTv.setTextColor(CommonResource.Instance().iSkinColors[3]);
		iUpdateTimeTv.setText(lInfo.iCreateTime);

		// State 0 offers a download, STATE_DOWNLOAD shows it as running, and any other state
		// (PrepareListView sets 2 for installed items) disables the button.
		if (lInfo.iState == 0) {
			iDownBtn.setEnabled(true);
			iDownBtn.setTextColor(CommonResource.Instance().iSkinColors[2]);
			iDownBtn.setText("下载");
			// A non-empty outside link wins over iDownUrl; GetResInfoByUrl later matches either
			// one to find the record again.
			if (lInfo.iOutDownUrl != null && lInfo.iOutDownUrl.length() > 0) {
				iDownBtn.setTag(R.id.iTagUrl, lInfo.iOutDownUrl);
			} else {
				iDownBtn.setTag(R.id.iTagUrl, lInfo.iDownUrl);
			}
			// An Integer type tag marks the view as a download button for onClick.
			iDownBtn.setTag(R.id.iTagType, lInfo.iType);
			iDownBtn.setTag(R.id.iTagId, lInfo.iId);
		} else if (lInfo.iState == ResMeta$MResInfo.STATE_DOWNLOAD) {
			iDownBtn.setEnabled(true);
			iDownBtn.setTextColor(CommonResource.Instance().iSkinColors[2]);
			iDownBtn.setText("下载中");

			// While downloading, the outside link is skipped if it is null, empty or the literal
			// text "null", as in the state above.
			if (null != lInfo.iOutDownUrl && lInfo.iOutDownUrl.length() > 0
					&& !lInfo.iOutDownUrl.equalsIgnoreCase("null")) {
				iDownBtn.setTag(R.id.iTagUrl, lInfo.iOutDownUrl);
			} else {
				iDownBtn.setTag(R.id.iTagUrl, lInfo.iDownUrl);
			}
			iDownBtn.setTag(R.id.iTagType, lInfo.iType);
			iDownBtn.setTag(R.id.iTagId, lInfo.iId);
		} else {
			// Type and id tags are not cleared here, so a reused row may keep old values; the
			// "intalled" URL tag is what stops onClick from acting.
			iDownBtn.setEnabled(false);
			iDownBtn.setTextColor(0xFFA0A0A0);
			iDownBtn.setText("已安装");
			iDownBtn.setTag(R.id.iTagUrl, "intalled");
		}
		// Gives click handlers access to the row's thumbnail through the button.
		iDownBtn.setTag(R.id.iTagImageView, iThumbIv);

		iThumbIv.setBackgroundDrawable(CommonResource.Instance()
				.GetDrawable(21));
		// On the thumbnail the type tag holds the name as a String, which onClick uses to choose a
		// preview instead of a download.
		iThumbIv.setTag(R.id.iTagUrl, lInfo.iThumb);
		iThumbIv.setTag(R.id.iTagType, lInfo.iName); // 名字
		iThumbIv.setTag(R.id.iTagId, lInfo.iThumbWeb); // 网络地址
		// Passing false as the second argument is left to ImageStore to interpret; the tags set
		// above are what it reads.
		ImageStore.Instance().SetImageViewBitmap(iThumbIv, false);
	}

	@Override
	public void onClick(View aView) {
		String aUrl = (String) aView.getTag(R.id.iTagUrl);
		// Installed rows carry the "intalled" marker, so neither a download nor a preview starts
		// for them.
		if (!aUrl.equals("intalled")) {
			final Object lType = aView.getTag(R.id.iTagType);
			// Example: a button in the font tab has type tag 2 (KTabId_Ttf) and starts a download.
			// A thumbnail has a String name tag and opens a preview of its web address.
			if (lType instanceof Integer) {
				final Object lId = aView.getTag(R.id.iTagId);

				reader.StartDownloadTask(aView, (Integer) lType, aUrl,
						(Integer) lId);
			} else if (lType instanceof String) {
				final String lWebUrl = (String) aView.getTag(R.id.iTagId);
				reader.PreviewResource((String) lType, lWebUrl);
			}
		}
	}
	
	final ExtraReader reader;
	
}

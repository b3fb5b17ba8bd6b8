/*
 * Binds album rows for the third recommend page. An instance built with a context and list serves
 * as the row factory: InitViewHoler finds and skins one row's views into a new holder, and
 * SetViewHolerValues then fills that holder from one board info item.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.adapter.ViewHolderModel;
import com.ixlara.book.bookstore.BookMeta$MCmccBoardInfo;
import com.ixlara.book.imageCache.ImageStore;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.utils.GeneralUtil;
import com.ixlara.book.utils.PluginUtilImpl;
import com.ixlara.book.views.AlignedTextView;
import com.ixlara.book.views.AutoNightImageView;
import com.ixlara.book.views.DynamicTagLayout;

import java.util.List;

class RecommendForMe$AlbumsLocalListHolderView extends ViewHolderModel
{

	/**
	 * Owning screen, handed on to every holder this factory creates.
	 */
	final RecommendForMe activity;
	
	
	private AutoNightImageView iBookThumbIv;
	private TextView iBoardNameTv, iTotalTv;
	private DynamicTagLayout iTagDl;
	private AlignedTextView iBookIntroTv;
	private View iDivider;

	public RecommendForMe$AlbumsLocalListHolderView(RecommendForMe activity) 
	{		
		// Holder-only constructor with no context or list, because such an instance only carries
		// one row's view references.
		super(null, null);
		this.activity = activity;
	}

	public RecommendForMe$AlbumsLocalListHolderView(RecommendForMe activity, Context context, List list) 
	{			
		super(context, list);
		this.activity = activity;
	}

	@Override
	public ViewHolderModel InitViewHoler(View convertView, int position) 
	{	
		// Styles the recycled row itself, with a background and 8dp padding on every side, before
		// the holder is built, so each row gets the same frame.
		convertView.setBackgroundDrawable(CommonResource.Instance().GetDrawable(57, false));
		int padding = GeneralUtil.dip2px(8);
		convertView.setPadding(padding, padding, padding, padding);
		
		// A fresh holder is made per row, so the factory's own view fields stay unset.
		RecommendForMe$AlbumsLocalListHolderView holder = new RecommendForMe$AlbumsLocalListHolderView(activity);				
		holder.iBookThumbIv = (AutoNightImageView) convertView.findViewById(R.id.book_icon_iv);
		holder.iBookThumbIv.setBackgroundDrawable(CommonResource.Instance().GetDrawable(21));

		holder.iBoardNameTv = (TextView) convertView.findViewById(R.id.board_name_tv);
		holder.iBoardNameTv.setTextColor(CommonResource.Instance().iSkinColors[2]);				
		holder.iTotalTv = (TextView) convertView.findViewById(R.id.total_book_tv);
		holder.iTotalTv.setTextColor(CommonResource.Instance().iSkinColors[2]);

		holder.iTagDl = (DynamicTagLayout) convertView.findViewById(R.id.book_tag_dl);
		holder.iTagDl.SetTextColor(CommonResource.Instance().iSkinColors[3]);
		holder.iBookIntroTv = (AlignedTextView) convertView.findViewById(R.id.book_intro_atv);
		holder.iBookIntroTv.setLineSpacing(GeneralUtil.dip2px(4));
		holder.iBookIntroTv.setTextColor(CommonResource.Instance().iSkinColors[3]);

		holder.iDivider = convertView.findViewById(R.id.divider);
		holder.iDivider.setBackgroundDrawable(CommonResource.Instance().GetDrawable(17));
					
		return holder;
	}

	@SuppressWarnings("static-access")
	@Override
	public void SetViewHolerValues(final int position, final Object data) 
	{
		BookMeta$MCmccBoardInfo binfo = (BookMeta$MCmccBoardInfo) data;

		SpannableString ss;
		ss = new SpannableString(binfo.iName);
		// Enlarges only the first character of the name to 22dip (span 0 to 1). The name needs at
		// least one character, or setSpan rejects the range.
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(22,true);
		ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		iBoardNameTv.setText(ss);
					
		// Shows the count in a fixed frame, for example iCount 12 gives (共12本).
		iTotalTv.setText("(共"+binfo.iCount+"本)");
		
		String tags[] = Cmcc_BsReadingList.SplitStr2Tag(binfo.iTag);
		iTagDl.SetTags(tags);
		
		iBookIntroTv.setText(binfo.iRecMsg);
		
		// The image loader reads the URL and the wifi flag from these two view tags, so both must
		// be set before SetImageViewBitmap runs.
		iBookThumbIv.setTag(R.id.version_tag_key, binfo.iThumb);
		iBookThumbIv.setTag(R.id.is_wifi_network_key, PluginUtilImpl.getInstance().iIsWifiNetwork );
		ImageStore.Instance().SetImageViewBitmap(iBookThumbIv, true);
	}
}

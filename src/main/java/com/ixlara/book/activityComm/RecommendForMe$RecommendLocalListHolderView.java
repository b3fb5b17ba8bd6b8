/*
 * Binds book rows for the recommend page. The instance holding the list acts as the row factory:
 * InitViewHoler finds and skins one row's views into a new holder, and SetViewHolerValues fills it
 * from a book simple info item, formatting the status and the click count.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.adapter.ViewHolderModel;
import com.ixlara.book.bookstore.BookMeta$MBookSimpleInfo;
import com.ixlara.book.imageCache.ImageStore;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.utils.GeneralUtil;
import com.ixlara.book.utils.PluginUtilImpl;
import com.ixlara.book.views.AlignedTextView;
import com.ixlara.book.views.UnderlineTextView;

import java.util.List;

class RecommendForMe$RecommendLocalListHolderView extends ViewHolderModel
{
	final RecommendForMe activity;

	
	private ImageView iBookThumbIv;
	private TextView iBookNameTv, iCategoryTv, iStatusTv, iClickTv;
	private UnderlineTextView iAuthorTv;
	private AlignedTextView iBookIntroTv;

	public RecommendForMe$RecommendLocalListHolderView(RecommendForMe activity)
	{	
		// Holder-only constructor with no context or list; such an instance only carries one row's
		// view references.
		super(null, null);
		this.activity = activity;
	}

	public RecommendForMe$RecommendLocalListHolderView(RecommendForMe activity, Context context, List list) 
	{			
		super(context, list);
		this.activity = activity;
	}

	@Override
	public ViewHolderModel InitViewHoler(View convertView, int position) 
	{
		// A new holder is made per row, so the factory's own view fields stay unset.
		RecommendForMe$RecommendLocalListHolderView holder = new RecommendForMe$RecommendLocalListHolderView(activity);															
		holder.iBookThumbIv = (ImageView) convertView.findViewById(R.id.book_icon_iv);
		holder.iBookThumbIv.setBackgroundDrawable(CommonResource.Instance().GetDrawable(21));

		holder.iBookNameTv = (TextView) convertView.findViewById(R.id.book_name_tv);
		holder.iBookNameTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
		holder.iAuthorTv = (UnderlineTextView) convertView.findViewById(R.id.book_author_tv);
		holder.iAuthorTv.SetUnderline(false);
		// Author taps go to the activity's onClick, which matches this view by its book_author_tv
		// id and opens that author's list.
		holder.iAuthorTv.setOnClickListener(activity);

		holder.iStatusTv = (TextView) convertView.findViewById(R.id.book_status_tv);
		holder.iStatusTv.setTextColor(CommonResource.Instance().iSkinColors[4]);

		holder.iCategoryTv = (TextView) convertView.findViewById(R.id.book_type_tv);
		holder.iCategoryTv.setTextColor(CommonResource.Instance().iSkinColors[3]);
		holder.iBookIntroTv = (AlignedTextView) convertView.findViewById(R.id.book_intro_atv);
		holder.iBookIntroTv.setLineSpacing(GeneralUtil.dip2px(4));
		holder.iBookIntroTv.setTextColor(CommonResource.Instance().iSkinColors[3]);

		holder.iClickTv = (TextView) convertView.findViewById(R.id.book_comment_tv);
		holder.iClickTv.setTextColor(CommonResource.Instance().iSkinColors[3]);

		return holder;
	}

	@Override
	public void SetViewHolerValues(final int position, final Object data) 
	{
		BookMeta$MBookSimpleInfo binfo = (BookMeta$MBookSimpleInfo) data;

		iBookNameTv.setText(binfo.iName);
		iAuthorTv.setText(binfo.iAuthor);
		iCategoryTv.setText(binfo.iCategory);
		iBookIntroTv.setText(binfo.iIntro);
		
		// iStatus must be non-null. Any value starting with 完 shows 完本; every other value shows
		// 连载.
		if( binfo.iStatus.startsWith("完") )
		{
			iStatusTv.setText("完本");
		}
		else
		{
			iStatusTv.setText("连载");
		}
		
		// The image loader reads both tags, so they are set before the load call.
		iBookThumbIv.setTag(R.id.version_tag_key, binfo.iThumb);
		iBookThumbIv.setTag(R.id.is_wifi_network_key, PluginUtilImpl.getInstance().iIsWifiNetwork );
		ImageStore.Instance().SetImageViewBitmap(iBookThumbIv, true);
		
		long n = binfo.iClick;
		// Counts above 100000 are shown in units of 万 using integer division, for example 256789
		// gives 25万. A count of exactly 100000 is shown as 100000.
		if( n > 100000 ){
			n = n / 10000;
			iClickTv.setText(n+"万");
		}
		else
		{
			iClickTv.setText(""+n);
		}
	}
}

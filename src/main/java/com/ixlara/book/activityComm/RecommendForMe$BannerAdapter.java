/*
 * Supplies banner gallery items from the activity's iRecBanner list. For each item it picks an
 * image layout or a book-cover layout from the banner URL, then fills the inflated or recycled
 * view. Count and items are read live from the activity, so the list must be set before this
 * adapter is attached.
 */
package com.ixlara.book.activityComm;

import com.ixlara.book.config.DataMeta;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.config.DataMeta.MRecBanner;
import com.ixlara.book.imageCache.ImageStore;
import com.ixlara.book.views.AlignedTextView;

class RecommendForMe$BannerAdapter extends BaseAdapter
{
	final RecommendForMe activity;

	RecommendForMe$BannerAdapter(RecommendForMe activity)
	{		
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		// Reads the activity's list on every call; PrepareBanner assigns it before creating this
		// adapter.
		return activity.iRecBanner.size();
	}

	@Override
	public Object getItem(int position) {
		return (DataMeta.MRecBanner) activity.iRecBanner.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		DataMeta.MRecBanner recbanner = (DataMeta.MRecBanner)activity.iRecBanner.get(position);
		// Returns type 1 (book layout) when the banner URL is null or at most 7 characters long,
		// and type 0 (image layout) otherwise. For example, length 7 gives 1 and length 8 gives 0.
		return recbanner.iBannerUrl == null || recbanner.iBannerUrl.length() <= 7 ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover both values returned above, so that a recycled view only comes back for its
		// matching layout.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		// Inflates only when no view is recycled; a recycled view already has this type's layout
		// because of the type split.
		if (convertView == null) {
			if (type == 0) {
				convertView = LayoutInflater.from(activity.that).inflate(
						R.layout.ydx_layout_banner_item_img, null);
			} else {
				convertView = LayoutInflater.from(activity.that).inflate(
						R.layout.ydx_layout_banner_item_book, null);
			}
		}

		DataMeta.MRecBanner recbanner = (DataMeta.MRecBanner)activity.iRecBanner.get(position);

		if (type == 0) {
			ImageView iconIv = (ImageView) convertView.findViewById(R.id.banner_item_iv);
			iconIv.setTag(R.id.version_tag_key, recbanner.iBannerUrl);
			// The loader takes the URL from the version tag, so the tag is set before the load
			// call.
			ImageStore.Instance().SetImageViewBitmap(iconIv, false);

			TextView recWordTv = (TextView) convertView.findViewById(R.id.book_recword_tv);
			recWordTv.setText(recbanner.iRecWord);

			convertView.findViewById(R.id.banner_shadow).setVisibility(View.GONE);
			recWordTv.setTextColor(0xffffffff);
		} 
		else 
		{							
			ImageView iconIv = (ImageView) convertView.findViewById(R.id.banner_item_iv);
			iconIv.setTag(R.id.version_tag_key, recbanner.iBookCoverUrl);
			ImageStore.Instance().SetImageViewBitmap(iconIv, true);

			AlignedTextView bookIntroTv = (AlignedTextView) convertView.findViewById(R.id.banner_intro_atv);
			bookIntroTv.setBigCharCount(1);	
			bookIntroTv.setText(recbanner.iRecDesc);

			TextView recWordTv = (TextView) convertView.findViewById(R.id.book_recword_tv);
			recWordTv.setText(recbanner.iRecWord);

			convertView.findViewById(R.id.banner_shadow).setVisibility(View.GONE);
			recWordTv.setTextColor(0xffffffff);
		}

		return convertView;
	}

}

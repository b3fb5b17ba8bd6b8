/*
 * Shows the bookmarks saved for one book in a fragment, and lets the user open, delete or clear
 * them. onCreateView reads the book key from the host activity's intent and loads the list through
 * Config.getBookmarkData. The list is shown with a CommonAdapter that draws each row through
 * LocalListHolderView. Tapping a row hands its position data to the TextReader activity found on
 * the activity stack, then closes this screen. The row delete button and the toolbar's clear-all
 * button first delete in Config, then change the shared items list in place and refresh the
 * adapter. The list's scroll position is kept in TextReader.sBookMarkListPosition between visits.
 */
package com.ixlara.book.activityComm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.activityManager.BaseFragment;
import com.ixlara.book.adapter.CommonAdapter;
import com.ixlara.book.adapter.ViewHolderModel;
import com.ixlara.book.config.Config;
import com.ixlara.book.dialog.DialogMaker;
import com.ixlara.book.dialog.EasyDialog;
import com.ixlara.book.dialog.EasyDialog$DefaultDialogListener;
import com.ixlara.book.read.ReadParam;
import com.ixlara.book.read.ReadParam$BookMark;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.views.AlignedTextView;

import java.math.BigDecimal;
import java.util.List;

public class BookmarkManager extends BaseFragment implements View.OnClickListener {
	ListView				iListView;
	/**
	 * Raw list of ReadParam$BookMark shared with the adapter; deletes change it in place, so the
	 * adapter only needs notifyDataSetChanged to show the change.
	 */
	List					items;
	/**
	 * Stays -1 until onCreateView reads the "uniqueid" extra; every Config load and delete call is
	 * keyed by it.
	 */
	long					iUniqueId	= -1;
	private ImageView		iToolbarLeftBtn, iToolbarRightBtn;

	private String			iBookFileName;																		// 书籍文件名称

	/**
	 * The toolbar buttons belong to the host activity's layout, not to this fragment's root, so
	 * they are looked up on the activity; click listeners are only attached later in
	 * ActivityFocused.
	 */
	public BookmarkManager(Activity act) {
		iToolbarLeftBtn = (ImageView) act.findViewById(R.id.iToolbarLeftBtn);
		iToolbarLeftBtn.setBackgroundDrawable(CommonResource.Instance().GetDrawable(33, false));
		iToolbarLeftBtn.setImageDrawable(CommonResource.Instance().GetDrawable(35, false));
		iToolbarRightBtn = (ImageView) act.findViewById(R.id.iToolbarRightBtn);
		iToolbarRightBtn.setBackgroundDrawable(CommonResource.Instance().GetDrawable(34, false));
	}

	/**
	 * The text view fills the root layout, and the ListView shows it only while its adapter has no
	 * items, for example right after a clear-all.
	 */
	private View AddEmptyView() {
		TextView tv = new TextView(iActivity);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_small));
		tv.setTextColor(CommonResource.Instance().iSkinColors[3]);
		tv.setText("(您还没添加过书签)");

		ViewGroup vg = (ViewGroup) iRootView;
		vg.addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return tv;
	}

	private void GoBack() {
		this.iActivity.finish();
	}

	/**
	 * Returns before showing any dialog when there is nothing to delete, which also covers a
	 * failed load that left items null.
	 */
	private void DeleteAllBookmark() {
		if (items == null || items.size() <= 0)
			return;
		EasyDialog de = DialogMaker.createAlertDialog(iActivity, 0, 0,
				getString(R.string.hint), getString(R.string.dlg_clearall_bookmark), new String[] {
						getString(R.string.mi_delete), getString(R.string.cancel) },
				new EasyDialog$DefaultDialogListener() {
					@Override
					public void onButtonClick(EasyDialog easyDialog, Object data, Object clientData, int which) {
						// Button 0 is delete and button 1 is cancel; the local list is cleared
						// only when Config reports success, so the screen stays in step with what
						// is stored.
						if (which == 0) {
							// -1L is passed as the bookmark id for this whole-list delete, while
							// DeleteBookmark passes a single bookmark's iId.
							if (Config.DeleteBookmark(iUniqueId, -1L)) {
								items.clear();
								((BaseAdapter) iListView.getAdapter()).notifyDataSetChanged();
							}
						}
					}

				}, null, false);
		// The dialog closes after either button and also on a touch outside it.
		de.setDismissAfterClick(true);
		de.setCanceledOnTouchOutside(true);
		de.show();
	}

	/**
	 * idx is the adapter position of the row whose delete button was pressed; the row is removed
	 * from items only after the stored bookmark is deleted.
	 */
	final void DeleteBookmark(int idx) {
		ReadParam$BookMark bk = (ReadParam$BookMark) items.get(idx);
		if (Config.DeleteBookmark(iUniqueId, bk.iId)) {
			items.remove(idx);
			((BaseAdapter) iListView.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Sends the bookmark's id, pos and offset to the reader under request code 100; if no
	 * TextReader is on the stack, nothing is sent and this screen stays open.
	 */
	final void OpenBookmark(int idx) {
		ReadParam$BookMark bk = (ReadParam$BookMark) items.get(idx);
		Bundle bundle = new Bundle();
		bundle.putLong("id", bk.iId);
		bundle.putInt("pos", bk.iPos);
		bundle.putInt("offset", bk.iOffset);

		BaseActivity act = (BaseActivity) ActivityStack.getActivityStack().FindActivity(TextReader.class);
		if (act != null) {
			act.onTransferBackData(100, bundle);
			iActivity.finish();
		}
	}

	private void PrepareListView() {
		// A failed load is only printed and leaves items as it was, so on a first call items stays
		// null and no adapter is attached.
		try {
			items = Config.getBookmarkData(iUniqueId);
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
		if (items == null)
			return;

		BaseAdapter baseAdat = (BaseAdapter) iListView.getAdapter();
		// Once an adapter exists, a reload only notifies it instead of building a new one.
		if (baseAdat != null) {
			baseAdat.notifyDataSetChanged();
		}
		else {
			ViewHolderModel vh = new LocalListHolderView(this, this.iActivity, items);
			CommonAdapter adapter = new CommonAdapter(vh, R.layout.book_reader_bookmark_item);
			iListView.setAdapter(adapter);
			// Restores the first visible row that onDestroy saved on the previous visit.
			iListView.setSelection(TextReader.sBookMarkListPosition);
		}
	}

	/**
	 * Attaches both toolbar listeners and turns the right button into the clear-all control; it
	 * must run before toolbar clicks do anything.
	 */
	public void ActivityFocused() {
		iToolbarLeftBtn.setOnClickListener(this);
		iToolbarRightBtn.setOnClickListener(this);
		iToolbarRightBtn.setImageDrawable(CommonResource.Instance().GetDrawable(45, false));
		iToolbarRightBtn.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View view) {
		if (iToolbarLeftBtn == view)
			GoBack();
		else if (iToolbarRightBtn == view)
			DeleteAllBookmark();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		iRootView = inflater.inflate(R.layout.bookreader_menu_bookmark, null);

		// The launching intent must carry extras, because getString is called on the bundle
		// without a null check.
		Bundle bundle = iActivity.getIntent().getExtras();
		iBookFileName = bundle.getString("filename");
		iUniqueId = bundle.getLong("uniqueid");

		iListView = (ListView) iRootView.findViewById(R.id.ly_listview);

		iListView.setSelector(CommonResource.Instance().GetDrawable(32, false));
		iListView.setDivider(CommonResource.Instance().GetDrawable(17));


		// The empty view is registered before the adapter is attached, so the placeholder appears
		// as soon as the list is empty.
		iListView.setEmptyView(AddEmptyView());
		PrepareListView();

		// 单击打开书签
		iListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				OpenBookmark(position);
			}
		});

		return iRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves the scroll position in a static field on TextReader so that the next
		// BookmarkManager starts at the same row.
		TextReader.sBookMarkListPosition = iListView.getFirstVisiblePosition();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// A repeat count of zero means holding back fires GoBack only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			GoBack();
			handled = true;
		}
		
		return handled;
	}

	/**
	 * The instance given to CommonAdapter acts as a template; InitViewHoler builds a separate
	 * holder for each row view with the one-argument constructor, and every holder shares the same
	 * BookmarkManager.
	 */
	static class LocalListHolderView extends ViewHolderModel implements View.OnClickListener {


		private TextView		iCharpterNameTv;						// 章节名称
		private TextView		iTimeTv;							// 时间
		private TextView		iPercent;
		private AlignedTextView			iContent;
		private 	ImageView 	iTailBtn;
		private final BookmarkManager bookmarkManager;
		
		public LocalListHolderView(BookmarkManager bookmarkManager) {
			super(null, null);
			this.bookmarkManager = bookmarkManager;
		}

		public LocalListHolderView(BookmarkManager bookmarkManager, Context co, List items) {
			super(co, items);
			this.bookmarkManager = bookmarkManager;
		}
		@Override
		public ViewHolderModel InitViewHoler(View convertView,int itemViewType) {
			LocalListHolderView vh = new LocalListHolderView(bookmarkManager);

			// 文本信息
			vh.iContent = (AlignedTextView) convertView.findViewById(R.id.bkname_tv);
			vh.iContent.setTextColor(CommonResource.Instance().iSkinColors[2]);

			vh.iPercent = (TextView) convertView.findViewById(R.id.bkpercent_tv);
			vh.iPercent.setTextColor(CommonResource.Instance().iSkinColors[3]);

			// 其它
			vh.iCharpterNameTv = (TextView) convertView.findViewById(R.id.bkchapter_tv);
			vh.iCharpterNameTv.setTextColor(CommonResource.Instance().iSkinColors[3]);

			vh.iTimeTv = (TextView) convertView.findViewById(R.id.bktime_tv);
			vh.iTimeTv.setTextColor(CommonResource.Instance().iSkinColors[3]);

			vh.iTailBtn = (ImageView) convertView.findViewById(R.id.iv_deletebookmark);
			// The listener is the template holder and not the row holder; onClick finds the row
			// from the clicked view, so one listener serves every row.
			vh.iTailBtn.setOnClickListener(this);
			return vh;
		}

		@Override
		public void SetViewHolerValues(int idx, Object item) {
			ReadParam$BookMark bk = (ReadParam$BookMark) item;

			// 书签显示名称
			iContent.setText(bk.iName);

			// 章节名称
			iCharpterNameTv.setText(bk.iCharpterName);

			// 预览百分比
			BigDecimal bg = new BigDecimal(bk.iPercent).setScale(2, BigDecimal.ROUND_HALF_UP);
			// The percent is rounded half up to two decimals, so 37.5 is shown as "[37.50%]"; %%
			// prints a literal percent sign.
			iPercent.setText(String.format("[%s%%]", bg.toString()));

			// Keeps only the first 16 characters of the stored time, so iTimeStr must be at least
			// that long or substring throws.
			iTimeTv.setText(bk.iTimeStr.substring(0, 16));

		}

		@Override
		public void onClick(View view) {
			ListView lv = bookmarkManager.iListView;
			// getPositionForView walks up from the button to its row and returns that row's
			// adapter position.
			int idx = lv.getPositionForView(view);
			bookmarkManager.DeleteBookmark(idx);
		}
	}
}

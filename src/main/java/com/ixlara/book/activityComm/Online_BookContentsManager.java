/*
 * Shows an online book's table of contents one page of ten chapters at a time, and lets the user
 * open, re-download or batch-download chapters. Page changes ask either CmccBookstore or
 * OnlineContentsManager for a chapter page and show a wait dialog. The reply comes back through
 * OnNewDataArrived, which dismisses that dialog and refills the shared iBookContentsList through
 * UpdatePageInfo. Batch-download progress and CMCC payment prompts come from BatchDownManager as
 * messages to iHandler. Picking a chapter hands its number back to the TextReader activity with
 * code 104 and closes this screen.
 */
package com.ixlara.book.activityComm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.adapter.CommonAdapter;
import com.ixlara.book.adapter.GalleryTextHolderView;
import com.ixlara.book.adapter.ViewHolderModel;
import com.ixlara.book.bookstore.BookMeta$MBookContent;
import com.ixlara.book.bookstore.BookMeta.MCmccBookDetailInfo;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.bookstore.CmccBookstore$MCmccTempParam;
import com.ixlara.book.bookstore.YdxBookstore;
import com.ixlara.book.config.Config;
import com.ixlara.book.config.Config$ReaderSec;
import com.ixlara.book.config.ConstantValues;
import com.ixlara.book.dialog.DialogMaker;
import com.ixlara.book.dialog.EasyDialog;
import com.ixlara.book.dialog.EasyDialog$DefaultDialogListener;
import com.ixlara.book.http.BatchDownManager;
import com.ixlara.book.netdata.MDataUpdateNotify;
import com.ixlara.book.read.OnlineContentsManager;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.utils.FileNameParser;
import com.ixlara.book.utils.GeneralUtil;
import com.ixlara.book.views.AlignedTextView;
import com.ixlara.book.views.MyAdapterView;
import com.ixlara.book.views.MyAdapterView$OnItemClickListener;
import com.ixlara.book.views.MyGallery;
import com.ixlara.book.views.PullToRefreshListView$OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Chapter list fragment. It is notified of network replies through MDataUpdateNotify; its
 * pull-to-refresh callback does nothing.
 */
public class Online_BookContentsManager extends BookstoreBaseFragment implements MDataUpdateNotify, PullToRefreshListView$OnRefreshListener
{
	
	
	ListView iListView;
	private TextView iCharpterCountTv;
	TextView iBatchDownTipTv;
	private TextView iPageCountTv;	
	private Button iPrevPageBtn;
	private Button iNextPageBtn;

	

	/**
	 * Row in iBookContentsList that holds the chapter being read, or -1 when that chapter is not
	 * on the shown page; the row is drawn in the highlight colour.
	 */
	int iFocusIndex;
	/**
	 * Chapter number passed in as "curindex"; iFocusIndex is found by matching this against each
	 * entry's iCharpterNum.
	 */
	private int iCurrentCharpterIndex;
	/**
	 * Zero-based page of ten chapters, set from the last entry's chapter number;
	 * GotoCharpterByPage ignores a request for this page.
	 */
	private int iCurrentPageIndex;
	Drawable iHeadBmp;

	/**
	 * Entries of the shown page, cast to BookMeta$MBookContent wherever they are read. The same
	 * list object is given to the row holder, so UpdatePageInfo refills it in place and then
	 * notifies the adapter.
	 */
	public List iBookContentsList;
	private String iBookName;
	/**
	 * Directory taken from the "filename" extra; cached chapters are looked up as files inside it.
	 */
	String iBookBasePath;

	/**
	 * Runs on the thread that created the fragment, so BatchDownManager can post progress here and
	 * the views are then updated on that thread.
	 */
	Handler iHandler = new Handler()
	{
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// what 1 is progress: arg1 chapters done out of arg2, shown in the bar that holds
			// iBatchDownTipTv.
			if(msg.what == 1) {
				LinearLayout bar = (LinearLayout) iBatchDownTipTv.getParent();
				bar.setVisibility(View.VISIBLE);
				iBatchDownTipTv.setText("章节批量下载中：" + msg.arg1 + "/" + msg.arg2);
			}
			else if(msg.what == 0) {
				LinearLayout bar = (LinearLayout) iBatchDownTipTv.getParent();
				bar.setVisibility(View.GONE);
				// what 0 ends the batch; the rows are redrawn only when arg1 is above zero.
				if(msg.arg1 > 0)
					RefreshListView();
			}
			else if(msg.what == 2 && OnlineContentsManager.GetInstance().GetOnlineType() == ConstantValues.KOnline_CMCC) {
				List<String> strs = (List<String>) msg.obj;
				Cmcc_ShowOrderConfirm(strs.get(0), strs.get(1), strs.get(2), strs.get(3));
			}
		}
	};
	
	/**
	 * Takes the toolbar buttons from the host activity and sets their CommonResource drawables;
	 * click listeners are added later in ActivityFocused.
	 */
	public Online_BookContentsManager(Activity activity)
	{
		iToolbarLeftBtn = (ImageView) activity.findViewById(R.id.iv_toolbar_left);
		iToolbarLeftBtn.setBackgroundDrawable(CommonResource.Instance().GetDrawable(33, false));
		iToolbarLeftBtn.setImageDrawable(CommonResource.Instance().GetDrawable(35, false));
		iToolbarRightBtn = (ImageView) activity.findViewById(R.id.iv_toolbar_right);
		iToolbarRightBtn.setBackgroundDrawable(CommonResource.Instance().GetDrawable(34, false));
	}

	/**
	 * Builds the "(空)" placeholder, adds it to the root view at full size and returns it so
	 * onCreateView can set it as the list's empty view.
	 */
	private View AddEmptyView()
	{
		TextView text = new TextView(iActivity);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_tag_size));
		text.setTextColor(getResources().getColor(R.color.default_text_color));
		text.setText("(空)");
		
		((ViewGroup) iRootView).addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return text;
	}
	
    /*--------------------------------------------
     * 移动付费订购确认
     **-------------------------------------------*/
    final void Cmcc_ShowOrderConfirm(
    		String charpterName,
    		final String orderUrl,
    		String cost,
    		String desc)
    {
    	// Button 0 ("确认订购") passes true to DoPayConfirmed with the order URL and any other button
    	// passes false; the dialog closes after either click.
    	View content = LayoutInflater.from(iActivity).inflate(R.layout.cmcc_buytips, null);
		TextView tips1 = (TextView)content.findViewById(R.id.tv_buytip1);
		tips1.setText("您好，" + desc);
		AlignedTextView tips2 = (AlignedTextView)content.findViewById(R.id.tv_buytip2);
		tips2.setText("您正在阅读【" + CmccBookstore$MCmccTempParam.GLastOrderCharpterName + "】" + charpterName);
		
		EasyDialog dialog = DialogMaker.createContentDialog(iActivity, 0, 0,
				"付费订购提醒", content,
				new String[]{"确认订购", "取消"},
				new EasyDialog$DefaultDialogListener(){
					@Override
					public void onButtonClick(EasyDialog source, Object param1, Object param2, int button)
					{
						BatchDownManager.Instance().DoPayConfirmed(button == 0, orderUrl);
					}					
				},
				null, false);
		dialog.setDismissAfterClick(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
    }
    
	/**
	 * Linear search by chapter number; returns -1 when the list is null or no entry matches.
	 */
	private int GetCharpterListIndex(int charpterIndex)
	{
		int ret = -1;
		if(iBookContentsList != null)
		{
			int count = iBookContentsList.size();
			for(int i = 0; i < count; i ++)
			{
				BookMeta$MBookContent content = (BookMeta$MBookContent)iBookContentsList.get(i);
				if(charpterIndex == content.iCharpterNum)
				{
					ret = i;
					break;
				}
			}
		}
		return ret;
	}

	private void GoBack()
	{
		iActivity.finish();
	}

	/**
	 * Page count is the chapter count divided by ten, rounded up; for example 95 chapters give 9
	 * full pages plus 1, so 10 pages and valid indexes 0 to 9. Requests outside that range, or for
	 * the current page, do nothing. Otherwise the page's first offset (index × 10) is requested
	 * and a wait dialog is shown until OnNewDataArrived dismisses it.
	 */
	final void GotoCharpterByPage(int newPageIndex)
	{
		int pageCount = 0;
		if(OnlineContentsManager.GetInstance().iCharpterCount % 10 != 0)
			pageCount ++;
		pageCount += OnlineContentsManager.GetInstance().iCharpterCount / 10;

		if(newPageIndex != iCurrentPageIndex && newPageIndex >= 0 && newPageIndex <= pageCount - 1)
		{
			if(OnlineContentsManager.GetInstance().GetOnlineType() == ConstantValues.KOnline_CMCC)
			{
				// The CMCC request needs iBookId cast to Integer and takes this fragment as the
				// reply listener.
				CmccBookstore.GetInstance().Json_GetCharpterList(
						(Integer)OnlineContentsManager.GetInstance().iBookId,
						newPageIndex * 10, false, true, this);
			}
			else
			{
				// The Ydx store's page comes through the reader's request queue, as 100002.
				OnlineContentsManager.GetInstance().GetCharpterList(newPageIndex * 10, this);
			}
			
			ShowNetWaitDlg("正在获取目录...");
		}
	}

	/**
	 * Sets the book name before reading the locally stored contents. The adapter is created only
	 * when such contents exist, and UpdatePageInfo relies on it being in place.
	 */
	private void PrepareListView()
	{
		OnlineContentsManager.GetInstance().SetBookInfo(iBookName);
		List tmplist = OnlineContentsManager.GetInstance().GetLocalBookContents();
		if(tmplist != null)
		{
			if(iBookContentsList == null)
				iBookContentsList = new ArrayList();

			iBookContentsList.addAll(tmplist);

			LocalListHolderView lh = new LocalListHolderView(this, iActivity, iBookContentsList);
			CommonAdapter lva = new CommonAdapter(lh, R.layout.charpterlist_section);
			iListView.setAdapter(lva);
		}
	}

	final void RefreshListView()
	{
		CommonAdapter ci = (CommonAdapter) iListView.getAdapter();
		ci.notifyDataSetChanged();
	}

	/**
	 * Only one batch may run; while BatchDownManager reports an unfinished task, a toast is shown
	 * instead of the dialog.
	 */
	private void ShowBatchDownCharpters()
	{
		if(BatchDownManager.TaskIsCompleted() == false)
		{
			Toast.makeText(iActivity, "批量下载后台任务进行中", Toast.LENGTH_SHORT).show();
			return;
		}

		int count = 20;
		final StringBuilder builder = new StringBuilder();
		builder.append("从当前目录开始后: ");
		builder.append(count);
		builder.append(" 章节");

		LayoutInflater li = LayoutInflater.from(iActivity);
		View dv = li.inflate(R.layout.dialog_charpterdown, null);

		final TextView titleTv = (TextView)dv.findViewById(R.id.tv_title);
		titleTv.setText(builder);
		final SeekBar bar = (SeekBar) dv.findViewById(R.id.seekBar1);
		// Slider value plus 5 is the chapter count, so 0 to 196 covers 5 to 201. The starting
		// value 15 gives the 20 shown in the first title, and the top value 201 is labelled "全部"
		// (all).
		bar.setMax(196);
		bar.setProgress(15);
		bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override public void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) {
				builder.setLength(0);
				builder.append("从当前目录开始后: ");
				int cnt = 5 + progress;
				if(cnt >= 201)
				{
					builder.append("全部");
				}
				else
					builder.append(cnt);
				builder.append(" 章节");
				titleTv.setText(builder);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}			
		});

		EasyDialog dialog = DialogMaker.createContentDialog(iActivity, 0, 0,
				"章节批量下载", dv,
				new String[]{getString(R.string.ok), getString(R.string.cancel)},
				new EasyDialog$DefaultDialogListener(){
					@Override
					public void onButtonClick(EasyDialog source, Object param1, Object param2, int button)
					{
						if(button == 0)
						{
							// 201 is sent as -1, the "all" value; for example a slider at 45
							// downloads 50 chapters from the current list.
							int downNum = 5 + bar.getProgress();
							if(downNum == 201) downNum = -1;
							// Book id, chapter count, store type and base path must be set, and
							// the handler attached, before BeginBatchDown so that progress reaches
							// iHandler.
							BatchDownManager.Instance().SetBookInfo(OnlineContentsManager.GetInstance().iBookId,
									OnlineContentsManager.GetInstance().iCharpterCount,
									OnlineContentsManager.GetInstance().GetOnlineType(),
									OnlineContentsManager.GetInstance().GetBookBasePath());
							BatchDownManager.Instance().SetHandler(iHandler);
							BatchDownManager.Instance().BeginBatchDown(iBookContentsList, downNum);
						}
					}					
				},
				null, false);
		dialog.setDismissAfterClick(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Lists page numbers 1 to pageCount, using the same rounded-up count as GotoCharpterByPage,
	 * with the current page preselected.
	 */
	private void ShowGotoCharpter()
	{
		int pageCount = 0;
		if(OnlineContentsManager.GetInstance().iCharpterCount % 10 != 0)
			pageCount ++;
		pageCount += OnlineContentsManager.GetInstance().iCharpterCount / 10;

		LayoutInflater li = LayoutInflater.from(iActivity);
		View dv = li.inflate(R.layout.dialog_charptergoto, null);
		
		MyGallery galleryView = (MyGallery)dv.findViewById(R.id.myGallery);
		List list0 = new ArrayList();
		for(int i = 0; i < pageCount; i ++)
		{
			list0.add(String.valueOf(i + 1));
		}
		GalleryTextHolderView gadapter = new GalleryTextHolderView(iActivity, list0);
		galleryView.setAdapter(new CommonAdapter(gadapter, R.layout.textitem_min));
		galleryView.setSelection(iCurrentPageIndex);

		final Dialog dialog1 = new Dialog(iActivity, R.style.Transparent);
		dialog1.setCanceledOnTouchOutside(true);
		dialog1.setContentView(dv);

		Window window = dialog1.getWindow();
		window.getDecorView().setBackgroundResource(R.drawable.toast_error);
		WindowManager.LayoutParams lp = window.getAttributes();

		// The dialog spans the root view's width and is anchored bottom-right, lifted by its own
		// height.
		lp.width = iRootView.getWidth();
		lp.height = getResources().getDimensionPixelSize(R.dimen.gallery_dialog_height);
		lp.x = 0;
		lp.y = lp.height;
		lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		window.setAttributes(lp);
		dialog1.show();
		
		galleryView.setOnItemClickListener(new MyAdapterView$OnItemClickListener(){
			@Override
			public void onItemClick(MyAdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the page already shown is ignored; any other page goes through
				// GotoCharpterByPage's range check.
				if(position == iCurrentPageIndex) 
					return;
				
				GotoCharpterByPage(position);
			}
			
		});
	}

	/**
	 * Same hand-off as a normal chapter click, except "override" is true so the reader fetches the
	 * chapter again. Nothing happens if no TextReader is on the activity stack.
	 */
	final void ShowRedownCharpter(int itemPos)
	{
		CommonAdapter ad = (CommonAdapter)iListView.getAdapter();
		final BookMeta$MBookContent content = (BookMeta$MBookContent)ad.iHolder.list.get(itemPos);

		EasyDialog dialog = DialogMaker.createAlertDialog(iActivity, 0, 0, getString(R.string.warning), "重新下载“" + content.iName + "”？\n(一次购买，无需重复付费)",
				new String[]{getString(R.string.ok), getString(R.string.cancel)},
				new EasyDialog$DefaultDialogListener(){
					@Override
					public void onButtonClick(EasyDialog source, Object param1, Object param2, int button)
					{
						if(button == 0)
						{
							Bundle bl = new Bundle();
							bl.putInt("nextindex", content.iCharpterNum);
							bl.putBoolean("override", true);
							BaseActivity ba = (BaseActivity)ActivityStack.getActivityStack().FindActivity(TextReader.class);
							if (ba != null)
							{
								ba.onTransferBackData(104, bl);
								iActivity.finish();
							}
						}
					}					
				},
				null, false);
		dialog.setDismissAfterClick(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Row holder for the chapter list; as an inner class it reads iBookBasePath, iHeadBmp and
	 * iFocusIndex from the fragment.
	 */
	class LocalListHolderView extends ViewHolderModel implements View.OnClickListener
	{
		private AlignedTextView itemText;
		private TextView iRedownTv;
		
		/**
		 * Used for the per-row holders made in InitViewHoler, which only keep view references and
		 * so need no context or list.
		 */
		public LocalListHolderView(Online_BookContentsManager hm)
		{
			super(null, null);
		}
		
		public LocalListHolderView(Online_BookContentsManager hm, Context context, List src) {
			super(context, src);
		}
		
		private boolean IsCached(int charpterNum)
		{
			// For example chapter 12 is cached when the file iBookBasePath + "12.ibe" exists.
			File file = new File(iBookBasePath + charpterNum + ".ibe");
			return file.exists();
		}

		@Override
		public ViewHolderModel InitViewHoler(View view, int position) {
			// Each inflated row gets its own holder, which keeps that row's name view and
			// re-download label.
			LocalListHolderView ch = new LocalListHolderView(Online_BookContentsManager.this);
			ch.itemText = (AlignedTextView)view.findViewById(R.id.tv_childcharpter_name);
			ch.itemText.setHeadListDrawable(iHeadBmp);
			ch.iRedownTv = (TextView)view.findViewById(R.id.tv_childcharpter_status);
			ch.iRedownTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
			return ch;
		}

		@Override
		public void SetViewHolerValues(int position, Object src) {
			BookMeta$MBookContent bcEntry = (BookMeta$MBookContent)src;
			// A non-empty parent name is put in front of the chapter name with a space between
			// them.
			if(bcEntry.iParentName != null && bcEntry.iParentName.length() > 0)
			{
				itemText.setText(String.format("%s %s", bcEntry.iParentName, bcEntry.iName));
			}
			else
			{
				itemText.setText(bcEntry.iName);
			}
			
			// The re-download label is shown for chapters with a non-empty price and hidden
			// otherwise.
			if(IsCached(bcEntry.iCharpterNum))
			{
				if(bcEntry.iPrice.length() > 0) {
					iRedownTv.setVisibility(View.VISIBLE);
				}
				else {
					iRedownTv.setVisibility(View.GONE);
				}
			}
			else
			{
				if(bcEntry.iPrice.length() > 0) {
					iRedownTv.setVisibility(View.VISIBLE);
				}
				else {
					iRedownTv.setVisibility(View.GONE);
				}
			}
			
			// The current chapter's row uses skin colour 4 and every other row uses skin colour 2.
			if(position == iFocusIndex)
				itemText.setTextColor(CommonResource.Instance().iSkinColors[4]);
			else
				itemText.setTextColor(CommonResource.Instance().iSkinColors[2]);
		}

		@Override
		public void onClick(View v) {
			// Maps the tapped view back to its list position before asking to re-download that
			// chapter.
			int itemPos = iListView.getPositionForView(v);
			ShowRedownCharpter(itemPos);
		}
    }

	/**
	 * Registers the fragment as click handler for both toolbar buttons; their taps are dispatched
	 * in onViewClick.
	 */
	public void ActivityFocused()
	{
		iToolbarLeftBtn.setOnClickListener(this);
		iToolbarRightBtn.setOnClickListener(this);
		iToolbarRightBtn.setImageDrawable(CommonResource.Instance().GetDrawable(48, false));
	}
	
	/**
	 * A null clist keeps the current entries and only refreshes focus and page labels. This is how
	 * onCreateView uses it after PrepareListView.
	 */
	private void UpdatePageInfo(List clist)
	{
		if(iBookContentsList == null) return;

		if(clist != null)
		{
			iBookContentsList.clear();
			iBookContentsList.addAll(clist);
		}

		iFocusIndex = GetCharpterListIndex(iCurrentCharpterIndex);

		CommonAdapter ad = (CommonAdapter)iListView.getAdapter();
		ad.notifyDataSetChanged();

		// The row above the current chapter is selected so that chapter is not at the very top;
		// with focus 0 or -1 the list goes to its start.
		if(iFocusIndex <= 0)
			iListView.setSelection(0);
		else
			iListView.setSelection(iFocusIndex - 1);

		BookMeta$MBookContent last = (BookMeta$MBookContent)iBookContentsList.get(iBookContentsList.size() - 1);
		// For example a last entry numbered 29 gives page 2, shown as "3/N".
		iCurrentPageIndex = last.iCharpterNum / 10;

		int pageCount = 0;
		if(OnlineContentsManager.GetInstance().iCharpterCount % 10 != 0)
			pageCount ++;
		pageCount += OnlineContentsManager.GetInstance().iCharpterCount / 10;

		iPageCountTv.setText(String.format("%d/%d", iCurrentPageIndex + 1, pageCount));
		iCharpterCountTv.setText(String.format("%d章", OnlineContentsManager.GetInstance().iCharpterCount));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent; its root is also used as a ViewGroup by
		// AddEmptyView.
		iRootView = inflater.inflate(R.layout.charpterlist_main, null);
		
		iHeadBmp = getResources().getDrawable(R.drawable.charpter_list_head);
		iHeadBmp.setBounds(0, 0, GeneralUtil.dip2px(iActivity, 6), GeneralUtil.dip2px(iActivity, 6));

		//初始化界面数据
		Bundle bl = iActivity.getIntent().getExtras();
		// Reads the reading position, book name and full file name from the launching intent; the
		// file name only supplies iBookBasePath.
		iCurrentCharpterIndex = bl.getInt("curindex");
		iBookName = bl.getString("simplefilename");
		String fnm = bl.getString("filename");
		FileNameParser fnp = new FileNameParser(fnm);
		iBookBasePath = fnp.Path();

		iBatchDownTipTv = (TextView)iRootView.findViewById(R.id.tv_batchdown1);
		iBatchDownTipTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
		iCharpterCountTv = (TextView)iRootView.findViewById(R.id.tv_batchdown2);
		iCharpterCountTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
		iPageCountTv = (TextView)iRootView.findViewById(R.id.tv_pageCount);
		iPageCountTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
		iPageCountTv.setOnClickListener(this);
		iNextPageBtn = (Button)iRootView.findViewById(R.id.bn_nextPage);
		iNextPageBtn.setTextColor(CommonResource.Instance().iSkinColors[2]);
		iNextPageBtn.setOnClickListener(this);
		iPrevPageBtn = (Button)iRootView.findViewById(R.id.bn_prevPage);
		iPrevPageBtn.setTextColor(CommonResource.Instance().iSkinColors[2]);
		iPrevPageBtn.setOnClickListener(this);
		
		iListView = (ListView)iRootView.findViewById(R.id.list_items);		
		iListView.setSelector(CommonResource.Instance().GetDrawable(32, false));
		iListView.setDivider(CommonResource.Instance().GetDrawable(17));
		iListView.setEmptyView(AddEmptyView());
		// Must come before UpdatePageInfo, which returns early without a list and otherwise uses
		// the adapter.
		PrepareListView();
		UpdatePageInfo(null);
		// Registers iHandler for this book id so BatchDownManager posts here; onDestroy clears it
		// again.
		BatchDownManager.SetSafeHandler(iHandler, OnlineContentsManager.GetInstance().iBookId);
		
		iListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				// Gives OnlineContentsManager the shown page's entries before the chosen chapter's
				// number is sent to the reader with "override" false.
				OnlineContentsManager.GetInstance().UpdateBookContent(iBookContentsList);
				BookMeta$MBookContent bcEntry = (BookMeta$MBookContent)iBookContentsList.get(position);
	
				Bundle bl = new Bundle();
				bl.putInt("nextindex", bcEntry.iCharpterNum);
				bl.putBoolean("override", false);
				BaseActivity ba = (BaseActivity)ActivityStack.getActivityStack().FindActivity(TextReader.class);
				if (ba != null)
				{
					ba.onTransferBackData(104, bl);
					iActivity.finish();
				}
			}
		});
		
		return iRootView;
	}
	
	@Override
	public void onDestroy()
	{
		// Unregisters the handler first so no batch message reaches this fragment once its views
		// are gone.
		BatchDownManager.SetSafeHandler(null, null);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Only the first key-down of a back press closes the activity; auto-repeated events return
	    // false and are not handled here.
	    if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
	    {
	    	GoBack();
	        return true;
	    }
	    else
	    	return false;
	}
	
	@Override
	public void onRefresh(int type) {
		
	}
	
	@Override
	public boolean OnNewDataArrived(int msgID, int ret, Object obj, Object ... params)
	{
		// Closes the wait dialog opened by GotoCharpterByPage, whatever the outcome.
		if(iDlgHandle != null)
		{
			iDlgHandle.dismiss();
			iDlgHandle = null;
		}
		
		// Any non-zero result only shows a toast and leaves the page unchanged; the method returns
		// true in every case.
		if(ret != 0)
		{
			Toast.makeText(iActivity, "获取数据失败，请检查网络或重试", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Only the CMCC and Ydx chapter list replies carry a chapter page. A reply with no
			// content list leaves the current page in place.
			if(msgID == CmccBookstore.KRequestId_CmccCharpterList || msgID == YdxBookstore.KRequestId_CharpterList)
			{
				MCmccBookDetailInfo detail = (MCmccBookDetailInfo)obj;
				if(detail.iContentList != null)
					UpdatePageInfo(detail.iContentList);
			}
		}
		
		return true;
	}

	@Override
	public boolean onViewClick(View item) {
		if(item == iToolbarLeftBtn)
		{
			GoBack();
		}
		else if(item == iToolbarRightBtn)
		{
			ShowBatchDownCharpters();
		}
		else if(item == iPageCountTv)
		{
			ShowGotoCharpter();
		}
		else if(item == iNextPageBtn)
		{
			CommonAdapter ad = (CommonAdapter)iListView.getAdapter();
			// Next page is one past the page of the last shown chapter, so 29 leads to page 3.
			BookMeta$MBookContent nextContent = (BookMeta$MBookContent)ad.iHolder.list.get(ad.iHolder.list.size() - 1);
			GotoCharpterByPage(nextContent.iCharpterNum / 10 + 1);
		}
		else if(item == iPrevPageBtn)
		{
			CommonAdapter ad = (CommonAdapter)iListView.getAdapter();
			// Previous page is one before the page of the first shown chapter; from page 0 this
			// gives -1, which GotoCharpterByPage rejects.
			BookMeta$MBookContent nextContent = (BookMeta$MBookContent)ad.iHolder.list.get(0);
			GotoCharpterByPage(nextContent.iCharpterNum / 10 - 1);
		}
		return true;
	}
}

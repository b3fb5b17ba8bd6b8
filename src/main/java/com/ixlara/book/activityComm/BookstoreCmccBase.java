/*
 * Base activity for bookstore screens, with the same toolbar, skin and wait dialog handling as the
 * fragment base, plus error reporting. OnNewDataArrived dismisses the wait dialog, then
 * DefaultHandleErr sorts the error code. Integer.MIN_VALUE shows a "no more data" toast and
 * Integer.MIN_VALUE + 1 shows a "no matching books" toast. Any other non-zero code opens an error
 * dialog that offers the wireless settings screen or a retry through OnRetryRequest. It also
 * defines the activity id constants and the intent key for the calling activity's name.
 */
package com.ixlara.book.activityComm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.dialog.DialogPool;
import com.ixlara.book.netdata.MDataUpdateNotify;
import com.ixlara.book.utils.CommonResource;

import java.util.List;

public class BookstoreCmccBase extends BaseActivity implements View.OnClickListener, MDataUpdateNotify {
	/** 空信息显示View */
	protected View						iEmptyView;
	protected ImageView iToolbarLeftBtn, iToolbarRightBtn;
	/**
	 * Static and separate from BookstoreBaseFragment's field, so every activity built on this
	 * class shares a single wait dialog.
	 */
	protected static Dialog						iDlgHandle;
	final void GotoWirelessSetting() {
		startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	protected void DefaultHandleErr(int reqId, int errCode) {
		// -2147483647 equals Integer.MIN_VALUE + 1; a code of 0 does nothing.
		if (errCode == Integer.MIN_VALUE)
			Toast.makeText(that, "~没有更多数据~", Toast.LENGTH_SHORT).show();
		else if (errCode == -2147483647)
			Toast.makeText(that, "~搜索不到相应书籍~", Toast.LENGTH_SHORT).show();
		else if (errCode != 0)
			ShowErrProcessDlg(reqId, errCode);
	}

	/**
	 * Returns null here.
	 */
	public List GetRecBooks(String paramString, int reqcnt) {

		return null;
	}

	protected void HandleLeftBtnClick() {
		this.finish();
	}

	@Override
	public boolean OnNewDataArrived(int reqId, int errCode, Object obj, Object... param) {
		if (iDlgHandle != null) {
			iDlgHandle.dismiss();
			iDlgHandle = null;
		}
		DefaultHandleErr(reqId, errCode);

		// Returns true for any non-zero code, so a subclass can stop processing a failed response
		// after calling super.
		return errCode != 0;
	}

	/**
	 * The default retry only shows the wait dialog; a subclass has to reissue the request for
	 * reqId itself.
	 */
	protected void OnRetryRequest(int reqId) {
		ShowNetWaitDlg();
	}
	Dialog iErrDlgHandle;
	protected void ShowErrProcessDlg(final int reqId, int errCode) {
		if (this.isFinishing())
			return;
		// The old dialog's dismiss listener is cleared before it is dismissed, so its callback
		// cannot null out the reference to the dialog built next.
		if (iErrDlgHandle != null) {
			iErrDlgHandle.setOnDismissListener(null);
			iErrDlgHandle.dismiss();
			iErrDlgHandle = null;
		}
		iErrDlgHandle = new Dialog(that, R.style.BlockDialog);
		iErrDlgHandle.setCanceledOnTouchOutside(true);
		iErrDlgHandle.requestWindowFeature(Window.FEATURE_NO_TITLE);
		iErrDlgHandle.setContentView(R.layout.bookstore_waitdlg);
		// Clearing the field on dismiss lets the next error start fresh, whether the dialog closed
		// by a button or by a touch outside it.
		iErrDlgHandle.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				iErrDlgHandle = null;
			}
		});
		// The window is sized to its content and centred on screen.
		Window dlgWindow = iErrDlgHandle.getWindow();
		WindowManager.LayoutParams lp = dlgWindow.getAttributes();
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		dlgWindow.setAttributes(lp);
		iErrDlgHandle.findViewById(R.id.iTopSettingBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iErrDlgHandle.dismiss();
				GotoWirelessSetting();
			}
		});
		iErrDlgHandle.findViewById(R.id.iBottomTryAgainBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iErrDlgHandle.dismiss();
				OnRetryRequest(reqId);
			}
		});

		TextView iTv = (TextView) iErrDlgHandle.findViewById(R.id.iInfo);
		// Positive codes mean the server failed, so the text asks to retry; zero or negative
		// codes, such as -1, mean a connection problem, so it asks to check the network.
		if (errCode > 0)
			iTv.setText("获取数据失败，请重试");
		else
			iTv.setText("网络连接异常，请检查");
		iErrDlgHandle.show();
	}

	protected void ShowNetWaitDlg(String... param) {
		if (iDlgHandle != null || isFinishing())
			return;
		if (param.length <= 0)
			iDlgHandle = DialogPool.ShowNoResWaitDlg(that, this);
		else
			iDlgHandle = DialogPool.ShowNoResWaitDlg(that, param[0], new Object[] { this });
	}

	@Override
	public void UpdateSkin() {
		View nowbar = findViewById(R.id.title_bar);
		nowbar.setBackgroundDrawable(CommonResource.Instance().GetDrawable(0));
		((TextView) nowbar.findViewById(R.id.title_nowtag)).setTextColor(CommonResource.Instance().iSkinColors[0]);
		
		getWindow().getDecorView().setBackgroundDrawable(CommonResource.Instance().GetDrawable(1));
	}
	
	protected void UpdateWaitDlgTip(String textinfo, String tipinfo) {
		// Does nothing when no wait dialog is showing or the activity is closing.
		if (iDlgHandle == null||this.isFinishing())
			return;
		DialogPool.UpdateWaitDlgTip(iDlgHandle, textinfo, tipinfo);
	}

	/** 对布局进行初始化
	 */
	protected void initActivityEnd() {
		iToolbarLeftBtn = (ImageView) this.findViewById(R.id.iToolbarLeftBtn);
		iToolbarLeftBtn.setOnClickListener(this);
		iToolbarLeftBtn.setBackgroundDrawable(CommonResource.Instance().GetDrawable(33, false));
		iToolbarLeftBtn.setImageDrawable(CommonResource.Instance().GetDrawable(35, false));
		iToolbarRightBtn = (ImageView) this.findViewById(R.id.iToolbarRightBtn);
		iToolbarRightBtn.setOnClickListener(this);
		iToolbarRightBtn.setBackgroundDrawable(CommonResource.Instance().GetDrawable(34, false));
		// Cmcc_BsDiscount 页面不显示右上角按钮
		if (this.getClass().getSimpleName().equalsIgnoreCase("Cmcc_BsDiscount")) {
			iToolbarRightBtn.setVisibility(View.INVISIBLE);
		} else {
			iToolbarRightBtn.setImageDrawable(CommonResource.Instance().GetDrawable(40, false));
		}
		UpdateSkin();
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		resetWaitDlg();
		CmccBookstore.GetInstance().cancelCurrentRequest();
	}

	@Override
	public void onClick(View view) {
		onViewClick(view);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns true only for the left button, so a subclass can chain its own view handling after
	 * calling this.
	 */
	public boolean onViewClick(View view) {
		boolean handled = false;
		if (view == iToolbarLeftBtn) {
			handled = true;
			HandleLeftBtnClick();
		}
		
		return handled;
	}

	protected boolean resetWaitDlg() {
		if (iDlgHandle != null) {
			iDlgHandle.dismiss();
			iDlgHandle = null;
			return true;
		}
		return false;
	}
	/**
	 * Ids 0 to 7 tell apart the kinds of book list screens; KParamKey_ActivityName is the extra
	 * key for the calling activity's name.
	 */
	public static final int KActivityId_OriginalBook = 0;
	// 热门书单
	public static final int KActivityId_HotBooks = 1;
	// 精品书单
	public static final int KActivityId_GeneralBooksList = 2;
	public static final int KActivityId_SearchBooksList = 3;
	public static final int KActivityId_FromCategoryBook = 4;
	// 免费书单
	public static final int KActivityId_FreeBooks = 5;
	//全部榜单
	public static final int KActivityId_AllBoard = 6;
	//我的订购
	public static final int KActivityId_MyOrder = 7;
	// 当前调用的activity名称
	public static final String KParamKey_ActivityName = "from_activityname";
}

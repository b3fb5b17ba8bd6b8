/*
 * Base fragment for bookstore screens. It wires up the toolbar, applies skin drawables and
 * colours, and manages one network wait dialog. Cancelling that dialog also cancels
 * CmccBookstore's current request. Subclasses override the click and data callbacks.
 */
package com.ixlara.book.activityComm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.BaseFragment;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.dialog.DialogPool;
import com.ixlara.book.netdata.MDataUpdateNotify;
import com.ixlara.book.utils.CommonResource;

public class BookstoreBaseFragment extends BaseFragment implements DialogInterface.OnCancelListener, View.OnClickListener, MDataUpdateNotify {
	/**
	 * Static, so a single wait dialog is shared by every instance of this class and its
	 * subclasses; while one is showing, ShowNetWaitDlg shows no other.
	 */
	protected static Dialog	iDlgHandle;

	protected ImageView iToolbarLeftBtn, iToolbarRightBtn;

	protected void HandleLeftBtnClick() {
		getActivity().finish();
	}

	@Override
	public boolean OnNewDataArrived(int reqId, int errCode, Object obj, Object... param) {
		return false;
	}

	/**
	 * With no argument a default wait dialog is shown; otherwise only the first argument is used,
	 * as the dialog text.
	 */
	protected void ShowNetWaitDlg(String... param) {
		if (iDlgHandle != null || this.getActivity().isFinishing())
			return;
		if (param.length <= 0)
			iDlgHandle = DialogPool.ShowNoResWaitDlg(getActivity(), this);
		else
			iDlgHandle = DialogPool.ShowNoResWaitDlg(getActivity(), param[0], new Object[] { this });
	}

	@Override
	public void UpdateSkin() {
		// Requires iRootView to contain title_bar with a title_nowtag text view inside it.
		View nowbar = iRootView.findViewById(R.id.title_bar);
		nowbar.setBackgroundDrawable(CommonResource.Instance().GetDrawable(0));
		((TextView) nowbar.findViewById(R.id.title_nowtag)).setTextColor(CommonResource.Instance().iSkinColors[0]);
		iRootView.setBackgroundDrawable(CommonResource.Instance().GetDrawable(1));
	}

	/** 对布局进行初始化
	 */
	protected void initActivityEnd() {
		iToolbarLeftBtn = (ImageView) iRootView.findViewById(R.id.iToolbarLeftBtn);
		iToolbarLeftBtn.setOnClickListener(this);
		iToolbarLeftBtn.setBackgroundDrawable(CommonResource.Instance().GetDrawable(33, false));
		iToolbarLeftBtn.setImageDrawable(CommonResource.Instance().GetDrawable(35, false));
		iToolbarRightBtn = (ImageView) iRootView.findViewById(R.id.iToolbarRightBtn);
		iToolbarRightBtn.setOnClickListener(this);
		iToolbarRightBtn.setBackgroundDrawable(CommonResource.Instance().GetDrawable(34, false));
		iToolbarRightBtn.setImageDrawable(CommonResource.Instance().GetDrawable(40, false));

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

	/**
	 * Returns true only for the left button, so a subclass override can call this first and then
	 * handle its own views.
	 */
	public boolean onViewClick(View view) {
		boolean handled = false;
		if (view == iToolbarLeftBtn) {
			handled = true;
			HandleLeftBtnClick();
		}
		
		return handled;
	}

	/**
	 * Returns whether a dialog was actually dismissed.
	 */
	protected boolean resetWaitDlg() {
		if (iDlgHandle != null) {
			iDlgHandle.dismiss();
			iDlgHandle = null;
			return true;
		}
		return false;
	}
}

/*
 * Login screen that signs a user in either by phone number and password or by an automatic SMS
 * flow. Password login saves the number and, if chosen, the Base64-encoded password, then calls
 * the bookstore with this activity as the notify target. The SMS flow sends server-supplied text
 * to a server-supplied number and counts sent-part broadcasts in iListenCount. It then reuses that
 * counter as a one-second tick driven by ListenRunnable, which queries the bookstore at certain
 * ticks; event 27 in OnNewDataArrived either resumes ticking or fails. Both flows share the wait
 * dialog held in iDlgHandle.
 */
package com.ixlara.book.activityComm;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.bookstore.CmccBookstore$MCmccTempParam;
import com.ixlara.book.config.Config;
import com.ixlara.book.config.OnlineParams;
import com.ixlara.book.dialog.DialogMaker;
import com.ixlara.book.dialog.DialogPool;
import com.ixlara.book.dialog.EasyDialog;
import com.ixlara.book.http.Base64;
import com.ixlara.book.netdata.MDataUpdateNotify;
import com.ixlara.book.read.OnlineContentsManager;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.utils.DeviceUtil;
import com.ixlara.book.utils.GeneralUtil;
import com.ixlara.book.utils.Tracer;
import com.ixlara.book.views.AlignedTextView;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

public class Cmcc_Login extends BaseActivity implements View.OnClickListener,MDataUpdateNotify{
	/**
	 * Request code for the register screen; onActivityResult acts only on this code.
	 */
	private static final int KRequestActivity_Register = 100;
	private ImageView		iToolbarLeftBtn;
	private ImageView		iToolbarRightBtn;
	private EditText		iPhoneEt;
	private EditText		iPwdEt;
	private CheckBox		iRememberPwdCb;
	private Button			iLoginBtn;
	private Button			iSendSmsBtn;
	private Button			iAutoSendSmsBtn;
	private Button			iRegisterBtn;
	private AlignedTextView	iDescTv;
	private TextView		iRegisterHeadTv;
	/**
	 * Counts sent SMS parts while sending, then listen ticks; it is reset to 0 between the two
	 * phases and on any error.
	 */
	int						iListenCount			= 0;
	/**
	 * Tick limit: DoBeginListen reports a timeout once iListenCount exceeds it, which gives
	 * roughly 21 one-second ticks.
	 */
	int						iWaitSeconds			= 20;
	Dialog					iDlgHandle;
	/**
	 * Read from the login parameters just before sending and passed to every result query.
	 */
	String					iLastVCode;
	/**
	 * URL-encoded once, on the first listen tick, and reused by every later query.
	 */
	String					iDirectUrl;
	private String			iRedirectUrl;							// 登录后跳转地址
	/**
	 * 0 means not yet looked up; CanShowSmsReg fills it lazily.
	 */
	private int				iCarrierType			= 0;

	/**
	 * A single shared instance, so onPause can remove pending posts of it.
	 */
	private Runnable		iListenerRunnable		= new ListenRunnable(this);

	/**
	 * 刷新界面皮肤
	 */
	@Override
	public void UpdateSkin() {
		// Re-applies palette colours and drawables from CommonResource; the four action buttons
		// keep fixed white text whatever the skin.
		View tbView = findViewById(R.id.default_toolbar);
		tbView.setBackgroundDrawable(CommonResource.Instance()
				.GetDrawable(0));
		TextView tbTitleTv = (TextView) tbView
				.findViewById(R.id.default_toolbar_title);
		tbTitleTv.setTextColor(CommonResource.Instance().iSkinColors[0]);

		Window window = getWindow();
		View decorView = window.getDecorView();
		decorView.setBackgroundDrawable(CommonResource.Instance().GetDrawable(
				1)); // 加载背景图片

		iToolbarLeftBtn.setBackgroundDrawable(CommonResource.Instance()
				.GetDrawable(33, false)); // 设置按钮背景图片
		iToolbarLeftBtn.setImageDrawable(CommonResource.Instance().GetDrawable(
				35, false)); // 加载ToolBar按钮图标
		iLoginBtn.setTextColor(0xFFFFFFFF);
		iSendSmsBtn.setTextColor(0xFFFFFFFF);
		iAutoSendSmsBtn.setTextColor(0xFFFFFFFF);
		iRegisterBtn.setTextColor(0xFFFFFFFF);

		iDescTv.setTextColor(CommonResource.Instance().iSkinColors[3]);
		iRegisterHeadTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
		TextView tv = (TextView) findViewById(R.id.regist_desc);
		tv.setTextColor(CommonResource.Instance().iSkinColors[4]);
		tv = (TextView) findViewById(R.id.send_sms_tip);
		tv.setTextColor(CommonResource.Instance().iSkinColors[4]);
		tv = (TextView) findViewById(R.id.auto_send_sms_desc);
		tv.setTextColor(CommonResource.Instance().iSkinColors[2]);
		tv = (TextView) findViewById(R.id.auto_sms_register);
		tv.setTextColor(CommonResource.Instance().iSkinColors[2]);
		CheckBox cb = (CheckBox) findViewById(R.id.cmcc_login_remeberpwd_cb);
		cb.setTextColor(CommonResource.Instance().iSkinColors[2]);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the register screen counts: its two extras fill phone and
		// password, and login runs at once with the after-register wait message.
		if (requestCode == KRequestActivity_Register
				&& resultCode == Activity.RESULT_OK) {
			iPhoneEt.setText(data
					.getStringExtra("default_intent_key"));
			iPwdEt.setText(data
					.getStringExtra("default_intent_key2"));
			DoLogin(true);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the wait dialog drops the handle and cancels the bookstore's in-flight
		// request, so a late result finds no dialog to close.
		resetWaitDlg();

		CmccBookstore.GetInstance().cancelCurrentRequest();
	}

	@Override
	public void onClick(View v) {
		if (v == iToolbarLeftBtn) {
			GoBack();
		} else if (v == iAutoSendSmsBtn) {
			// Availability is re-checked on each tap, because the login parameters may lack the
			// needed number.
			if (CanShowSmsReg()) {
				ShowAutoSmsRegisterPanel();
			} else {
				Toast.makeText(that, "一键登录暂时不可用，请使用其他注册方式", Toast.LENGTH_SHORT)
						.show();
			}

		} else if (v == iSendSmsBtn) {
			try {
				// Opens the device SMS app, addressed to the number for the detected carrier, with
				// an empty body for the user to fill in.
				int carrier = DeviceUtil.GetCarrierType();
				Uri uri = null;
				if (carrier == 1) {
					uri = Uri.parse("smsto:" + OnlineParams.KCmccSmsNumber);
				} else if (carrier == 2) {
					uri = Uri.parse("smsto:" + OnlineParams.KUnicSmsNumber);
				} else if (carrier == 3) {
					uri = Uri.parse("smsto:" + OnlineParams.KCnetSmsNumber);
				}

				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
				sendIntent.putExtra("sms_body", "");
				startActivity(sendIntent);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(that, "当前设备没有短信发送模块,请使用手机手动编辑发送",
						Toast.LENGTH_LONG).show();
			}

		} else if (v == iRegisterBtn) {
			// The registration result comes back through onActivityResult.
			Intent intent = new Intent(this, Cmcc_Register.class);
			startActivityForResult(intent, KRequestActivity_Register);
		} else if (v == iLoginBtn) {
			DoLogin(false);
		} else if (v.getId() == R.id.cmcc_login_phone_clear) {
			this.iPhoneEt.setText("");
		} else if (v.getId() == R.id.cmcc_login_pwd_clear) {
			this.iPwdEt.setText("");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmcc_login);
		// Optional redirect URL; when present, a successful login just returns RESULT_OK instead
		// of forwarding to OnlineContentsManager.
		iRedirectUrl = getIntent()
				.getStringExtra("default_intent_key");
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		TextView tv = (TextView) findViewById(R.id.default_toolbar_title);
		tv.setText("用户登录");
		iToolbarLeftBtn = (ImageView) findViewById(R.id.default_toolbar_btn);
		iToolbarLeftBtn.setOnClickListener(this);
		View view = findViewById(R.id.default_toolbar_helpsms);
		view.setVisibility(View.INVISIBLE);

		iSendSmsBtn = (Button) findViewById(R.id.send_sms_register_btn);
		iSendSmsBtn.setOnClickListener(this);
		iAutoSendSmsBtn = (Button) findViewById(R.id.send_sms_register_auto_btn);
		iAutoSendSmsBtn.setOnClickListener(this);
		iRegisterBtn = (Button) findViewById(R.id.serial_sms_register_btn);
		iRegisterBtn.setOnClickListener(this);
		iLoginBtn = (Button) findViewById(R.id.cmcc_login_send_to_login_btn);
		iLoginBtn.setOnClickListener(this);

		// Remember-password defaults to on when nothing is stored yet.
		boolean isRememberPwd = Config.GetBoolean(
				"cmcc_rememberpwd", true);
		iRememberPwdCb = (CheckBox) findViewById(R.id.cmcc_login_remeberpwd_cb);
		iRememberPwdCb.setChecked(isRememberPwd);

		int padLeft = GeneralUtil.dip2px(that, 6);
		int padRight = GeneralUtil.dip2px(that, 40);

		String userName = Config.GetString("cmcc_number", "");
		iPhoneEt = (EditText) findViewById(R.id.cmcc_login_phone_et);
		iPhoneEt.setPadding(padLeft, 0, padRight, 0);
		iPhoneEt.setText(userName);
		iPwdEt = (EditText) findViewById(R.id.cmcc_login_pwd_et);
		iPwdEt.setPadding(padLeft, 0, padRight, 0);
		// The stored password is Base64-decoded; an empty stored value is used as is, without
		// decoding.
		if (isRememberPwd) {
			String encodedPwd = Config.GetString("cmcc_pwd", "");
			String pwd;
			if (encodedPwd.length() > 0) {
				pwd = new String(Base64.decode(encodedPwd));
			} else {
				pwd = encodedPwd;
			}
			iPwdEt.setText(pwd);
		}

		iDescTv = (AlignedTextView) findViewById(R.id.eason);
		iDescTv.setLineSpacing(10);
		iRegisterHeadTv = (TextView) findViewById(R.id.serial_sms_register_tip);

		view = findViewById(R.id.cmcc_login_phone_clear);
		view.setOnClickListener(this);
		view = findViewById(R.id.cmcc_login_pwd_clear);
		view.setOnClickListener(this);

		UpdateSkin();
		UpdateDescInfo();
		// CanShowSmsReg also fills iCarrierType here. Type 1 hides the register row, any other
		// type hides the manual send-SMS row, and the one-tap panel then opens at once; otherwise
		// both SMS rows are hidden.
		if (this.CanShowSmsReg()) {
			View parent = null;
			if (this.iCarrierType == 1) {
				parent = (RelativeLayout) iRegisterBtn.getParent();
				parent.setVisibility(View.GONE);
			} else {
				parent = (RelativeLayout) iSendSmsBtn.getParent();
				parent.setVisibility(View.GONE);
			}
			ShowAutoSmsRegisterPanel();
		} else {
			View parent = (RelativeLayout) iAutoSendSmsBtn.getParent();
			parent.setVisibility(View.GONE);
			parent = (RelativeLayout) iSendSmsBtn.getParent();
			parent.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		// Only the first back press (repeat count 0) is handled; every other key returns false
		// without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			GoBack();
			processed = true;
		}
		return processed;
	}

	@Override
	public void onPause(){
		super.onPause();
		// Cleanup runs only when finishing: it unregisters the send receiver if it is still
		// registered and removes any pending tick, so no tick runs afterwards.
		if (isFinishing()) {
			if (iSmsReceiver != null) {
				unregisterReceiver(iSmsReceiver);
			}
			iAutoSendSmsBtn.getHandler().removeCallbacks(iListenerRunnable);
		}
	}
	private void UpdateDescInfo() {
		StringBuilder builder = new StringBuilder();
		builder.append("编辑6-16位数字或英文字母(区分大小写)作为密码发送，您将收到由中国移动手机阅读下发的密码设置成功的回复短信，用户名即为您的手机号码。(本条短信不收取信息费)");
		iDescTv.setText(builder.toString());
	}

	/**
	 * Example: type 2 needs a non-empty ltSmsto and iShowSmsRegForNoCmcc on; type 1 needs only
	 * smsTo; -1 always shows; any other value hides.
	 */
	private boolean CanShowSmsReg() {
		boolean show = true;
		// Looked up once; a lookup that returns 0 is repeated on the next call.
		if (iCarrierType == 0) {
			iCarrierType = DeviceUtil.GetCarrierType();
		}
		if (iCarrierType == 1) {
			String smsTo = CmccBookstore$MCmccTempParam.GLoginParam
					.optString("smsTo");
			if (smsTo.length() <= 0) {
				show = false;
			}
		} else if (iCarrierType == 2) {
			String ltSmsto = CmccBookstore$MCmccTempParam.GLoginParam
					.optString("ltSmsto");
			if (ltSmsto.length() <= 0 || !OnlineParams.iShowSmsRegForNoCmcc) {
				show = false;
			}
		} else if (iCarrierType == 3) {
			String dxSmsto = CmccBookstore$MCmccTempParam.GLoginParam
					.optString("dxSmsto");
			if (dxSmsto.length() <= 0 || !OnlineParams.iShowSmsRegForNoCmcc) {
				show = false;
			}
		} else if (iCarrierType != -1) {
			show = false;
		}
		return show;
	}

	private void DoLogin(boolean fromRegister) {
		// Both fields must be non-empty. The number is always saved, but the password only when
		// the box is checked, so an unchecked box leaves any earlier stored password in place.
		if (iPhoneEt.length() > 0 && iPwdEt.length() > 0) {
			String name = iPhoneEt.getText().toString();
			String pwd = iPwdEt.getText().toString();

			Config.PutString("cmcc_number", name);
			boolean checked = this.iRememberPwdCb.isChecked();
			Config.PutBoolean("cmcc_rememberpwd", checked);
			if (checked) {
				Config.PutString("cmcc_pwd", Base64.encode(pwd));
			}
			CmccBookstore bookstore = CmccBookstore.GetInstance();
			// The redirect URL is passed only when present.
			if(iRedirectUrl != null){
				bookstore.Json_LogionToCmcc(name, pwd, this,iRedirectUrl);
			}else{
				bookstore.Json_LogionToCmcc(name, pwd, this);
			}
			if (fromRegister) {
				ShowNetWaitDlg("注册成功，正在登录");
			} else {
				ShowNetWaitDlg("正在登录...");
			}
		} else {
			Toast.makeText(that, "手机号和密码不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	final void DoBeginListen() {
		// Each call schedules one tick a second later and bumps the counter. Example: a counter of
		// 21, past the limit of 20, ends in the timeout message instead.
		if (iListenCount > this.iWaitSeconds) {
			HandleSmsRegErrMsg(1);
		} else {
			// Uses the redirect URL if given, else the last order chapter URL, encoded with the
			// platform default charset.
			if (iDirectUrl == null) {
				if(iRedirectUrl != null){
					iDirectUrl = URLEncoder.encode(iRedirectUrl);
				}else{
					iDirectUrl = URLEncoder
							.encode(CmccBookstore$MCmccTempParam.GLastOrderCharpterUrl);
				}
			}
			iAutoSendSmsBtn.getHandler().postDelayed(iListenerRunnable, 1000);
			iListenCount++;
		}

	}

	final void DoSendSmsAndListen(int carrierType) {
		try {
			String smsContent;
			// Type 1 reads cmccRm and cmccContent, other types noCmccRm and noCmccContent; any
			// exception, such as a missing key, only shows a toast.
			if (carrierType == 1) {
				iLastVCode = CmccBookstore$MCmccTempParam.GLoginParam.getString("cmccRm");
				smsContent = CmccBookstore$MCmccTempParam.GLoginParam.getString("cmccContent");
			}else{
				iLastVCode = CmccBookstore$MCmccTempParam.GLoginParam.getString("noCmccRm");
				smsContent = CmccBookstore$MCmccTempParam.GLoginParam.getString("noCmccContent");
			}

			SmsManager smsManager = SmsManager.getDefault();
			// Long text is split into parts; the receiver needs the part count to know when every
			// part has gone.
			List<String> divideContents = smsManager.divideMessage(smsContent);
			iSmsReceiver = new SmsSentReceiver(divideContents);

			//移动:smsTo
			//联通:ltSmsto
			//电信:dxSmsto
			String smsTo = CmccBookstore$MCmccTempParam.GLoginParam
					.getString("smsTo");
			// The destination starts as smsTo and is swapped for ltSmsto (type 2) or dxSmsto (type
			// 3).
			if (carrierType == 2) {
				smsTo = CmccBookstore$MCmccTempParam.GLoginParam
						.getString("ltSmsto");
			}else if(carrierType == 3){
				smsTo = CmccBookstore$MCmccTempParam.GLoginParam
						.getString("dxSmsto");
			}

			Intent intent = new Intent("SENT_SMS_ACTION");
			PendingIntent sentIntent = PendingIntent.getBroadcast(
					that, 0, intent, 0);
			// The receiver is registered before sending so no sent broadcast is missed; all parts
			// share one sent intent, so each part yields one broadcast.
			this.registerReceiver(iSmsReceiver, new IntentFilter(
					"SENT_SMS_ACTION"));
			Iterator<String> iter = divideContents.iterator();
			String content;
			while(iter.hasNext()){
				content = iter.next();
				smsManager.sendTextMessage(smsTo, null, content, sentIntent,
						null);
			}

			this.ShowNetWaitDlg("短信发送中...");
			// Not cancellable while sending, so only a result or an error closes it.
			iDlgHandle.setCancelable(false);
		} catch (Exception ex) {
			Toast.makeText(that, "短信注册服务异常", Toast.LENGTH_SHORT).show();
		}
	}

	private void GoBack() {
		finish();
	}

	/**
	 * Codes: 1 is a listen timeout, 2 a part that failed to send, 3 a non-zero query answer. The
	 * counter resets so the next try starts from zero.
	 */
	final void HandleSmsRegErrMsg(int errType) {
		iListenCount = 0;

		if (iDlgHandle != null) {
			iDlgHandle.dismiss();
			iDlgHandle = null;
		}
		if (errType == 1) {
			Toast.makeText(that, "登录超时，请重试或使用其他方式", Toast.LENGTH_SHORT)
					.show();
		} else if (errType == 2) {
			Toast.makeText(that, "短信发送失败，请检查后重试", Toast.LENGTH_SHORT).show();
		} else if (errType == 3) {
			Toast.makeText(that, "登录失败，请重试或者使用其他方式", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Each carrier button closes the panel and starts sending with its own type (1, 2 or 3),
	 * whatever type was detected.
	 */
	private void ShowAutoSmsRegisterPanel() {
		LayoutInflater inflater = LayoutInflater.from(that);
		View view = inflater.inflate(R.layout.sms_register, null);
		EasyDialog alertDialog = DialogMaker.createContentDialog(that,
				202, 0, "免注册短信一键登录", view, null,
				null, null, false);
		alertDialog.setDismissAfterClick(true);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();

		AlignedTextView tipTv = (AlignedTextView) view
				.findViewById(R.id.auto_send_sms_tip);
		tipTv.setTextColor(0xFF4C4C4C);

		Button moBtn = (Button) view.findViewById(R.id.mobilesms);
		moBtn.setTextColor(0xFF000000);
		moBtn.setBackgroundResource(R.drawable.btn_bkg);
		moBtn.setText("移动手机用户");
		moBtn.setOnClickListener(new MobileSmsClickListener(alertDialog));

		Button uniBtn = (Button) view.findViewById(R.id.unicomsms);
		uniBtn.setTextColor(0xFF000000);
		uniBtn.setBackgroundResource(R.drawable.btn_bkg);
		uniBtn.setText("联通手机用户");
		uniBtn.setOnClickListener(new UnicomSmsClickListener(alertDialog));

		Button telBtn = (Button) view.findViewById(R.id.telecomsms);
		telBtn.setTextColor(0xFF000000);
		telBtn.setBackgroundResource(R.drawable.btn_bkg);
		telBtn.setText("电信手机用户");

		telBtn.setOnClickListener(new TelecomSmsClickListener(alertDialog));
	}

	private void ShowNetWaitDlg(String... tip) {
		// Only the first tip is used; with none, the tip-less overload is called.
		if (tip.length <= 0) {
			iDlgHandle = DialogPool.ShowNoResWaitDlg(that, this);
		} else {
			iDlgHandle = DialogPool.ShowNoResWaitDlg(that, tip[0], this);
		}

	}

	protected boolean resetWaitDlg() {
		// Returns true only if a dialog was showing.
		boolean result = false;
		if (iDlgHandle != null) {
			iDlgHandle.dismiss();
			iDlgHandle = null;
			result = true;
		}
		return result;
	}
	BroadcastReceiver	iSmsReceiver;

	@Override
	public boolean OnNewDataArrived(int eventId, int ret, Object objValue,Object ... params) {
		// Event 302 closes the wait dialog first; a ret of MIN_VALUE means objValue is a message
		// to show and the screen stays open.
		if (eventId == 302) {
			if (iDlgHandle != null) {
				iDlgHandle.dismiss();
				iDlgHandle = null;
			}
			// With a redirect, any ret other than MIN_VALUE counts as success and returns
			// RESULT_OK.
			if (iRedirectUrl != null) { // 带跳转地址的登录
				if (ret == Integer.MIN_VALUE) {
					Toast.makeText(that, (String) objValue, Toast.LENGTH_SHORT).show();
				} else {
					setResult(Activity.RESULT_OK);
					finish();
				}
			} else {
				if (ret == Integer.MIN_VALUE) {
					Toast.makeText(that, (String) objValue, Toast.LENGTH_SHORT).show();
				} else if (ret == 0) {
					Tracer.Log("login success and do order");
					OnlineContentsManager.GetInstance().OnNewDataArrived(6, Integer.MAX_VALUE, objValue, params);
					finish();
				} else if (ret == Integer.MAX_VALUE) {
					Tracer.Log("login success and get charpter content ok");
					OnlineContentsManager.GetInstance().OnNewDataArrived(6, 0, objValue, params);
					finish();
				} else if (ret == 2147483646) { // 登录后需要充值
					Tracer.Log("login success and 需要充值");
					OnlineContentsManager.GetInstance().OnNewDataArrived(6, 2147483646, objValue, params);
					finish();
				} else if (ret == 2147483645) {
					Tracer.Log("login success，需重新提交请求");
					Toast.makeText(that, "登录成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Tracer.Log("****aErrCode = " + ret);
					Toast.makeText(that, "登录服务异常，请重试", Toast.LENGTH_SHORT).show();
				}
			}

		} else if (eventId == 27) {
			if (ret == 0) {
				DoBeginListen();
			} else {
				HandleSmsRegErrMsg(3);
			}

		}
		return true;
	}

	/**
	 * The three panel listeners differ only in the carrier type they pass.
	 */
	class MobileSmsClickListener implements View.OnClickListener {

		private final EasyDialog	alertDialog;

		MobileSmsClickListener(EasyDialog aDialog) {
			this.alertDialog = aDialog;
		}

		@Override
		public void onClick(View v) {
			alertDialog.dismiss();
			DoSendSmsAndListen(1);
		}
	}

	class UnicomSmsClickListener implements View.OnClickListener {

		private final EasyDialog	alertDialog;

		UnicomSmsClickListener(EasyDialog aDialog) {
			this.alertDialog = aDialog;
		}

		@Override
		public void onClick(View v) {
			alertDialog.dismiss();
			DoSendSmsAndListen(2);
		}
	}

	class TelecomSmsClickListener implements View.OnClickListener {

		private final EasyDialog	alertDialog;

		TelecomSmsClickListener(EasyDialog aDialog) {
			this.alertDialog = aDialog;
		}

		@Override
		public void onClick(View v) {
			alertDialog.dismiss();
			DoSendSmsAndListen(3);
		}
	}
	/**
	 * Counts successful sent broadcasts in the shared iListenCount.
	 */
	class SmsSentReceiver extends BroadcastReceiver{
		private final List divideContents;
		
		SmsSentReceiver(List divideContents){
			this.divideContents = divideContents; 
		}
		
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (arg1.getAction().equals("SENT_SMS_ACTION")) {
				// Example with 3 parts: the third RESULT_OK makes the count 3, so the receiver
				// unregisters, the count resets to 0, the tip shows (20) and listening starts. Any
				// other result unregisters and reports error 2.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					iListenCount ++;
					if(divideContents.size() == iListenCount){
						unregisterReceiver(iSmsReceiver);
						iSmsReceiver = null;
						Tracer.Log("发送短信成功，开始侦听 iListenCount = " + iListenCount);
						iListenCount = 0;
						DialogPool.UpdateWaitDlgTip(iDlgHandle,"短信已发送，请稍候",
								String.format("(%d)", (iWaitSeconds - iListenCount)));
						DoBeginListen();
					}
					break;
				default:
					unregisterReceiver(iSmsReceiver);
					iSmsReceiver = null;
					HandleSmsRegErrMsg(2);
					break;
				}

			}
		}
	}
}

/*
 * Registers a phone and password. onClick checks both fields, keeps them in fields, shows a
 * cancelable wait dialog and sends the registration request. OnNewDataArrived dismisses the dialog
 * and, on success, returns the kept values to the caller. On error it shows either the service's
 * message or a generic failure.
 */
package com.ixlara.book.activityComm;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.dialog.DialogPool;
import com.ixlara.book.netdata.MDataUpdateNotify;

/**
 * Registers a CMCC reading account with a phone number and a password (CmccBookstore 303). When
 * registered it returns RESULT_OK with "default_intent_key" = the phone and "default_intent_key2" =
 * the password, and Cmcc_Login logs in with them.
 */
public class Cmcc_Register extends BaseActivity implements View.OnClickListener, MDataUpdateNotify {
    private EditText iPhoneEt;
    private EditText iPwdEt;
    private Dialog iDlgHandle;
    /**
     * Kept from the click until the reply, because the success result must return exactly the
     * values that were registered.
     */
    private String iPhone, iPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmcc_register);
        iPhoneEt = (EditText) findViewById(R.id.register_phone_et);
        iPwdEt = (EditText) findViewById(R.id.register_pwd_et);
        findViewById(R.id.register_btn).setOnClickListener(this);
        findViewById(R.id.register_back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.register_back_btn) {
            finish();
            return;
        }
        // The phone is trimmed but the password is not, so spaces in a password are sent and
        // returned as typed.
        iPhone = iPhoneEt.getText().toString().trim();
        iPwd = iPwdEt.getText().toString();
        // Either field left empty stops the request here.
        if (iPhone.length() <= 0 || iPwd.length() <= 0) {
            Toast.makeText(that, "手机号和密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Cancelling this dialog calls onCancel, which drops the pending request.
        iDlgHandle = DialogPool.ShowNoResWaitDlg(that, "正在注册...", this);
        CmccBookstore.GetInstance().Json_CmccRegister(iPhone, iPwd, this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        iDlgHandle = null;
        CmccBookstore.GetInstance().cancelCurrentRequest();
    }

    @Override
    public boolean OnNewDataArrived(int aDataType, int aErrCode, Object aData, Object... aParams) {
        // Dismissed on every reply, so no wait dialog stays behind after an error toast.
        if (iDlgHandle != null) {
            iDlgHandle.dismiss();
            iDlgHandle = null;
        }
        if (aErrCode == 0) {
            Intent data = new Intent();
            data.putExtra("default_intent_key", iPhone);
            data.putExtra("default_intent_key2", iPwd);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (aErrCode == Integer.MIN_VALUE) {
            // For this code aData carries the service's message.
            Toast.makeText(that, (String) aData, Toast.LENGTH_SHORT).show();
        } else {
            // Any other non-zero code gets a generic retry message.
            Toast.makeText(that, "注册服务异常，请重试", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}

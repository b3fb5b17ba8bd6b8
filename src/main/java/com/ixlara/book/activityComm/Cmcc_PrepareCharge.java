/*
 * Runs a two-step recharge. onCreate shows a wait dialog and asks for the charge offer. When the
 * offer arrives, ShowOffer fills the tip, the balance and one radio button per fee. The charge
 * button sends the checked fee's id, and the reply either closes the screen with RESULT_OK or
 * shows a message and stays. Each request shows a wait dialog that OnNewDataArrived dismisses;
 * cancelling the dialog cancels the request.
 */
package com.ixlara.book.activityComm;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.dialog.DialogPool;
import com.ixlara.book.netdata.MDataUpdateNotify;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Recharge before ordering (the reader's "need charge" dialog). Shows the billing service's offer
 * (CmccBookstore 304: tip, balance and fees), then tries the chosen recharge (305): paid goes back
 * with RESULT_OK, not paid shows the service's message and stays.
 */
public class Cmcc_PrepareCharge extends BaseActivity implements View.OnClickListener, MDataUpdateNotify {
    private TextView iTipTv;
    private RadioGroup iFeeGroup;
    private Button iChargeBtn;
    /**
     * The wait dialog of the request in progress, or null when none is showing or it was
     * cancelled.
     */
    private Dialog iDlgHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmcc_prepare_charge);
        iTipTv = (TextView) findViewById(R.id.charge_tip_tv);
        iFeeGroup = (RadioGroup) findViewById(R.id.charge_fee_group);
        iChargeBtn = (Button) findViewById(R.id.charge_btn);
        iChargeBtn.setOnClickListener(this);
        findViewById(R.id.charge_back_btn).setOnClickListener(this);
        // The dialog is shown before the request so a quick reply still finds it to dismiss; this
        // activity is its cancel listener.
        iDlgHandle = DialogPool.ShowNoResWaitDlg(that, "正在获取充值信息...", this);
        CmccBookstore.GetInstance().Json_GetChargeFeeParam(this);
    }

    @Override
    public void onClick(View v) {
        if (v == iChargeBtn) {
            // The checked button's tag holds the fee id that ShowOffer stored.
            View checked = findViewById(iFeeGroup.getCheckedRadioButtonId());
            iDlgHandle = DialogPool.ShowNoResWaitDlg(that, "正在充值...", this);
            CmccBookstore.GetInstance().Json_CmccChargeFee((Integer) checked.getTag(), this);
        } else {
            // Any other registered click, that is the back button, closes the screen without a
            // result.
            finish();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        iDlgHandle = null;
        CmccBookstore.GetInstance().cancelCurrentRequest();
    }

    private void ShowOffer(JSONObject aOffer) {
        // Fields missing from the offer show as empty text or a 0 balance.
        iTipTv.setText(aOffer.optString("tip", "") + "\n当前余额：" + aOffer.optInt("balance", 0) + "阅读点");
        JSONArray fees = aOffer.optJSONArray("fees");
        // A missing "fees" array adds no buttons, and the charge button is then disabled below.
        for (int i = 0; fees != null && i < fees.length(); i++) {
            JSONObject fee = fees.optJSONObject(i);
            RadioButton rb = new RadioButton(this);
            rb.setText(fee.optString("name", "") + "（" + fee.optInt("price", 0) + "元）");
            rb.setTextColor(0xFF222222);
            rb.setTag(fee.optInt("id", 0));
            iFeeGroup.addView(rb);
            // The first fee is pre-checked, so there is a selection whenever at least one fee is
            // listed.
            if (i == 0)
                iFeeGroup.check(rb.getId());
        }
        iChargeBtn.setEnabled(iFeeGroup.getChildCount() > 0);
    }

    @Override
    public boolean OnNewDataArrived(int aDataType, int aErrCode, Object aData, Object... aParams) {
        // Each reply, success or error, ends the wait dialog first.
        if (iDlgHandle != null) {
            iDlgHandle.dismiss();
            iDlgHandle = null;
        }
        // For this code the service's own message comes as aData and is shown as it is.
        if (aErrCode == Integer.MIN_VALUE) {
            Toast.makeText(that, (String) aData, Toast.LENGTH_SHORT).show();
        } else if (aErrCode != 0) {
            Toast.makeText(that, "充值服务异常，请重试", Toast.LENGTH_SHORT).show();
        } else if (aDataType == CmccBookstore.KRequestId_CmccChargeFeeParam) {
            ShowOffer((JSONObject) aData);
        } else {
            Toast.makeText(that, "充值成功", Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_OK);
            finish();
        }
        return true;
    }
}

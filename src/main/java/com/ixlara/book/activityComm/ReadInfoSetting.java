/*
 * Builds a settings list in code: two bar checkboxes, then one row per info slot, then the
 * top-edge checkbox. The bar flags and the slot string are kept in Config$ReaderSec and saved
 * together in onPause. The top-edge flag is written to Config at once. Each slot is one digit of
 * iReadInfoConfig that indexes KInfoNames, and a slot row's dialog rewrites that digit.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.config.Config;
import com.ixlara.book.config.Config$ReaderSec;
import com.ixlara.book.dialog.DialogMaker;
import com.ixlara.book.dialog.EasyDialog;
import com.ixlara.book.dialog.EasyDialog$DefaultDialogListener;

/**
 * Settings of the reader's info bars: whether the top and bottom bars show, what each of their
 * five slots shows (ConstantValues.KReadinfo*, kept in Config$ReaderSec.iReadInfoConfig), and
 * whether pulling down from the top edge opens this screen ("gesture_sk_top_edge").
 */
public class ReadInfoSetting extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Slot i shows character i of iReadInfoConfig, so the order here must match the positions in
     * that string.
     */
    static final String[] KSlotNames = { "顶部左侧", "顶部右侧", "底部左侧", "底部中间", "底部右侧" };
    /** Indexed by ConstantValues.KReadinfoBookName .. KReadInfoNone. */
    static final String[] KInfoNames = { "书名", "章节名", "电量", "时间", "阅读进度", "不显示" };
    static final String KKeyTopEdge = "gesture_sk_top_edge";

    CheckBox iTopCb, iBottomCb, iTopEdgeCb;
    /**
     * One row per slot, in KSlotNames order.
     */
    final TextView[] iSlotTvs = new TextView[KSlotNames.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_read_info_setting);
        LinearLayout list = (LinearLayout) findViewById(R.id.readinfo_list);
        iTopCb = AddCheck(list, "显示顶部信息栏", Config$ReaderSec.iTopReadInfo);
        iBottomCb = AddCheck(list, "显示底部信息栏", Config$ReaderSec.iBottomReadInfo);
        for (int i = 0; i < iSlotTvs.length; i++) {
            TextView tv = (TextView) getLayoutInflater().inflate(R.layout.readinfo_slot_item, list, false);
            // The tag is the slot index that onClick reads back.
            tv.setTag(i);
            tv.setOnClickListener(this);
            list.addView(tv);
            iSlotTvs[i] = tv;
            ShowSlot(i);
        }
        // Defaults to on while the key has never been stored.
        iTopEdgeCb = AddCheck(list, "从顶部边缘下拉打开本设置", Config.GetBoolean(KKeyTopEdge, true));
    }

    /**
     * The box is checked before its listener is set, so filling it in does not write the setting
     * back.
     */
    private CheckBox AddCheck(LinearLayout aList, String aText, boolean aChecked) {
        CheckBox cb = (CheckBox) getLayoutInflater().inflate(R.layout.readinfo_check_item, aList, false);
        cb.setText(aText);
        cb.setChecked(aChecked);
        cb.setOnCheckedChangeListener(this);
        aList.addView(cb);
        return cb;
    }

    void ShowSlot(int aSlot) {
        // A digit character becomes an index: '3' gives 3, and the row shows "时间".
        int kind = Config$ReaderSec.iReadInfoConfig.charAt(aSlot) - '0';
        iSlotTvs[aSlot].setText(KSlotNames[aSlot] + "：" + KInfoNames[kind]);
    }

    @Override
    public void onCheckedChanged(CompoundButton aButton, boolean aChecked) {
        // The bar flags change only in memory here and are saved in onPause. The last case can
        // only be the top-edge box, which is written at once.
        if (aButton == iTopCb)
            Config$ReaderSec.iTopReadInfo = aChecked;
        else if (aButton == iBottomCb)
            Config$ReaderSec.iBottomReadInfo = aChecked;
        else
            Config.PutBoolean(KKeyTopEdge, aChecked);
    }

    /** A slot row: choose what it shows. */
    @Override
    public void onClick(View aView) {
        final int slot = (Integer) aView.getTag();
        EasyDialog d = DialogMaker.createListDialog(this, 0, 0, KSlotNames[slot], KInfoNames, null, null,
                new EasyDialog$DefaultDialogListener() {
                    @Override
                    public void onListItemClick(EasyDialog aDialog, Object aData1, Object aData2, int aPosition) {
                        // Replaces only this slot's digit: choosing "不显示" (position 5) for slot 2
                        // sets character 2 to '5'.
                        char[] cfg = Config$ReaderSec.iReadInfoConfig.toCharArray();
                        cfg[slot] = (char) ('0' + aPosition);
                        Config$ReaderSec.iReadInfoConfig = new String(cfg);
                        // Redraws the row from the new string so it shows what was stored.
                        ShowSlot(slot);
                    }
                }, null);
        // A single tap chooses and closes the dialog.
        d.setDismissAfterClick(true);
        d.setCanceledOnTouchOutside(true);
        d.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the bar flags and the slot string each time the screen leaves the foreground.
        Config$ReaderSec.Save();
    }
}

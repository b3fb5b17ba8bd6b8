package com.ixlara.book.activityManager;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixlara.book.utils.PluginUtilImpl;

/**
 * Base of the app's plain activities: registers with ActivityStack for its lifetime and offers the
 * skin, back-data and dialog-cancel hooks that subclasses override.
 */
public class BaseActivity extends Activity implements DialogInterface.OnCancelListener {
    /** This activity, for inner and helper classes that need it as a Context. */
    public BaseActivity that = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginUtilImpl.getInstance().init(this);
        ActivityStack.getActivityStack().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getActivityStack().popActivity(this);
        super.onDestroy();
    }

    /** Reapplies the current skin's colours and drawables; nothing to do by default. */
    public void UpdateSkin() {
    }

    /** Data handed back by another screen (e.g. bookmark or contents pages); ignored by default. */
    public void onTransferBackData(int aCode, Bundle aData) {
    }

    @Override
    public void onCancel(DialogInterface aDialog) {
    }
}

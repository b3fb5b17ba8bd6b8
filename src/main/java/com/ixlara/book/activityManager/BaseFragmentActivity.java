package com.ixlara.book.activityManager;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.ixlara.book.utils.PluginUtilImpl;

import java.util.ArrayList;

/**
 * Base of the fragment-hosting activities. Registers with ActivityStack like BaseActivity and
 * passes key presses to its attached BaseFragments, which get none of their own.
 */
public class BaseFragmentActivity extends FragmentActivity {
    private final ArrayList<BaseFragment> iFragments = new ArrayList<BaseFragment>();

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

    /** The tab bar's "more" button; nothing to do by default. */
    public void MoreMenuClicked() {
    }

    void RegisterFragment(BaseFragment aFragment) {
        if (!iFragments.contains(aFragment)) {
            iFragments.add(aFragment);
        }
    }

    void UnregisterFragment(BaseFragment aFragment) {
        iFragments.remove(aFragment);
    }

    /** The latest shown fragment (added, not hidden, visible page) that handles the key wins. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        for (int i = iFragments.size() - 1; i >= 0; i--) {
            BaseFragment f = iFragments.get(i);
            if (f.isAdded() && !f.isHidden() && f.getUserVisibleHint() && f.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}

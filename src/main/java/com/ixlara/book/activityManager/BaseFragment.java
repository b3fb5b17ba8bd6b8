package com.ixlara.book.activityManager;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

/**
 * Base of the app's fragments: keeps the host activity and the root view, and receives key
 * presses from a BaseFragmentActivity host while attached.
 */
public class BaseFragment extends Fragment {
    /** Set by subclasses in onCreateView. */
    protected View iRootView;
    /** The host, set in onAttach so it is there before onCreateView. */
    protected Activity iActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        iActivity = activity;
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).RegisterFragment(this);
        }
    }

    @Override
    public void onDetach() {
        if (iActivity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) iActivity).UnregisterFragment(this);
        }
        super.onDetach();
    }

    /** Reapplies the current skin's colours and drawables; nothing to do by default. */
    public void UpdateSkin() {
    }

    /** Key press forwarded by the host; true when handled. Not handled by default. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}

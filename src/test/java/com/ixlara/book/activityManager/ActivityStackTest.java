/*
 * Checks ActivityStack and the base activity classes under Robolectric. Activities built with
 * setup are found on the stack from its static accessor. SwitchActivity starts a new activity from
 * the topmost one and carries the bundle over as extras. PopAndDestroyToClassUp finishes every
 * activity above the target class and keeps the target. A BaseFragmentActivity passes key presses
 * on to an attached BaseFragment.
 */
package com.ixlara.book.activityManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {
    /**
     * A separate subclass, so FindActivity can tell these activities apart from the plain
     * BaseActivity below them.
     */
    public static class Above extends BaseActivity {
    }

    /**
     * Records the last key code and consumes the key by returning true.
     */
    public static class KeyFragment extends BaseFragment {
        int iKey;

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            iKey = keyCode;
            return true;
        }
    }

    @Test
    public void switchStartsFromTopAndUnwindKeepsTarget() {
        ActivityStack stack = ActivityStack.getActivityStack();
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Above a1 = Robolectric.buildActivity(Above.class).setup().get();
        Above a2 = Robolectric.buildActivity(Above.class).setup().get();
        // With two instances stacked, FindActivity returns the newer one.
        assertSame(a2, stack.FindActivity(Above.class));

        Bundle b = new Bundle();
        b.putString("bookinfo", "{}");
        stack.SwitchActivity(Above.class, b);
        // The new intent is started from a2, the top of the stack.
        Intent started = shadowOf(a2).getNextStartedActivity();
        assertEquals(Above.class.getName(), started.getComponent().getClassName());
        assertEquals("{}", started.getStringExtra("bookinfo"));

        // Both Above instances are finished, and home stays as the match for BaseActivity.
        stack.PopAndDestroyToClassUp(BaseActivity.class);
        assertTrue(a1.isFinishing() && a2.isFinishing());
        assertNull(stack.FindActivity(Above.class));
        assertSame(home, stack.FindActivity(BaseActivity.class));
    }

    @Test
    public void hostForwardsKeysToAttachedFragment() {
        BaseFragmentActivity host = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyFragment f = new KeyFragment();
        host.getSupportFragmentManager().beginTransaction().add(f, "f").commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // The host returns true because the fragment consumed the key.
        assertTrue(host.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(KeyEvent.KEYCODE_BACK, f.iKey);
    }
}

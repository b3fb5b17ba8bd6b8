/*
 * Checks that PullToRefreshListView wraps its adapter with a trailing hint row and calls its
 * refresh listener on a long upward pull at the end of the list, once per load. Drag, which
 * ScrollableLinearLayoutTest also uses, sends a view a down event, five moves and an up, then
 * idles the main looper. onRefreshComplete has to be called before another pull can start a
 * refresh.
 */
package com.ixlara.book.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
    /** Drags the finger from aFromY to aToY in steps, then lifts it. */
    static void Drag(View aView, int aFromY, int aToY) {
        // Every event shares one down time; move times step by 20 ms and the up comes at 120 ms.
        long t = SystemClock.uptimeMillis();
        aView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, aFromY, 0));
        for (int i = 1; i <= 5; i++) {
            // Linear steps: from 400 to 100 the moves land at 340, 280, 220, 160 and 100.
            int y = aFromY + (aToY - aFromY) * i / 5;
            aView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        aView.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, aToY, 0));
        // Idling runs any work the gesture posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullUpAtTheEndLoadsOnceWithRowsUnshifted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView list = new PullToRefreshListView(activity);
        // A one-element array, so the anonymous listener can increment the count.
        final int[] refreshes = { 0 };
        list.setonRefreshListener(new PullToRefreshListView$OnRefreshListener() {
            @Override
            public void onRefresh(int aDirection) {
                refreshes[0]++;
            }
        });
        ArrayAdapter<String> rows = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] { "book 0", "book 1", "book 2" });
        list.setAdapter(rows);
        activity.setContentView(list);
        // Lets layout run so the list has rows before the drags.
        shadowOf(Looper.getMainLooper()).idle();

        // position i is book i: the hint row comes after the books
        assertSame(rows, list.getInnerAdapter());
        assertEquals("book 0", list.getItemAtPosition(0));
        // One extra row, the hint after the books, so getItemAtPosition(i) is still book i.
        assertEquals(rows.getCount() + 1, list.getCount());

        // Moves only 20 pixels, in 4-pixel steps.
        Drag(list, 400, 380); // too short: nothing
        assertEquals(0, refreshes[0]);
        Drag(list, 400, 100);
        assertEquals(1, refreshes[0]);
        Drag(list, 400, 100); // still loading
        assertEquals(1, refreshes[0]);
        // onRefreshComplete ends the load, so the next pull counts again.
        list.onRefreshComplete();
        Drag(list, 400, 100);
        assertEquals(2, refreshes[0]);
    }
}

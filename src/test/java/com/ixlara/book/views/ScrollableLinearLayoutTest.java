/*
 * Builds a ScrollableLinearLayout with a 200-pixel header above a 60-row list and checks how drags
 * move the header. An upward drag on the list hides the header as far as the hidden gap allows. A
 * downward drag brings it back only when the list sits at its first row; otherwise the list
 * scrolls. Each drag is followed by 500 ms of looper time so the 400 ms animation can finish.
 */
package com.ixlara.book.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScrollableLinearLayoutTest {
    @Test
    public void headerHidesOnScrollUpAndReturnsOnlyAtListTop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollableLinearLayout layout = new ScrollableLinearLayout(activity, null);
        layout.setOrientation(LinearLayout.VERTICAL);
        View header = new View(activity);
        layout.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200));
        final ListView list = new ListView(activity);
        String[] books = new String[60];
        for (int i = 0; i < books.length; i++) {
            books[i] = "book " + i;
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, books));
        // Height 0 with weight 1 gives the list all the space left below the header.
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        activity.setContentView(layout);

        // The list is the view the layout is bound to; the later drags show that its scroll
        // position decides whether the header can return.
        layout.setmScrollInterface(new ScrollableLinearLayout$DefaultScrollInsterfaceImp() {
            @Override
            public View getCurrentScrollBindView() {
                return list;
            }
        });
        layout.setPullContentView(header, true);
        // With a 200-pixel header the header moves up 100 pixels and 100 stay visible, as the
        // getTop asserts below show.
        layout.setmHiddenGap(0.5); // half of the header stays
        layout.setShowOrHiddenPullViewRatio(0.1, 0.2);
        // A 400 ms animation; each drag is followed by 500 ms of looper time so it has ended
        // before the asserts.
        layout.setDuration(400);
        layout.setScrollable(true);
        shadowOf(Looper.getMainLooper()).idle();

        // An 80-pixel drag.
        PullToRefreshListViewTest.Drag(layout, 400, 320); // on the list, upward
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(layout.isPullViewShow());
        // Header top -100 and list top 100: everything shifts up by half the header.
        assertEquals(-100, header.getTop());
        assertEquals(100, list.getTop());

        // Row 20 at the top means the list is not at its start.
        list.setSelection(20);
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListViewTest.Drag(layout, 300, 400); // list not at its top: it scrolls
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The list scrolls instead, so the header stays hidden.
        assertFalse(layout.isPullViewShow());

        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListViewTest.Drag(layout, 300, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(layout.isPullViewShow());
        // Back at row 0, the same drag shows the whole header again, with its top at 0.
        assertEquals(0, header.getTop());
    }
}

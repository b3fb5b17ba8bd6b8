package com.ixlara.book.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * The usual ScrollableLinearLayout.ScrollInterface: screens say which view is bound; it is at
 * its top when it is a list or scroll view showing its start, or a group whose first visible
 * list or scroll view does, or anything else.
 */
public abstract class ScrollableLinearLayout$DefaultScrollInsterfaceImp implements ScrollableLinearLayout.ScrollInterface {
    @Override
    public boolean isScrollBindViewAtTop() {
        return AtTop(getCurrentScrollBindView());
    }

    private static boolean AtTop(View aView) {
        View scroller = FindScroller(aView);
        if (scroller instanceof AbsListView) {
            AbsListView list = (AbsListView) scroller;
            return list.getChildCount() == 0
                    || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        if (scroller instanceof ScrollView) {
            return scroller.getScrollY() == 0;
        }
        return true;
    }

    /** aView itself if it scrolls, else its first visible descendant that does, else null. */
    private static View FindScroller(View aView) {
        if (aView instanceof AbsListView || aView instanceof ScrollView) {
            return aView;
        }
        if (aView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) aView;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    View found = FindScroller(child);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }
}

package com.ixlara.book.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.utils.GeneralUtil;

/**
 * A ListView that loads more: dragging it up once its end is in view, far enough, and letting go
 * calls the listener's onRefresh once; it then shows "loading" until onRefreshComplete. The hint
 * is a footer row, so row positions stay the data positions (a header would shift them).
 */
public class PullToRefreshListView extends ListView {
    /** The direction passed to onRefresh: pulled up at the end. */
    public static final int KPullUp = 1;

    private static final int KIdle = 0, KPulling = 1, KRelease = 2, KRefreshing = 3;
    private static final String[] KHint = { "上拉加载更多", "上拉加载更多", "松开加载更多", "正在加载…" };

    private final TextView iHint;
    /** How far the finger has to travel up past the end. */
    private final int iPullDistance;
    private PullToRefreshListView$OnRefreshListener iListener;
    private int iState = KIdle;
    private float iLastY;
    /** Finger travel upward since the end came into view, in this gesture. */
    private float iPulled;

    public PullToRefreshListView(Context aContext) {
        this(aContext, null);
    }

    public PullToRefreshListView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        iPullDistance = GeneralUtil.dip2px(aContext, 50);
        LinearLayout footer = new LinearLayout(aContext);
        footer.setGravity(Gravity.CENTER);
        iHint = new TextView(aContext);
        iHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = GeneralUtil.dip2px(aContext, 12);
        iHint.setPadding(0, pad, 0, pad);
        iHint.setVisibility(View.GONE);
        footer.addView(iHint);
        addFooterView(footer, null, false);
        setFooterDividersEnabled(false);
    }

    /** Without a listener the list does not pull and shows no hint. */
    public void setonRefreshListener(PullToRefreshListView$OnRefreshListener aListener) {
        iListener = aListener;
        SetState(KIdle);
    }

    /** Ends a load; harmless when none is running. */
    public void onRefreshComplete() {
        SetState(KIdle);
    }

    /** The adapter given to setAdapter (the list itself holds it wrapped with the footer). */
    public ListAdapter getInnerAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    private void SetState(int aState) {
        iState = aState;
        iHint.setVisibility(iListener == null ? View.GONE : View.VISIBLE);
        iHint.setText(KHint[aState]);
        iHint.setTextColor(CommonResource.Instance().iSkinColors[3]);
    }

    /** The last row (the footer) is in view with its bottom inside the list. */
    private boolean AtEnd() {
        int count = getCount();
        if (count == 0 || getLastVisiblePosition() < count - 1) {
            return false;
        }
        View last = getChildAt(getChildCount() - 1);
        return last != null && last.getBottom() <= getHeight() - getPaddingBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEvent) {
        if (iListener != null && iState != KRefreshing) {
            switch (aEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    iLastY = aEvent.getY();
                    iPulled = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = aEvent.getY();
                    iPulled = AtEnd() ? Math.max(0, iPulled + iLastY - y) : 0;
                    iLastY = y;
                    if (iPulled > 0) {
                        SetState(iPulled >= iPullDistance ? KRelease : KPulling);
                    } else if (iState != KIdle) {
                        SetState(KIdle);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (iState == KRelease) {
                        SetState(KRefreshing);
                        iListener.onRefresh(KPullUp);
                    } else {
                        SetState(KIdle);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    SetState(KIdle);
                    break;
            }
        }
        return super.onTouchEvent(aEvent);
    }
}

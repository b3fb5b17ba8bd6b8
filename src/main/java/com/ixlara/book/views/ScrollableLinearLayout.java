package com.ixlara.book.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose pull content (a direct child, e.g. a header) slides away while the user
 * scrolls the bound view (see ScrollInterface) upward, and comes back when the user drags down
 * with the bound view at its top. The content follows the finger; on release it snaps, over the
 * set duration, to hidden or shown by the two ratios.
 * <p>
 * Direction 10 (the default) slides the content up out of a vertical layout; 13 slides it left
 * out of a horizontal one (a side pane). The hidden gap is what stays in view when hidden: below
 * 1 a fraction of the content's size, from 1 on pixels. Hiding is done with a negative top or
 * left margin, so the siblings after it take the room.
 */
public class ScrollableLinearLayout extends LinearLayout {
    /** What the layout asks the screen about the view whose scrolling drives the pull content. */
    public interface ScrollInterface {
        View getCurrentScrollBindView();

        /** The bound view shows the start of its content. */
        boolean isScrollBindViewAtTop();
    }

    private static final int KPullLeft = 13;

    private ScrollInterface iScrollInterface;
    private View iPullView;
    private boolean iScrollHidden;
    /** The pull view's own margin on the sliding side. */
    private int iBaseMargin;
    private int iDirection = 10;
    private double iHiddenGap;
    private double iShowRatio = 0.1;
    private double iHideRatio = 0.2;
    private int iDuration = 300;
    private boolean iScrollable = true;

    /** Pixels of the pull view slid out, 0..HideDistance(). */
    private int iOffset;
    /** Shown, or on its way to shown. */
    private boolean iShown = true;
    private ValueAnimator iAnimator;

    private final int iTouchSlop;
    private float iDownX, iDownY, iLastY;
    private boolean iDownOnBound;
    private boolean iDragging;
    /** Sign of the last finger move in the drag: below 0 up, above 0 down. */
    private float iLastMove;

    public ScrollableLinearLayout(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        iTouchSlop = ViewConfiguration.get(aContext).getScaledTouchSlop();
    }

    public void setmScrollInterface(ScrollInterface aInterface) {
        iScrollInterface = aInterface;
    }

    /** aView slides; aIsScrollHidden false keeps it from sliding. Setting the same view again keeps its state. */
    public void setPullContentView(View aView, boolean aIsScrollHidden) {
        iScrollHidden = aIsScrollHidden;
        if (aView == iPullView) {
            return;
        }
        iPullView = aView;
        iOffset = 0;
        iShown = true;
        MarginLayoutParams lp = (MarginLayoutParams) aView.getLayoutParams();
        iBaseMargin = iDirection == KPullLeft ? lp.leftMargin : lp.topMargin;
    }

    /** The pull content, null before setPullContentView. */
    public View getScrollContentView() {
        return iPullView;
    }

    /** 10 up (default), 13 left; set before setPullContentView. */
    public void setmPullDirection(int aDirection) {
        iDirection = aDirection;
    }

    /** Below 1 a fraction of the pull view kept in view when hidden, from 1 on pixels. */
    public void setmHiddenGap(double aGap) {
        iHiddenGap = aGap;
    }

    /**
     * On release after dragging down the view comes back when at least aShow of it is in view;
     * after dragging up it goes when at least aHide of it is out; otherwise it returns.
     */
    public void setShowOrHiddenPullViewRatio(double aShow, double aHide) {
        iShowRatio = aShow;
        iHideRatio = aHide;
    }

    /** Length of the snap, in ms. */
    public void setDuration(int aMs) {
        iDuration = aMs;
    }

    /** false stops the pull view from following drags. */
    public void setScrollable(boolean aScrollable) {
        iScrollable = aScrollable;
    }

    public boolean isPullViewShow() {
        return iShown;
    }

    public void showPullContentView(boolean aAnimate) {
        if (aAnimate) {
            AnimateTo(0);
        } else {
            StopAnimation();
            iShown = true;
            ApplyOffset(0);
        }
    }

    /** Lays the pull view out aHeight pixels high, shown. */
    public void requestHeadViewLayoutHeight(int aHeight) {
        showPullContentView(false);
        ViewGroup.LayoutParams lp = iPullView.getLayoutParams();
        lp.height = aHeight;
        iPullView.setLayoutParams(lp);
    }

    private int HideDistance() {
        int size = iDirection == KPullLeft ? iPullView.getWidth() : iPullView.getHeight();
        int keep = iHiddenGap < 1 ? (int) (size * iHiddenGap) : (int) iHiddenGap;
        return Math.max(0, size - keep);
    }

    private void ApplyOffset(int aOffset) {
        iOffset = aOffset;
        MarginLayoutParams lp = (MarginLayoutParams) iPullView.getLayoutParams();
        if (iDirection == KPullLeft) {
            lp.leftMargin = iBaseMargin - aOffset;
        } else {
            lp.topMargin = iBaseMargin - aOffset;
        }
        iPullView.setLayoutParams(lp);
    }

    private void StopAnimation() {
        if (iAnimator != null) {
            iAnimator.cancel();
            iAnimator = null;
        }
    }

    private void AnimateTo(int aOffset) {
        StopAnimation();
        iShown = aOffset == 0;
        if (aOffset == iOffset) {
            return;
        }
        iAnimator = ValueAnimator.ofInt(iOffset, aOffset);
        iAnimator.setDuration(iDuration);
        iAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator aAnimation) {
                ApplyOffset((Integer) aAnimation.getAnimatedValue());
            }
        });
        iAnimator.start();
    }

    private boolean CanPull() {
        return iScrollable && iScrollHidden && iPullView != null;
    }

    /** Whether (aX, aY), in this layout's coordinates, lies on the bound view. */
    private boolean OnBoundView(float aX, float aY) {
        View bound = iScrollInterface.getCurrentScrollBindView();
        // into the bound view's coordinates: add each parent's scroll, take off each position
        float x = aX + getScrollX(), y = aY + getScrollY();
        View v = bound;
        while (v != this) {
            x -= v.getLeft();
            y -= v.getTop();
            ViewParent parent = v.getParent();
            if (!(parent instanceof View)) {
                return false; // not inside this layout
            }
            v = (View) parent;
            if (v != this) {
                x += v.getScrollX();
                y += v.getScrollY();
            }
        }
        return x >= 0 && y >= 0 && x < bound.getWidth() && y < bound.getHeight();
    }

    private void Down(MotionEvent aEvent) {
        iDownX = aEvent.getX();
        iDownY = iLastY = aEvent.getY();
        iDownOnBound = OnBoundView(iDownX, iDownY);
        iDragging = false;
    }

    /** Takes the gesture over once it is a vertical drag on the bound view that can move the pull view. */
    private void MaybeStartDrag(MotionEvent aEvent) {
        float dy = aEvent.getY() - iDownY;
        float dx = aEvent.getX() - iDownX;
        if (!iDownOnBound || Math.abs(dy) <= iTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        if ((dy < 0 && iOffset < HideDistance()) || (dy > 0 && iOffset > 0 && iScrollInterface.isScrollBindViewAtTop())) {
            StopAnimation();
            iDragging = true;
            iLastY = aEvent.getY();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent aEvent) {
        if (!CanPull()) {
            return false;
        }
        switch (aEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Down(aEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!iDragging) {
                    MaybeStartDrag(aEvent);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                iDragging = false;
                break;
        }
        return iDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEvent) {
        if (!CanPull()) {
            return super.onTouchEvent(aEvent);
        }
        switch (aEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Down(aEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!iDragging) {
                    MaybeStartDrag(aEvent);
                }
                if (iDragging) {
                    float move = aEvent.getY() - iLastY;
                    iLastY = aEvent.getY();
                    if (move != 0) {
                        iLastMove = move;
                        ApplyOffset((int) Math.max(0, Math.min(HideDistance(), iOffset - move)));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (iDragging) {
                    iDragging = false;
                    Snap();
                }
                break;
        }
        return true;
    }

    private void Snap() {
        int distance = HideDistance();
        if (distance == 0) {
            return;
        }
        double hidden = (double) iOffset / distance;
        boolean hide = iLastMove < 0 ? hidden >= iHideRatio : 1 - hidden < iShowRatio;
        AnimateTo(hide ? distance : 0);
    }
}

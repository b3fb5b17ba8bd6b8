/*
 * Shows adapter items in a horizontal row with the selected item centred plus iOffset. Every other
 * item sits whole strides from it, a stride being the selected item's width plus 6 dp. Populate is
 * the one place that binds, places and recycles children, and it runs on layout, on each drag move
 * and on each animation frame. A selection change goes through MoveSelection, which shifts iOffset
 * so nothing jumps and animates it back to 0, and through SyncSelection, which clamps the index
 * and reports it. Children that leave the view go into per-type scrap lists, and Obtain hands
 * those back to the adapter.
 */
package com.ixlara.book.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.SpinnerAdapter;

import com.ixlara.book.utils.GeneralUtil;

import java.util.ArrayList;

/**
 * A horizontal strip of the adapter's items with the selected one centred (as Gallery). Dragging
 * moves the strip and, on release, selects the item nearest the centre; tapping an item selects
 * it and reports the click; a long press reports a long click. Every change of selection is
 * reported to the selection listener. Auto-scroll (off until started, paused while attached
 * nowhere) steps the selection one item on each interval, from the last back to the first.
 */
public class MyGallery extends MyAdapterView<SpinnerAdapter> {
    /**
     * Length of the slide that MoveSelection animates.
     */
    private static final int KStepMs = 300;

    private SpinnerAdapter iAdapter;
    private final DataSetObserver iObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Makes the next Populate recycle every child, so each position is bound again with
            // its new data.
            iDataChanged = true;
            SyncSelection();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private int iSelected = -1;
    /** The selection last reported to the listener. */
    private int iReported = -1;
    /** How far the selected item sits right of the centre, in pixels. */
    private float iOffset;
    /**
     * Set by each Populate from the selected item's measured width; it stays 0 until the first
     * layout, which stops auto-steps and snapping.
     */
    private int iStride;
    private final int iSpacing;

    /** Item size from setSize: width -1 is the gallery's width, 0 the item's own. */
    private int iItemW, iItemH;
    private boolean iRebuild;
    private boolean iDataChanged;

    private final SparseArray<View> iActive = new SparseArray<View>();
    private final SparseIntArray iActiveType = new SparseIntArray();
    /** Views off screen, by view type, handed back to the adapter as convertView. */
    private final SparseArray<ArrayList<View>> iScrap = new SparseArray<ArrayList<View>>();

    private ValueAnimator iAnimator;

    private final Handler iHandler = new Handler(Looper.getMainLooper());
    private boolean iAutoScroll;
    private int iInterval = 4000;
    private final Runnable iAutoStep = new Runnable() {
        @Override
        public void run() {
            int count = getCount();
            // The runnable reposts itself on every run, but it skips the step while a finger is
            // down or when there are fewer than 2 items. From the last item, the next index wraps
            // to 0 with a step of 1, so the first item slides in from the right.
            if (!iTouching && count > 1 && iStride > 0) {
                MoveSelection((iSelected + 1) % count, 1);
            }
            iHandler.postDelayed(this, iInterval);
        }
    };

    private final int iTouchSlop;
    private float iDownX, iDownY, iLastX;
    private boolean iTouching, iDragging, iLongPressed;
    private final Runnable iLongPress = new Runnable() {
        @Override
        public void run() {
            int pos = PositionAt(iDownX, iDownY);
            if (pos >= 0) {
                // The flag is set only when the listener used the press; the following UP is then
                // not treated as a tap.
                iLongPressed = performItemLongClick(iActive.get(pos), pos);
            }
        }
    };

    public MyGallery(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        iSpacing = GeneralUtil.dip2px(aContext, 6);
        iTouchSlop = ViewConfiguration.get(aContext).getScaledTouchSlop();
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return iAdapter;
    }

    @Override
    public void setAdapter(SpinnerAdapter aAdapter) {
        // The old adapter stops reporting changes to this view.
        if (iAdapter != null) {
            iAdapter.unregisterDataSetObserver(iObserver);
        }
        iAdapter = aAdapter;
        if (aAdapter != null) {
            aAdapter.registerDataSetObserver(iObserver);
        }
        // The rebuild also empties scrap, so views from the old adapter are never given to the new
        // one as convertView.
        iRebuild = true;
        StopAnimation();
        iOffset = 0;
        // Resetting the selection to -1 lets SyncSelection pick item 0 and report it when the new
        // adapter has items.
        iSelected = -1;
        SyncSelection();
        requestLayout();
    }

    @Override
    public void setSelection(int aPosition) {
        StopAnimation();
        iOffset = 0;
        iSelected = aPosition;
        SyncSelection();
        requestLayout();
    }

    /**
     * Size of the item views: aWidth in pixels or -1 for the gallery's width, aHeight in pixels.
     */
    public void setSize(int aWidth, int aHeight) {
        iItemW = aWidth;
        iItemH = aHeight;
        requestLayout();
    }

    /** true makes the next layout build every item view anew. */
    public void setLayoutTag(boolean aRebuild) {
        iRebuild = aRebuild;
        requestLayout();
    }

    /** Steps every 4 s, or at the interval last given. */
    public void startAutoScroll() {
        iAutoScroll = true;
        iHandler.removeCallbacks(iAutoStep);
        // When detached, nothing is posted now; onAttachedToWindow posts the first step later.
        if (isAttachedToWindow()) {
            iHandler.postDelayed(iAutoStep, iInterval);
        }
    }

    public void stopAutoScroll() {
        iAutoScroll = false;
        iHandler.removeCallbacks(iAutoStep);
    }

    public void startAutoScrollAtSelection(int aPosition) {
        setSelection(aPosition);
        startAutoScroll();
    }

    public void startAutoScrollAtSelection(int aPosition, int aIntervalMs) {
        iInterval = aIntervalMs;
        startAutoScrollAtSelection(aPosition);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (iAutoScroll) {
            iHandler.postDelayed(iAutoStep, iInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending steps and long presses are dropped while detached, but iAutoScroll is kept, so
        // attaching again resumes auto-scroll.
        iHandler.removeCallbacks(iAutoStep);
        iHandler.removeCallbacks(iLongPress);
        StopAnimation();
        super.onDetachedFromWindow();
    }

    /** Keeps the selection within the items (first item when there was none) and reports a change. */
    private void SyncSelection() {
        int count = getCount();
        if (count == 0) {
            iSelected = -1;
        } else if (iSelected < 0) {
            iSelected = 0;
        } else if (iSelected >= count) {
            iSelected = count - 1;
        }
        // iReported keeps the listener from hearing the same selection twice. Example: if the
        // count falls from 5 to 3 while item 4 is selected, the selection becomes 2 and is
        // reported. The view passed is null when that item is not bound yet.
        if (iSelected != iReported) {
            iReported = iSelected;
            fireSelected(iActive.get(iSelected), iSelected);
        }
    }

    /** Selects aPosition, which sits aSteps items right of the old selection, and slides it to the centre. */
    private void MoveSelection(int aPosition, int aSteps) {
        iSelected = aPosition;
        // The new item was drawn aSteps strides right of the old centre, so adding those strides
        // keeps it where it was. Example: with a stride of 206 and iOffset -120, one step gives
        // 86, which then animates to 0.
        iOffset += aSteps * iStride;
        SyncSelection();
        StopAnimation();
        iAnimator = ValueAnimator.ofFloat(iOffset, 0);
        iAnimator.setDuration(KStepMs);
        iAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator aAnimation) {
                iOffset = (Float) aAnimation.getAnimatedValue();
                Populate(false);
            }
        });
        iAnimator.start();
        Populate(false);
    }

    private void StopAnimation() {
        if (iAnimator != null) {
            iAnimator.cancel();
            iAnimator = null;
        }
    }

    /**
     * -1 gives exactly the inner width and a positive value exactly that width; 0 lets the item be
     * at most the inner width.
     */
    private int ChildWidthSpec(int aInnerW) {
        if (iItemW == -1) {
            return MeasureSpec.makeMeasureSpec(aInnerW, MeasureSpec.EXACTLY);
        }
        if (iItemW > 0) {
            return MeasureSpec.makeMeasureSpec(iItemW, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(aInnerW, MeasureSpec.AT_MOST);
    }

    private int ChildHeightSpec(int aInnerH) {
        if (iItemH > 0) {
            return MeasureSpec.makeMeasureSpec(iItemH, MeasureSpec.EXACTLY);
        }
        // A negative height means unbounded, as onMeasure asks when finding the wanted height.
        return aInnerH < 0 ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(aInnerH, MeasureSpec.AT_MOST);
    }

    /** The view for aPosition from the adapter, reusing a scrap view of its type. */
    private View Obtain(int aPosition) {
        int type = iAdapter.getItemViewType(aPosition);
        ArrayList<View> scrap = iScrap.get(type);
        View convert = scrap == null || scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
        View view = iAdapter.getView(aPosition, convert, this);
        // When the adapter made a new view, the unused convertView goes back to scrap instead of
        // being lost.
        if (convert != null && convert != view) {
            scrap.add(convert);
        }
        return view;
    }

    private void Recycle(int aIndex) {
        View child = iActive.valueAt(aIndex);
        // The key and type are read before removeAt, because removing shifts the indices.
        int type = iActiveType.get(iActive.keyAt(aIndex));
        removeViewInLayout(child);
        ArrayList<View> scrap = iScrap.get(type);
        if (scrap == null) {
            scrap = new ArrayList<View>();
            iScrap.put(type, scrap);
        }
        scrap.add(child);
        iActiveType.delete(iActive.keyAt(aIndex));
        iActive.removeAt(aIndex);
    }

    /** The child showing aPosition, added and measured if it was not there. */
    private View Bind(int aPosition, int aInnerW, int aInnerH) {
        View child = iActive.get(aPosition);
        if (child == null) {
            child = Obtain(aPosition);
            LayoutParams lp = child.getLayoutParams();
            // Adding in layout avoids asking for another layout while Populate runs inside layout
            // or an animation frame.
            addViewInLayout(child, -1, lp == null ? generateDefaultLayoutParams() : lp, true);
            iActive.put(aPosition, child);
            iActiveType.put(aPosition, iAdapter.getItemViewType(aPosition));
            // Only new children are measured here; kept ones are measured again only when Populate
            // gets aRemeasure.
            child.measure(ChildWidthSpec(aInnerW), ChildHeightSpec(aInnerH));
        }
        return child;
    }

    @Override
    protected void onMeasure(int aWidthSpec, int aHeightSpec) {
        int pads = getPaddingLeft() + getPaddingRight();
        // With no width limit, the width is the fixed item width (or 0 when -1 or unset) plus the
        // padding.
        int width = MeasureSpec.getMode(aWidthSpec) == MeasureSpec.UNSPECIFIED ? Math.max(iItemW, 0) + pads
                : MeasureSpec.getSize(aWidthSpec);
        int height;
        if (MeasureSpec.getMode(aHeightSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(aHeightSpec);
        } else {
            int itemH = iItemH;
            if (itemH <= 0 && iSelected >= 0) {
                // as tall as the selected item wants
                View item = iActive.get(iSelected);
                if (item == null) {
                    // An item obtained only for measuring is put in scrap, so the next Populate
                    // gets it back as convertView.
                    item = Obtain(iSelected);
                    int type = iAdapter.getItemViewType(iSelected);
                    if (iScrap.get(type) == null) {
                        iScrap.put(type, new ArrayList<View>());
                    }
                    iScrap.get(type).add(item);
                }
                item.measure(ChildWidthSpec(width - pads), ChildHeightSpec(-1));
                itemH = item.getMeasuredHeight();
            }
            height = resolveSize(Math.max(itemH, 0) + getPaddingTop() + getPaddingBottom(), aHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean aChanged, int aL, int aT, int aR, int aB) {
        Populate(true);
    }

    /**
     * Places the items around the selected one, adding the ones that came into view and recycling
     * the ones that left it; aRemeasure measures the kept ones again.
     */
    private void Populate(boolean aRemeasure) {
        if (iRebuild || iDataChanged) {
            // Every child is recycled on a data change or a rebuild. Only a rebuild also drops
            // scrap, so after a data change the old views can still be reused.
            while (iActive.size() > 0) {
                Recycle(iActive.size() - 1);
            }
            if (iRebuild) {
                iScrap.clear();
            }
            iRebuild = false;
            iDataChanged = false;
        }
        int innerW = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerH = getHeight() - getPaddingTop() - getPaddingBottom();
        // An empty adapter or a view not yet laid out shows nothing.
        if (iSelected < 0 || innerW <= 0) {
            while (iActive.size() > 0) {
                Recycle(iActive.size() - 1);
            }
            return;
        }
        if (aRemeasure) {
            for (int i = 0; i < iActive.size(); i++) {
                iActive.valueAt(i).measure(ChildWidthSpec(innerW), ChildHeightSpec(innerH));
            }
        }
        int count = getCount();
        int itemW = Bind(iSelected, innerW, innerH).getMeasuredWidth();
        iStride = itemW + iSpacing;
        // Example: with an inner width of 300, no padding and an item width of 200, the stride is
        // 206 and selLeft is 50 + iOffset. At offset 0 the previous item spans -156 to 44 and the
        // next starts at 256, so both are bound.
        float selLeft = getPaddingLeft() + (innerW - itemW) / 2f + iOffset;
        int first = iSelected, last = iSelected;
        // The range grows left while the previous item's right edge would still be past 0, and
        // right while the next item's left edge is before the view's right edge. Every item is
        // taken as the selected item's width.
        while (first > 0 && selLeft + (first - 1 - iSelected) * iStride + itemW > 0) {
            first--;
        }
        while (last < count - 1 && selLeft + (last + 1 - iSelected) * iStride < getWidth()) {
            last++;
        }
        // The loop runs backwards because Recycle removes at index i and shifts the later entries.
        for (int i = iActive.size() - 1; i >= 0; i--) {
            int pos = iActive.keyAt(i);
            if (pos < first || pos > last) {
                Recycle(i);
            }
        }
        for (int pos = first; pos <= last; pos++) {
            View child = Bind(pos, innerW, innerH);
            // Lefts come from the stride alone, so an item of another width still starts a whole
            // stride from its neighbour.
            int left = Math.round(selLeft + (pos - iSelected) * iStride);
            int top = getPaddingTop() + (innerH - child.getMeasuredHeight()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // Drags and animation frames do not go through a layout pass, so the redraw is asked for
        // here.
        invalidate();
    }

    /** The position of the item under (aX, aY), or -1. */
    private int PositionAt(float aX, float aY) {
        for (int i = 0; i < iActive.size(); i++) {
            View child = iActive.valueAt(i);
            if (aX >= child.getLeft() && aX < child.getRight() && aY >= child.getTop() && aY < child.getBottom()) {
                return iActive.keyAt(i);
            }
        }
        return -1;
    }

    /** A horizontal move past the slop starts a drag. */
    private boolean MaybeStartDrag(MotionEvent aEvent) {
        float dx = aEvent.getX() - iDownX;
        float dy = aEvent.getY() - iDownY;
        // A drag needs a move past the slop that is mostly horizontal; a steeper move is left to
        // the parent.
        if (getCount() > 0 && Math.abs(dx) > iTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            iDragging = true;
            iLastX = aEvent.getX();
            iHandler.removeCallbacks(iLongPress);
            StopAnimation();
            // Once dragging, parents may no longer take this gesture for their own scrolling.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return iDragging;
    }

    private void Down(MotionEvent aEvent) {
        iDownX = aEvent.getX();
        iDownY = aEvent.getY();
        iTouching = true;
        iDragging = false;
        iLongPressed = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent aEvent) {
        switch (aEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Down(aEvent);
                return false;
            case MotionEvent.ACTION_MOVE:
                // A drag that starts here takes the gesture from the child. Later moves come to
                // onTouchEvent, and iLastX was just set, so the strip does not jump.
                return iDragging || MaybeStartDrag(aEvent);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                iTouching = false;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEvent) {
        switch (aEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Down is repeated here because onTouchEvent sees the DOWN only when no child took
                // it; the long press is armed only in that case.
                Down(aEvent);
                iHandler.postDelayed(iLongPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (iDragging || MaybeStartDrag(aEvent)) {
                    iOffset += aEvent.getX() - iLastX;
                    iLastX = aEvent.getX();
                    Populate(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                iHandler.removeCallbacks(iLongPress);
                iTouching = false;
                if (iDragging) {
                    SnapAfterDrag();
                } else if (!iLongPressed) {
                    int pos = PositionAt(aEvent.getX(), aEvent.getY());
                    if (pos >= 0) {
                        if (pos != iSelected) {
                            // A tap on another item slides it to the centre by its distance in
                            // items, and the click is reported whether or not the selection
                            // changed.
                            MoveSelection(pos, pos - iSelected);
                        }
                        performItemClick(iActive.get(pos), pos);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                iHandler.removeCallbacks(iLongPress);
                iTouching = false;
                if (iDragging) {
                    SnapAfterDrag();
                }
                break;
        }
        return true;
    }

    /** Selects the item nearest the centre; a short swipe still moves one item. */
    private void SnapAfterDrag() {
        iDragging = false;
        if (iStride <= 0) {
            return;
        }
        // Example: with a stride of 206 and iOffset -120, -iOffset / iStride is 0.58, which rounds
        // to 1, so the next item is chosen.
        int steps = Math.round(-iOffset / iStride);
        // Past a fifth of a stride, a short swipe still moves one item. Example: at -50, steps
        // would round to 0, but 50 > 41.2.
        if (steps == 0 && Math.abs(iOffset) > iStride / 5f) {
            steps = iOffset < 0 ? 1 : -1;
        }
        // The target is clamped to the items, and the steps passed are counted from that clamped
        // target, so at either end the strip slides back into place.
        int target = Math.max(0, Math.min(getCount() - 1, iSelected + steps));
        MoveSelection(target, target - iSelected);
    }
}

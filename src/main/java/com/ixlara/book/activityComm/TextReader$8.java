package com.ixlara.book.activityComm;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.GridView;

import com.ixlara.book.adapter.DragAdapter;

class TextReader$8 implements Animation.AnimationListener {
    final /*synthetic*/ TextReader this$0;
    private final /*synthetic*/ GridView val$clickGridView;
    private final /*synthetic*/ View val$moveView;
    private final /*synthetic*/ ViewGroup val$moveViewGroup;

    TextReader$8(final TextReader this$0, final ViewGroup val$moveViewGroup, final View val$moveView, final GridView val$clickGridView) {
        this.this$0 = this$0;
        this.val$moveViewGroup = val$moveViewGroup;
        this.val$moveView = val$moveView;
        this.val$clickGridView = val$clickGridView;
    }

    /**
     * Shows the hidden item in the destination grid and drops the marked item from the source
     * grid. It then clears the move flag so that taps are accepted again.
     */
    public void onAnimationEnd(final Animation animation) {
        this.val$moveViewGroup.removeView(this.val$moveView);
        final DragAdapter dragAdapter = (DragAdapter)this.this$0.iTopGridView.getAdapter();
        final DragAdapter dragAdapter2 = (DragAdapter)this.this$0.iBottomGridView.getAdapter();
        if (this.val$clickGridView == this.this$0.iTopGridView) {
            dragAdapter2.setVisible(true);
            dragAdapter2.notifyDataSetChanged();
            dragAdapter.remove();
        } else {
            dragAdapter.setVisible(true);
            dragAdapter.notifyDataSetChanged();
            dragAdapter2.remove();
        }
        this.this$0.isMove = false;
    }

    public void onAnimationRepeat(final Animation animation) {
    }

    public void onAnimationStart(final Animation animation) {
        // Set here so that item taps are blocked for the whole animation.
        this.this$0.isMove = true;
    }
}

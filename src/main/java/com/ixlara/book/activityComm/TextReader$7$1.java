package com.ixlara.book.activityComm;

import android.widget.ImageView;

import com.ixlara.book.adapter.DragAdapter;

class TextReader$7$1 implements Runnable {
    final /*synthetic*/ TextReader$7 this$1;
    private final /*synthetic*/ ImageView val$moveImageView;
    private final /*synthetic*/ int val$position;
    private final /*synthetic*/ int[] val$startLocation;
    private final /*synthetic*/ DragAdapter val$topAdapter;

    TextReader$7$1(final TextReader$7 this$1, final ImageView val$moveImageView, final int[] val$startLocation, final DragAdapter val$topAdapter, final int val$position) {
        this.this$1 = this$1;
        this.val$moveImageView = val$moveImageView;
        this.val$startLocation = val$startLocation;
        this.val$topAdapter = val$topAdapter;
        this.val$position = val$position;
    }

    /**
     * The same move as the top-grid case, but in the other direction: the icon flies to the bottom
     * grid's last visible cell, and the top position is marked for removal.
     */
    public void run() {
        // If any step throws, the animation and the removal are both skipped.
        try {
            final int[] array = new int[2];
            this.this$1.this$0.iBottomGridView.getChildAt(this.this$1.this$0.iBottomGridView.getLastVisiblePosition()).getLocationInWindow(array);
            this.this$1.this$0.MoveAnim(this.val$moveImageView, this.val$startLocation, array, this.this$1.this$0.iTopGridView);
            this.val$topAdapter.setRemove(this.val$position);
        }
        catch (Exception ex) {}
    }
}

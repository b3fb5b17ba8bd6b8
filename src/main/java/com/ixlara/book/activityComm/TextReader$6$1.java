package com.ixlara.book.activityComm;

import android.widget.ImageView;

import com.ixlara.book.adapter.DragAdapter;

class TextReader$6$1 implements Runnable {
    final /*synthetic*/ TextReader$6 this$1;
    private final /*synthetic*/ DragAdapter val$bottomAdapter;
    private final /*synthetic*/ ImageView val$moveImageView;
    private final /*synthetic*/ int val$position;
    private final /*synthetic*/ int[] val$startLocation;

    TextReader$6$1(final TextReader$6 this$1, final ImageView val$moveImageView, final int[] val$startLocation, final DragAdapter val$bottomAdapter, final int val$position) {
        this.this$1 = this$1;
        this.val$moveImageView = val$moveImageView;
        this.val$startLocation = val$startLocation;
        this.val$bottomAdapter = val$bottomAdapter;
        this.val$position = val$position;
    }

    /**
     * Flies the clicked icon to the top grid's last visible cell, where the newly added item is
     * expected. It then marks the bottom position for removal once the animation ends.
     */
    public void run() {
        // If any step throws, for example when that cell cannot be found, the animation and the
        // removal are both skipped.
        try {
            final int[] array = new int[2];
            this.this$1.this$0.iTopGridView.getChildAt(this.this$1.this$0.iTopGridView.getLastVisiblePosition()).getLocationInWindow(array);
            this.this$1.this$0.MoveAnim(this.val$moveImageView, this.val$startLocation, array, this.this$1.this$0.iBottomGridView);
            this.val$bottomAdapter.setRemove(this.val$position);
        }
        catch (Exception ex) {}
    }
}

/*
 * Flies a tapped item from the bottom grid to the top grid. run finds where the top grid's last
 * visible child sits in the window and has the reader animate the item image from its start point
 * to there. It then marks the tapped position in the bottom adapter for removal.
 */
package com.ixlara.book.activityComm;

import android.widget.ImageView;

import com.ixlara.book.adapter.DragAdapter;

class TextReader$FlyToTopRunnable implements Runnable {
    final TextReader$BottomMenuClickListener clickListener;
    private final DragAdapter bottomAdapter;
    private final ImageView moveImageView;
    private final int position;
    private final int[] startLocation;

    TextReader$FlyToTopRunnable(final TextReader$BottomMenuClickListener clickListener, final ImageView moveImageView, final int[] startLocation, final DragAdapter bottomAdapter, final int position) {
        this.clickListener = clickListener;
        this.moveImageView = moveImageView;
        this.startLocation = startLocation;
        this.bottomAdapter = bottomAdapter;
        this.position = position;
    }

    public void run() {
        try {
            final int[] endLocation = new int[2];
            // Any exception is caught silently and skips setRemove. One example is a null child
            // when the index is outside the grid's children.
            this.clickListener.reader.iTopGridView.getChildAt(this.clickListener.reader.iTopGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
            // The bottom grid is passed as the clicked grid, so the end handler reveals the top
            // adapter and removes from the bottom one.
            this.clickListener.reader.MoveAnim(this.moveImageView, this.startLocation, endLocation, this.clickListener.reader.iBottomGridView);
            this.bottomAdapter.setRemove(this.position);
        }
        catch (Exception ex) {}
    }
}

/*
 * Flies a tapped item from the top grid to the bottom grid. run finds where the bottom grid's last
 * visible child sits in the window and has the reader animate the item image from its start point
 * to there. It then marks the tapped position in the top adapter for removal.
 */
package com.ixlara.book.activityComm;

import android.widget.ImageView;

import com.ixlara.book.adapter.DragAdapter;

class TextReader$FlyToBottomRunnable implements Runnable {
    final TextReader$TopMenuClickListener clickListener;
    private final ImageView moveImageView;
    private final int position;
    private final int[] startLocation;
    private final DragAdapter topAdapter;

    TextReader$FlyToBottomRunnable(final TextReader$TopMenuClickListener clickListener, final ImageView moveImageView, final int[] startLocation, final DragAdapter topAdapter, final int position) {
        this.clickListener = clickListener;
        this.moveImageView = moveImageView;
        this.startLocation = startLocation;
        this.topAdapter = topAdapter;
        this.position = position;
    }

    public void run() {
        try {
            final int[] endLocation = new int[2];
            // Any exception is caught silently and skips the setRemove call. One example is a null
            // child, which getChildAt returns when the index is out of range.
            this.clickListener.reader.iBottomGridView.getChildAt(this.clickListener.reader.iBottomGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
            // The top grid is passed as the clicked grid, so MoveAnimListener reveals the bottom
            // adapter and removes from the top one when the flight ends.
            this.clickListener.reader.MoveAnim(this.moveImageView, this.startLocation, endLocation, this.clickListener.reader.iTopGridView);
            this.topAdapter.setRemove(this.position);
        }
        catch (Exception ex) {}
    }
}

/*
 * Ends the item flight between the reader's two drag grids. The reader's isMove flag is true from
 * animation start to end. At the end the temporary moving view leaves its group and the grid the
 * item flew from loses it, while the other grid shows its new item.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.GridView;

import com.ixlara.book.adapter.DragAdapter;

class TextReader$MoveAnimListener implements Animation.AnimationListener {
    final TextReader reader;
    private final GridView clickGridView;
    private final View moveView;
    private final ViewGroup moveViewGroup;

    TextReader$MoveAnimListener(final TextReader reader, final ViewGroup moveViewGroup, final View moveView, final GridView clickGridView) {
        this.reader = reader;
        this.moveViewGroup = moveViewGroup;
        this.moveView = moveView;
        this.clickGridView = clickGridView;
    }

    /**
     * Compares the clicked grid with the reader's grids by identity to tell the direction of the
     * flight.
     */
    public void onAnimationEnd(final Animation animation) {
        this.moveViewGroup.removeView(this.moveView);
        final DragAdapter topAdapter = (DragAdapter)this.reader.iTopGridView.getAdapter();
        final DragAdapter bottomAdapter = (DragAdapter)this.reader.iBottomGridView.getAdapter();
        // If the item left the top grid, the bottom adapter becomes visible and redraws, and then
        // the top adapter drops the item. The else branch does the mirror case.
        if (this.clickGridView == this.reader.iTopGridView) {
            bottomAdapter.setVisible(true);
            bottomAdapter.notifyDataSetChanged();
            topAdapter.remove();
        } else {
            topAdapter.setVisible(true);
            topAdapter.notifyDataSetChanged();
            bottomAdapter.remove();
        }
        // The flag is cleared only after both adapters are updated.
        this.reader.isMove = false;
    }

    public void onAnimationRepeat(final Animation animation) {
    }

    public void onAnimationStart(final Animation animation) {
        // isMove stays true until onAnimationEnd clears it.
        this.reader.isMove = true;
    }
}

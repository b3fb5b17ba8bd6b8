package com.ixlara.book.activityComm;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.ixlara.book.utils.PluginUtilImpl;

/**
 * Tab click handler. A tab's tag is its focus index, which is also used to find its LinearLayout
 * with findViewWithTag.
 */
class TextReader$TextLayoutPanel$1 implements View.OnClickListener {
    final TextReader$TextLayoutPanel panel;

    TextReader$TextLayoutPanel$1(final TextReader$TextLayoutPanel textLayoutPanel) {
        this.panel = textLayoutPanel;
    }

    public void onClick(final View view) {
        final int intValue = (int) view.getTag();
        // Clicking the tab that already has focus does nothing.
        if (intValue != this.panel.iLastFocusIndex) {
            ((LinearLayout)this.panel.iMainPanel.findViewWithTag(this.panel.iLastFocusIndex)).getChildAt(0).setSelected(false);
            ((LinearLayout)this.panel.iMainPanel.findViewWithTag(intValue)).getChildAt(0).setSelected(true);
            this.panel.iLastFocusIndex = intValue;
            if (this.panel.iOutAnim == null) {
                this.panel.iOutAnim = AnimationUtils.loadAnimation(PluginUtilImpl.getInstance().getContext(), 2130968581);
            }
            // Each click replaces the listener, so only the latest index is shown when the shared
            // animation ends.
            this.panel.iOutAnim.setAnimationListener(new TextReader$TextLayoutPanel$1$1(this, intValue));
            this.panel.iSubPanelParent.startAnimation(this.panel.iOutAnim);
        }
    }
}

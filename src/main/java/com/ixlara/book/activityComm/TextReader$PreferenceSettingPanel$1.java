package com.ixlara.book.activityComm;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

class TextReader$PreferenceSettingPanel$1 implements View.OnClickListener {
    final /*synthetic*/ TextReader$PreferenceSettingPanel this$0;

    TextReader$PreferenceSettingPanel$1(final TextReader$PreferenceSettingPanel this$0) {
        this.this$0 = this$0;
    }

    public void onClick(final View view) {
        final int intValue = (Integer)view.getTag();
        // A tap on the focused tab does nothing, so the animation is not replayed.
        if (intValue == this.this$0.iLastFocusIndex) {
            return;
        }
        ((LinearLayout)this.this$0.iMainPanel.findViewWithTag(this.this$0.iLastFocusIndex)).getChildAt(0).setSelected(false);
        ((LinearLayout)this.this$0.iMainPanel.findViewWithTag(intValue)).getChildAt(0).setSelected(true);
        // The focus index is updated before the animation, so the sub panel's item taps use the
        // new tab.
        this.this$0.iLastFocusIndex = intValue;
        // The out animation is loaded once and shared. Its listener is replaced on every tap, so
        // only the latest index is shown.
        if (this.this$0.iOutAnim == null) {
            this.this$0.iOutAnim = AnimationUtils.loadAnimation(this.this$0.this$0.that, 2130968581);
        }
        // the new sub panel is shown once the old one has animated out
        this.this$0.iOutAnim.setAnimationListener(new TextReader$PreferenceSettingPanel$1$1(this, intValue));
        this.this$0.iSubPanelParent.startAnimation(this.this$0.iOutAnim);
    }
}

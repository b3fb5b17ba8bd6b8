package com.ixlara.book.activityComm;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixlara.book.utils.PluginUtilImpl;

class TextReader$PreferenceSettingPanel$1$1 implements Animation.AnimationListener {
    final /*synthetic*/ TextReader$PreferenceSettingPanel$1 this$1;
    private final /*synthetic*/ int val$newFocusIndex;

    TextReader$PreferenceSettingPanel$1$1(final TextReader$PreferenceSettingPanel$1 this$1, final int val$newFocusIndex) {
        this.this$1 = this$1;
        this.val$newFocusIndex = val$newFocusIndex;
    }

    /**
     * Opens the sub panel for the tab index 0 to 5 only after the old panel has animated out. Any
     * other index just replays the in animation.
     */
    public void onAnimationEnd(final Animation animation) {
        switch (this.val$newFocusIndex) {
            case 0: {
                this.this$1.this$0.ShowReadModeSubPanel();
                break;
            }
            case 1: {
                this.this$1.this$0.ShowTurnAnimSubPanel();
                break;
            }
            case 2: {
                this.this$1.this$0.ShowTurnAreaSubPanel();
                break;
            }
            case 3: {
                this.this$1.this$0.ShowAutoReadModeSubPanel();
                break;
            }
            case 4: {
                this.this$1.this$0.ShowSmartLayoutSubPanel();
                break;
            }
            case 5: {
                this.this$1.this$0.ShowAdvanceSubPanel();
                break;
            }
            default: {}
        }
        // The in animation is loaded once and reused, from the plugin context.
        if (this.this$1.this$0.iInAnim == null) {
            this.this$1.this$0.iInAnim = AnimationUtils.loadAnimation(PluginUtilImpl.getInstance().getContext(), 2130968578);
        }
        this.this$1.this$0.iSubPanelParent.startAnimation(this.this$1.this$0.iInAnim);
    }

    public void onAnimationRepeat(final Animation animation) {
    }

    public void onAnimationStart(final Animation animation) {
    }
}

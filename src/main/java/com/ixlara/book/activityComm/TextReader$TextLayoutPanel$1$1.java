package com.ixlara.book.activityComm;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Runs when the outgoing animation ends. It fills the sub panel for the newly focused index, then
 * plays the incoming animation. An index outside 0 to 5 only replays the animation.
 */
class TextReader$TextLayoutPanel$1$1 implements Animation.AnimationListener {
    final TextReader$TextLayoutPanel$1 clickListener;
    private final int newFocusIndex;

    TextReader$TextLayoutPanel$1$1(final TextReader$TextLayoutPanel$1 clickListener, final int newFocusIndex) {
        super();
        this.clickListener = clickListener;
        this.newFocusIndex = newFocusIndex;
    }

    public void onAnimationEnd(final Animation animation) {
        switch (this.newFocusIndex) {
            case 0: {
                this.clickListener.panel.ShowFontSizeSubPanel();
                break;
            }
            case 1: {
                this.clickListener.panel.ShowLineSpaceSubPanel();
                break;
            }
            case 2: {
                this.clickListener.panel.ShowPageMarginSubPanel();
                break;
            }
            case 3: {
                this.clickListener.panel.ShowCharDistanceSubPanel();
                break;
            }
            case 4: {
                this.clickListener.panel.ShowUnderLineSubPanel();
                break;
            }
            case 5: {
                this.clickListener.panel.ShowFontEffectSubPanel();
                break;
            }
        }
        // The incoming animation is loaded once and reused.
        if (this.clickListener.panel.iInAnim == null) {
            this.clickListener.panel.iInAnim = AnimationUtils.loadAnimation(this.clickListener.panel.reader.that, 2130968578);
        }
        this.clickListener.panel.iSubPanelParent.startAnimation(this.clickListener.panel.iInAnim);
    }

    public void onAnimationRepeat(final Animation animation) {
    }

    public void onAnimationStart(final Animation animation) {
    }
}

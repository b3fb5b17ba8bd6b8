/*
 * Builds the reader's preference panel from one inflated layout: a row of six tabs and a sub panel
 * that holds the rows for the focused tab. A tab click records the new focus index at once,
 * animates the old sub panel out, and fills and animates the new one in at the end of that
 * animation. The choice and check listeners read iLastFocusIndex to know which setting a row
 * stands for. They write the static Config$ReaderSec fields or call back into the reader.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.config.Config$ReaderSec;
import com.ixlara.book.config.ConstantValues;
import com.ixlara.book.utils.PluginUtilImpl;

/**
 * The reader's preference panel: tabs for read mode, page animation (gesture in gesture mode),
 * flip region, auto-read type, smart layout and advanced settings, each showing its choices in the
 * sub panel.
 */
class TextReader$PreferenceSettingPanel {
    /**
     * The owning reader, whose Switch and Adjust methods apply the chosen settings.
     */
    final TextReader reader;
    final Context iContext;
    /**
     * The inflated panel layout that holds the tab row and the sub panel.
     */
    final View iRoot;
    /**
     * Index of the focused tab, 0 to 5. It starts at 0 to match the read-mode sub panel shown by
     * the constructor.
     */
    int iLastFocusIndex;
    /**
     * iMainPanel holds the tab rows. iSubPanel is cleared and refilled on every tab change.
     */
    ViewGroup iMainPanel, iSubPanel;
    /**
     * The sub panel's parent is what the out and in animations run on, so the whole sub area
     * slides.
     */
    View iSubPanelParent;
    /**
     * Both animations are loaded on first use and reused. The out animation gets a new listener on
     * every tab click.
     */
    Animation iOutAnim, iInAnim;

    TextReader$PreferenceSettingPanel(TextReader aReader) {
        reader = aReader;
        iContext = aReader;
        iRoot = LayoutInflater.from(aReader).inflate(R.layout.reader_tab_panel, null);
        iMainPanel = (ViewGroup) iRoot.findViewById(R.id.panel_tabs);
        iSubPanel = (ViewGroup) iRoot.findViewById(R.id.panel_sub);
        iSubPanelParent = iRoot.findViewById(R.id.panel_sub_parent);
        // Tab tags start at 0, so a tab's tag equals its index in the tab name array and in
        // TabSwitchAnimListener's switch.
        ReaderPanelViews.AddChoices(iMainPanel, Names(R.array.pref_tabs), 0, 0, 6, new TabClickListener(this));
        // Shows tab 0's rows without animation, matching the initial iLastFocusIndex of 0.
        ShowReadModeSubPanel();
    }

    private String[] Names(int aArray) {
        return iContext.getResources().getStringArray(aArray);
    }

    /**
     * Replaces the sub panel's rows with one row per name. Tags run from aFirstTag, and the row
     * tagged aSelected is shown selected.
     */
    private void Choices(int aArray, int aFirstTag, int aSelected) {
        iSubPanel.removeAllViews();
        ReaderPanelViews.AddChoices(iSubPanel, Names(aArray), aFirstTag, aSelected, 3, new ChoiceClickListener(this));
    }

    void ShowReadModeSubPanel() {
        Choices(R.array.pref_readmodes, 0, Config$ReaderSec.iReadMode);
    }

    void ShowTurnAnimSubPanel() {
        // The same tab shows gesture types in flip-page read mode and page animations in other
        // modes. ChoiceClickListener case 1 makes the same split.
        if (Config$ReaderSec.iReadMode == ConstantValues.KReadmodeFlipPage)
            Choices(R.array.pref_gestures, 0, Config$ReaderSec.iGestureType);
        else
            Choices(R.array.pref_anims, 0, Config$ReaderSec.iPageAnimType);
    }

    void ShowTurnAreaSubPanel() {
        // The region setting starts at 1 while row tags start at 0. For example, iMovePageAction 3
        // selects row 2.
        Choices(R.array.pref_regions, 0, Config$ReaderSec.iMovePageAction - 1);
    }

    void ShowAutoReadModeSubPanel() {
        Choices(R.array.pref_autoread, 0, Config$ReaderSec.iAutoReadType);
    }

    void ShowSmartLayoutSubPanel() {
        iSubPanel.removeAllViews();
        // The check order fixes the tags that CheckListener switches on: 0 indent, 1 reserve line,
        // 2 chapter new begin, 3 filter, 4 remove error break.
        ReaderPanelViews.AddChecks(iSubPanel, Names(R.array.pref_smart), new boolean[] { Config$ReaderSec.iPrgInded,
                Config$ReaderSec.iReserveLine, Config$ReaderSec.iCharpterNewBegin, Config$ReaderSec.iFilterSpLine,
                reader.iCurRemoveErrBreak }, new CheckListener(this));
    }

    /** The rotation rows come before the check boxes, whose tags they share. */
    void ShowAdvanceSubPanel() {
        // Rotation rows are offset by one. For example, iRotationOrientation 0 selects row 1, and
        // row 0 is handled by ChoiceClickListener as closing the panel.
        Choices(R.array.pref_rotations, 0, Config$ReaderSec.iRotationOrientation + 1);
        ReaderPanelViews.AddChecks(iSubPanel, Names(R.array.pref_advanced), new boolean[] { Config$ReaderSec.iPageEdgeOn,
                Config$ReaderSec.iGravity, Config$ReaderSec.iKeepScreenOn }, new CheckListener(this));
    }

    /**
     * Switches tabs. The selected marker moves at once, but the sub panel content changes only
     * after the out animation.
     */
    static class TabClickListener implements View.OnClickListener {
        final TextReader$PreferenceSettingPanel panel;

        TabClickListener(final TextReader$PreferenceSettingPanel panel) {
            this.panel = panel;
        }

        public void onClick(final View view) {
            final int newFocusIndex = (Integer)view.getTag();
            // Clicking the focused tab does nothing, so no animation plays again.
            if (newFocusIndex == this.panel.iLastFocusIndex) {
                return;
            }
            ((LinearLayout)this.panel.iMainPanel.findViewWithTag(this.panel.iLastFocusIndex)).getChildAt(0).setSelected(false);
            ((LinearLayout)this.panel.iMainPanel.findViewWithTag(newFocusIndex)).getChildAt(0).setSelected(true);
            // The index is stored before the animation, so row clicks during the animation already
            // dispatch on the new tab.
            this.panel.iLastFocusIndex = newFocusIndex;
            if (this.panel.iOutAnim == null) {
                // The out animation is loaded from the reader's context on first use.
                this.panel.iOutAnim = AnimationUtils.loadAnimation(this.panel.reader.that, R.anim.panel_out);
            }
            // the new sub panel is shown once the old one has animated out
            this.panel.iOutAnim.setAnimationListener(new TabSwitchAnimListener(this, newFocusIndex));
            this.panel.iSubPanelParent.startAnimation(this.panel.iOutAnim);
        }
    }

    static class TabSwitchAnimListener implements Animation.AnimationListener {
        final TabClickListener clickListener;
        private final int newFocusIndex;

        TabSwitchAnimListener(final TabClickListener clickListener, final int newFocusIndex) {
            this.clickListener = clickListener;
            this.newFocusIndex = newFocusIndex;
        }

        /**
         * Fills the sub panel for the tab that was clicked, then plays the in animation on the
         * same parent. An index outside 0 to 5 leaves the old rows and still animates in.
         */
        public void onAnimationEnd(final Animation animation) {
            switch (this.newFocusIndex) {
                case 0: {
                    this.clickListener.panel.ShowReadModeSubPanel();
                    break;
                }
                case 1: {
                    this.clickListener.panel.ShowTurnAnimSubPanel();
                    break;
                }
                case 2: {
                    this.clickListener.panel.ShowTurnAreaSubPanel();
                    break;
                }
                case 3: {
                    this.clickListener.panel.ShowAutoReadModeSubPanel();
                    break;
                }
                case 4: {
                    this.clickListener.panel.ShowSmartLayoutSubPanel();
                    break;
                }
                case 5: {
                    this.clickListener.panel.ShowAdvanceSubPanel();
                    break;
                }
                default: {}
            }
            // The in animation is loaded from the plugin context on its first use.
            if (this.clickListener.panel.iInAnim == null) {
                this.clickListener.panel.iInAnim = AnimationUtils.loadAnimation(PluginUtilImpl.getInstance().getContext(), R.anim.panel_in);
            }
            this.clickListener.panel.iSubPanelParent.startAnimation(this.clickListener.panel.iInAnim);
        }

        public void onAnimationRepeat(final Animation animation) {
        }

        public void onAnimationStart(final Animation animation) {
        }
    }

    /**
     * Handles a row click in the sub panel. It uses the focused tab to decide which setting the
     * row's tag sets. vNewValue is kept on the listener between clicks.
     */
    static class ChoiceClickListener implements View.OnClickListener {
        int vNewValue;
        final TextReader$PreferenceSettingPanel panel;

        ChoiceClickListener(final TextReader$PreferenceSettingPanel panel) {
            this.panel = panel;
        }

        public void onClick(final View view) {
            // Tab 4 uses check boxes through CheckListener, so it has no case here. Any unmatched
            // tab ignores the click.
            switch (this.panel.iLastFocusIndex) {
                case 0: {
                    this.vNewValue = (Integer)view.getTag();
                    // A click on the already selected row is ignored. Otherwise the selected
                    // marker moves from the old value's row to the new one before the reader
                    // switches mode.
                    if (this.vNewValue != Config$ReaderSec.iReadMode) {
                        ((LinearLayout)this.panel.iSubPanel.findViewWithTag(Config$ReaderSec.iReadMode)).getChildAt(0).setSelected(false);
                        ((LinearLayout)this.panel.iSubPanel.findViewWithTag(this.vNewValue)).getChildAt(0).setSelected(true);
                        // The reader applies and stores the new read mode. The panel reads it back
                        // from Config$ReaderSec on its next compare.
                        this.panel.reader.SwitchReadMode(this.vNewValue);
                        break;
                    }
                    break;
                }
                case 1: {
                    this.vNewValue = (Integer)view.getTag();
                    // In flip-page mode this tab picks the gesture type, and only tags 0 to 2 apply. A
                    // higher tag just shows a toast. In other read modes the tab picks the page
                    // animation.
                    if (Config$ReaderSec.iReadMode == ConstantValues.KReadmodeFlipPage) {
                        if (this.vNewValue <= 2) {
                            if (this.vNewValue != Config$ReaderSec.iGestureType) {
                                ((LinearLayout)this.panel.iSubPanel.findViewWithTag(Config$ReaderSec.iGestureType)).getChildAt(0).setSelected(false);
                                ((LinearLayout)this.panel.iSubPanel.findViewWithTag(this.vNewValue)).getChildAt(0).setSelected(true);
                                // The gesture change is applied only for a new tag in 0 to 2. For
                                // example, tag 1 while iGestureType is 0 moves the marker and
                                // calls AdjustPageGestureProp(1).
                                this.panel.reader.AdjustPageGestureProp(this.vNewValue);
                            }
                        }
                        else {
                            Toast.makeText(this.panel.iContext, "\u624b\u52bf\u7ffb\u9875\u6a21\u5f0f\u4e0b\u4e0d\u53ef\u7528", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        // In other read modes a click on the current animation row exits the
                        // switch without change.
                        if (this.vNewValue == Config$ReaderSec.iPageAnimType) {
                            break;
                        }
                        ((LinearLayout)this.panel.iSubPanel.findViewWithTag(Config$ReaderSec.iPageAnimType)).getChildAt(0).setSelected(false);
                        ((LinearLayout)this.panel.iSubPanel.findViewWithTag(this.vNewValue)).getChildAt(0).setSelected(true);
                        this.panel.reader.AdjustPageAnimProp(this.vNewValue);
                    }
                    break;
                }
                case 2: {
                    this.vNewValue = (Integer)view.getTag();
                    // tags are zero-based, the flip region setting starts at 1
                    if (this.vNewValue != Config$ReaderSec.iMovePageAction - 1) {
                        ((LinearLayout)this.panel.iSubPanel.findViewWithTag(Config$ReaderSec.iMovePageAction - 1)).getChildAt(0).setSelected(false);
                        ((LinearLayout)this.panel.iSubPanel.findViewWithTag(this.vNewValue)).getChildAt(0).setSelected(true);
                        // The row tag is turned back into a region value by adding one. For
                        // example, row 0 becomes SwitchFlipPageRegion(1).
                        this.panel.reader.SwitchFlipPageRegion(this.vNewValue + 1);
                        break;
                    }
                    break;
                }
                case 3: {
                    this.vNewValue = (Integer)view.getTag();
                    if (this.vNewValue != Config$ReaderSec.iAutoReadType) {
                        ((LinearLayout)this.panel.iSubPanel.findViewWithTag(Config$ReaderSec.iAutoReadType)).getChildAt(0).setSelected(false);
                        ((LinearLayout)this.panel.iSubPanel.findViewWithTag(this.vNewValue)).getChildAt(0).setSelected(true);
                        this.panel.reader.SwitchAutoReadType(this.vNewValue);
                        break;
                    }
                    break;
                }
                case 5: {
                    this.vNewValue = (Integer)view.getTag();
                    // Row 0 of the advanced tab closes the preference panel instead of choosing a
                    // rotation.
                    if (this.vNewValue == 0) {
                        this.panel.reader.DestroyPreferenceSettingPanel();
                        break;
                    }
                    ((LinearLayout)this.panel.iSubPanel.findViewWithTag(Config$ReaderSec.iRotationOrientation + 1)).getChildAt(0).setSelected(false);
                    ((LinearLayout)this.panel.iSubPanel.findViewWithTag(this.vNewValue)).getChildAt(0).setSelected(true);
                    // Rows 1 and up map to rotation values one lower. For example, row 2 becomes
                    // SwitchRotationOrientation(1).
                    this.panel.reader.SwitchRotationOrientation(this.vNewValue - 1);
                    break;
                }
            }
        }
    }

    /**
     * Handles the check boxes of the smart layout tab (4) and the advanced tab (5). Which setting
     * a box changes depends on the focused tab and the box's tag.
     */
    static class CheckListener implements CompoundButton.OnCheckedChangeListener {
        final TextReader$PreferenceSettingPanel panel;

        CheckListener(final TextReader$PreferenceSettingPanel preferenceSettingPanel) {
            this.panel = preferenceSettingPanel;
        }

        /**
         * isChecked is never read. Tab 4 flips each stored flag, and tab 5 passes true to the
         * reader every time.
         */
        public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
            if (this.panel.iLastFocusIndex == 4) {
                switch ((int)compoundButton.getTag()) {
                    case 1: {
                        // Reserve line and chapter new begin only flip their flags, with no
                        // relayout here.
                        Config$ReaderSec.iReserveLine = !Config$ReaderSec.iReserveLine;
                        break;
                    }
                    case 0: {
                        Config$ReaderSec.iPrgInded = !Config$ReaderSec.iPrgInded;
                        // The start character of the current top line is read before relayout. The
                        // text is laid out again from that character, so the reader stays at the
                        // same text.
                        this.panel.reader.iScrollCharPos = this.panel.reader.iPageTextView.GetTopLineInfo().iStartPos;
                        this.panel.reader.iPageTextView.RelayoutAndReLocate(this.panel.reader.iScrollCharPos);
                        this.panel.reader.iPageTextView.DrawAndInvalidateNoAnim();
                        break;
                    }
                    case 2: {
                        Config$ReaderSec.iCharpterNewBegin = !Config$ReaderSec.iCharpterNewBegin;
                        break;
                    }
                    case 3: {
                        Config$ReaderSec.iFilterSpLine = !Config$ReaderSec.iFilterSpLine;
                        this.panel.reader.iScrollCharPos = this.panel.reader.iPageTextView.GetTopLineInfo().iStartPos;
                        this.panel.reader.iPageTextView.RelayoutAndReLocate(this.panel.reader.iScrollCharPos);
                        this.panel.reader.iPageTextView.DrawAndInvalidateNoAnim();
                        break;
                    }
                    case 4: {
                        this.panel.reader.iCurRemoveErrBreak = !this.panel.reader.iCurRemoveErrBreak;
                        // The view is told the new remove-break state before it lays out again, so
                        // the new layout uses it.
                        this.panel.reader.iPageTextView.SetRemoveErrBreak(this.panel.reader.iCurRemoveErrBreak);
                        this.panel.reader.iScrollCharPos = this.panel.reader.iPageTextView.GetTopLineInfo().iStartPos;
                        this.panel.reader.iPageTextView.RelayoutAndReLocate(this.panel.reader.iScrollCharPos);
                        this.panel.reader.iPageTextView.DrawAndInvalidateNoAnim();
                        break;
                    }
                }
            }
            else if (this.panel.iLastFocusIndex == 5) {
                // Advanced tab boxes: tag 0 is page edge, tag 1 is screen gravity and tag 2 is
                // keep screen on.
                switch ((int)compoundButton.getTag()) {
                    case 1: {
                        this.panel.reader.SwitchScreenGravity(true);
                        break;
                    }
                    case 0: {
                        // The top position is saved before the page edge changes, because that
                        // change can move where lines fall.
                        this.panel.reader.iScrollCharPos = this.panel.reader.iPageTextView.GetTopLineInfo().iStartPos;
                        this.panel.reader.iPageTextView.SwitchPageEdge(true);
                        this.panel.reader.iPageTextView.RelayoutAndReLocate(this.panel.reader.iScrollCharPos);
                        // The percent bar position is reset after relayout, because the page edge
                        // change affects the page layout.
                        this.panel.reader.iPageTextView.ResetPercentBarXy();
                        this.panel.reader.iPageTextView.DrawAndInvalidateNoAnim();
                        break;
                    }
                    case 2: {
                        this.panel.reader.SwitchScreenKeepOn(true);
                        break;
                    }
                }
            }
        }
    }
}

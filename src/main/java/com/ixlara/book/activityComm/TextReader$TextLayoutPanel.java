/*
 * Builds the reader's text layout panel, in the same tab and sub panel pattern as the preference
 * panel. Tabs 0 to 3 show bars with - and + buttons. Each bar tag and button tag holds a step and
 * a setting id, and KSettings maps the setting id to an offset and range. Tab 4 shows underline
 * choice rows and tab 5 shows effect check boxes. Every bar or button change goes through
 * UpdateReadLayout, which clamps the value and writes Config$ReaderSec. It then has the reader
 * relayout with the top text kept.
 */
package com.ixlara.book.activityComm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.config.Config$ReaderSec;
import com.ixlara.book.utils.PluginUtilImpl;

/**
 * The reader's text layout panel: tabs for font size, line spacing, margins, character distance,
 * underline and font effects. Each change lays the page out again at the same text.
 */
class TextReader$TextLayoutPanel {
    /** Setting id, bar offset (value = progress + offset) and bar maximum, in layout_setting_names order. */
    static final int[][] KSettings = { { 0, 8, 32 }, { 107, 8, 12 }, { 1, 4, 26 }, { 101, 10, 20 }, { 2, 0, 40 },
            { 102, 0, 40 }, { 103, 0, 40 }, { 3, -6, 16 }, { 5, 50, 100 } };

    /**
     * The owning reader, which does the relayout and the underline and effect changes.
     */
    final TextReader reader;
    final View iRoot;
    /**
     * The focused tab, 0 to 5. RowClickListener and EffectCheckListener read it to tell underline
     * rows and effect boxes from step buttons.
     */
    int iLastFocusIndex;
    ViewGroup iMainPanel, iSubPanel;
    View iSubPanelParent;
    /**
     * Both animations are loaded on first use and then reused.
     */
    Animation iOutAnim, iInAnim;

    TextReader$TextLayoutPanel(TextReader aReader) {
        reader = aReader;
        iRoot = LayoutInflater.from(aReader).inflate(R.layout.reader_tab_panel, null);
        iMainPanel = (ViewGroup) iRoot.findViewById(R.id.panel_tabs);
        iSubPanel = (ViewGroup) iRoot.findViewById(R.id.panel_sub);
        iSubPanelParent = iRoot.findViewById(R.id.panel_sub_parent);
        // The saved tab index is clamped into 0 to 5. For example, 9 becomes 5 and -1 becomes 0.
        iLastFocusIndex = Math.max(0, Math.min(5, Config$ReaderSec.iLayoutPanelLastIndex));
        // The tab row starts with the clamped tab selected, so the marker matches the sub panel
        // built next.
        ReaderPanelViews.AddChoices(iMainPanel, aReader.getResources().getStringArray(R.array.layout_tabs), 0,
                iLastFocusIndex, 6, new TabClickListener(this));
        // the tab used last comes in as after a tab change
        new TabSwitchAnimListener(new TabClickListener(this), iLastFocusIndex).onAnimationEnd(null);
    }

    /** A bar with - and + for each setting of aIds. */
    private void Steps(int... aIds) {
        // Each call rebuilds the sub panel from scratch, with one row per id.
        iSubPanel.removeAllViews();
        String[] names = reader.getResources().getStringArray(R.array.layout_setting_names);
        RowClickListener steps = new RowClickListener(this);
        BarChangeListener bars = new BarChangeListener(this);
        for (int id : aIds) {
            // The table row gives the display name index, the offset and the bar maximum.
            int k = Setting(id);
            // The row is inflated against iSubPanel for its layout parameters but not attached. It
            // is added at the end of the loop.
            View row = LayoutInflater.from(reader).inflate(R.layout.reader_step_row, iSubPanel, false);
            ((TextView) row.findViewById(R.id.step_name_tv)).setText(names[k]);
            SeekBar bar = (SeekBar) row.findViewById(R.id.setting_seekbar);
            // The bar's tag holds step 0 and the id, and the buttons hold -1 or 1 and the id.
            // BarChangeListener and RowClickListener read index 1 as the setting id.
            bar.setTag(new Object[] { 0, id });
            bar.setMax(KSettings[k][2]);
            // Progress is the stored value minus the offset. For example, font height 20 gives
            // progress 12 on a bar of maximum 32.
            bar.setProgress(Get(id) - KSettings[k][1]);
            bar.setOnSeekBarChangeListener(bars);
            // The listener is set after setProgress, so the value label is filled here by one
            // direct call.
            bars.onProgressChanged(bar, bar.getProgress(), false);
            row.findViewById(R.id.step_minus_btn).setTag(new Object[] { -1, id });
            row.findViewById(R.id.step_plus_btn).setTag(new Object[] { 1, id });
            row.findViewById(R.id.step_minus_btn).setOnClickListener(steps);
            row.findViewById(R.id.step_plus_btn).setOnClickListener(steps);
            iSubPanel.addView(row);
        }
    }

    void ShowFontSizeSubPanel() {
        Steps(0, 107);
    }

    void ShowLineSpaceSubPanel() {
        Steps(1, 101);
    }

    void ShowPageMarginSubPanel() {
        Steps(2, 102, 103);
    }

    void ShowCharDistanceSubPanel() {
        Steps(3, 5);
    }

    /**
     * Underline rows are tagged from 0, and the row for the stored underline type is shown
     * selected.
     */
    void ShowUnderLineSubPanel() {
        iSubPanel.removeAllViews();
        ReaderPanelViews.AddChoices(iSubPanel, reader.getResources().getStringArray(R.array.layout_underlines), 0,
                Config$ReaderSec.iFontunderline, 3, new RowClickListener(this));
    }

    /**
     * Effect check tags are 0 bold, 1 italic and 2 shadow. EffectCheckListener switches on these.
     */
    void ShowFontEffectSubPanel() {
        iSubPanel.removeAllViews();
        ReaderPanelViews.AddChecks(iSubPanel, reader.getResources().getStringArray(R.array.layout_effects), new boolean[] {
                Config$ReaderSec.iFontBold, Config$ReaderSec.iFontItalic, Config$ReaderSec.iFontShadow },
                new EffectCheckListener(this));
    }

    /**
     * Linear search of the first column. An id not in KSettings runs past the end and throws
     * ArrayIndexOutOfBoundsException.
     */
    static int Setting(int aId) {
        int k = 0;
        while (KSettings[k][0] != aId)
            k++;
        return k;
    }

    static int Get(int aId) {
        switch (aId) {
            case 0: return Config$ReaderSec.iFontHeight;
            case 107: return Config$ReaderSec.iReadInfoFontHeight;
            case 1: return Config$ReaderSec.iLineHeight;
            case 101: return Config$ReaderSec.iParaSpaceRate;
            case 2: return Config$ReaderSec.iHorizontalMargin;
            case 102: return Config$ReaderSec.iPageTopMargin;
            case 103: return Config$ReaderSec.iPageBottomMargin;
            case 3: return Config$ReaderSec.iCharDistance;
            // Id 5 and any other id not listed read the horizontal font scale.
            default: return Config$ReaderSec.iFontScaleX;
        }
    }

    /**
     * Sets layout setting aId: to aValue, or with a bar (a step button's) by aValue steps, moving
     * the bar; then lays the page out again at the same text.
     */
    void UpdateReadLayout(int aId, int aValue, SeekBar aBar) {
        int[] s = KSettings[Setting(aId)];
        // With a bar the value is the current value plus the step, and without one aValue is taken
        // as the new value. Either way it is clamped to offset through offset plus maximum. For
        // example, font height 40 with step 1 gives 41, which is clamped to 40.
        int v = Math.max(s[1], Math.min(s[1] + s[2], aBar != null ? Get(aId) + aValue : aValue));
        // Only the step path moves the bar. The drag path comes from the bar itself, which already
        // shows the position.
        if (aBar != null)
            aBar.setProgress(v - s[1]);
        switch (aId) {
            case 0: Config$ReaderSec.iFontHeight = v; break;
            case 107: Config$ReaderSec.iReadInfoFontHeight = v; break;
            case 1: Config$ReaderSec.iLineHeight = v; break;
            case 101: Config$ReaderSec.iParaSpaceRate = v; break;
            case 2: Config$ReaderSec.iHorizontalMargin = v; break;
            case 102: Config$ReaderSec.iPageTopMargin = v; break;
            case 103: Config$ReaderSec.iPageBottomMargin = v; break;
            case 3: Config$ReaderSec.iCharDistance = v; break;
            default: Config$ReaderSec.iFontScaleX = v; break;
        }
        // The stored value is written first, so the reader's relayout uses it.
        reader.RelayoutKeepTop();
    }

    /**
     * Switches tabs as in the preference panel. The marker moves and the index is stored at once,
     * and the rows change after the out animation.
     */
    static class TabClickListener implements View.OnClickListener {
        final TextReader$TextLayoutPanel panel;

        TabClickListener(final TextReader$TextLayoutPanel textLayoutPanel) {
            this.panel = textLayoutPanel;
        }

        public void onClick(final View view) {
            // Clicking the focused tab is ignored.
            final int newFocusIndex = (int) view.getTag();
            if (newFocusIndex != this.panel.iLastFocusIndex) {
                ((LinearLayout)this.panel.iMainPanel.findViewWithTag(this.panel.iLastFocusIndex)).getChildAt(0).setSelected(false);
                ((LinearLayout)this.panel.iMainPanel.findViewWithTag(newFocusIndex)).getChildAt(0).setSelected(true);
                this.panel.iLastFocusIndex = newFocusIndex;
                if (this.panel.iOutAnim == null) {
                    // The out animation is loaded from the plugin context on first use.
                    this.panel.iOutAnim = AnimationUtils.loadAnimation(PluginUtilImpl.getInstance().getContext(), R.anim.panel_out);
                }
                this.panel.iOutAnim.setAnimationListener(new TabSwitchAnimListener(this, newFocusIndex));
                this.panel.iSubPanelParent.startAnimation(this.panel.iOutAnim);
            }
        }
    }

    static class TabSwitchAnimListener implements Animation.AnimationListener {
        final TabClickListener clickListener;
        private final int newFocusIndex;

        TabSwitchAnimListener(final TabClickListener clickListener, final int newFocusIndex) {
            super();
            this.clickListener = clickListener;
            this.newFocusIndex = newFocusIndex;
        }

        /**
         * The animation argument is unused, which lets the constructor call this with null to
         * build the first sub panel.
         */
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
            // The in animation is loaded from the reader's context on its first use.
            if (this.clickListener.panel.iInAnim == null) {
                this.clickListener.panel.iInAnim = AnimationUtils.loadAnimation(this.clickListener.panel.reader.that, R.anim.panel_in);
            }
            this.clickListener.panel.iSubPanelParent.startAnimation(this.clickListener.panel.iInAnim);
        }

        public void onAnimationRepeat(final Animation animation) {
        }

        public void onAnimationStart(final Animation animation) {
        }
    }

    /**
     * One listener serves the underline rows, which have Integer tags, and the step buttons, which
     * have Object[] tags. The focused tab decides how the tag is read.
     */
    static class RowClickListener implements View.OnClickListener {
        final TextReader$TextLayoutPanel panel;

        RowClickListener(final TextReader$TextLayoutPanel textLayoutPanel) {
            this.panel = textLayoutPanel;
        }

        public void onClick(final View view) {
            // On the underline tab the row tag is the underline type. A click on the current type
            // only returns.
            if (this.panel.iLastFocusIndex == 4) {
                final int underlineType = (int)view.getTag();
                if (underlineType != Config$ReaderSec.iFontunderline) {
                    ((LinearLayout)this.panel.iSubPanel.findViewWithTag(Config$ReaderSec.iFontunderline)).getChildAt(0).setSelected(false);
                    ((LinearLayout)this.panel.iSubPanel.findViewWithTag(underlineType)).getChildAt(0).setSelected(true);
                    this.panel.reader.SetFontUnderlineType(underlineType);
                }
                return;
            }
            // On the effect tab a click on a LinearLayout makes no setting change. It shows a
            // toast when shadow is off.
            if (this.panel.iLastFocusIndex == 5 && view instanceof LinearLayout) {
            	if(Config$ReaderSec.iFontShadow!=true){
            		Toast.makeText(panel.reader.that, "请先开启阴影效果", Toast.LENGTH_SHORT).show();
            	}
                return;
            }
            // Views with no tag are ignored.
            final Object tag = view.getTag();
            if (tag == null) {
                return;
            }
            final Object[] parts = (Object[])tag;
            // The step is -1 for minus or 1 for plus, followed by the setting id.
            final int value = (int) parts[0];
            final int settingId = (int)parts[1];
            // The bar is looked up in the button's parent, which is the same row. UpdateReadLayout
            // then adds the step and moves the bar.
            final SeekBar seekBar = (SeekBar)((ViewGroup)view.getParent()).findViewById(R.id.setting_seekbar);
            this.panel.UpdateReadLayout(settingId, value, seekBar);
        }
    }

    /**
     * Sends a reader callback for a toggled font effect. The check box tag picks the callback
     * code, and isChecked is not passed on.
     */
    static class EffectCheckListener implements CompoundButton.OnCheckedChangeListener {
        final TextReader$TextLayoutPanel panel;

        EffectCheckListener(final TextReader$TextLayoutPanel textLayoutPanel) {
            this.panel = textLayoutPanel;
        }

        public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
            if (this.panel.iLastFocusIndex == 5) {
                // Tag 0 sends code 7, tag 1 sends code 8 and tag 2 sends code 6. Other tags do
                // nothing.
                switch ((int)compoundButton.getTag()) {
                    case 0: {
                        this.panel.reader.onCustomCallback(7, 0);
                        break;
                    }
                    case 1: {
                        this.panel.reader.onCustomCallback(8, 0);
                        break;
                    }
                    case 2: {
                        this.panel.reader.onCustomCallback(6, 0);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Keeps the value label in step with the bar while dragging. Layout is changed only when the
     * drag ends.
     */
    static class BarChangeListener implements SeekBar.OnSeekBarChangeListener {
        final TextReader$TextLayoutPanel panel;

        BarChangeListener(final TextReader$TextLayoutPanel textLayoutPanel) {
            this.panel = textLayoutPanel;
        }

        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            final Object[] tag = (Object[])seekBar.getTag();
            // The label is found from the bar's grandparent, so the bar and the label must share
            // that ancestor in reader_step_row.
            final TextView textView = (TextView)((ViewGroup)seekBar.getParent().getParent()).findViewById(R.id.setting_value_tv);
            final int settingId = (int)tag[1];
            if (settingId == 0) {
                textView.setText(String.valueOf(progress + 8));
            }
            else if (settingId == 107) {
                textView.setText(String.valueOf(progress + 8));
            }
            else if (settingId == 1) {
                textView.setText(String.valueOf(progress + 4));
            }
            else if (settingId == 101) {
                // Paragraph spacing is shown in tenths. For example, progress 5 shows 1.5 with the
                // label suffix.
                textView.setText((progress + 10) / 10.0f + "×行距");
            }
            else if (settingId == 5) {
                // Font scale is shown as a percent. For example, progress 50 shows 100%.
                textView.setText(progress + 50 + "%");
            }
            else if (settingId == 2) {
                textView.setText(String.valueOf(progress + 0));
            }
            else if (settingId == 102) {
                textView.setText(String.valueOf(progress + 0));
            }
            else if (settingId == 103) {
                textView.setText(String.valueOf(progress + 0));
            }
            else if (settingId == 3) {
                textView.setText(String.valueOf(progress - 6));
            }
        }

        public void onStartTrackingTouch(final SeekBar seekBar) {
        }

        /**
         * Turns progress back into a stored value by adding the KSettings offset. For example,
         * char distance progress 6 becomes 0.
         */
        public void onStopTrackingTouch(final SeekBar seekBar) {
            int value = seekBar.getProgress();
            final int settingId = (int)((Object[])seekBar.getTag())[1];
            if (settingId == 0) {
                value += 8;
            }
            else if (settingId == 107) {
                value += 8;
            }
            else if (settingId == 1) {
                value += 4;
            }
            else if (settingId == 101) {
                value += 10;
            }
            else if (settingId == 5) {
                value += 50;
            }
            else if (settingId == 2) {
                value += 0;
            }
            else if (settingId == 3) {
                value -= 6;
            }
            // The null bar makes UpdateReadLayout treat the value as absolute rather than a step,
            // and still clamp it.
            this.panel.UpdateReadLayout(settingId, value, null);
        }
    }
}

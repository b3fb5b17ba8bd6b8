package com.ixlara.book.activityComm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.config.Config$ReaderSec;

/**
 * The reader's text layout panel: tabs for font size, line spacing, margins, character distance,
 * underline and font effects. Each change lays the page out again at the same text.
 */
class TextReader$TextLayoutPanel {
    /** Setting id, bar offset (value = progress + offset) and bar maximum, in layout_setting_names order. */
    static final int[][] KSettings = { { 0, 8, 32 }, { 107, 8, 12 }, { 1, 4, 26 }, { 101, 10, 20 }, { 2, 0, 40 },
            { 102, 0, 40 }, { 103, 0, 40 }, { 3, -6, 16 }, { 5, 50, 100 } };

    final TextReader reader;
    final View iRoot;
    int iLastFocusIndex;
    ViewGroup iMainPanel, iSubPanel;
    View iSubPanelParent;
    Animation iOutAnim, iInAnim;

    TextReader$TextLayoutPanel(TextReader aReader) {
        reader = aReader;
        iRoot = LayoutInflater.from(aReader).inflate(R.layout.reader_tab_panel, null);
        iMainPanel = (ViewGroup) iRoot.findViewById(R.id.panel_tabs);
        iSubPanel = (ViewGroup) iRoot.findViewById(R.id.panel_sub);
        iSubPanelParent = iRoot.findViewById(R.id.panel_sub_parent);
        iLastFocusIndex = Math.max(0, Math.min(5, Config$ReaderSec.iLayoutPanelLastIndex));
        ReaderPanelViews.AddChoices(iMainPanel, aReader.getResources().getStringArray(R.array.layout_tabs), 0,
                iLastFocusIndex, 6, new TextReader$TextLayoutPanel$1(this));
        // the tab used last comes in as after a tab change
        new TextReader$TextLayoutPanel$1$1(new TextReader$TextLayoutPanel$1(this), iLastFocusIndex).onAnimationEnd(null);
    }

    /** A bar with - and + for each setting of aIds. */
    private void Steps(int... aIds) {
        iSubPanel.removeAllViews();
        String[] names = reader.getResources().getStringArray(R.array.layout_setting_names);
        TextReader$TextLayoutPanel$2 steps = new TextReader$TextLayoutPanel$2(this);
        TextReader$TextLayoutPanel$4 bars = new TextReader$TextLayoutPanel$4(this);
        for (int id : aIds) {
            int k = Setting(id);
            View row = LayoutInflater.from(reader).inflate(R.layout.reader_step_row, iSubPanel, false);
            ((TextView) row.findViewById(R.id.step_name_tv)).setText(names[k]);
            SeekBar bar = (SeekBar) row.findViewById(R.id.setting_seekbar);
            bar.setTag(new Object[] { 0, id });
            bar.setMax(KSettings[k][2]);
            bar.setProgress(Get(id) - KSettings[k][1]);
            bar.setOnSeekBarChangeListener(bars);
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

    void ShowUnderLineSubPanel() {
        iSubPanel.removeAllViews();
        ReaderPanelViews.AddChoices(iSubPanel, reader.getResources().getStringArray(R.array.layout_underlines), 0,
                Config$ReaderSec.iFontunderline, 3, new TextReader$TextLayoutPanel$2(this));
    }

    void ShowFontEffectSubPanel() {
        iSubPanel.removeAllViews();
        ReaderPanelViews.AddChecks(iSubPanel, reader.getResources().getStringArray(R.array.layout_effects), new boolean[] {
                Config$ReaderSec.iFontBold, Config$ReaderSec.iFontItalic, Config$ReaderSec.iFontShadow },
                new TextReader$TextLayoutPanel$3(this));
    }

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
            default: return Config$ReaderSec.iFontScaleX;
        }
    }

    /**
     * Sets layout setting aId: to aValue, or with a bar (a step button's) by aValue steps, moving
     * the bar; then lays the page out again at the same text.
     */
    void UpdateReadLayout(int aId, int aValue, SeekBar aBar) {
        int[] s = KSettings[Setting(aId)];
        int v = Math.max(s[1], Math.min(s[1] + s[2], aBar != null ? Get(aId) + aValue : aValue));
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
        reader.RelayoutKeepTop();
    }
}

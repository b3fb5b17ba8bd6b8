package com.ixlara.book.activityComm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.ixlara.book.R;
import com.ixlara.book.config.Config$ReaderSec;
import com.ixlara.book.config.ConstantValues;

/**
 * The reader's preference panel: tabs for read mode, page animation (gesture in gesture mode),
 * flip region, auto-read type, smart layout and advanced settings, each showing its choices in the
 * sub panel. Its listeners reach the reader as this$0 ($1, $2) or reader ($3): the same reader.
 */
class TextReader$PreferenceSettingPanel {
    final TextReader this$0;
    final TextReader reader;
    final Context iContext;
    final View iRoot;
    int iLastFocusIndex;
    ViewGroup iMainPanel, iSubPanel;
    View iSubPanelParent;
    Animation iOutAnim, iInAnim;

    TextReader$PreferenceSettingPanel(TextReader aReader) {
        this$0 = aReader;
        reader = aReader;
        iContext = aReader;
        iRoot = LayoutInflater.from(aReader).inflate(R.layout.reader_tab_panel, null);
        iMainPanel = (ViewGroup) iRoot.findViewById(R.id.panel_tabs);
        iSubPanel = (ViewGroup) iRoot.findViewById(R.id.panel_sub);
        iSubPanelParent = iRoot.findViewById(R.id.panel_sub_parent);
        ReaderPanelViews.AddChoices(iMainPanel, Names(R.array.pref_tabs), 0, 0, 6, new TextReader$PreferenceSettingPanel$1(this));
        ShowReadModeSubPanel();
    }

    private String[] Names(int aArray) {
        return iContext.getResources().getStringArray(aArray);
    }

    private void Choices(int aArray, int aFirstTag, int aSelected) {
        iSubPanel.removeAllViews();
        ReaderPanelViews.AddChoices(iSubPanel, Names(aArray), aFirstTag, aSelected, 3, new TextReader$PreferenceSettingPanel$2(this));
    }

    void ShowReadModeSubPanel() {
        Choices(R.array.pref_readmodes, 0, Config$ReaderSec.iReadMode);
    }

    void ShowTurnAnimSubPanel() {
        if (Config$ReaderSec.iReadMode == ConstantValues.KReadmodeFlipPage)
            Choices(R.array.pref_gestures, 0, Config$ReaderSec.iGestureType);
        else
            Choices(R.array.pref_anims, 0, Config$ReaderSec.iPageAnimType);
    }

    void ShowTurnAreaSubPanel() {
        Choices(R.array.pref_regions, 0, Config$ReaderSec.iMovePageAction - 1);
    }

    void ShowAutoReadModeSubPanel() {
        Choices(R.array.pref_autoread, 0, Config$ReaderSec.iAutoReadType);
    }

    void ShowSmartLayoutSubPanel() {
        iSubPanel.removeAllViews();
        ReaderPanelViews.AddChecks(iSubPanel, Names(R.array.pref_smart), new boolean[] { Config$ReaderSec.iPrgInded,
                Config$ReaderSec.iReserveLine, Config$ReaderSec.iCharpterNewBegin, Config$ReaderSec.iFilterSpLine,
                reader.iCurRemoveErrBreak }, new TextReader$PreferenceSettingPanel$3(this));
    }

    /** The rotation rows come before the check boxes, whose tags they share. */
    void ShowAdvanceSubPanel() {
        Choices(R.array.pref_rotations, 0, Config$ReaderSec.iRotationOrientation + 1);
        ReaderPanelViews.AddChecks(iSubPanel, Names(R.array.pref_advanced), new boolean[] { Config$ReaderSec.iPageEdgeOn,
                Config$ReaderSec.iGravity, Config$ReaderSec.iKeepScreenOn }, new TextReader$PreferenceSettingPanel$3(this));
    }
}

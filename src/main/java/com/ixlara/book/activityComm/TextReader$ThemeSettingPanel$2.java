package com.ixlara.book.activityComm;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixlara.book.config.Config$ReaderSec;
import com.ixlara.book.config.Config$ThemeStyleItem;

class TextReader$ThemeSettingPanel$2 implements RadioGroup.OnCheckedChangeListener {
    final TextReader$ThemeSettingPanel panel;

    TextReader$ThemeSettingPanel$2(final TextReader$ThemeSettingPanel themeSettingPanel) {
        this.panel = themeSettingPanel;
    }

    public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
        // The checked RadioButton's tag holds its ThemeStyleItem. Both the item and its type go
        // into the global config.
        Config$ReaderSec.iCurrThemeStyle = (Config$ThemeStyleItem)((RadioButton)radioGroup.findViewById(checkedId)).getTag();
        Config$ReaderSec.iThemeStyleType = Config$ReaderSec.iCurrThemeStyle.iType;
        // Posted first, but it runs after the three refreshes below because of the delay.
        this.panel.iColumnrg.postDelayed(new TextReader$ThemeSettingPanel$2$1(this), 50L);
        this.panel.UpdateReadbgListView();
        this.panel.UpdateFontListView();
        this.panel.UpdateSpaceListView();
    }
}

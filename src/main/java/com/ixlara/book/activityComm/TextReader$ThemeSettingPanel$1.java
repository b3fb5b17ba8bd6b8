package com.ixlara.book.activityComm;

import android.content.Intent;
import android.view.View;

class TextReader$ThemeSettingPanel$1 implements View.OnClickListener {
    final TextReader$ThemeSettingPanel panel;

    TextReader$ThemeSettingPanel$1(final TextReader$ThemeSettingPanel themeSettingPanel) {
        this.panel = themeSettingPanel;
    }

    public void onClick(final View view) {
        // The layout panel is shown before this panel is destroyed.
        if (view == this.panel.iSpaceSettingTv) {
            this.panel.reader.ShowLayoutPane();
            this.panel.reader.DestroyThemeSettingPanel();
        }
        else if (view == this.panel.iDownThemeTv) {
            // Theme and font downloads differ only in the "default_intent_key" value: 3 here, 2
            // below. The panel is closed 500 ms later rather than at once.
            final Intent intent = new Intent(this.panel.reader, ExtraReader.class);
            intent.putExtra("default_intent_key", 3);
            this.panel.reader.startActivity(intent);
            this.panel.reader.iHandler.postDelayed(new TextReader$ThemeSettingPanel$1$1(this), 500L);
        }
        else if (view == this.panel.iDownFontTv) {
            final Intent intent2 = new Intent(this.panel.reader, ExtraReader.class);
            intent2.putExtra("default_intent_key", 2);
            this.panel.reader.startActivity(intent2);
            this.panel.reader.iHandler.postDelayed(new TextReader$ThemeSettingPanel$1$2(this), 500L);
        }
    }
}

package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.Toast;

import com.ixlara.book.config.Config$ReaderSec;
import com.ixlara.book.config.Config$ThemeStyleItem;
import com.ixlara.book.views.MyAdapterView;
import com.ixlara.book.views.MyAdapterView$OnItemClickListener;

import java.util.Map;

/**
 * Applies a clicked background item to the current theme, into either the night or the day fields.
 */
class TextReader$ThemeSettingPanel$3 implements MyAdapterView$OnItemClickListener {
    final TextReader$ThemeSettingPanel panel;

    TextReader$ThemeSettingPanel$3(final TextReader$ThemeSettingPanel themeSettingPanel) {
        this.panel = themeSettingPanel;
    }

    public void onItemClick(final MyAdapterView myAdapterView, final View view, final int position, final long id) {
        // Clicking the background already in use does nothing.
        if (this.panel.iSelectedReadbg != position) {
            final Map<String, Object> map = (Map<String, Object>) this.panel.iReadbgItems.get(position);
            final String name = (String)map.get("name");
            // An item with this name is not applied. Only the selection is reset, after 50 ms.
            if (name.equalsIgnoreCase("不存在")) {
                this.panel.reader.iHandler.postDelayed(new TextReader$ThemeSettingPanel$3$1(this), 50L);
                return;
            }
            // Items marked invalid are rejected with a toast. A missing "invalid" entry counts as
            // valid.
            final Boolean invalid = (Boolean) map.get("invalid");
            if (invalid != null && invalid) {
                this.panel.reader.iHandler.postDelayed(new TextReader$ThemeSettingPanel$3$2(this), 50L);
                Toast.makeText(this.panel.reader.that, "无法使用无效主题", 0).show();
                return;
            }
            // Night mode writes only the night fields, day mode only the day ones. Each value goes
            // both into the current theme item and into the matching global.
            if (Config$ReaderSec.iNightmode) {
                Config$ReaderSec.iCurrThemeStyle.iNightReadBg = name;
                // "usebgcolor" true means a plain color, so the image flag is its negation.
                Config$ReaderSec.iCurrThemeStyle.iNightUseImgbg = !(Boolean) map.get("usebgcolor");
                Config$ReaderSec.iNightUseImgBg = Config$ReaderSec.iCurrThemeStyle.iNightUseImgbg;
                // Only the chosen kind is updated. The other one (path or color) keeps its old
                // value.
                if (Config$ReaderSec.iNightUseImgBg) {
                    final Config$ThemeStyleItem iCurrThemeStyle = Config$ReaderSec.iCurrThemeStyle;
                    final String iNightImgbgPath = map.get("bgimage").toString();
                    iCurrThemeStyle.iNightImgbgPath = iNightImgbgPath;
                    Config$ReaderSec.iNightReadBgImgPath = iNightImgbgPath;
                }
                else {
                    final Config$ThemeStyleItem iCurrThemeStyle2 = Config$ReaderSec.iCurrThemeStyle;
                    final Integer bgColor = (Integer)map.get("bgcolor");
                    iCurrThemeStyle2.iNightBgColor = bgColor;
                    Config$ReaderSec.iNightBgColor = bgColor;
                }
                final Config$ThemeStyleItem iCurrThemeStyle3 = Config$ReaderSec.iCurrThemeStyle;
                final Integer textColor = (Integer)map.get("textcolor");
                iCurrThemeStyle3.iNightTextColor = textColor;
                Config$ReaderSec.iNightTextColor = textColor;
                // An image background is redrawn through SetReadImageBg, while a plain color is
                // set on the view directly. Text color is applied in both cases.
                if (Config$ReaderSec.iNightUseImgBg) {
                    this.panel.reader.SetReadImageBg(false);
                }
                else {
                    this.panel.reader.iPageTextView.SetBackgroundColor(Config$ReaderSec.iNightBgColor);
                }
                this.panel.reader.iPageTextView.SetTextColor(Config$ReaderSec.iNightTextColor);
            }
            else {
                Config$ReaderSec.iCurrThemeStyle.iReadBg = name;
                Config$ReaderSec.iCurrThemeStyle.iUseImgbg = !(Boolean) map.get("usebgcolor");
                Config$ReaderSec.iUseImgBg = Config$ReaderSec.iCurrThemeStyle.iUseImgbg;
                if (Config$ReaderSec.iUseImgBg) {
                    final Config$ThemeStyleItem iCurrThemeStyle4 = Config$ReaderSec.iCurrThemeStyle;
                    final String iImgbgPath = map.get("bgimage").toString();
                    iCurrThemeStyle4.iImgbgPath = iImgbgPath;
                    Config$ReaderSec.iReadBgImgPath = iImgbgPath;
                }
                else {
                    final Config$ThemeStyleItem iCurrThemeStyle5 = Config$ReaderSec.iCurrThemeStyle;
                    final Integer bgColor = (Integer)map.get("bgcolor");
                    iCurrThemeStyle5.iBgColor = bgColor;
                    Config$ReaderSec.iBgColor = bgColor;
                }
                final Config$ThemeStyleItem iCurrThemeStyle6 = Config$ReaderSec.iCurrThemeStyle;
                final Integer textColor = (Integer)map.get("textcolor");
                iCurrThemeStyle6.iTextColor = textColor;
                Config$ReaderSec.iTextColor = textColor;
                if (Config$ReaderSec.iUseImgBg) {
                    this.panel.reader.SetReadImageBg(false);
                }
                else {
                    this.panel.reader.iPageTextView.SetBackgroundColor(Config$ReaderSec.iBgColor);
                }
                this.panel.reader.iPageTextView.SetTextColor(Config$ReaderSec.iTextColor);
            }
            // One redraw after all changes. The position is stored last, so a rejected click keeps
            // the previous selection.
            this.panel.reader.iPageTextView.DrawAndInvalidateNoAnim();
            this.panel.iSelectedReadbg = position;
        }
    }
}

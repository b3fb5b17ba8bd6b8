package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.Toast;

import com.ixlara.book.config.Config;
import com.ixlara.book.config.Config$ReaderSec;
import com.ixlara.book.config.Config$ThemeStyleItem;
import com.ixlara.book.views.MyAdapterView;
import com.ixlara.book.views.MyAdapterView$OnItemLongClickListener;

import java.util.List;
import java.util.Map;

/**
 * Long press deletes a background item from the list.
 */
class TextReader$ThemeSettingPanel$4 implements MyAdapterView$OnItemLongClickListener {
    final TextReader$ThemeSettingPanel panel;
    private final TextReader$ThemeSettingPanel$ReadbgAdapter adapter;

    TextReader$ThemeSettingPanel$4(final TextReader$ThemeSettingPanel themeSettingPanel, final TextReader$ThemeSettingPanel$ReadbgAdapter adapter) {
        this.panel = themeSettingPanel;
        this.adapter = adapter;
    }

    public boolean onItemLongClick(final MyAdapterView myAdapterView, final View view, final int position, final long id) {
        // The background in use cannot be deleted.
        if (this.panel.iSelectedReadbg == position) {
            Toast.makeText(this.panel.reader.that, "无法删除当前正在使用的主题", 0).show();
        }
        else {
            final Map<String, Object> map = (Map<String, Object>) this.panel.iReadbgItems.get(position);
            final Boolean isSys = (Boolean)map.get("sys");
            final Boolean invalid = (Boolean)map.get("invalid");
            // System items are protected only while valid, so an invalid system item can be
            // deleted. A missing "sys" entry counts as not system.
            if (isSys != null && isSys && (invalid == null || !invalid)) {
                Toast.makeText(this.panel.reader.that, "系统主题不能被删除", 0).show();
            }
            else {
                this.panel.iReadbgItems.remove(position);
                // The same index is passed on, so stored custom themes must follow the list order.
                Config.DeleteCustomTheme(position);
                final String name = (String) map.get("name");
                // Themes that used the deleted background fall back to the first one
                for (final Config$ThemeStyleItem themeStyleItem : (List<Config$ThemeStyleItem>) Config$ReaderSec.iThemeStyleItems) {
                    // Item 0 is read after the removal, so it is never the deleted item.
                    final Map<String, Object> map2 = (Map<String, Object>) this.panel.iReadbgItems.get(0);
                    if (themeStyleItem.iReadBg.equalsIgnoreCase(name)) {
                        themeStyleItem.iReadBg = (String) map2.get("name");
                        themeStyleItem.iTextColor = (Integer)map2.get("textcolor");
                        themeStyleItem.iUseImgbg = !(boolean)map2.get("usebgcolor");
                        if (themeStyleItem.iUseImgbg) {
                            themeStyleItem.iImgbgPath = (String) map2.get("bgimage");
                        }
                        else {
                            themeStyleItem.iBgColor = (Integer)map2.get("bgcolor");
                        }
                    }
                    // the night background is chosen from the same list, so it falls back the same way
                    if (themeStyleItem.iNightReadBg.equalsIgnoreCase(name)) {
                        themeStyleItem.iNightReadBg = (String) map2.get("name");
                        themeStyleItem.iNightTextColor = (Integer)map2.get("textcolor");
                        themeStyleItem.iNightUseImgbg = !(boolean)map2.get("usebgcolor");
                        if (themeStyleItem.iNightUseImgbg) {
                            themeStyleItem.iNightImgbgPath = (String) map2.get("bgimage");
                        }
                        else {
                            themeStyleItem.iNightBgColor = (Integer)map2.get("bgcolor");
                        }
                    }
                }
                // Later items shift down by one, so the selection follows its item. For example,
                // with item 5 selected, deleting 2 moves the selection to 4. Deleting an item
                // after the selection leaves it unchanged.
                if (this.panel.iSelectedReadbg > position) {
                    --this.panel.iSelectedReadbg;
                    this.panel.iReadbgListView.setSelection(this.panel.iSelectedReadbg);
                }
                this.panel.iReadbgListView.setLayoutTag(true);
                this.adapter.notifyDataSetChanged();
            }
        }
        return true;
    }
}

/*
 * Builds the reader's theme panel from one inflated layout and keeps it in step with the static
 * Config$ReaderSec settings, which every listener reads and writes directly. Changing the style
 * column rewrites the current style and refreshes the background, font and spacing rows. Picking a
 * background copies its colours or image path into both the current style and the live reader
 * fields, then repaints the page. The font and spacing rows are rebuilt on each change through
 * ReaderPanelViews.AddChoices, and their taps relayout the page keeping its top. The link row
 * opens the layout pane or the download screen and then closes the panel through TextReader.
 */
package com.ixlara.book.activityComm;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.config.Config;
import com.ixlara.book.config.Config$ReaderSec;
import com.ixlara.book.config.Config$ThemeStyleItem;
import com.ixlara.book.utils.GeneralUtil;
import com.ixlara.book.views.MyAdapterView;
import com.ixlara.book.views.MyAdapterView$OnItemClickListener;
import com.ixlara.book.views.MyAdapterView$OnItemLongClickListener;
import com.ixlara.book.views.MyGallery;

import java.util.List;
import java.util.Map;

/**
 * The reader's theme panel: the theme style columns, the backgrounds of the current day or night
 * mode (a tap uses one, a long press deletes a custom one), the reading fonts, spacing presets,
 * and links to the layout panel and the font and theme downloads.
 */
class TextReader$ThemeSettingPanel {
    /** Line height, paragraph space rate and side margin of the spacing presets (theme_spaces). */
    static final int[][] KSpaces = { { 4, 10, 8 }, { 8, 10, 14 }, { 14, 15, 20 } };

    /**
     * Owner activity; every reader call, string lookup and posted close goes through it.
     */
    final TextReader reader;
    /**
     * Inflated with a null root, so this class attaches it to no parent.
     */
    final View iRoot;
    View iSpaceSettingTv, iDownThemeTv, iDownFontTv;
    /**
     * Holds one radio button per theme style item, each tagged with its item; the tag is how the
     * checked listener finds the style.
     */
    RadioGroup iColumnrg;
    MyGallery iReadbgListView;
    /** The background in use for the current day or night mode, -1 if none of the list. */
    int iSelectedReadbg;
    /** Config.GetReadThemes maps. */
    List iReadbgItems;
    /**
     * Rows that are cleared and refilled on every font or spacing refresh.
     */
    private final ViewGroup iFontRow, iSpaceRow;

    TextReader$ThemeSettingPanel(TextReader aReader) {
        reader = aReader;
        iRoot = LayoutInflater.from(aReader).inflate(R.layout.reader_theme_panel, null);
        iColumnrg = (RadioGroup) iRoot.findViewById(R.id.theme_column_rg);
        // Buttons are numbered by position: the label uses getChildCount()+1 before the add, so
        // the third style reads as column 3.
        for (Object o : Config$ReaderSec.iThemeStyleItems) {
            Config$ThemeStyleItem item = (Config$ThemeStyleItem) o;
            RadioButton rb = new RadioButton(aReader);
            // RadioGroup tracks the checked button by id, so each button needs a unique id for the
            // group to keep one checked.
            rb.setId(View.generateViewId());
            rb.setText(aReader.getString(R.string.theme_column, iColumnrg.getChildCount() + 1));
            rb.setTextColor(0xffeeeeee);
            rb.setTag(item);
            iColumnrg.addView(rb);
            // Checked while no listener is set yet, so restoring the current style does not fire a
            // style change.
            rb.setChecked(item == Config$ReaderSec.iCurrThemeStyle);
        }
        iColumnrg.setOnCheckedChangeListener(new StyleCheckedListener(this));

        // The background list is loaded once here; long-press deletions edit this same list in
        // place.
        iReadbgItems = Config.GetReadThemes();
        iReadbgListView = (MyGallery) iRoot.findViewById(R.id.theme_readbg_gallery);
        TextReader$ThemeSettingPanel$ReadbgAdapter adapter = new TextReader$ThemeSettingPanel$ReadbgAdapter(this);
        // Item cells are 72 by 52 dip, converted to pixels for the gallery.
        iReadbgListView.setSize(GeneralUtil.dip2px(aReader, 72), GeneralUtil.dip2px(aReader, 52));
        iReadbgListView.setAdapter(adapter);
        iReadbgListView.setOnItemClickListener(new ReadbgClickListener(this));
        // The long-press listener needs the adapter so it can refresh the gallery after a
        // deletion.
        iReadbgListView.setOnItemLongClickListener(new ReadbgLongClickListener(this, adapter));

        iFontRow = (ViewGroup) iRoot.findViewById(R.id.theme_font_row);
        iSpaceRow = (ViewGroup) iRoot.findViewById(R.id.theme_space_row);
        iSpaceSettingTv = iRoot.findViewById(R.id.theme_space_tv);
        iDownThemeTv = iRoot.findViewById(R.id.theme_down_theme_tv);
        iDownFontTv = iRoot.findViewById(R.id.theme_down_font_tv);
        // One listener serves all three links and tells them apart by view identity.
        LinkClickListener links = new LinkClickListener(this);
        iSpaceSettingTv.setOnClickListener(links);
        iDownThemeTv.setOnClickListener(links);
        iDownFontTv.setOnClickListener(links);
        // Initial fill of the three rows; it must run after all the views above have been found.
        UpdateReadbgListView();
        UpdateFontListView();
        UpdateSpaceListView();
    }

    /** Uses the chosen style's backgrounds and colours. */
    void SetCurrentThemeStyle() {
        reader.ApplyThemeStyle();
    }

    /** Selects the background the current style uses in the current mode. */
    void UpdateReadbgListView() {
        String name = Config$ReaderSec.iNightmode ? Config$ReaderSec.iCurrThemeStyle.iNightReadBg : Config$ReaderSec.iCurrThemeStyle.iReadBg;
        iSelectedReadbg = -1;
        // The scan does not stop on a match, so with duplicate names the last index wins; no match
        // leaves -1.
        for (int i = 0; i < iReadbgItems.size(); i++) {
            if (name.equalsIgnoreCase((String) ((Map) iReadbgItems.get(i)).get("name")))
                iSelectedReadbg = i;
        }
        iReadbgListView.setLayoutTag(true);
        // The -1 case is clamped to 0 for the gallery position, while iSelectedReadbg stays -1 so
        // any later tap counts as a change.
        iReadbgListView.setSelection(Math.max(0, iSelectedReadbg));
    }

    /** The installed reading fonts after the system one; a tap uses one. */
    void UpdateFontListView() {
        List fonts = Config.GetReadTtfs();
        // Index 0 of names is the system font, so font i of the list sits at i+1; e.g. matching
        // the second font's path selects 2.
        String[] names = new String[fonts.size() + 1];
        names[0] = reader.getString(R.string.theme_default_font);
        int sel = 0;
        for (int i = 0; i < fonts.size(); i++) {
            Map f = (Map) fonts.get(i);
            names[i + 1] = (String) f.get("name");
            // Fonts are matched by path, not display name; if no path matches, the system font
            // entry stays selected.
            if (f.get("path").equals(Config$ReaderSec.iFontName))
                sel = i + 1;
        }
        iFontRow.removeAllViews();
        // Each choice's tag is its index into names, which the click handler reads back.
        ReaderPanelViews.AddChoices(iFontRow, names, 0, sel, 3, v -> {
            int k = (Integer) v.getTag();
            // Tag 0 stores an empty font name for the system font; any other tag maps back to the
            // path of fonts[k-1], the list this call loaded.
            Config$ReaderSec.iFontName = k == 0 ? "" : (String) ((Map) fonts.get(k - 1)).get("path");
            reader.RelayoutKeepTop();
            // The row is rebuilt so the highlight moves to the font just saved.
            UpdateFontListView();
        });
    }

    /** The spacing presets, the one in use selected; a tap uses one. */
    void UpdateSpaceListView() {
        int sel = -1;
        for (int i = 0; i < KSpaces.length; i++) {
            // A preset is selected only when all three values match; values set elsewhere that
            // match no preset leave -1, so none is marked.
            if (KSpaces[i][0] == Config$ReaderSec.iLineHeight && KSpaces[i][1] == Config$ReaderSec.iParaSpaceRate
                    && KSpaces[i][2] == Config$ReaderSec.iHorizontalMargin)
                sel = i;
        }
        iSpaceRow.removeAllViews();
        ReaderPanelViews.AddChoices(iSpaceRow, reader.getResources().getStringArray(R.array.theme_spaces), 0, sel, 3, v -> {
            // The tag indexes KSpaces; e.g. tag 1 sets line height 8, paragraph space rate 10 and
            // margin 14.
            int[] s = KSpaces[(Integer) v.getTag()];
            Config$ReaderSec.iLineHeight = s[0];
            Config$ReaderSec.iParaSpaceRate = s[1];
            Config$ReaderSec.iHorizontalMargin = s[2];
            reader.RelayoutKeepTop();
            UpdateSpaceListView();
        });
    }

    /**
     * Dispatches on which of the panel's three link views was clicked; any other view does
     * nothing.
     */
    static class LinkClickListener implements View.OnClickListener {
        final TextReader$ThemeSettingPanel panel;

        LinkClickListener(final TextReader$ThemeSettingPanel themeSettingPanel) {
            this.panel = themeSettingPanel;
        }

        public void onClick(final View view) {
            if (view == this.panel.iSpaceSettingTv) {
                this.panel.reader.ShowLayoutPane();
                // The panel is closed at once, right after the layout pane is shown.
                this.panel.reader.DestroyThemeSettingPanel();
            }
            else if (view == this.panel.iDownThemeTv) {
                // Theme and font downloads differ only in the "default_intent_key" value: the theme
                // tab here, the font tab below. The panel is closed 500 ms later rather than at once.
                final Intent intent = new Intent(this.panel.reader, ExtraReader.class);
                intent.putExtra("default_intent_key", ExtraReader.KTabId_Theme);
                this.panel.reader.startActivity(intent);
                this.panel.reader.iHandler.postDelayed(new CloseAfterThemesRunnable(this), 500L);
            }
            else if (view == this.panel.iDownFontTv) {
                final Intent intent = new Intent(this.panel.reader, ExtraReader.class);
                intent.putExtra("default_intent_key", ExtraReader.KTabId_Ttf);
                this.panel.reader.startActivity(intent);
                this.panel.reader.iHandler.postDelayed(new CloseAfterFontsRunnable(this), 500L);
            }
        }
    }

    /**
     * Deferred close of the panel, posted after the theme download tab is started.
     */
    static class CloseAfterThemesRunnable implements Runnable {
        final LinkClickListener clickListener;

        CloseAfterThemesRunnable(final LinkClickListener clickListener) {
            super();
            this.clickListener = clickListener;
        }

        @Override
        public void run() {
            this.clickListener.panel.reader.DestroyThemeSettingPanel();
        }
    }

    /**
     * Deferred close of the panel, posted after the font download tab is started.
     */
    static class CloseAfterFontsRunnable implements Runnable {
        final LinkClickListener clickListener;

        CloseAfterFontsRunnable(final LinkClickListener clickListener) {
            super();
            this.clickListener = clickListener;
        }

        @Override
        public void run() {
            this.clickListener.panel.reader.DestroyThemeSettingPanel();
        }
    }

    /**
     * Reacts to a new style column by switching the current style and refreshing the three rows.
     */
    static class StyleCheckedListener implements RadioGroup.OnCheckedChangeListener {
        final TextReader$ThemeSettingPanel panel;

        StyleCheckedListener(final TextReader$ThemeSettingPanel themeSettingPanel) {
            this.panel = themeSettingPanel;
        }

        public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
            // The checked button's tag holds its style item, set when the buttons were built.
            Config$ReaderSec.iCurrThemeStyle = (Config$ThemeStyleItem)((RadioButton)radioGroup.findViewById(checkedId)).getTag();
            Config$ReaderSec.iThemeStyleType = Config$ReaderSec.iCurrThemeStyle.iType;
            // Applying is deferred 50 ms on the radio group's queue, so the three row refreshes
            // below finish first, within this call.
            this.panel.iColumnrg.postDelayed(new ApplyStyleRunnable(this), 50L);
            this.panel.UpdateReadbgListView();
            this.panel.UpdateFontListView();
            this.panel.UpdateSpaceListView();
        }
    }

    /**
     * Runs the deferred style apply through the panel.
     */
    static class ApplyStyleRunnable implements Runnable {
        final StyleCheckedListener checkedListener;

        ApplyStyleRunnable(final StyleCheckedListener checkedListener) {
            super();
            this.checkedListener = checkedListener;
        }

        @Override
        public void run() {
            this.checkedListener.panel.SetCurrentThemeStyle();
        }
    }

    /**
     * Applies a tapped background to whichever mode, day or night, is current.
     */
    static class ReadbgClickListener implements MyAdapterView$OnItemClickListener {
        final TextReader$ThemeSettingPanel panel;

        ReadbgClickListener(final TextReader$ThemeSettingPanel themeSettingPanel) {
            this.panel = themeSettingPanel;
        }

        public void onItemClick(final MyAdapterView myAdapterView, final View view, final int position, final long id) {
            // Tapping the background already in use does nothing.
            if (this.panel.iSelectedReadbg != position) {
                final Map<String, Object> map = (Map<String, Object>) this.panel.iReadbgItems.get(position);
                final String name = (String)map.get("name");
                // An entry with this literal name is refused, and the gallery is moved back to the
                // in-use background 50 ms later.
                if (name.equalsIgnoreCase("不存在")) {
                    this.panel.reader.iHandler.postDelayed(new ReselectAfterMissingRunnable(this), 50L);
                    return;
                }
                final Boolean invalid = (Boolean) map.get("invalid");
                // A missing invalid flag counts as valid; an invalid entry is refused with a toast
                // and the gallery is moved back.
                if (invalid != null && invalid) {
                    this.panel.reader.iHandler.postDelayed(new ReselectAfterInvalidRunnable(this), 50L);
                    Toast.makeText(this.panel.reader.that, "无法使用无效主题", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The night and day branches mirror each other, writing the style's night or day
                // fields and the matching live reader fields.
                if (Config$ReaderSec.iNightmode) {
                    Config$ReaderSec.iCurrThemeStyle.iNightReadBg = name;
                    // usebgcolor true means a plain colour, so the image flag is its negation; the
                    // map must hold this key for the unboxing to succeed.
                    Config$ReaderSec.iCurrThemeStyle.iNightUseImgbg = !(Boolean) map.get("usebgcolor");
                    Config$ReaderSec.iNightUseImgBg = Config$ReaderSec.iCurrThemeStyle.iNightUseImgbg;
                    if (Config$ReaderSec.iNightUseImgBg) {
                        // With an image background only the image path is copied; the stored
                        // background colour keeps its old value.
                        final String imagePath = map.get("bgimage").toString();
                        Config$ReaderSec.iCurrThemeStyle.iNightImgbgPath = imagePath;
                        Config$ReaderSec.iNightReadBgImgPath = imagePath;
                    }
                    else {
                        final Integer bgColor = (Integer)map.get("bgcolor");
                        Config$ReaderSec.iCurrThemeStyle.iNightBgColor = bgColor;
                        Config$ReaderSec.iNightBgColor = bgColor;
                    }
                    // The text colour is copied whether an image or a colour is used.
                    final Integer textColor = (Integer)map.get("textcolor");
                    Config$ReaderSec.iCurrThemeStyle.iNightTextColor = textColor;
                    Config$ReaderSec.iNightTextColor = textColor;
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
                        final String imagePath = map.get("bgimage").toString();
                        Config$ReaderSec.iCurrThemeStyle.iImgbgPath = imagePath;
                        Config$ReaderSec.iReadBgImgPath = imagePath;
                    }
                    else {
                        final Integer bgColor = (Integer)map.get("bgcolor");
                        Config$ReaderSec.iCurrThemeStyle.iBgColor = bgColor;
                        Config$ReaderSec.iBgColor = bgColor;
                    }
                    final Integer textColor = (Integer)map.get("textcolor");
                    Config$ReaderSec.iCurrThemeStyle.iTextColor = textColor;
                    Config$ReaderSec.iTextColor = textColor;
                    if (Config$ReaderSec.iUseImgBg) {
                        this.panel.reader.SetReadImageBg(false);
                    }
                    else {
                        this.panel.reader.iPageTextView.SetBackgroundColor(Config$ReaderSec.iBgColor);
                    }
                    this.panel.reader.iPageTextView.SetTextColor(Config$ReaderSec.iTextColor);
                }
                // One redraw after both colours are set, without a page animation.
                this.panel.reader.iPageTextView.DrawAndInvalidateNoAnim();
                // The index is recorded only after a successful apply, so refused taps keep the
                // previous one.
                this.panel.iSelectedReadbg = position;
            }
        }
    }

    /**
     * Puts the gallery back on the in-use background after a refused tap.
     */
    static class ReselectAfterMissingRunnable implements Runnable {
        final ReadbgClickListener itemClickListener;

        ReselectAfterMissingRunnable(final ReadbgClickListener itemClickListener) {
            super();
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void run() {
            this.itemClickListener.panel.iReadbgListView.setLayoutTag(true);
            this.itemClickListener.panel.iReadbgListView.setSelection(this.itemClickListener.panel.iSelectedReadbg);
        }
    }

    /**
     * Same reselect as for the refused literal name, used after a tap on an invalid entry.
     */
    static class ReselectAfterInvalidRunnable implements Runnable {
        final ReadbgClickListener itemClickListener;

        ReselectAfterInvalidRunnable(final ReadbgClickListener itemClickListener) {
            super();
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void run() {
            this.itemClickListener.panel.iReadbgListView.setLayoutTag(true);
            this.itemClickListener.panel.iReadbgListView.setSelection(this.itemClickListener.panel.iSelectedReadbg);
        }
    }

    /**
     * Deletes a background on long press unless it is in use or a valid system entry.
     */
    static class ReadbgLongClickListener implements MyAdapterView$OnItemLongClickListener {
        final TextReader$ThemeSettingPanel panel;
        private final TextReader$ThemeSettingPanel$ReadbgAdapter adapter;

        ReadbgLongClickListener(final TextReader$ThemeSettingPanel themeSettingPanel, final TextReader$ThemeSettingPanel$ReadbgAdapter adapter) {
            this.panel = themeSettingPanel;
            this.adapter = adapter;
        }

        public boolean onItemLongClick(final MyAdapterView myAdapterView, final View view, final int position, final long id) {
            if (this.panel.iSelectedReadbg == position) {
                Toast.makeText(this.panel.reader.that, "无法删除当前正在使用的主题", Toast.LENGTH_SHORT).show();
            }
            else {
                final Map<String, Object> map = (Map<String, Object>) this.panel.iReadbgItems.get(position);
                final Boolean isSys = (Boolean)map.get("sys");
                final Boolean invalid = (Boolean)map.get("invalid");
                // A system entry flagged invalid can still be deleted; missing flags count as
                // false.
                if (isSys != null && isSys && (invalid == null || !invalid)) {
                    Toast.makeText(this.panel.reader.that, "系统主题不能被删除", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Removes the entry from the panel's list and passes the same position to
                    // Config.DeleteCustomTheme.
                    this.panel.iReadbgItems.remove(position);
                    Config.DeleteCustomTheme(position);
                    final String name = (String) map.get("name");
                    // Themes that used the deleted background fall back to the first one
                    for (final Config$ThemeStyleItem themeStyleItem : (List<Config$ThemeStyleItem>) Config$ReaderSec.iThemeStyleItems) {
                        // Fallback values are read from the first entry of the list after the
                        // removal.
                        final Map<String, Object> firstItem = (Map<String, Object>) this.panel.iReadbgItems.get(0);
                        if (themeStyleItem.iReadBg.equalsIgnoreCase(name)) {
                            themeStyleItem.iReadBg = (String) firstItem.get("name");
                            themeStyleItem.iTextColor = (Integer)firstItem.get("textcolor");
                            // Unboxed as a primitive boolean, so the first entry must carry
                            // usebgcolor.
                            themeStyleItem.iUseImgbg = !(boolean)firstItem.get("usebgcolor");
                            if (themeStyleItem.iUseImgbg) {
                                themeStyleItem.iImgbgPath = (String) firstItem.get("bgimage");
                            }
                            else {
                                themeStyleItem.iBgColor = (Integer)firstItem.get("bgcolor");
                            }
                        }
                        // the night background is chosen from the same list, so it falls back the same way
                        if (themeStyleItem.iNightReadBg.equalsIgnoreCase(name)) {
                            themeStyleItem.iNightReadBg = (String) firstItem.get("name");
                            themeStyleItem.iNightTextColor = (Integer)firstItem.get("textcolor");
                            themeStyleItem.iNightUseImgbg = !(boolean)firstItem.get("usebgcolor");
                            if (themeStyleItem.iNightUseImgbg) {
                                themeStyleItem.iNightImgbgPath = (String) firstItem.get("bgimage");
                            }
                            else {
                                themeStyleItem.iNightBgColor = (Integer)firstItem.get("bgcolor");
                            }
                        }
                    }
                    // Entries after the deleted one shift down by one, so an in-use index above it
                    // is decremented; e.g. deleting 1 while 3 is in use makes it 2.
                    if (this.panel.iSelectedReadbg > position) {
                        --this.panel.iSelectedReadbg;
                        this.panel.iReadbgListView.setSelection(this.panel.iSelectedReadbg);
                    }
                    this.panel.iReadbgListView.setLayoutTag(true);
                    // The adapter is told of the removal last, after the list and the selected
                    // index agree.
                    this.adapter.notifyDataSetChanged();
                }
            }
            // Returning true consumes the long press in every case, refused or not.
            return true;
        }
    }
}

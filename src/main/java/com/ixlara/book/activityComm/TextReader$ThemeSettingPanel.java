package com.ixlara.book.activityComm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixlara.book.R;
import com.ixlara.book.config.Config;
import com.ixlara.book.config.Config$ReaderSec;
import com.ixlara.book.config.Config$ThemeStyleItem;
import com.ixlara.book.utils.GeneralUtil;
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

    final TextReader reader;
    final View iRoot;
    View iSpaceSettingTv, iDownThemeTv, iDownFontTv;
    RadioGroup iColumnrg;
    MyGallery iReadbgListView;
    /** The background in use for the current day or night mode, -1 if none of the list. */
    int iSelectedReadbg;
    /** Config.GetReadThemes maps. */
    List iReadbgItems;
    private final ViewGroup iFontRow, iSpaceRow;

    TextReader$ThemeSettingPanel(TextReader aReader) {
        reader = aReader;
        iRoot = LayoutInflater.from(aReader).inflate(R.layout.reader_theme_panel, null);
        iColumnrg = (RadioGroup) iRoot.findViewById(R.id.theme_column_rg);
        for (Object o : Config$ReaderSec.iThemeStyleItems) {
            Config$ThemeStyleItem item = (Config$ThemeStyleItem) o;
            RadioButton rb = new RadioButton(aReader);
            rb.setId(View.generateViewId());
            rb.setText(aReader.getString(R.string.theme_column, iColumnrg.getChildCount() + 1));
            rb.setTextColor(0xffeeeeee);
            rb.setTag(item);
            iColumnrg.addView(rb);
            rb.setChecked(item == Config$ReaderSec.iCurrThemeStyle);
        }
        iColumnrg.setOnCheckedChangeListener(new TextReader$ThemeSettingPanel$2(this));

        iReadbgItems = Config.GetReadThemes();
        iReadbgListView = (MyGallery) iRoot.findViewById(R.id.theme_readbg_gallery);
        TextReader$ThemeSettingPanel$ReadbgAdapter adapter = new TextReader$ThemeSettingPanel$ReadbgAdapter(this);
        iReadbgListView.setSize(GeneralUtil.dip2px(aReader, 72), GeneralUtil.dip2px(aReader, 52));
        iReadbgListView.setAdapter(adapter);
        iReadbgListView.setOnItemClickListener(new TextReader$ThemeSettingPanel$3(this));
        iReadbgListView.setOnItemLongClickListener(new TextReader$ThemeSettingPanel$4(this, adapter));

        iFontRow = (ViewGroup) iRoot.findViewById(R.id.theme_font_row);
        iSpaceRow = (ViewGroup) iRoot.findViewById(R.id.theme_space_row);
        iSpaceSettingTv = iRoot.findViewById(R.id.theme_space_tv);
        iDownThemeTv = iRoot.findViewById(R.id.theme_down_theme_tv);
        iDownFontTv = iRoot.findViewById(R.id.theme_down_font_tv);
        TextReader$ThemeSettingPanel$1 links = new TextReader$ThemeSettingPanel$1(this);
        iSpaceSettingTv.setOnClickListener(links);
        iDownThemeTv.setOnClickListener(links);
        iDownFontTv.setOnClickListener(links);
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
        for (int i = 0; i < iReadbgItems.size(); i++) {
            if (name.equalsIgnoreCase((String) ((Map) iReadbgItems.get(i)).get("name")))
                iSelectedReadbg = i;
        }
        iReadbgListView.setLayoutTag(true);
        iReadbgListView.setSelection(Math.max(0, iSelectedReadbg));
    }

    /** The installed reading fonts after the system one; a tap uses one. */
    void UpdateFontListView() {
        List fonts = Config.GetReadTtfs();
        String[] names = new String[fonts.size() + 1];
        names[0] = reader.getString(R.string.theme_default_font);
        int sel = 0;
        for (int i = 0; i < fonts.size(); i++) {
            Map f = (Map) fonts.get(i);
            names[i + 1] = (String) f.get("name");
            if (f.get("path").equals(Config$ReaderSec.iFontName))
                sel = i + 1;
        }
        iFontRow.removeAllViews();
        ReaderPanelViews.AddChoices(iFontRow, names, 0, sel, 3, v -> {
            int k = (Integer) v.getTag();
            Config$ReaderSec.iFontName = k == 0 ? "" : (String) ((Map) fonts.get(k - 1)).get("path");
            reader.RelayoutKeepTop();
            UpdateFontListView();
        });
    }

    /** The spacing presets, the one in use selected; a tap uses one. */
    void UpdateSpaceListView() {
        int sel = -1;
        for (int i = 0; i < KSpaces.length; i++) {
            if (KSpaces[i][0] == Config$ReaderSec.iLineHeight && KSpaces[i][1] == Config$ReaderSec.iParaSpaceRate
                    && KSpaces[i][2] == Config$ReaderSec.iHorizontalMargin)
                sel = i;
        }
        iSpaceRow.removeAllViews();
        ReaderPanelViews.AddChoices(iSpaceRow, reader.getResources().getStringArray(R.array.theme_spaces), 0, sel, 3, v -> {
            int[] s = KSpaces[(Integer) v.getTag()];
            Config$ReaderSec.iLineHeight = s[0];
            Config$ReaderSec.iParaSpaceRate = s[1];
            Config$ReaderSec.iHorizontalMargin = s[2];
            reader.RelayoutKeepTop();
            UpdateSpaceListView();
        });
    }
}

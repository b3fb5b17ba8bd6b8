/*
 * Adapts the theme panel's list of background maps for its gallery, building one TextView cell per
 * map. It reads the panel's iReadbgItems on each call, so a removal there shows once
 * notifyDataSetChanged runs. Each map supplies name, textcolor, usebgcolor, bgcolor, bgimage and
 * an optional invalid flag.
 */
package com.ixlara.book.activityComm;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlara.book.R;

import java.util.Map;

/** The theme panel's backgrounds: each shows its name in its text colour on its colour or picture. */
class TextReader$ThemeSettingPanel$ReadbgAdapter extends BaseAdapter {
    private final TextReader$ThemeSettingPanel iPanel;

    TextReader$ThemeSettingPanel$ReadbgAdapter(TextReader$ThemeSettingPanel aPanel) {
        iPanel = aPanel;
    }

    @Override
    public int getCount() {
        return iPanel.iReadbgItems.size();
    }

    @Override
    public Object getItem(int aPosition) {
        return iPanel.iReadbgItems.get(aPosition);
    }

    @Override
    public long getItemId(int aPosition) {
        return aPosition;
    }

    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
        // A recycled cell is reused as it is, so text, text colour and background are all set
        // again below on every call.
        TextView tv = (TextView) (aConvertView != null ? aConvertView
                : LayoutInflater.from(aParent.getContext()).inflate(R.layout.reader_readbg_item, aParent, false));
        Map m = (Map) getItem(aPosition);
        // A missing "invalid" entry counts as valid. An invalid item gets a grey background and a
        // marked name, whatever its usebgcolor says.
        boolean invalid = Boolean.TRUE.equals(m.get("invalid"));
        tv.setText(invalid ? m.get("name") + "(无效)" : (String) m.get("name"));
        tv.setTextColor((Integer) m.get("textcolor"));
        if ((Boolean) m.get("usebgcolor") || invalid)
            tv.setBackground(new ColorDrawable(invalid ? 0xff888888 : (Integer) m.get("bgcolor")));
        else
            tv.setBackground(new BitmapDrawable(aParent.getResources(), BitmapFactory.decodeFile((String) m.get("bgimage"))));
        return tv;
    }
}

/*
 * Renders each navi group as one list row, reusing both the row and its child book views. A row
 * shows the group's name, an optional recommendation line prefixed by the list holder's iExtParam
 * label, and one child view per book. Each child is filled by a row holder that
 * iHolder.InitViewHoler creates and the child's tag keeps.
 */
package com.ixlara.book.adapter;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.bookstore.BookMeta$MCmccNaviItemInfo;
import com.ixlara.book.utils.CommonResource;

import java.util.List;

/**
 * One group per row (BookMeta$MCmccNaviItemInfo): its name, the holder's label with the group's
 * recommendation text, and its books, one navi_book_item each.
 */
public class BookNaviAdapter extends CommonAdapter {

    public BookNaviAdapter(DataHolderView aHolder) {
        super(aHolder, R.layout.navi_group_item);
    }

    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
        LayoutInflater inflater = LayoutInflater.from(aParent.getContext());
        if (aConvertView == null) {
            // Inflated without a parent, so the layout root's own layout params are not applied.
            aConvertView = inflater.inflate(iRowLayoutId, null);
        }
        BookMeta$MCmccNaviItemInfo group = (BookMeta$MCmccNaviItemInfo) iHolder.list.get(aPosition);
        int[] colors = CommonResource.Instance().iSkinColors;

        TextView titleTv = (TextView) aConvertView.findViewById(R.id.navi_group_title);
        titleTv.setText(group.iName);
        titleTv.setTextColor(colors[2]);

        TextView recTv = (TextView) aConvertView.findViewById(R.id.navi_group_rec);
        // A null or empty recommendation hides the line, so a reused row shows none left over from
        // its previous group.
        if (group.iRecMsg != null && group.iRecMsg.length() > 0) {
            // This cast requires the adapter's holder to be a DataHolderView; a null label leaves
            // the recommendation text alone.
            String label = ((DataHolderView) iHolder).iExtParam;
            SpannableStringBuilder text = new SpannableStringBuilder();
            if (label != null) {
                // The label reads as a tag: light text on the highlight colour.
                text.append(label);
                text.setSpan(new BackgroundColorSpan(colors[4]), 0, label.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, label.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.append(' ');
            }
            text.append(group.iRecMsg);
            recTv.setText(text);
            recTv.setTextColor(colors[3]);
            recTv.setVisibility(View.VISIBLE);
        } else {
            recTv.setVisibility(View.GONE);
        }

        // Book rows are kept across reuse and only added or removed to match the group's count.
        LinearLayout booksLl = (LinearLayout) aConvertView.findViewById(R.id.navi_group_books);
        List books = group.iBookList;
        // A null book list counts as empty, which removes every child row below.
        int count = books == null ? 0 : books.size();
        while (booksLl.getChildCount() < count) {
            View row = inflater.inflate(R.layout.navi_book_item, booksLl, false);
            // The holder is made once per child view and kept in its tag; later passes only refill
            // it.
            row.setTag(iHolder.InitViewHoler(row, booksLl.getChildCount()));
            booksLl.addView(row);
        }
        // Surplus children are removed from the end: a reused row that showed 5 books, given a
        // group of 3, drops children 3 and 4.
        if (booksLl.getChildCount() > count) {
            booksLl.removeViews(count, booksLl.getChildCount() - count);
        }
        // Every remaining child is refilled with the book at its own index.
        for (int i = 0; i < count; i++) {
            ((ViewHolderModel) booksLl.getChildAt(i).getTag()).SetViewHolerValues(i, books.get(i));
        }
        return aConvertView;
    }
}

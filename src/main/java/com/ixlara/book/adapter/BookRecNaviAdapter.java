package com.ixlara.book.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixlara.book.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading-trend book list. A row is either one book (navi_book_item) or a List of up to
 * three books shown as covers (navi_book_cell). Each book's cover and name carry the book under
 * R.id.immutable_data and report clicks to the holder's context, which opens the book.
 */
public class BookRecNaviAdapter extends CommonAdapter {
    private static final int KCellsPerRow = 3;

    public BookRecNaviAdapter(DataHolderView aHolder) {
        super(aHolder, R.layout.navi_book_item);
    }

    /**
     * The rows for the books of a tab: on tab 0 (综合) one book per row, on the other tabs
     * (分类, 品牌) rows of three covers. Returns a new list.
     */
    public static List MakeSuitableListData(List aBooks, int aTabIndex) {
        if (aTabIndex == 0) {
            return new ArrayList(aBooks);
        }
        List rows = new ArrayList();
        for (int i = 0; i < aBooks.size(); i += KCellsPerRow) {
            rows.add(new ArrayList(aBooks.subList(i, Math.min(i + KCellsPerRow, aBooks.size()))));
        }
        return rows;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int aPosition) {
        return iHolder.list.get(aPosition) instanceof List ? 1 : 0;
    }

    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
        Object item = iHolder.list.get(aPosition);
        boolean isCells = item instanceof List;
        LinearLayout row = (LinearLayout) aConvertView;
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(aParent.getContext());
            row = new LinearLayout(aParent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            int cells = isCells ? KCellsPerRow : 1;
            for (int i = 0; i < cells; i++) {
                View cell = inflater.inflate(isCells ? R.layout.navi_book_cell : iRowLayoutId, row, false);
                cell.setTag(iHolder.InitViewHoler(cell, i));
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        List books = isCells ? (List) item : null;
        View.OnClickListener listener = (View.OnClickListener) iHolder.iContext;
        for (int i = 0; i < row.getChildCount(); i++) {
            View cell = row.getChildAt(i);
            Object book = isCells ? (i < books.size() ? books.get(i) : null) : item;
            if (book == null) {
                // The last row of covers may be short.
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            DataHolderView holder = (DataHolderView) cell.getTag();
            holder.SetViewHolerValues(i, book);
            holder.iCoverIv.setTag(R.id.immutable_data, book);
            holder.iCoverIv.setOnClickListener(listener);
            holder.iNameTv.setTag(R.id.immutable_data, book);
            holder.iNameTv.setOnClickListener(listener);
        }
        return row;
    }
}

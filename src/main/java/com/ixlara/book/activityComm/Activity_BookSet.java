/*
 * Shows one book set's books through the paged list of its base class, which calls RequestPage and
 * ShowPage. The header is filled from the intent extras at once and filled again from the server's
 * reply when the first page arrives. Each publisher row is a TextView whose tag is its map, which
 * is how onViewClick tells those rows from other clicks.
 */
package com.ixlara.book.activityComm;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.utils.CommonResource;

import java.util.List;
import java.util.Map;

/**
 * An album's (book set's) books, paged, under its recommendation, its size and the publishers of
 * its books; a publisher opens its own book set (Activity_RecBooksForCorp). Extras:
 * "default_intent_key" the album id, "default_intent_key2" its name, and when the opener has them
 * "default_intent_key3" the recommendation and "default_intent_key4" the book count.
 */
public class Activity_BookSet extends Cmcc_BsGeneralBooksList {
    private int iBookSetId;
    private TextView iRemarksTv, iCountTv;
    private LinearLayout iCorpsLl;

    @Override
    protected boolean InitScreen() {
        Intent intent = getIntent();
        // The id is 0 when the extra is absent.
        iBookSetId = intent.getIntExtra("default_intent_key", 0);
        iTitleTv.setText(intent.getStringExtra("default_intent_key2"));
        getLayoutInflater().inflate(R.layout.bookset_head, iHeadLl);
        iHeadLl.setVisibility(View.VISIBLE);
        iRemarksTv = (TextView) iHeadLl.findViewById(R.id.bookset_remarks);
        iRemarksTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
        iCountTv = (TextView) iHeadLl.findViewById(R.id.bookset_count);
        iCountTv.setTextColor(CommonResource.Instance().iSkinColors[3]);
        iCorpsLl = (LinearLayout) iHeadLl.findViewById(R.id.bookset_corps);
        // The default of -1 makes ShowHead leave the count blank until the reply brings one.
        ShowHead(intent.getStringExtra("default_intent_key3"), intent.getIntExtra("default_intent_key4", -1));
        return true;
    }

    private void ShowHead(String aRemarks, int aCount) {
        iRemarksTv.setText(aRemarks);
        // Any negative count shows an empty string instead of a number.
        iCountTv.setText(aCount < 0 ? "" : getString(R.string.bookset_count, aCount));
    }

    @Override
    protected void RequestPage(boolean aFirst) {
        CmccBookstore.GetInstance().GetBoardBookList(iBookSetId, aFirst, this);
    }

    /** The reply's extras: name, remarks, count, publishers ("name", "id"). */
    @Override
    protected void ShowPage(List aPage, Object... aExtras) {
        // The header is rebuilt only while iItems is empty, which is checked before super.ShowPage
        // receives this page.
        if (iItems.isEmpty()) {
            iTitleTv.setText((String) aExtras[0]);
            // aExtras[2] must be a non-null Integer. A null would fail on unboxing.
            ShowHead((String) aExtras[1], (Integer) aExtras[2]);
            // Old publisher rows are cleared so that running this again does not add duplicates.
            iCorpsLl.removeAllViews();
            for (Object o : (List) aExtras[3]) {
                Map corp = (Map) o;
                TextView tv = new TextView(that);
                tv.setText(getString(R.string.bookset_corp, corp.get("name")));
                tv.setTextColor(CommonResource.Instance().iSkinColors[4]);
                tv.setPadding(0, 12, 0, 12);
                // The map stored here is what onViewClick reads back.
                tv.setTag(corp);
                tv.setOnClickListener(this);
                iCorpsLl.addView(tv);
            }
        }
        super.ShowPage(aPage, aExtras);
    }

    @Override
    public boolean onViewClick(View aView) {
        // Only publisher rows carry a Map tag. Every other view goes to the base class.
        if (aView.getTag() instanceof Map) {
            Map corp = (Map) aView.getTag();
            Intent intent = new Intent(that, Activity_RecBooksForCorp.class);
            // The "id" entry must be an Integer for this cast.
            intent.putExtra("default_intent_key", (Integer) corp.get("id"));
            intent.putExtra("default_intent_key2", (String) corp.get("name"));
            startActivity(intent);
            return true;
        }
        return super.onViewClick(aView);
    }
}

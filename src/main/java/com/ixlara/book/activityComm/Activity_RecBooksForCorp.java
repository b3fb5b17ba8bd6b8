/*
 * Shows a list of recommended books for one category or book set, fetched from the bookstore
 * singleton when the screen opens and filled in through the OnNewDataArrived callback. The intent
 * extras give a set id, a title and a flag, and the flag decides whether the request passes that
 * id or -1 as its category. On success, the callback adds a footer text and keeps an optional
 * "more" list that makes the right toolbar button visible. It then builds or refreshes the list
 * adapter. The right button opens a bottom list dialog, and each of its items starts this same
 * activity again with the chosen id and flag 1.
 */
package com.ixlara.book.activityComm;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.adapter.BookNaviAdapter;
import com.ixlara.book.adapter.DataHolderView;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.dialog.DialogMaker;
import com.ixlara.book.dialog.EasyDialog;
import com.ixlara.book.dialog.EasyDialog$DefaultDialogListener;
import com.ixlara.book.netdata.MDataUpdateNotify;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.utils.GeneralUtil;
import com.ixlara.book.views.AlignedTextView;
import com.ixlara.book.views.MNaviFragmentAbstract;
import com.ixlara.book.views.NetRequestEmptyView;

import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class Activity_RecBooksForCorp extends BaseActivity implements View.OnClickListener, MDataUpdateNotify
{
    private ImageView iToolbarLeftBtn;
    private ImageView iToolbarRightBtn;
    private NetRequestEmptyView iEmptyView;
    private ListView iContentLv;
    
    /**
     * iFetchType is the category id sent with every request: it is the set id when the intent flag
     * is 1 and -1 otherwise. iBooksetId is always the intent's first extra.
     */
    private int iFetchType, iBooksetId;
    private String iMoreDataTitle;
    /**
     * Holds maps carrying "name" and "id". Its first entry is removed when data arrives, and that
     * entry's name is kept as iMoreDataTitle, so the remaining entries are the dialog's choices.
     */
    List iMoreDataList;
    private String iTitle;
    
    @Override
    @SuppressWarnings("unchecked")
    public boolean OnNewDataArrived(int srcMsgId, int errCode, Object data, Object... extData)
    {
        // Only the category message is handled, and every call returns true whatever the message or
        // outcome.
        if (srcMsgId == CmccBookstore.KRequestId_SynthesizeRecommendCategory)
        {
            if (errCode != 0)
            {
                // Integer.MIN_VALUE maps to loading state 0, and every other nonzero code maps to
                // state 2.
                iEmptyView.SwitchLoadingState(errCode == Integer.MIN_VALUE ? 0 : 2);
            }
            else
            {
                // extData can be empty, and then neither a footer nor a more list is set; only the
                // main list is filled.
                if (extData.length > 0)
                {
                    if (extData[0] != null)
                    {
                        // The first map of extData[0] must exist, because its "desc" becomes the
                        // footer text.
                        // The footer is added before PrepareListView sets the adapter. On Android
                        // before 4.4, addFooterView after setAdapter throws.
                        BuildListFooter((String) ((List<Map>) extData[0]).get(0).get("desc"));
                    }
                    if (extData.length > 1 && extData[1] != null)
                    {
                        iMoreDataList = (List) extData[1];
                        // Example: with a list of three maps [A, B, C], the dialog title becomes
                        // A's "name" and [B, C] are left as choices. The list received from the
                        // callback is changed in place.
                        iMoreDataTitle = (String) ((Map) iMoreDataList.get(0)).get("name");
                        iMoreDataList.remove(0);
                        // The button stays invisible from onCreate until a more list has arrived.
                        iToolbarRightBtn.setVisibility(View.VISIBLE);
                    }
                }
                
                // PrepareListView ignores null or empty data, so an empty result leaves any
                // existing adapter as it was.
                PrepareListView((List) data);
            }
        }
        
        return true;
    }
    
    private void BuildListFooter(String text)
    {
        // Ten dp is converted to pixels and used only as left and right padding, so the footer
        // text lines up with the list's sides.
        int padding = GeneralUtil.dip2px(that, 10.0F);
        
        AlignedTextView footerText = new AlignedTextView(that);
        footerText.setPadding(padding, 0, padding, 0);
        footerText.setTextSize(14f);
        footerText.setTextColor(CommonResource.Instance().iSkinColors[2]);
        
        footerText.setText(text);
        
        iContentLv.addFooterView(footerText);
    }
    
    private void GetBookListData(int catid)
    {
        int updateFlag = 1;
        
        // The activity passes itself as the listener, so the reply comes back asynchronously in
        // OnNewDataArrived. The same call runs again when the empty view is tapped to retry.
        CmccBookstore.GetInstance().GetSynthesizeRecommendCategoryAndBooks(catid, iBooksetId, true, 10, false, this, updateFlag);
    }
    
    @SuppressWarnings("rawtypes")
    private void PrepareListView(List data)
    {
        if (data != null && data.size() > 0)
        {
            // Once the footer is in, the list hands back its adapter wrapped with the footer.
            ListAdapter adapter = iContentLv.getAdapter();
            BookNaviAdapter iNaviAdapter = (BookNaviAdapter) (adapter instanceof HeaderViewListAdapter
                    ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
            // The first data creates a holder that wraps the received list and sets a new adapter.
            // Later data is copied into the holder's own list in place, followed by a notify, so
            // the adapter and footer are kept.
            if (iNaviAdapter == null)
            {
                DataHolderView dataHolder = new DataHolderView(that, data);
                
                // The label text and navi type select the publish-style rows of the shared
                // adapter.
                dataHolder.iExtParam = " 小编手札 ";
                dataHolder.iType = MNaviFragmentAbstract.KNavi_Publish;
                
                iNaviAdapter = new BookNaviAdapter(dataHolder);
                iContentLv.setAdapter(iNaviAdapter);
            }
            else
            {
                List<Map> srcData = iNaviAdapter.iHolder.list;
                srcData.clear();
                srcData.addAll(data);
                iNaviAdapter.notifyDataSetChanged();
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    private void ViewHistory()
    {
        if (iMoreDataList != null)
        {
            // Labels are built in the same order as iMoreDataList, so the clicked position indexes
            // the matching entry's "id".
            String[] values = new String[iMoreDataList.size()];
            
            for (int i = 0; i < iMoreDataList.size(); i++)
            {
                values[i] = (String) ((Map) iMoreDataList.get(i)).get("name");
            }
            
            EasyDialog popupDlg = DialogMaker.createListDialog(that, 405, 0, iMoreDataTitle,
                    values, null, null,
                    new EasyDialog$DefaultDialogListener()
                    {
                        @Override
                        public void onListItemClick(EasyDialog dialog, Object data, Object data2, int position)
                        {
                            dialog.dismiss();
                            // The entry's "id" must be an Integer, because the cast unboxes it to
                            // the int that GotoHistoryDetail takes.
                            GotoHistoryDetail((Integer) ((Map) iMoreDataList.get(position)).get("id"));
                        }
                    }, null);
            // The dialog is anchored at the bottom, spans the full width, is 300 dp tall, slides
            // in with the bottom animation and closes on an outside touch or an item click.
            popupDlg.getDialogController().setInitLayoutParam(Gravity.BOTTOM, 0, 0);
            popupDlg.getDialogController().setBackgroundResType(1);
            popupDlg.setWindowDefaultSize(ViewGroup.LayoutParams.MATCH_PARENT, GeneralUtil.dip2px(300.0F));
            
            popupDlg.getWindow().setWindowAnimations(R.style.BottomDialogAnim);
            
            popupDlg.setCanceledOnTouchOutside(true);
            popupDlg.setDismissAfterClick(true);
            popupDlg.show();
        }
    }
    
    final void GotoHistoryDetail(int catid)
    {
        // Opens a new instance of this same activity. Flag 1 makes the new instance use the chosen
        // id as its request category, and it keeps the current title.
        Intent intent = new Intent(Activity_RecBooksForCorp.this, Activity_RecBooksForCorp.class);
        
        intent.putExtra("default_intent_key", catid);
        intent.putExtra("default_intent_key2", iTitle);
        intent.putExtra("default_intent_key3", 1); // type of fetching data
        
        ActivityStack.getActivityStack().SwitchActivity(intent, true);
    }
    
    @Override
    public void onClick(View v)
    {
        if (v == iToolbarLeftBtn)
        {
            finish();
        }
        else if (v == iToolbarRightBtn)
        {
            ViewHistory();
        }
        else if (v == iEmptyView)
        {
            // Retries with the same fetch type that onCreate derived.
            GetBookListData(iFetchType);
        }
    }
    
    @Override
    @SuppressWarnings("deprecation")
    public void UpdateSkin()
    {
        // Applies the current skin's title-bar drawable, title colour and window background. It is
        // called from onCreate once the layout is set.
        View titleView = findViewById(R.id.corp_title_bar);
        titleView.setBackgroundDrawable(CommonResource.Instance().GetDrawable(0));
        ((TextView) titleView.findViewById(R.id.action_title_tv)).setTextColor(CommonResource.Instance().iSkinColors[0]);
        
        getWindow().getDecorView().setBackgroundDrawable(CommonResource.Instance().GetDrawable(1));
    }
    
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_rec_books_for_corp);
        
        // getExtras returns null when the intent carries no extras, so this activity must always
        // be started with these keys.
        Bundle bd = this.getIntent().getExtras();
        iBooksetId = bd.getInt("default_intent_key");
        iTitle = bd.getString("default_intent_key2");
        int isBookList = bd.getInt("default_intent_key3", 0);
        // Example: with key3 = 1 and key = 7, fetch type is 7. With key3 missing, the default of 0
        // gives -1.
        iFetchType = isBookList == 1 ? iBooksetId : -1;
        
        ((TextView) findViewById(R.id.action_title_tv)).setText(iTitle);
        iToolbarLeftBtn = (ImageView) findViewById(R.id.toolbar_left_btn);
        iToolbarLeftBtn.setOnClickListener(this);
        iToolbarLeftBtn.setBackgroundDrawable(CommonResource.Instance().GetDrawable(
                33, false));
        iToolbarLeftBtn.setImageDrawable(CommonResource.Instance().GetDrawable(35, false));
        iToolbarRightBtn = (ImageView) findViewById(R.id.toolbar_right_btn2);
        iToolbarRightBtn.setOnClickListener(this);
        iToolbarRightBtn.setBackgroundDrawable(CommonResource.Instance().GetDrawable(
                34, false));
        iToolbarRightBtn.setImageDrawable(CommonResource.Instance().GetDrawable(53, false));
        // INVISIBLE keeps the button's space in the toolbar, so the title does not shift when the
        // button later appears.
        iToolbarRightBtn.setVisibility(View.INVISIBLE);
        
        iContentLv = (ListView) findViewById(R.id.corp_book_list);
        iEmptyView = (NetRequestEmptyView) findViewById(R.id.netrequest_empty);
        iEmptyView.SetClickListener(this);
        // The list shows iEmptyView while it has no items, and tapping that view retries the
        // request through onClick.
        iContentLv.setEmptyView(iEmptyView);
        
        UpdateSkin();
        // The request comes last because its callback touches iEmptyView and iContentLv, which
        // must already be bound.
        GetBookListData(iFetchType);
    }
}

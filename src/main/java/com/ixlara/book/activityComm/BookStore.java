/*
 * Bookstore home screen with five navigation tiles, a toolbar and a category list loaded from the
 * bookstore singleton. onCreate chooses the tile text size from screen density and size, binds
 * views, applies the skin and requests data. On success, the reply in OnNewDataArrived configures
 * the scroll layout once and builds or refreshes the list adapter; on failure, it switches the
 * empty view to its error state. Tiles four and five first reveal the pull content view and only
 * open their stores on a tap made while it is shown. A public static map pairs full category names
 * with short labels.
 */
package com.ixlara.book.activityComm;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.adapter.BookNaviAdapter;
import com.ixlara.book.adapter.DataHolderView;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.netdata.MDataUpdateNotify;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.utils.DeviceInfo;
import com.ixlara.book.views.MNaviFragmentAbstract;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.ScrollableLinearLayout;
import com.ixlara.book.views.ScrollableLinearLayout$DefaultScrollInsterfaceImp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class BookStore extends BaseActivity implements View.OnClickListener, MDataUpdateNotify
{
    ScrollableLinearLayout iScrollLayout;
    ListView iNaviList;
    
    // Filled once in the static block when the class loads. Looking up a name that is not listed
    // returns null.
    public static Map iBookCatNameMap = new HashMap();
    static
    {
        iBookCatNameMap.put("现代言情", "现言");
        iBookCatNameMap.put("古装言情", "古言");
        iBookCatNameMap.put("幻想言情", "幻言");
        iBookCatNameMap.put("言情小说", "言情");
        iBookCatNameMap.put("穿越幻想", "穿越");
        iBookCatNameMap.put("浪漫青春", "青春");
        iBookCatNameMap.put("现代都市", "都市");
        iBookCatNameMap.put("玄幻奇幻", "玄幻");
        iBookCatNameMap.put("武侠仙侠", "武侠");
        iBookCatNameMap.put("游戏竞技", "游戏");
        iBookCatNameMap.put("官场职场", "官场");
        iBookCatNameMap.put("历史军事", "军事");
        iBookCatNameMap.put("灵异悬疑", "悬疑");
        iBookCatNameMap.put("名著传记", "传记");
        iBookCatNameMap.put("科幻小说", "科幻");
        iBookCatNameMap.put("影视剧本", "影视");
        iBookCatNameMap.put("时尚生活", "生活");
        iBookCatNameMap.put("经管励志", "经管");
        iBookCatNameMap.put("社科科普", "社科");
        iBookCatNameMap.put("短篇小品", "短篇");
        iBookCatNameMap.put("教育教辅", "教辅");
    }
    
    // Tile text size in sp, set in onCreate before UpdateSkin applies it to each tile.
    private int iNavItemTextSize = 16;
    
    private NetRequestEmptyView iEmptyView;
    private View titleView;
    private ImageView iToolbarLeftBtn;
    private ImageView iToolbarRightBtn;
    
    private LinearLayout iNavItemContainer;
    private LayoutAnimationController iController;
    
    
    private void GetRemoteData()
    {
        // Requests category -1 with id 1, and the reply arrives in OnNewDataArrived. The empty
        // view's retry calls this again.
        CmccBookstore.GetInstance().GetSynthesizeRecommendCategoryAndBooks(-1, 1, true, 10, false, this);
    }
    
    @Override
    public boolean OnNewDataArrived(int srcMsgId, int errCode, Object data, Object... extData)
    {
        if (srcMsgId == CmccBookstore.KRequestId_SynthesizeRecommendCategory)
        {
            if (errCode != 0)
            {
                // Every nonzero error code maps to loading state 2 here.
                iEmptyView.SwitchLoadingState(2);
            }
            else
            {
                // The scroll layout is configured before the list is filled, and setupScrollLayout
                // only does work the first time.
                setupScrollLayout();
                PrepareNaviPanel((List) data);
            }
        }
        
        return true;
    }
    
    private void PrepareNaviPanel(List data)
    {
        if (data != null && data.size() > 0)
        {
            // No header or footer is ever added to this list, so its adapter is not wrapped and
            // can be cast directly.
            BookNaviAdapter iNaviAdapter = (BookNaviAdapter) iNaviList.getAdapter();
            if (iNaviAdapter == null)
            {
                DataHolderView dataHolder = new DataHolderView(that, data);
                
                dataHolder.iExtParam = " 书友点评 ";
                dataHolder.iType = MNaviFragmentAbstract.KNavi_Quanzi;
                
                iNaviAdapter = new BookNaviAdapter(dataHolder);
                iNaviList.setAdapter(iNaviAdapter);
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
    
    // All five tiles send their clicks to onClick, which tells them apart by view id.
    private void SetUpNavItems()
    {
        iNavItemContainer = (LinearLayout) findViewById(R.id.bookstore_nav_container);
        iNavItemContainer.findViewById(R.id.bookstore_nav1).setOnClickListener(this);
        iNavItemContainer.findViewById(R.id.bookstore_nav2).setOnClickListener(this);
        iNavItemContainer.findViewById(R.id.bookstore_nav3).setOnClickListener(this);
        iNavItemContainer.findViewById(R.id.bookstore_nav4).setOnClickListener(this);
        iNavItemContainer.findViewById(R.id.bookstore_nav5).setOnClickListener(this);
    }
    
    
    private void setupScrollLayout()
    {
        // Setup runs only while getScrollContentView returns null, so later successful replies do
        // not configure the layout again.
        if (iScrollLayout.getScrollContentView() == null)
        {
            iScrollLayout.setmScrollInterface(new ScrollableLinearLayout$DefaultScrollInsterfaceImp()
            {
                @Override
                public View getCurrentScrollBindView()
                {
                    // The layout reads this list when it needs the view whose scroll position is
                    // bound to the pull behaviour.
                    return iNaviList;
                }
            });
            iScrollLayout.setmPullDirection(10);
            iScrollLayout.setScrollable(true);
            // The layout's first child becomes the pull content view.
            iScrollLayout.setPullContentView(iScrollLayout.getChildAt(0), true);
            
            iScrollLayout.setmHiddenGap(0.5);
            iScrollLayout.setShowOrHiddenPullViewRatio(0.1, 0.2);
            iScrollLayout.setDuration(400);
        }
    }
    
    
    @Override
    public void onClick(View v)
    {
        // Tiles are matched by id first. The toolbar buttons and the empty view are then matched
        // by reference.
        final int id = v.getId();
        
        if (id == R.id.bookstore_nav1)
        {
            // This tile uses startActivity directly, while the other targets go through
            // ActivityStack.
            Intent intent = new Intent(this, BookVane.class);
            startActivity(intent);
        }
        else if (id == R.id.bookstore_nav2)
        {
            ActivityStack.getActivityStack().SwitchActivity(Cmcc_BsReadingList.class);
        }
        else if (id == R.id.bookstore_nav3)
        {
            ActivityStack.getActivityStack().SwitchActivity(Cmcc_BsDiscount.class);
        }
        else if (id == R.id.bookstore_nav4)
        {
            // If the pull view is hidden, the first tap reveals it and scrolls the list to the
            // top, so only a tap made while it is shown opens the store.
            if (iScrollLayout.isPullViewShow())
            {
                ActivityStack.getActivityStack().SwitchActivity(BottomTabCmccStore.class);
            }
            else
            {
                iScrollLayout.showPullContentView(true);
                iNaviList.setSelection(0);
            }
        }
        else if (id == R.id.bookstore_nav5)
        {
            if (iScrollLayout.isPullViewShow())
            {
                ActivityStack.getActivityStack().SwitchActivity(BottomTabPublishStore.class);
            }
            else
            {
                iScrollLayout.showPullContentView(true);
                iNaviList.setSelection(0);
            }
        }
        
        else if (v == iToolbarLeftBtn)
        {
            finish();
        }
        else if (v == iToolbarRightBtn)
        {
            ActivityStack.getActivityStack().SwitchActivity(Cmcc_BsGoSearch.class);
        }
        else if (v == iEmptyView)
        {
            GetRemoteData();
        }
    }
    
    
    @Override
    @SuppressWarnings("deprecation")
    public void UpdateSkin()
    {
        getWindow().getDecorView().setBackgroundDrawable(CommonResource.Instance().GetDrawable(1));
        titleView.setBackgroundDrawable(CommonResource.Instance().GetDrawable(0));
        iToolbarLeftBtn.setBackgroundDrawable(CommonResource.Instance().GetDrawable(33, false));
        iToolbarLeftBtn.setImageDrawable(CommonResource.Instance().GetDrawable(35, false));
        iToolbarRightBtn.setBackgroundDrawable(CommonResource.Instance().GetDrawable(34, false));
        iToolbarRightBtn.setImageDrawable(CommonResource.Instance().GetDrawable(40, false));
        
        RelativeLayout navItem;
        // Tiles carry the tags "1" to "5", and each one's second child must be a TextView, or the
        // cast fails.
        for (int i = 0; i < 5; i++)
        {
            navItem = (RelativeLayout) iNavItemContainer.findViewWithTag(String.valueOf(i + 1));
            ((TextView) navItem.getChildAt(1)).setTextSize(iNavItemTextSize);
        }
        
        // adapter
        BookNaviAdapter iNaviAdapter = (BookNaviAdapter) iNaviList.getAdapter();
        // The adapter is null on the call from onCreate, because data has not arrived yet. Later
        // calls redraw the rows in the new skin.
        if (iNaviAdapter != null)
        {
            iNaviAdapter.notifyDataSetChanged();
        }
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Example: a 1080x1920 xhdpi screen has a longer side of 1920, which is at least 1000, so
        // the size is 18. A 720x1280 hdpi screen falls below xhdpi, so it gets 16.
        if (DeviceInfo.DefaultDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH)
        {
            int mx = Math.max(DeviceInfo.DefaultDisplayMetrics().heightPixels, DeviceInfo.DefaultDisplayMetrics().widthPixels);
            if (mx >= 1000)
            {
                iNavItemTextSize = 18;
            }
            else
            {
                iNavItemTextSize = 16;
            }
        }
        else
        {
            iNavItemTextSize = 16;
        }
        
        setContentView(R.layout.activity_bookstore);
        
        titleView = findViewById(R.id.bookstore_title_bar);
        iToolbarLeftBtn = (ImageView) titleView.findViewById(R.id.toolbar_left_btn);
        iToolbarLeftBtn.setOnClickListener(this);
        iToolbarLeftBtn.setVisibility(View.VISIBLE);
        iToolbarRightBtn = (ImageView) titleView.findViewById(R.id.toolbar_right_btn);
        iToolbarRightBtn.setOnClickListener(this);
        iToolbarRightBtn.setVisibility(View.VISIBLE);
        
        iScrollLayout = (ScrollableLinearLayout) findViewById(R.id.bookstore_scroll_layout);
        iNaviList = (ListView) findViewById(R.id.bookstore_category_list);
        iEmptyView = (NetRequestEmptyView) findViewById(R.id.netrequest_empty);
        iEmptyView.SetClickListener(this);
        iNaviList.setEmptyView(iEmptyView);
        
        ((TextView) titleView.findViewById(R.id.toolbar_title_tv)).setText("书友互助　兴趣阅读");
        ((TextView) titleView.findViewById(R.id.toolbar_title_tv)).setTextColor(CommonResource.Instance().iSkinColors[0]);
        // SetUpNavItems must run before UpdateSkin, because UpdateSkin reads iNavItemContainer,
        // titleView and both toolbar buttons.
        SetUpNavItems();
        UpdateSkin();
        // The request comes last so that its callback finds iScrollLayout, iNaviList and
        // iEmptyView already bound.
        GetRemoteData();
    }
}

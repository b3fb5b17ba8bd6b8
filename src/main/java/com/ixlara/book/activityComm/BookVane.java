/*
 * Runs the trend-reading screen, which has a swipeable banner gallery on top, a three-tab bar, a
 * navigation list of the focused tab's items, and a book list for the chosen item. onCreate binds
 * the views, then requests the category panel and the banners; replies come back through
 * OnNewDataArrived, which fills the banner gallery, the categories with their navigation items, or
 * the books of one item. Each tab index doubles as the index into iVaneCategorys, and every
 * category caches its navigation items, its last chosen item and each item's books. Later tab
 * changes and item taps are served from that cache when possible and otherwise trigger a new
 * request.
 */
package com.ixlara.book.activityComm;

import com.ixlara.book.config.DataMeta;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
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
import com.ixlara.book.adapter.BookRecNaviAdapter;
import com.ixlara.book.adapter.CommonAdapter;
import com.ixlara.book.adapter.DataHolderView;
import com.ixlara.book.adapter.GalleryImageAdapter;
import com.ixlara.book.adapter.NavTabListHolderView;
import com.ixlara.book.bookstore.BookMeta$MBookSimpleInfo;
import com.ixlara.book.bookstore.BookMeta$MCmccNaviItemInfo;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.bookstore.YdxBookstore;
import com.ixlara.book.config.Config;
import com.ixlara.book.config.DataMeta.MBookTopicSet;
import com.ixlara.book.config.DataMeta.MNavItem;
import com.ixlara.book.config.DataMeta.MRecBanner;
import com.ixlara.book.meta.ClassMeta$MGalleryImageData;
import com.ixlara.book.netdata.MDataUpdateNotify;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.utils.DeviceInfo;
import com.ixlara.book.utils.GeneralUtil;
import com.ixlara.book.views.CustomTab;
import com.ixlara.book.views.CustomTab$TabChangedNotify;
import com.ixlara.book.views.MyGallery;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.NumberIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 阅读风向
 */
public class BookVane extends BaseActivity implements View.OnClickListener, MDataUpdateNotify, CustomTab$TabChangedNotify {

    private View titleView;

    private ImageView iToolbarLeftBtn;
    private ImageView iToolbarRightBtn;
    private View iHoriSpBar;

    private String iTempName;
    /**
     * Mirrors the iCurIndex of the focused category and is kept in step by PrepareNaviPanel and
     * DoLayoutBookNaviDetail.
     */
    private int iCurIndex = 0;

    /**
     * One MBookTopicSet per tab, in tab order, built from the first category reply; stays null
     * until then, which is what the null checks across the class test for.
     */
    private List iVaneCategorys;

    private ListView iNavTabBar;
    private ListView iContentList;
    private NetRequestEmptyView iEmptyView;
    private CustomTab iCustomTab;

    private View iTopContainer;
    private MyGallery iRecommendGy;
    private NumberIndicator iNumberNi;
    private TextView iRecBannerWordsTv;
    /**
     * -1 until HandleSizeChange first records the real orientation, so the first configuration
     * change is never mistaken for a repeat.
     */
    private int iOrientation = -1;
    private List iMaskViewArray = new ArrayList();

    /**
     * A fixed seed makes the random banner start positions chosen in onResume repeat in the same
     * order on every run of the process.
     */
    private Random iRandom = new Random(2013L);

    private LayoutAnimationController iController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vane);

        /* Layout the title & top views. */
        titleView = findViewById(R.id.title_bar);
        // Both toolbar buttons route to onClick, which must test them before its generic ImageView
        // branch.
        iToolbarLeftBtn = (ImageView) titleView.findViewById(R.id.title_bar_left_button);
        iToolbarLeftBtn.setOnClickListener(this);
        iToolbarLeftBtn.setVisibility(View.VISIBLE);
        
        iToolbarRightBtn = (ImageView) titleView.findViewById(R.id.title_bar_right_button);
        iToolbarRightBtn.setOnClickListener(this);
        iToolbarRightBtn.setVisibility(View.INVISIBLE);

        iNavTabBar = (ListView) findViewById(R.id.bookvane_tab_navigation);
        iNavTabBar.setVisibility(View.GONE);
        
        iContentList = (ListView) findViewById(R.id.bookvane_listview);
        iEmptyView = (NetRequestEmptyView) findViewById(R.id.bookmall_network_empty);
        iEmptyView.SetClickListener(this);
        // While the content list has no rows, the list shows the network empty view, which also
        // serves as the retry button.
        iContentList.setEmptyView(iEmptyView);

        iTopContainer = findViewById(R.id.bookvane_top_container);
        View sub = findViewById(R.id.bookvane_reccontainer);
        sub.setOnClickListener(this);
        iCustomTab = (CustomTab) findViewById(R.id.bookvane_tab_bar);
        iCustomTab.SetObserver(this);
        iHoriSpBar = findViewById(R.id.bookvane_tab_bar_h);
        iRecBannerWordsTv = (TextView) findViewById(R.id.bookvane_reclabel);
        iRecommendGy = (MyGallery) findViewById(R.id.bookvane_recommend_bar);
        iNumberNi = (NumberIndicator) findViewById(R.id.bookvane_number_indicator);

        TextView titleTv = (TextView) titleView.findViewById(R.id.title_bar_center_text);
        titleTv.setText("阅读风向　把握流行");
        titleTv.setTextColor(CommonResource.Instance().iSkinColors[0]);

        // The tabs must exist before UpdateSkin, which styles each tab's child views.
        SetUpBottomTab();
        UpdateSkin();
        SetupEventListener();

        Configuration cfg = getResources().getConfiguration();
        // Passes false because no gallery adapter exists yet to refresh.
        HandleSizeChange(cfg.orientation, false);

        // -1 asks for the default category, since no category ids are known before the first
        // reply.
        GetNavigationPart(-1);
        GetBannerRecs();
    }

    private void SetupEventListener() {

        iNavTabBar.setOnItemClickListener(new NavTabItemClickListener(this));
        iRecommendGy.setOnItemClickListener(new RecommendGalleryClickListener(this));
        iRecommendGy.setOnItemSelectedListener(new RecommendGallerySelectListener(this));
        
    }

    /**
     * Sizes the banner area for the orientation and, when asked, redraws the existing gallery
     * items at the new size.
     */
    private void HandleSizeChange(int ori, boolean updateAdapterView) {

        iOrientation = ori;

        int iiW = -1, iiH = 0;
        if (iOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            iTopContainer.setVisibility(View.GONE);
            iRecommendGy.stopAutoScroll();

            iiW = GeneralUtil.dip2px(that, 320.0f);
            iiH = GeneralUtil.dip2px(that, 93.33f);
        } else {
            iTopContainer.setVisibility(View.VISIBLE);
            iRecommendGy.startAutoScroll();
            // Height keeps a 140:480 ratio to the screen width minus 74dp; e.g. 1080px wide at a
            // density where 74dp is 222px gives (1080-222)*140/480 = 250px, after integer
            // division.
            iiH = (DeviceInfo.DefaultDisplayMetrics().widthPixels - GeneralUtil.dip2px(74.0f)) * 140 / 480;
        }
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.bookvane_reccontainer);
        ((RelativeLayout.LayoutParams) layout.getLayoutParams()).height = iiH;
        iRecommendGy.setSize(iiW, iiH);

        if (updateAdapterView) {
            GalleryImageAdapter galleryAdapter = (GalleryImageAdapter) iRecommendGy.getAdapter();
            if (galleryAdapter != null) {
                iRecommendGy.setLayoutTag(true);
                galleryAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-scroll is stopped while the screen is hidden and restarted from a random banner in
        // onResume.
        iRecommendGy.stopAutoScroll();
    }
    

    @Override
    public void onResume() {
        super.onResume();

        int iiTotalC = iRecommendGy.getCount();
        if (iiTotalC > 0) {
            // Picks a start banner in [0, count), e.g. 0..4 for five banners; the count check
            // keeps nextInt from getting zero.
            int iiR = iRandom.nextInt(iiTotalC);
            MoveFocusBannerIndex(iiR);
            iRecommendGy.startAutoScrollAtSelection(iiR);
        }
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig); 
        
        int orientation = newConfig.orientation;
        // Only a real orientation change triggers a relayout; other configuration changes are
        // ignored here.
        if (iOrientation != orientation) {
            HandleSizeChange(orientation, true);
        }
    }

    private void GetNavigationPart(int categoryId) {
        
        // A category whose navigation items are already cached is shown again without a network
        // request.
        if (iVaneCategorys != null) {

            DataMeta.MBookTopicSet bookTopicSet = GetCurrentVaneCategory();
            if (bookTopicSet.iNavilist != null) {
                PrepareNaviPanel(bookTopicSet.iNavilist, null);
                return;
            }
        }
        
        // When switching to a known category, hides the old navigation list and empties the book
        // list so stale rows don't show while the request runs.
        if (categoryId != -1) {
            iNavTabBar.setVisibility(View.GONE);
            BookRecNaviAdapter bookRecAdapter = (BookRecNaviAdapter) iContentList.getAdapter();
            if (bookRecAdapter != null) {
                bookRecAdapter.iHolder.list = null;
                bookRecAdapter.notifyDataSetChanged();
            }
        }

        // The reply arrives as KRequestId_SynthesizeRecommendCategory and is passed to
        // PrepareNaviPanel.
        CmccBookstore.GetInstance().GetSynthesizeRecommendCategoryAndBooks(categoryId, 0, false, 20, false, this);
    }

    private void PrepareNaviPanel(List iNavilist, List categoryList) {
        // An empty or missing navigation list leaves the panel untouched.
        if (iNavilist == null || iNavilist.size() <= 0) {
            return;
        }
        iNavTabBar.setVisibility(View.VISIBLE);

        if (iVaneCategorys == null) {
            iVaneCategorys = new ArrayList();
        }
        // Only the category reply passes a category list; each map needs a "name" and an Integer
        // "id", and entries are appended in tab order.
        if (categoryList != null) {
            int iiSize = categoryList.size();
            for (int i = 0; i < iiSize; ++i) {
                Map categoryMap = (Map) categoryList.get(i);
                DataMeta.MBookTopicSet bookTopicSet = new DataMeta.MBookTopicSet();
                bookTopicSet.iName = (String) categoryMap.get("name");
                bookTopicSet.iId = (Integer) categoryMap.get("id");
                iVaneCategorys.add(bookTopicSet);
            }
        }

        // The navigation items are stored on whichever category the focused tab selects, and that
        // category's saved item index is restored.
        DataMeta.MBookTopicSet bookTopicSet = GetCurrentVaneCategory();
        bookTopicSet.iNavilist = iNavilist;

        iCurIndex = bookTopicSet.iCurIndex;

        int iiCount = bookTopicSet.iNavilist.size();
        List list = new ArrayList();
        for (int i = 0; i < iiCount; ++i) {
            BookMeta$MCmccNaviItemInfo naviItem = (BookMeta$MCmccNaviItemInfo) bookTopicSet.iNavilist.get(i);
            list.add(new DataMeta.MNavItem(naviItem.iId, naviItem.iName, -1));
        }

        NavTabListHolderView holderView = new NavTabListHolderView(that, list);
        CommonAdapter commonAdapter = new CommonAdapter(holderView, R.layout.item_nav_tab);
        commonAdapter.SetSelectItemPos(iCurIndex);

        iNavTabBar.setAdapter(commonAdapter);
        iNavTabBar.setSelection(iCurIndex);

        DoLayoutBookNaviDetail(iCurIndex);
    }

    /**
     * Indexes past the navigation list are ignored. Shows cached books for the item, or clears the
     * list, shows the loading state and requests them. The book-list reply stores the books on
     * the item and calls back here, which then takes the cached path.
     */
    final void DoLayoutBookNaviDetail(int focusedIndex) {
        iTempName = null;
        DataMeta.MBookTopicSet bookTopicSet = GetCurrentVaneCategory();
        if (bookTopicSet != null) {
            List naviList = bookTopicSet.iNavilist;
            if (naviList != null && focusedIndex < naviList.size()) {
                // Builds the label "<category>-<item>", e.g. "A" and "B" give "A-B".
                iTempName = bookTopicSet.iName;
                iTempName += "-";

                bookTopicSet.iCurIndex = focusedIndex;
                iCurIndex = focusedIndex;
                final CommonAdapter ca = (CommonAdapter) iNavTabBar.getAdapter();
                ca.SetSelectItemPos(iCurIndex);
                ca.notifyDataSetChanged();

                BookMeta$MCmccNaviItemInfo naviItem = (BookMeta$MCmccNaviItemInfo) naviList.get(focusedIndex);

                iTempName += naviItem.iName;

                if (naviItem.iBookList != null && naviItem.iBookList.size() > 0) {

                    // The focused tab index is passed along so the rows are arranged for that tab.
                    List iiList = BookRecNaviAdapter.MakeSuitableListData(naviItem.iBookList, iCustomTab.GetFocusedIndex());
                    BookRecNaviAdapter bookRecAdapter = (BookRecNaviAdapter) iContentList.getAdapter();
                    // The adapter is created once; later item changes only swap its holder's list.
                    if (bookRecAdapter == null) {
                        DataHolderView holderView = new DataHolderView(that, iiList);
                        holderView.iExtParam = " 风向标注 ";
                        BookRecNaviAdapter adapter = new BookRecNaviAdapter(holderView);
                        iContentList.setAdapter(adapter);
                    } else {
                        bookRecAdapter.iHolder.list = iiList;
                        bookRecAdapter.notifyDataSetChanged();
                    }
                    // Scrolls the new book list back to the top.
                    iContentList.setSelection(0);
                } else {
                    iEmptyView.SwitchLoadingState(1);
                    BookRecNaviAdapter bookRecAdapter = (BookRecNaviAdapter) iContentList.getAdapter();
                    if (bookRecAdapter != null) {
                        bookRecAdapter.iHolder.list = null;
                        bookRecAdapter.notifyDataSetChanged();
                    }

                    GetNavigatinBooklistById(naviItem.iId);
                }
            }
        }
    }

    /**
     * Expects the gallery adapter to be set and the index to be within its items; the callers only
     * reach it after banners are loaded.
     */
    final void MoveFocusBannerIndex(int iiIndex) {
        iNumberNi.SetFocusedIndex(iiIndex);
        GalleryImageAdapter galleryAdapter = (GalleryImageAdapter) iRecommendGy.getAdapter();
        ClassMeta$MGalleryImageData galleryData = (ClassMeta$MGalleryImageData) galleryAdapter.getItem(iiIndex);
        iRecBannerWordsTv.setText(galleryData.iRecWords);
    }

    @Override
    public void onClick(View v) {
        if (v == iToolbarLeftBtn) {
            finish();
        } else if (v == iToolbarRightBtn) {
            ActivityStack.getActivityStack().SwitchActivity(Cmcc_BsGoSearch.class);
        } else if (v instanceof TextView || v instanceof ImageView) {
            BookMeta$MBookSimpleInfo bsi = (BookMeta$MBookSimpleInfo) v.getTag(R.id.immutable_data);
            Bundle bundle = new Bundle();
            bundle.putString("bookinfo", GeneralUtil.BookInfo2Json(bsi));
            Intent intent = new Intent(this, Ydx_BsBookDetail_v2.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (v == iEmptyView) {
            // Retry: reloads the focused tab's category if categories are known, otherwise repeats
            // the first request.
            if (iVaneCategorys != null) {

                int focusIndex = iCustomTab.GetFocusedIndex();
                DataMeta.MBookTopicSet topicSet = (DataMeta.MBookTopicSet) iVaneCategorys.get(focusIndex);
                GetNavigationPart(topicSet.iId);
            } else {
                GetNavigationPart(-1);
            }
        } else if (R.id.bookvane_reccontainer == v.getId()) {
            Intent intent = new Intent(this, Cmcc_BsRankingBooks.class);
            intent.putExtra("default_intent_key", true);
            startActivity(intent);
        }
    }

    private void GetNavigatinBooklistById(int iiId) {
        // The reply arrives as KRequestId_SynthesizeRecommendBookList with the list id in
        // datas[0].
        CmccBookstore.GetInstance().GetSynthesizeRecommendBookList(iiId, false, 0, 30, this);
    }

    private void GetBannerRecs() {
        // Cached banners from the last reply are shown at once, then a fresh request always
        // follows; its reply saves and redraws them.
        List bookList = Config.GetGloabRecBooksData();
        if (bookList != null) {
            PrepareBanner(bookList);
        }
        YdxBookstore.GetInstance().GetRecBanner_v2(1, this);
    }

    private void PrepareBanner(List bbl) {
        if (bbl != null) {
            int iiCount = bbl.size();
            if (iiCount > 0) {

                // The indicator gets one mark per banner, matching the gallery positions used by
                // MoveFocusBannerIndex.
                iNumberNi.CreateIndicator(iiCount, -1);

                List adapterList = new ArrayList(iiCount);
                for (int i = 0; i < iiCount; ++i) {
                    DataMeta.MRecBanner banner = (DataMeta.MRecBanner) bbl.get(i);
                    ClassMeta$MGalleryImageData galleryData = null;
                    // The fourth constructor argument depends on the ad type: the id as it is for
                    // type 1, the id narrowed to int for type 4, and the ad URL for all other
                    // types.
                    if (banner.iAdType == 1) {// 如果是图书
                        galleryData = new ClassMeta$MGalleryImageData(banner.iAdType, banner.iName, banner.iBannerUrl, banner.iId);
                    } else if (banner.iAdType == 4) {
                        galleryData = new ClassMeta$MGalleryImageData(banner.iAdType, banner.iName, banner.iBannerUrl, (int) banner.iId);
                    } else {
                        galleryData = new ClassMeta$MGalleryImageData(banner.iAdType, banner.iName, banner.iBannerUrl, banner.iAdUrl);
                    }
                    galleryData.iOrgId = banner.iOrgId;
                    galleryData.iRecWords = banner.iRecWord;
                    galleryData.iSubType = banner.iSubType;
                    galleryData.iBookStore = banner.iBookStore;
                    adapterList.add(galleryData);
                }

                GalleryImageAdapter galleryAdapter = (GalleryImageAdapter) iRecommendGy.getAdapter();
                if (galleryAdapter == null) {
                    galleryAdapter = new GalleryImageAdapter(that, adapterList);
                    iRecommendGy.setAdapter(galleryAdapter);
                } else {
                    // An existing adapter keeps its list object and only has its contents
                    // replaced.
                    galleryAdapter.iDataList.clear();
                    galleryAdapter.iDataList.addAll(adapterList);
                    galleryAdapter.notifyDataSetChanged();
                }

                // Starts on the third banner when there are more than two, else on the first; e.g.
                // five banners select index 2, two banners select 0.
                iRecommendGy.setSelection(iiCount > 2 ? 2 : 0);
            }
        }
    }

    private void SetUpBottomTab() {
        String[] sLableArray = { "综合", "分类", "品牌" };
        int[] resArray = { R.drawable.shbs_14, R.drawable.shbs_15, R.drawable.shbs_16 };
        // The three tab positions 0, 1, 2 are also the indexes into iVaneCategorys.
        iCustomTab.CreateIconTab(sLableArray, resArray, 0, 0, true);
    }

    @Override
    public void TabChanged(int oldTabIndex, int newTabIndex) {
        if (oldTabIndex != newTabIndex) {
            if (oldTabIndex == 0) {
                iHoriSpBar.setBackgroundColor(0xFF837BD5);
            } else if (oldTabIndex == 1) {
                iHoriSpBar.setBackgroundColor(0xFF6094D6);
            } else if (oldTabIndex == 2) {
                iHoriSpBar.setBackgroundColor(0xFF5CADAD);
            }
            // Before the category list arrives, a tab change only recolours the bar.
            if (iVaneCategorys != null) {
                DataMeta.MBookTopicSet set = (DataMeta.MBookTopicSet) iVaneCategorys.get(oldTabIndex);
                GetNavigationPart(set.iId);
            }
        }
    }

    /**
     * Returns null until categories are loaded; afterwards it needs at least as many categories as
     * the focused tab index.
     */
    private DataMeta.MBookTopicSet GetCurrentVaneCategory() {
        DataMeta.MBookTopicSet bookTopicSet = null;
        if (iVaneCategorys == null) {
            bookTopicSet = null;
        } else {
            int iiIndex = iCustomTab.GetFocusedIndex();
            bookTopicSet = (DataMeta.MBookTopicSet) iVaneCategorys.get(iiIndex);
        }
        return bookTopicSet;
    }

    @Override
    public boolean OnNewDataArrived(int iiWorkId, int iiErrorCode, Object obj, Object... datas) {
        // Banner failures leave the empty view alone because cached banners may still be
        // shown. Other failures switch it to state 2. Always reports the data as handled.
        if (iiErrorCode != 0) {
            if (iiWorkId != YdxBookstore.KRequestId_RecBanner) {
                iEmptyView.SwitchLoadingState(2);
            }
            return true;
        }

        if (iiWorkId == YdxBookstore.KRequestId_RecBanner) {
            Config.SaveGloabRecBooksData((List) obj);
            PrepareBanner((List) obj);
        } else if (iiWorkId == CmccBookstore.KRequestId_SynthesizeRecommendCategory) {
            // A category reply carries the navigation items in obj and the category maps in
            // datas[0].
            PrepareNaviPanel((List) obj, (List) datas[0]);
        } else if (iiWorkId == CmccBookstore.KRequestId_SynthesizeRecommendBookList) {
            DataMeta.MBookTopicSet bookTopicSet = GetCurrentVaneCategory();
            if (bookTopicSet != null && bookTopicSet.iNavilist != null) {
                // The books attach to the current item only if they were asked for it (datas[0] is
                // the list id); an item left meanwhile asks again when chosen.
                BookMeta$MCmccNaviItemInfo naviItem = (BookMeta$MCmccNaviItemInfo) bookTopicSet.iNavilist.get(bookTopicSet.iCurIndex);
                if (naviItem.iId == (Integer) datas[0]) {
                    naviItem.iBookList = (List) obj;

                    DoLayoutBookNaviDetail(bookTopicSet.iCurIndex);
                }
            }
        }

        return true;
    }

    @Override
    public void UpdateSkin() {
        getWindow().getDecorView().setBackgroundDrawable(CommonResource.Instance().GetDrawable(1));

        titleView.setBackgroundDrawable(CommonResource.Instance().GetDrawable(0));
        
        iRecBannerWordsTv.setTextColor(0xFFFFFFFF);
        
        iNumberNi.SetIndicatorColor(0xFFFFFFFF, 0xFFE67168);
        int iiCount = iMaskViewArray.size();
        for (int i = 0; i < iiCount; ++i) {
            View maskView = (View) iMaskViewArray.get(i);
            maskView.setVisibility(View.GONE);
        }

        iToolbarLeftBtn.setBackgroundDrawable(CommonResource.Instance().GetDrawable(33, false));
        iToolbarLeftBtn.setImageDrawable(CommonResource.Instance().GetDrawable(35, false));
        
        iiCount = iCustomTab.GetTabCount();
        for (int i = 0; i < iiCount; ++i) {
            LinearLayout ll = (LinearLayout) iCustomTab.getChildAt(i);
            // Relies on each tab's background drawable id being shbs_8 plus the tab index, e.g.
            // tab 2 uses shbs_8 + 2.
            ll.setBackgroundResource(R.drawable.shbs_8 + i);

            TextView tv = (TextView) ll.getChildAt(0);
            tv.setTextColor(0xFFFFFFFF);
        }

        // Redraws the visible rows of both lists so they pick up the new skin.
        iContentList.invalidateViews();
        iNavTabBar.invalidateViews();
    }

    public void MoreMenuClicked() {

    }
}

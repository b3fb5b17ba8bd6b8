/*
 * Runs a three-page hot-books screen: each page is a pull-to-refresh list for one book type, with
 * a strip of overlapping banner cards above the pages. GetBookListData asks for the shown page's
 * type, starting after the books already listed. OnNewDataArrived maps each list reply back to its
 * page through the book type in param[0] and appends the books through PrepareListView. A banner
 * reply goes to PrepareBanner. iCurIndex, iListArray, iPageIndicator and iEmptyView are shared
 * with the page-change listener, which updates the index and loads pages on demand.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.CommonAdapter;
import com.ixlara.book.adapter.HotBookItemHolderView;
import com.ixlara.book.adapter.MyPagerAdapter;
import com.ixlara.book.bookstore.BookMeta$MBookSimpleInfo;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.bookstore.YdxBookstore;
import com.ixlara.book.config.DataMeta.MRecBanner;
import com.ixlara.book.imageCache.ImageStore;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.utils.GeneralUtil;
import com.ixlara.book.views.AutoNightImageView;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.PullToRefreshListView;
import com.ixlara.book.views.PullToRefreshListView$OnRefreshListener;
import com.ixlara.book.views.ScrollableLinearLayout;
import com.ixlara.book.views.ScrollableLinearLayout$DefaultScrollInsterfaceImp;
import com.ixlara.book.views.TextIndicator;
import com.ixlara.book.views.TextIndicator$OnIndicatorChange;
import com.ixlara.book.views.VerticalTextView;

import java.util.ArrayList;
import java.util.List;

public class Cmcc_BsHotbooks extends BookstoreBaseFragment
        implements PullToRefreshListView$OnRefreshListener, TextIndicator$OnIndicatorChange
{
    /**
     * Holds the three page lists, in the order of iLabelArray and of the type codes in
     * GetBookListData. The same list backs the pager adapter.
     */
    List iListArray = new ArrayList(3);
    TextIndicator iPageIndicator;
    ViewPager iViewPager;
    NetRequestEmptyView iEmptyView;

    /**
     * The page on show. Item clicks, GetBookListData and the scroll bind view all read it, so it
     * must match the pager.
     */
    int iCurIndex = 0;

    // 经典轮播
    private RelativeLayout iHeadWrap;
    private RelativeLayout iRecommendRl;
    private VerticalTextView iRecommendTitle;

    /**
     * Indicator labels. The position of each label must match the type code that GetBookListData
     * sends for that index.
     */
    private final String[] iLabelArray = {"男生小说", "女生小说", "热门新书"};
    private AdapterView.OnItemClickListener iOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the book from the adapter of the shown page, not from parent, and passes it as
            // JSON to the detail screen.
            PullToRefreshListView ptrlv = (PullToRefreshListView) iListArray.get(iCurIndex);
            @SuppressWarnings("unchecked")
            CommonAdapter<BookMeta$MBookSimpleInfo> adapter = (CommonAdapter<BookMeta$MBookSimpleInfo>) ptrlv
                    .getInnerAdapter();
            // With no adapter, that page has shown no books, so there is nothing to open.
            if (adapter != null) {
                final BookMeta$MBookSimpleInfo mbi = adapter.iHolder.list.get(position);
                Bundle b = new Bundle();
                b.putString("bookinfo", GeneralUtil.BookInfo2Json(mbi));
                ActivityStack.getActivityStack().SwitchActivity(Ydx_BsBookDetail_v2.class, b);
            }
        }
    };

    public Cmcc_BsHotbooks() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        iRootView = inflater.inflate(R.layout.ydx_fragment_bshotbooks_v2, null);

        final TextView title = (TextView) iRootView.findViewById(R.id.tb_title_label);
        title.setText(getString(R.string.activity_hotbooks_v2));

        iEmptyView = (NetRequestEmptyView) iRootView.findViewById(R.id.net_request_empty_view);
        iEmptyView.SetClickListener(this);

        iHeadWrap = (RelativeLayout) iRootView.findViewById(R.id.head_wrap);
        iRecommendRl = (RelativeLayout) iRootView.findViewById(R.id.categorybooks_recommend_rl);
        iRecommendTitle = (VerticalTextView) iRootView.findViewById(R.id.categorybooks_recommend_title);
        iRecommendTitle.SetFilterWS(false);
        int color = CommonResource.Instance().iSkinColors[3];
        iRecommendTitle.setTextColor(color);
        iRecommendTitle.setText("经典轮播");

        // pull refresh list view
        for (int i = 0; i < 3; i++) {
            // Every list gets this fragment as its refresh listener. A pull on any page therefore
            // lands in onRefresh, which loads the page at iCurIndex.
            PullToRefreshListView plv = (PullToRefreshListView) inflater.inflate(
                    R.layout.common_pull_to_listview, null);
            plv.setSelector(CommonResource.Instance().GetDrawable(32, false));
            plv.setDivider(null);
            // dip2px turns 12 dp into pixels for the gap between rows, and 8 dp into pixels for
            // each side padding.
            plv.setDividerHeight(GeneralUtil.dip2px(iActivity, 12));
            plv.setPadding(GeneralUtil.dip2px(iActivity, 8f), 0, GeneralUtil.dip2px(iActivity, 8f), 0);
            plv.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

            plv.setonRefreshListener(this);
            plv.setOnItemClickListener(iOnItemClickListener);
            iListArray.add(plv);
        }
        iCurIndex = 0;
        // 设置当前显示的视图的EmptyView
        ((ListView) iListArray.get(iCurIndex)).setEmptyView(iEmptyView);


        MyPagerAdapter mpa = new MyPagerAdapter(iListArray);
        iViewPager = (ViewPager) iRootView.findViewById(R.id.iViewPager);
        iViewPager.setAdapter(mpa);
        iViewPager.setCurrentItem(iCurIndex);
        iViewPager.setOnPageChangeListener(new Cmcc_BsHotbooks$MyOnPageChangeListener(this));

        iPageIndicator = (TextIndicator) iRootView.findViewById(R.id.iPagerIndicator);
        // The indicator stays hidden until PrepareListView receives the first books for page 0.
        iPageIndicator.setVisibility(View.GONE);
        iPageIndicator.SetIndicatorTextArray(iLabelArray, null, iCurIndex);
        // Taps on the indicator arrive in IndicatorChanged.
        iPageIndicator.SetObserver(this);


        initActivityEnd();

        // 加载推荐的书列表
        GetBookListData();
        // OnNewDataArrived takes the banner tag as the banner reply and every other tag as a list
        // reply.
        GetBannerRecs();
        return iRootView;
    }

    /**
     * Asks for the channel's banner entries and passes this fragment to receive the reply.
     */
    private void GetBannerRecs() {
        // 获取频道推荐条目
        YdxBookstore.GetInstance().GetRecBanner_v2(2, this);
    }

    /**
     * The offset is the number of books already shown on the current page, so a refresh or retry
     * fetches the next batch instead of reloading. For example, with 20 books listed the request
     * starts at 20. Any index other than 0 to 2 sends nothing.
     */
    final void GetBookListData() {
        int offset = 0;
        PullToRefreshListView ptrlv = (PullToRefreshListView) iListArray.get(iCurIndex);
        @SuppressWarnings("unchecked")
        CommonAdapter<BookMeta$MBookSimpleInfo> adapter = (CommonAdapter<BookMeta$MBookSimpleInfo>) ptrlv
                .getInnerAdapter();
        if (adapter != null) {
            offset = adapter.iHolder.list.size();
        }

        // Code 2121 serves page 0, 2122 page 1 and 2127 page 2. GetIndexByBooksType maps a reply
        // back to the page with this same table.
        if (iCurIndex == 0) {
            CmccBookstore.GetInstance().GetSynthesizeRecommendBookList(
                    2121, true, offset, 0, this);
        } else if (iCurIndex == 1) {
            CmccBookstore.GetInstance().GetSynthesizeRecommendBookList(
                    2122, true, offset, 0, this);
        } else if (iCurIndex == 2) {
            CmccBookstore.GetInstance().GetSynthesizeRecommendBookList(
                    2127, true, offset, 0, this);
        }
    }

    /**
     * Reverse of the table in GetBookListData. Any code other than 2122 or 2127 falls to page 0.
     */
    private int GetIndexByBooksType(int bookstype) {
        int index = 0;// male
        switch (bookstype) {
            default:
                index = 0;
                break;
            case 2122:
                index = 1;
                break;
            case 2127:
                index = 2;
                break;
        }
        return index;
    }

    @Override
    public boolean OnNewDataArrived(int tag, int errno, Object result, Object... param) {
        if (tag == YdxBookstore.KRequestId_RecBanner) {
            // A failed banner reply is ignored, and the strip keeps whatever it last showed.
            if (errno == 0) {
                final List<MRecBanner> list = (List<MRecBanner>) result;
                PrepareBanner(list);
            }
        } else {
            int index = 0;
            // A list reply without param[0] is dropped entirely: no refresh is completed and no
            // message is shown.
            if (param.length > 0) {
                final int bookstype = (Integer) param[0];
                final PullToRefreshListView ptrlv;

                // The page comes from the reply's book type, not iCurIndex, so a reply that
                // arrives after the user swipes away still lands on the page that asked.
                index = GetIndexByBooksType(bookstype);
                ptrlv = (PullToRefreshListView) iListArray.get(index);

                // Ends the pull-to-refresh animation on that page for both success and failure.
                ptrlv.onRefreshComplete();

                if (errno != 0) {
                    // Integer.MIN_VALUE gets its own message. If the empty view is hidden, the
                    // page already shows books, so a toast is used. Otherwise the empty view
                    // switches to state 0. Other errors use state 2 or a different toast.
                    if (errno == Integer.MIN_VALUE) {
                        if (iEmptyView.getVisibility() != View.VISIBLE) {
                            Toast.makeText(iActivity, "~没有更多数据~", Toast.LENGTH_SHORT).show();
                        } else {
                            iEmptyView.SwitchLoadingState(0);
                        }
                    } else {
                        if (iEmptyView.getVisibility() != View.VISIBLE) {
                            Toast.makeText(iActivity, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
                        } else {
                            iEmptyView.SwitchLoadingState(2);
                        }
                    }
                } else {
                    // A success with a null result leaves the page unchanged.
                    if (result != null) {
                        final List<BookMeta$MBookSimpleInfo> lst = (List<BookMeta$MBookSimpleInfo>) result;
                        PrepareListView(index, lst);
                    }
                }
            }
        }
        return true;
    }

    private void PrepareBanner(final List<MRecBanner> listdata) {
        if (listdata != null) {
            int len = listdata.size();
            if (len > 0) {

                // Clears the earlier cards so a repeated banner reply replaces the strip instead
                // of adding to it.
                iRecommendRl.removeAllViews();// 先清空所有的子view

                int topMargin = GeneralUtil.dip2px(iActivity, 10);
                final int w = getResources().getDimensionPixelSize(R.dimen.ydx_avarage_card_width);

                // The strip's height as its layout sets it, known before it is laid out (a reply
                // can come first, or while the page is hidden).
                int h = iRecommendRl.getLayoutParams().height - GeneralUtil.dip2px(iActivity, 10);

                // Odd cards get a width of w scaled by the ratio of the shortened height to the
                // full height. For example, with w 300, a strip height of 200 and 10 dp equal to
                // 20 px, h is 180 and h2 is 270.
                final int h2 = w * h / iRecommendRl.getLayoutParams().height;

                // Negative left margins pull each card over the one before it: 16 dp for even
                // positions, 10 dp for odd ones.
                final int leftMargin = GeneralUtil.dip2px(iActivity, 16) * -1;
                final int leftMargin2 = GeneralUtil.dip2px(iActivity, 10) * -1;

                // 上一个添加的view的id
                int viewId = 0;
                for (int i = 0; i < len; i++) {
                    final MRecBanner item = listdata.get(i);
                    // Only type 1 entries become cards. Skipped entries leave viewId unchanged, so
                    // the next card attaches to the last built card. Even and odd sizing still
                    // follows the list position i.
                    if (item.iAdType == 1) {
                        final AutoNightImageView iv = new AutoNightImageView(iActivity);
                        // i + 10000 gives each card a distinct positive id, which the RIGHT_OF
                        // rules and the viewId > 0 check rely on.
                        iv.setId(i + 10000);

                        iv.setBackgroundResource(com.ixlara.book.R.drawable.yuanjiao_ban_a_w);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setImageResource(R.drawable.example_cover_h);
                        // The URL tag tells ImageStore which cover to load over the placeholder.
                        // The item tag is read back in onViewClick.
                        iv.setTag(R.id.net_image_tag, item.iBookCoverUrl);
                        iv.setTag(R.id.common_tag_obj_data, item);
                        iv.setOnClickListener(this);
                        ImageStore.Instance().SetImageViewBitmap(iv, false);

                        RelativeLayout.LayoutParams rlp;
                        if (i % 2 == 0) {
                            // 添加在上一个view右侧，并与其部分重叠
                            rlp = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.MATCH_PARENT);
                            if (viewId > 0) {
                                rlp.addRule(RelativeLayout.RIGHT_OF, viewId);
                                rlp.leftMargin = leftMargin;
                            }
                        } else {
                            // 添加在上一个view右侧，高度缩小并向下偏移
                            rlp = new RelativeLayout.LayoutParams(h2, RelativeLayout.LayoutParams.MATCH_PARENT);
                            rlp.topMargin = topMargin;
                            if (viewId > 0) {
                                rlp.addRule(RelativeLayout.RIGHT_OF, viewId);
                                rlp.leftMargin = leftMargin2;
                            }
                        }
                        viewId = iv.getId();
                        iRecommendRl.addView(iv, rlp);
                    }
                }

                // Bringing children to front from last to first reverses the drawing order. The
                // first card ends up drawn on top and covers the overlapping edge of the card to
                // its right.
                for (int i = iRecommendRl.getChildCount() - 1; i >= 0; i--) {
                    final View child = iRecommendRl.getChildAt(i);
                    child.bringToFront();
                }

            }
        }

    }

    @SuppressWarnings("unchecked")
    private void PrepareListView(int index, List<BookMeta$MBookSimpleInfo> data) {
        // An empty reply creates no adapter, so the page still counts as unloaded and is asked for
        // again when selected.
        if (data == null || data.size() <= 0) {
            return;
        }

        // The first books for page 0 reveal the indicator and attach the header to the scroll
        // layout.
        if (index == 0) {
            iPageIndicator.setVisibility(View.VISIBLE);
            setupScrollLayout();
        }

        PullToRefreshListView plv = (PullToRefreshListView) iListArray.get(index);

        CommonAdapter<BookMeta$MBookSimpleInfo> bna = (CommonAdapter<BookMeta$MBookSimpleInfo>) plv.getInnerAdapter();

        // The first batch creates the adapter. Later batches, fetched with a growing offset, are
        // appended below the books already shown.
        if (bna == null) {
            HotBookItemHolderView holderView = new HotBookItemHolderView(iActivity, data);
            holderView.SetOnClickListener(this);
            bna = new CommonAdapter<BookMeta$MBookSimpleInfo>(
                    holderView, R.layout.ydx_item_hotbooks_nhl);
            plv.setAdapter(bna);
        } else {
            bna.iHolder.list.addAll(data);
            bna.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onViewClick(View v) {
        // The base class handles the click first; this method always reports the click as handled.
        if (super.onViewClick(v)) {

        } else {
            if (v == iToolbarRightBtn) {
                ActivityStack.getActivityStack().SwitchActivity(Cmcc_BsGoSearch.class);
            } else if (v.getId() == R.id.item_hotbook_tv_btn) {
                final String name = ((TextView) v).getText().toString();
                Bundle b = new Bundle();
                b.putInt("bookorgtype", 3);
                b.putString("booktypename", name);
                ActivityStack.getActivityStack().SwitchActivity(Ydx_BsGeneralBooksList.class, b);
            } else if (v instanceof AutoNightImageView) {
                final MRecBanner banner = (MRecBanner) v.getTag(R.id.common_tag_obj_data);
                if (banner.iAdType == 1) {
                    // Rebuilds a minimal book record from the banner fields, so the detail screen
                    // gets the same JSON shape as a list item.
                    final BookMeta$MBookSimpleInfo si = new BookMeta$MBookSimpleInfo();
                    si.iId = banner.iId;
                    si.iOrgId = banner.iOrgId;
                    si.iName = banner.iName;
                    si.iBookStore = banner.iBookStore;
                    Bundle b = new Bundle();
                    b.putString("bookinfo", GeneralUtil.BookInfo2Json(si));
                    b.putInt("from_activityname", -1);
                    ActivityStack.getActivityStack().SwitchActivity(Ydx_BsBookDetail_v2.class, b);
                }
            } else if (v == iEmptyView) {
                GetBookListData();
            }
        }
        return true;
    }

    @Override
    public void onRefresh(int id) {
        GetBookListData();
    }

    @Override
    public void IndicatorChanged(int scurIndex, int sparentIndex) {
        // Moves the pager only when the tapped tab differs from the current one. The page-change
        // listener then updates iCurIndex and the indicator focus.
        if (scurIndex != sparentIndex) {
            iViewPager.setCurrentItem(scurIndex);
        }
    }

    /**
     * Runs its body only while the layout reports no scroll content view. The bind view is read
     * from iCurIndex on each call, so the header collapses against whichever list is on show.
     */
    private void setupScrollLayout() {
        ScrollableLinearLayout scrollableLayout = (ScrollableLinearLayout) iRootView.findViewById
                (R.id.Fragment_root_container);
        if (scrollableLayout.getScrollContentView() == null) {
            scrollableLayout.setPullContentView(iHeadWrap, true);
            scrollableLayout
                    .setmScrollInterface(new ScrollableLinearLayout$DefaultScrollInsterfaceImp() {
                        @Override
                        public View getCurrentScrollBindView() {
                            MyPagerAdapter pagerAdapter = (MyPagerAdapter) iViewPager.getAdapter();
                            List viewList = pagerAdapter.mListViews;
                            AbsListView absListView = (AbsListView) viewList.get(iCurIndex);
                            return absListView;
                        }
                    });
            scrollableLayout.setScrollable(true);
            scrollableLayout.setShowOrHiddenPullViewRatio(0.1d, 0.2d);
            scrollableLayout.setDuration(400);
        }
    }
}

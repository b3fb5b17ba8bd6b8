/*
 * Activity that shows two tabs, fonts and themes, each a pull-to-refresh list in a ViewPager, and
 * downloads or installs the listed resources. GetResData asks IbookResstore for the current tab's
 * type, and OnNewDataArrived puts the results into that tab's list through PrepareListView. Row
 * buttons call StartDownloadTask. It finds the record by URL, builds a save path inside the tab's
 * folder, and then starts a ResDownloadHelper task or offers to re-download or install an existing
 * file. Tab index and type are linked by index = type - KTabId_Ttf. For example, type 3 is tab 1.
 */
package com.ixlara.book.activityComm;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.adapter.CommonAdapter;
import com.ixlara.book.adapter.MyPagerAdapter;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.config.Config;
import com.ixlara.book.dialog.DialogMaker;
import com.ixlara.book.dialog.EasyDialog;
import com.ixlara.book.dialog.EasyDialog$DefaultDialogListener;
import com.ixlara.book.filetransfer.ResDownloadHelper;
import com.ixlara.book.filetransfer.ResDownloadHelper$MResDownloadTask;
import com.ixlara.book.resstore.IbookResstore;
import com.ixlara.book.resstore.IbookResstore$MDataUpdateNotify;
import com.ixlara.book.resstore.ResMeta$MResInfo;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.utils.DeviceInfo;
import com.ixlara.book.utils.PluginUtilImpl;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.PullToRefreshListView;
import com.ixlara.book.views.PullToRefreshListView$OnRefreshListener;
import com.ixlara.book.views.TextIndicator;
import com.ixlara.book.views.TextIndicator$OnIndicatorChange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExtraReader extends BaseActivity implements IbookResstore$MDataUpdateNotify, PullToRefreshListView$OnRefreshListener,
    View.OnClickListener, TextIndicator$OnIndicatorChange
{
    /**
     * Builds the notice row that PrepareListView puts above the first tab's list, with half the
     * padding top and bottom as on the sides.
     */
    private View BuildHeader()
    {
        TextView lHeader = new TextView(that);
        int lPadding = getResources().getDimensionPixelSize(R.dimen.list_head_padding);
        lHeader.setPadding(lPadding, lPadding / 2, lPadding, lPadding / 2);
        lHeader.setTextSize(12);
        lHeader.setTextColor(CommonResource.Instance().iSkinColors[3]);
        lHeader.setText("版权声明：以下字体下载链接全部来自互联网搜索，版权归原始方所有，如有疑义请及时通知处理");
        return lHeader;
    }

    /**
     * 拉取数据
     */
    final void GetResData()
    {
        // iCurIndex + 2 == 2 only when iCurIndex is 0, so tab 0 requests fonts and tab 1 themes.
        // Any other index requests nothing.
        if (iCurIndex + KTabId_Ttf == KTabId_Ttf)
        {
            // The installed lists are read from Config once and then kept.
            if (iInstalledTtfList == null)
            {
                iInstalledTtfList = Config.GetReadTtfs();
            }
            IbookResstore.GetInstance().GetResource(KTabId_Ttf, this);
        }
        else if (iCurIndex + KTabId_Ttf == KTabId_Theme)
        {
            if (iInstalledThemeList == null)
            {
                iInstalledThemeList = Config.GetReadThemes();
            }
            IbookResstore.GetInstance().GetResource(KTabId_Theme, this);
        }
    }

    /**
     * Returns 0 for a missing file, so a re-download with no partial ".tmp" file starts at zero.
     */
    final long getFileSize(String aFileName)
    {
        File lFile = new File(aFileName);
        if (lFile.exists())
        {
            return lFile.length();
        }
        else
        {
            return 0;
        }
    }

    /**
     * 预览页面
     * 
     * @param aName  资源名字
     * @param aPath  文件路径
     */
    final void PreviewResource(String aName, String aPath)
    {
        // Opens the picture browser with the resource name and its web address as "name" and
        // "path" extras.
        Intent intent = new Intent(this, WebPictureBrowser.class);
        Bundle b = new Bundle();
        b.putString("name", aName);
        b.putString("path", aPath);
        intent.putExtras(b);
        this.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean OnNewDataArrived(int aType, int aErrorCode, List aDataList, Object... aParam)
    {
        // Only callbacks that carry a type in aParam[0] are handled; that type selects the list as
        // type - KTabId_Ttf.
        if (aParam.length > 0)
        {
            int lType = (Integer) aParam[0];
            PullToRefreshListView lCurListView = (PullToRefreshListView) iListArray.get(lType - KTabId_Ttf);
            // Ends the pull-to-refresh spinner whatever the outcome.
            lCurListView.onRefreshComplete();
            // Error 0 is success, Integer.MIN_VALUE means no more data, and any other code is a
            // failure. The last two show a toast when the list already has rows, or switch the
            // visible empty view to state 0 or 2.
            if (aErrorCode == 0)
            {
                if (aDataList != null)
                {
                    PrepareListView(aDataList);
                }
            }
            else if (aErrorCode == Integer.MIN_VALUE)
            {
                if (iEmptyView.getVisibility() != View.VISIBLE)
                {
                    Toast.makeText(that, "~没有更多数据~", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    iEmptyView.SwitchLoadingState(0); //无更多数据
                }
            }
            else
            {
                if (iEmptyView.getVisibility() != View.VISIBLE)
                {
                    Toast.makeText(that, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    iEmptyView.SwitchLoadingState(2);
                }
            }
        }
        // Always reports the notification as handled.
        return true;
    }

    /**
     * 准备ListView
     * 
     * @param aDataList
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void PrepareListView(List aDataList)
    {
        // Empty pages change nothing, so a tab with no adapter keeps its empty view.
        if (aDataList == null || aDataList.size() <= 0)
        {
            return;
        }

        // The tab comes from the first record's type, so one page is assumed to hold a single
        // type.
        int lTabIndex = GetTabIndexByType(((ResMeta$MResInfo) aDataList.get(0)).iType);
        for (ResMeta$MResInfo lInfo : (List<ResMeta$MResInfo>) aDataList)
        {
            // Marks already installed items with state 2 before display, which makes their buttons
            // show as disabled.
            if (ResDownloadHelper.isInstalled(lInfo.iName, lInfo.iType))
            {
                lInfo.iState = 2;
            }
        }

        PullToRefreshListView lCurListView = (PullToRefreshListView) iListArray.get(lTabIndex);
        CommonAdapter lCurAdapter = (CommonAdapter) lCurListView.getInnerAdapter();
        // When an adapter already exists, the next page is appended to its holder's list.
        if (lCurAdapter != null)
        {
            lCurAdapter.iHolder.list.addAll(aDataList);
            lCurAdapter.notifyDataSetChanged();
        }
        else
        {
            if (lTabIndex == 0)
            {
                // The notice header is added before setAdapter and only once, when the font tab
                // first gets data.
                lCurListView.addHeaderView(BuildHeader());
            }
            ExtraReader$LocalListHolderView lHolder = new ExtraReader$LocalListHolderView(this, that, aDataList);
            lCurAdapter = new CommonAdapter(lHolder, R.layout.extra_reader_item);
            lCurListView.setAdapter(lCurAdapter);
        }
    }

    /**
     * Maps KTabId_Ttf to 0 and KTabId_Theme to 1; any other type falls back to tab 0.
     */
    private int GetTabIndexByType(int aType)
    {
        switch (aType)
        {
        case KTabId_Ttf:
        {
            return 0;
        }
        case KTabId_Theme:
        {
            return 1;
        }
        default:
        {
            return 0;
        }
        }
    }

    /**
     * 地址查找资源Model
     * 
     * @param aUrl
     */
    private ResMeta$MResInfo GetResInfoByUrl(String aUrl, int aIndex)
    {
        // Returns null when the tab has no adapter yet or no record matches.
        ResMeta$MResInfo lResult = null;
        PullToRefreshListView lCurListView = (PullToRefreshListView) iListArray.get(aIndex);
        CommonAdapter lCurAdapter = (CommonAdapter) lCurListView.getInnerAdapter();
        if (lCurAdapter == null)
        {
            return lResult;
        }
        List lDataList = lCurAdapter.iHolder.list;
        int lSize = lDataList.size();
        // Linear search that returns the first record whose outside link or direct link equals
        // aUrl.
        for (int i = 0; i < lSize; ++i)
        {
            ResMeta$MResInfo lMResInfo = (ResMeta$MResInfo) lDataList.get(i);
            if ((lMResInfo.iOutDownUrl != null && lMResInfo.iOutDownUrl.equals(aUrl)) || lMResInfo.iDownUrl.equals(aUrl))
            {
                lResult = lMResInfo;
                break;
            }
        }
        return lResult;
    }

    /**
     * 点下载按钮，开始下载
     * 
     * @param aDownBtn  下载按钮
     * @param aType     资源类别
     * @param aUrl      资源下载地址
     * @param aId       资源id
     */
    public void StartDownloadTask(final View aDownBtn, final int aType, final String aUrl, final int aId)
    {
        // The record is looked up in the current tab, so a URL with no match there does nothing.
        final ResMeta$MResInfo lInfo = GetResInfoByUrl(aUrl, iCurIndex);
        if (lInfo != null)
        {
            final String lSavePath;
            if (aType == KTabId_Ttf)
            {
                lSavePath = iLocalResPathTtf + lInfo.iName + ".ttf";
            }
            else if (aType == KTabId_Theme)
            {
                // Drops the 4-character "(高清)" suffix from the name. This changes the record
                // itself, so the shown name and later save paths use the shorter form.
                if (lInfo.iName.endsWith("(高清)"))
                {
                    lInfo.iName = lInfo.iName.substring(0, lInfo.iName.length() - 4);
                }
                lSavePath = iLocalResPathTheme + lInfo.iName + ".jpg";
            }
            else
            {
                lSavePath = null;
            }

            // A name that makes the path leave the tab's folder, such as one containing "../",
            // stops the download without any message.
            if (lSavePath != null
                && !isInsideFolder(aType == KTabId_Ttf ? iLocalResPathTtf : iLocalResPathTheme, lSavePath))
            {
                return;
            }

            final ResDownloadHelper$MResDownloadTask lTask = new ResDownloadHelper$MResDownloadTask();
            lTask.iDownBtn = aDownBtn;
            lTask.iType = aType;
            lTask.iSavePath = lSavePath;
            lTask.iResName = lInfo.iName;
            // The request id is the name's hash, so two tasks with the same name get the same id.
            lTask.iRequestId = lInfo.iName.hashCode();
            lTask.iTotalSize = lInfo.iSize;
            lTask.iUrl = aUrl;
            lTask.iThumb = lInfo.iThumb;
            lTask.iState = 0;
            lTask.iExtraValue = lInfo.iThemeColor;

            String lBtnText = ((Button) aDownBtn).getText().toString().trim();
            // A task already queued, or a button that already shows "下载中", only refreshes the row
            // state and shows a toast.
            if (ResDownloadHelper.getInstance().isContainTask(lTask) || lBtnText.equals("下载中"))//已存在队列中
            {
                ((Button) aDownBtn).setText("下载中");
                refreshView(lTask, ResMeta$MResInfo.STATE_DOWNLOAD, false);
                Toast.makeText(that, "任务已存在于下载队列中", Toast.LENGTH_SHORT).show();
                return;
            }

            // An existing file at the save path brings up a dialog. Button 0 downloads again, and
            // button 1 installs the existing file.
            File lFile = new File(lSavePath);
            if (lFile.exists())
            {
                EasyDialog lDlg = DialogMaker.createAlertDialog(that, 0, 0, getString(R.string.hint), "资源文件已存在，是否重新下载？",
                    new String[] { "重新下载", "立即安装" }, new EasyDialog$DefaultDialogListener()
                    {
                        @Override
                        public void onButtonClick(EasyDialog dialog, Object aContext, Object aDefinedExtra, int aIndex)
                        {
                            if (0 == aIndex)
                            {
                                ((Button) aDownBtn).setText("下载中");
                                final ResDownloadHelper$MResDownloadTask lTask = new ResDownloadHelper$MResDownloadTask();
                                lTask.iDownBtn = aDownBtn;
                                lTask.iType = aType;
                                lTask.iSavePath = lSavePath;
                                lTask.iResName = lInfo.iName;
                                lTask.iRequestId = lInfo.iName.hashCode();
                                lTask.iThumb = lInfo.iThumb;
                                lTask.iUrl = aUrl;
                                lTask.iTotalSize = lInfo.iSize;
                                // Resumes from the size of the partial ".tmp" file; the cast to
                                // int cuts off sizes above Integer.MAX_VALUE.
                                lTask.iCompleteSize = (int) getFileSize(lSavePath + ".tmp");
                                lTask.iState = 0;
                                lTask.iExtraValue = lInfo.iThemeColor;
                                refreshView(lTask, ResMeta$MResInfo.STATE_DOWNLOAD, false);
                                // startDownload returning false is taken to mean the task is
                                // already queued; the download count is reported only on success.
                                if (ResDownloadHelper.getInstance().startDownload(lTask))
                                {
                                    IbookResstore.ReportDownCount(aId); //统计下载
                                }
                                else
                                {
                                    Toast.makeText(that, "任务已存在于下载队列中", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else if (1 == aIndex)
                            {
                                if (aType == KTabId_Theme)
                                {
                                    // Installing registers the existing file with Config and, on
                                    // success, marks the row as installed (state 2) and redraws
                                    // the list.
                                    if (Config.AddCustomTheme(lInfo.iThemeColor, false, 0, lSavePath, lInfo.iName))
                                    {
                                        Toast.makeText(that, "已添加到阅读主题库", Toast.LENGTH_SHORT).show();
                                        lInfo.iState = 2;
                                        ((CommonAdapter) ((PullToRefreshListView) iListArray.get(iCurIndex)).getInnerAdapter()).notifyDataSetChanged();
                                    }
                                }
                                else if (aType == KTabId_Ttf)
                                {
                                    if (Config.AddReadTtfs(lInfo.iName, lSavePath))
                                    {
                                        Toast.makeText(that, "已添加到阅读字体库", Toast.LENGTH_SHORT).show();
                                        lInfo.iState = 2;
                                        ((CommonAdapter) ((PullToRefreshListView) iListArray.get(iCurIndex)).getInnerAdapter()).notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }, null, false);
                lDlg.setDismissAfterClick(true);
                lDlg.setCanceledOnTouchOutside(true);
                lDlg.show();
            }
            else
            {
                ((Button) aDownBtn).setText("下载中");
                refreshView(lTask, ResMeta$MResInfo.STATE_DOWNLOAD, false);
                if (ResDownloadHelper.getInstance().startDownload(lTask))
                {
                    IbookResstore.ReportDownCount(aId); //统计下载
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve "..", with a separator appended to the folder.
     * Example: "/sd/Res/Ttf/a.ttf" matches "/sd/Res/Ttf/", but "/sd/Res/Ttf2/a.ttf" does not. Any
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(String aFolder, String aPath)
    {
        try
        {
            String lBase = new File(aFolder).getCanonicalPath() + File.separator;
            return new File(aPath).getCanonicalPath().startsWith(lBase);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Sets the state of the record that matches the task's URL in the tab of its type. The list is
     * redrawn only when aNotify is true; callers here pass false and redraw through the button
     * text themselves.
     */
    public void refreshView(ResDownloadHelper$MResDownloadTask aTask, int aInstallState, boolean aNotify)
    {
        int lIndex = GetTabIndexByType(aTask.iType);
        if (aTask.iType == KTabId_Ttf)
        {
            ResMeta$MResInfo lInfo = GetResInfoByUrl(aTask.iUrl, lIndex);
            if (lInfo != null)
            {
                lInfo.iState = aInstallState;
                if (aNotify)
                {
                    ((CommonAdapter) ((PullToRefreshListView) iListArray.get(lIndex)).getInnerAdapter()).notifyDataSetChanged();
                }
            }
        }
        else if (aTask.iType == KTabId_Theme)
        {
            ResMeta$MResInfo lInfo = GetResInfoByUrl(aTask.iUrl, lIndex);
            if (lInfo != null)
            {
                lInfo.iState = aInstallState;
                if (aNotify)
                {
                    ((CommonAdapter) ((PullToRefreshListView) iListArray.get(lIndex)).getInnerAdapter()).notifyDataSetChanged();
                }
            }
        }
    }

    private void GoBack()
    {
        finish();
    }

    @Override
    public void onRefresh(int aId)
    {
        // A pull-to-refresh on any tab fetches data for the current tab.
        GetResData();
    }

    public void onClick(View aView)
    {
        if (aView == iToolbarLeftBtn)
        {
            GoBack();
        }
        else if (aView == iEmptyView)
        {
            // Tapping the empty view retries the fetch for the current tab.
            GetResData();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        //取消拉取网络数据的请求
        CmccBookstore.GetInstance().cancelCurrentRequest();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_extra_reader);

        // Both folders sit under the SD card root plus the app's root; mkdirs makes sure they
        // exist before any download or path check.
        iLocalResPathTtf = DeviceInfo.iSdcardPath + PluginUtilImpl.getInstance().iRootIbook + "/Resource/Ttf/";
        iLocalResPathTheme = DeviceInfo.iSdcardPath + PluginUtilImpl.getInstance().iRootIbook + "/Resource/Theme/";
        (new File(iLocalResPathTtf)).mkdirs(); //创建文件夹
        (new File(iLocalResPathTheme)).mkdirs(); //创建文件夹

        // Reloads the installed resource record, which PrepareListView later checks through
        // isInstalled.
        ResDownloadHelper.getInstance().reloadInstalledRes();

        // 初始化View
        ((TextView) findViewById(R.id.toolbar_detail_titleTv)).setText("个性阅读");
        iEmptyView = (NetRequestEmptyView) findViewById(R.id.netrequest_empty_view);
        iEmptyView.SetClickListener(this);
        iToolbarLeftBtn = (ImageView) findViewById(R.id.iv_toolbar_leftBtn);
        iToolbarLeftBtn.setOnClickListener(this);
        iToolbarRightBtn = (ImageView) findViewById(R.id.iv_toolbar_rightBtn);
        iToolbarRightBtn.setVisibility(View.INVISIBLE);

        // One list per label; a list's index in iListArray is also its tab index and pager page.
        for (int i = 0; i < iLabelArray.length; ++i)
        {
            PullToRefreshListView lView = (PullToRefreshListView) getLayoutInflater().inflate(R.layout.extra_reader_list, null);
            lView.setonRefreshListener(this);

            iListArray.add(lView);
        }
        // The intent gives a resource type, which becomes a tab index. With no extra the default 2
        // gives tab 0, and 3 gives tab 1.
        iCurIndex = getIntent().getIntExtra("default_intent_key", KTabId_Ttf) - KTabId_Ttf;
        ((ListView) iListArray.get(iCurIndex)).setEmptyView(iEmptyView);
        MyPagerAdapter lPagerAdapter = new MyPagerAdapter(iListArray);
        iViewPager = (ViewPager) this.findViewById(R.id.view_pager);
        iViewPager.setAdapter(lPagerAdapter);
        iViewPager.setCurrentItem(iCurIndex);
        iViewPager.setOnPageChangeListener(new ExtraReader$MyOnPageChangeListener(this));

        iPageIndicator = (TextIndicator) findViewById(R.id.indicator_layout);
        iPageIndicator.SetIndicatorTextArray(iLabelArray, null, iCurIndex);
        iPageIndicator.SetObserver(this);

        // Runs after the lists and indicator exist, because UpdateSkin styles both; the first
        // fetch then loads the starting tab.
        UpdateSkin();
        GetResData();// 拉取网络数据
    }

    @Override
    public void IndicatorChanged(int aNewIndex, int aOldIndex)
    {
        if (aNewIndex != aOldIndex)
        {
            // Moving the pager fires the page listener, which updates iCurIndex and loads the tab
            // if needed.
            iViewPager.setCurrentItem(aNewIndex);
        }
    }

    /**
     * These are the resource type ids; tab index is type - KTabId_Ttf.
     */
    public final static int KTabId_Ttf = 2, KTabId_Theme = 3;

    NetRequestEmptyView iEmptyView;
    TextIndicator iPageIndicator;

    private ImageView iToolbarLeftBtn;
    private ImageView iToolbarRightBtn;
    private ViewPager iViewPager;
    /**
     * Holds the tab lists in order, shared with the pager adapter and the page listener.
     */
    List iListArray = new ArrayList(2);
    /**
     * Index of the visible tab; StartDownloadTask and GetResData read it, and the page listener
     * writes it.
     */
    int iCurIndex = 0;
    private final String[] iLabelArray = { "字体", "主题" };
    private List iInstalledTtfList;
    private List iInstalledThemeList;
    private String iLocalResPathTtf;
    private String iLocalResPathTheme;

    @Override
    public void UpdateSkin()
    {
        View lView = findViewById(R.id.titlebar);
        lView.setBackgroundDrawable(CommonResource.Instance().GetDrawable(0));
        TextView lTitle = (TextView) lView.findViewById(R.id.toolbar_detail_titleTv);
        lTitle.setTextColor(CommonResource.Instance().iSkinColors[0]);
        
        iToolbarLeftBtn.setBackgroundDrawable(CommonResource.Instance().GetDrawable(33, false));
        iToolbarLeftBtn.setImageDrawable(CommonResource.Instance().GetDrawable(35, false));
        
        getWindow().getDecorView().setBackgroundDrawable(CommonResource.Instance().GetDrawable(1));

        // Each list is restyled and invalidated so that existing rows redraw with the new skin.
        int lCount = iListArray.size();
        for (int i = 0; i < lCount; ++i)
        {
            PullToRefreshListView lListView = (PullToRefreshListView) iListArray.get(i);
            lListView.setSelector(CommonResource.Instance().GetDrawable(32, false));
            lListView.setDivider(CommonResource.Instance().GetDrawable(17));
            lListView.invalidateViews();
        }

        iPageIndicator.UpdateSkin();
    }

    @Override
    public void onDestroy() {
        // Releases the shared resource store before the activity is torn down.
        IbookResstore.Destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back-key event closes the activity; repeats and other keys return false
        // without being handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            GoBack();
            return true;
        }

        return false;
    }

}

/*
 * Hosts the publish store screen, built like BottomTabCmccStore: a bottom CustomTab of four tabs
 * whose fragments are created on first selection, tagged by index, and afterwards only shown or
 * hidden. Unlike that activity, it always opens on the recommend tab instead of reading one from
 * the intent, and it sets the tab icons once in SetUpBottomTab rather than in UpdateSkin. onCreate
 * stores the Wi-Fi flag on the shared PluginUtilImpl, and onDestroy calls CmccBookstore.Destroy.
 */
package com.ixlara.book.activityComm;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.BaseFragmentActivity;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.config.Config;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.utils.GeneralUtil;
import com.ixlara.book.utils.PluginUtilImpl;
import com.ixlara.book.utils.Tracer;
import com.ixlara.book.views.CustomTab;
import com.ixlara.book.views.CustomTab$TabChangedNotify;

public class BottomTabPublishStore extends BaseFragmentActivity implements CustomTab$TabChangedNotify
{
    private CustomTab iCustomTab;
    /**
     * Index of the fragment shown, -1 before any; a lookup for tag "-1" finds nothing, so the
     * first switch hides nothing.
     */
    private int iTabIndex = -1;
    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to that activity;
     * getInstance returns it or null.
     */
    private static BottomTabPublishStore instance = null;
    
    /**
     * Tab indices, matching the positions in SetUpBottomTab's arrays and the fragment tags.
     */
    public static int KTabStore_RecBooks = 0;
    public static int KTabStore_Hotbooks = 1;
    public static int KTabStore_Boards   = 2;
    public static int KTabStore_Category = 3;
    public BottomTabPublishStore()
    { }
    
    private void SetUpBottomTab(int aDefaultCheckId)
    {
        String[] vTabLabel = new String[]{"推荐", "热门", "精选", "分类"};
        int[] vTabIcon = new int[]{R.drawable.bs_tab_recommend, R.drawable.bs_tab_hot, R.drawable.bs_tab_featured, R.drawable.bs_tab_category};
        iCustomTab.CreateIconTab(vTabLabel, vTabIcon, aDefaultCheckId, 0, false);
        
        // The icons are set only here, so a later UpdateSkin call reapplies the background and
        // text colour but leaves these icons as first set.
        Drawable[] vDrawables = new Drawable[4];
        vDrawables[0] = CommonResource.Instance().GetDrawable(8, false);
        vDrawables[1] = CommonResource.Instance().GetDrawable(8, false);
        vDrawables[2] = CommonResource.Instance().GetDrawable(8, false);
        vDrawables[3] = CommonResource.Instance().GetDrawable(8, false);
        iCustomTab.UpdateIcon(null, vDrawables);
    }
    
    // 显示相应的Container
    private void SetContainerView(int aSelectedPos)
    {
        // Tags are the index as a string, e.g. "1" for the hot tab, so a tab opened before is
        // shown again with its state rather than rebuilt.
        Fragment vRtnFragment = getSupportFragmentManager().findFragmentByTag("" + aSelectedPos);
        if (vRtnFragment != null)
        {
            FragmentTransaction vTrans = getSupportFragmentManager().beginTransaction();
            vTrans.show(vRtnFragment);
            
            Fragment vSelfNavi = getSupportFragmentManager().findFragmentByTag("" + iTabIndex);
            if (vSelfNavi != null) vTrans.hide(vSelfNavi);
            
            vTrans.commitAllowingStateLoss();
            iTabIndex = aSelectedPos;
        }
        else
        {
            FragmentTransaction vTrans = getSupportFragmentManager().beginTransaction();
            
            // A position matching none of the constants adds no fragment, but the old one is still
            // hidden and iTabIndex still changes.
            if (aSelectedPos == KTabStore_RecBooks)
            {
                vTrans.add(R.id.FragmentContainer, new Publish_BsRecBooks(), "" + aSelectedPos);
            }
            else if (aSelectedPos == KTabStore_Hotbooks)
            {
                vTrans.add(R.id.FragmentContainer, new Publish_BsHotbooks(), "" + aSelectedPos);
            }
            else if (aSelectedPos == KTabStore_Boards)
            {
                vTrans.add(R.id.FragmentContainer, new Publish_BsAllBoards(), "" + aSelectedPos);
            }
            else if (aSelectedPos == KTabStore_Category)
            {
                vTrans.add(R.id.FragmentContainer, new Publish_BsBookCategory(), "" + aSelectedPos);
            }
            
            // The old fragment is hidden rather than removed, keeping its views and data alive.
            Fragment vSelfNavi = getSupportFragmentManager().findFragmentByTag("" + iTabIndex);
            if (vSelfNavi != null) vTrans.hide(vSelfNavi);
            iTabIndex = aSelectedPos;
            
            vTrans.commitAllowingStateLoss();
        }
    }
    
    public static BottomTabPublishStore getInstance()
    {
        return instance;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_bottom_tab_store);
        
        // With save-traffic on (default true), network states 1 and 3 count as Wi-Fi; with it off,
        // the shared flag is forced true.
        if (Config.GetBoolean("savetraffic", true))
        {
            int iState = GeneralUtil.GetNetworkState();
            PluginUtilImpl.getInstance().iIsWifiNetwork = (iState == 1 || iState == 3);
            Tracer.Log("BottomTabPublishStore vIsWifi = " + PluginUtilImpl.getInstance().iIsWifiNetwork);
        }
        else
        {
            PluginUtilImpl.getInstance().iIsWifiNetwork = true;
        }
        
        // Always opens on the recommend tab; no intent extra is read here.
        int vOriginalIconId = KTabStore_RecBooks;
        iCustomTab = (CustomTab) findViewById(R.id.custom_tab);
        iCustomTab.SetObserver(this);
        
        SetUpBottomTab(vOriginalIconId);
        
        UpdateSkin();
    }
    
    @Override
    public void onDestroy()
    {
        // The bookstore is released first; the instance check keeps a newer activity's reference
        // intact.
        CmccBookstore.Destroy();
        if (instance == this) instance = null;
        super.onDestroy();
    }
                                    
    @Override
    public void UpdateSkin()
    {
        iCustomTab.setBackgroundDrawable(CommonResource.Instance().GetDrawable(2));
        iCustomTab.SetTextColor(CommonResource.Instance().iSkinColors[5]);
    }
    
    @Override
    public void MoreMenuClicked()
    {
        
    }
    
    @Override
    public void TabChanged(int aNewIndex, int aOldIndex)
    {
        // Selecting the tab already shown does nothing.
        if (aNewIndex != aOldIndex)
        {
            SetContainerView(aNewIndex);
        }
    }
}

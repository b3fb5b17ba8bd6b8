/*
 * Hosts a four-tab store screen: a CustomTab bar at the bottom and one fragment per tab inside
 * R.id.FragmentContainer. onCreate records the Wi-Fi flag on the shared PluginUtilImpl, builds the
 * tab bar with the tab chosen by the launching intent, and registers itself as the tab observer.
 * TabChanged then drives SetContainerView, which creates each tab's fragment once, tags it with
 * its index, and afterwards only shows or hides it. A static field exposes the live activity, and
 * onDestroy calls CmccBookstore.Destroy.
 */
package com.ixlara.book.activityComm;

import android.content.Intent;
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

public class BottomTabCmccStore extends BaseFragmentActivity implements CustomTab$TabChangedNotify
{
    private CustomTab iCustomTab;
    /**
     * Index of the fragment currently shown. -1 means none yet, so the first switch finds no
     * fragment tagged "-1" and hides nothing.
     */
    private int iTabIndex = -1;
    /**
     * Set in onCreate and cleared when that activity is destroyed. getInstance returns the most
     * recently created activity while it lives, or null.
     */
    private static BottomTabCmccStore instance = null;
    
    /**
     * Tab indices; they match the positions in SetUpBottomTab's label and icon arrays and the
     * fragment tags.
     */
    public static int KTabStore_Selfbooks = 0;
    public static int KTabStore_Hotbooks  = 1;
    public static int KTabStore_Boards    = 2;
    public static int KTabStore_Category  = 3;
    public BottomTabCmccStore()
    { }
    
    private void SetUpBottomTab(int aDefaultCheckId)
    {
        // Labels and icons are parallel arrays, and position i becomes tab i, which must agree
        // with the KTabStore_ constants.
        String[] vTabLabel = new String[]{"推荐", "热门", "精选", "分类"};
        int[] vTabIcon = new int[]{R.drawable.bs_tab_recommend, R.drawable.bs_tab_hot, R.drawable.bs_tab_featured, R.drawable.bs_tab_category};
        iCustomTab.CreateIconTab(vTabLabel, vTabIcon, aDefaultCheckId, 0, false);
    }
    
    // 显示相应的Container
    private void SetContainerView(int aSelectedPos)
    {
        // Fragments are tagged with the tab index as a string, e.g. tab 2 as "2", so a tab seen
        // before is found here and shown again with its state instead of being rebuilt.
        Fragment vRtnFragment = getSupportFragmentManager().findFragmentByTag("" + aSelectedPos);
        if (vRtnFragment != null)
        {
            FragmentTransaction vTrans = getSupportFragmentManager().beginTransaction();
            vTrans.show(vRtnFragment);
            
            Fragment vSelfNavi = getSupportFragmentManager().findFragmentByTag("" + iTabIndex);
            if (vSelfNavi != null) vTrans.hide(vSelfNavi);
            
            // commitAllowingStateLoss lets the switch go through even after the activity state is
            // saved, but the change is lost if that state is later restored.
            vTrans.commitAllowingStateLoss();
            iTabIndex = aSelectedPos;
        }
        else
        {
            FragmentTransaction vTrans = getSupportFragmentManager().beginTransaction();
            
            // A position matching none of the four constants adds nothing, yet the shown fragment
            // is still hidden and iTabIndex moves to that position.
            if (aSelectedPos == KTabStore_Selfbooks)
            {
                vTrans.add(R.id.FragmentContainer, new Cmcc_BsOriginalBooks(), "" + aSelectedPos);
            }
            else if (aSelectedPos == KTabStore_Hotbooks)
            {
                vTrans.add(R.id.FragmentContainer, new Cmcc_BsHotbooks(), "" + aSelectedPos);
            }
            else if (aSelectedPos == KTabStore_Boards)
            {
                vTrans.add(R.id.FragmentContainer, new Cmcc_BsAllBoards(), "" + aSelectedPos);
            }
            else if (aSelectedPos == KTabStore_Category)
            {
                vTrans.add(R.id.FragmentContainer, new Cmcc_BsBookCategory(), "" + aSelectedPos);
            }
            
            // The previous fragment is hidden, not removed, so its views and loaded data stay
            // alive behind the new one.
            Fragment vSelfNavi = getSupportFragmentManager().findFragmentByTag("" + iTabIndex);
            if (vSelfNavi != null) vTrans.hide(vSelfNavi);
            iTabIndex = aSelectedPos;
            
            vTrans.commitAllowingStateLoss();
        }
    }
    
    public static BottomTabCmccStore getInstance()
    {
        return instance;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_bottom_tab_store);
        
        // With the save-traffic setting on (default true), the flag follows the current network,
        // with states 1 and 3 counting as Wi-Fi; with the setting off, the flag is forced true.
        // The flag lives on the PluginUtilImpl singleton, so code outside this activity reads it
        // too.
        if (Config.GetBoolean("savetraffic", true))
        {
            int iState = GeneralUtil.GetNetworkState();
            PluginUtilImpl.getInstance().iIsWifiNetwork = (iState == 1 || iState == 3);
            Tracer.Log("++++++++BottomTabCmccStore vIsWifi = " + PluginUtilImpl.getInstance().iIsWifiNetwork);
        }
        else
        {
            PluginUtilImpl.getInstance().iIsWifiNetwork = true;
        }
        
        Intent vIntent = getIntent();
        // The launching intent may choose the first tab through "default_intent_key"; without that
        // extra, tab 0 is checked.
        int vOriginalIconId = vIntent.getIntExtra("default_intent_key", KTabStore_Selfbooks);
        // iCustomTab must be found before SetUpBottomTab and UpdateSkin run, since both use it.
        iCustomTab = (CustomTab) findViewById(R.id.custom_tab);
        iCustomTab.SetObserver(this);
        
        SetUpBottomTab(vOriginalIconId);
        
        UpdateSkin();
    }
    
    @Override
    public void onDestroy()
    {
        // The bookstore is released before the instance is cleared; the instance check keeps a
        // newer activity's reference when an older one is destroyed later.
        CmccBookstore.Destroy();
        if (instance == this) instance = null;
        super.onDestroy();
    }
                                    
    @Override
    public void UpdateSkin()
    {
        // Applies skin resources: background drawable 2, text colour slot 5, and drawable 8 for
        // every one of the four tabs, passed as UpdateIcon's second argument with null as the
        // first.
        iCustomTab.setBackgroundDrawable(CommonResource.Instance().GetDrawable(2));
        iCustomTab.SetTextColor(CommonResource.Instance().iSkinColors[5]);
        
        Drawable[] vDrawables = new Drawable[4];
        vDrawables[0] = CommonResource.Instance().GetDrawable(8, false);
        vDrawables[1] = CommonResource.Instance().GetDrawable(8, false);
        vDrawables[2] = CommonResource.Instance().GetDrawable(8, false);
        vDrawables[3] = CommonResource.Instance().GetDrawable(8, false);
        iCustomTab.UpdateIcon(null, vDrawables);

    }
    
    @Override
    public void MoreMenuClicked()
    {
        
    }
    
    @Override
    public void TabChanged(int aNewIndex, int aOldIndex)
    {
        // Reselecting the current tab does nothing; only a real change switches fragments.
        if (aNewIndex != aOldIndex)
        {
            SetContainerView(aNewIndex);
        }
    }
}

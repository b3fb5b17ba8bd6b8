package com.ixlara.book.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.ixlara.book.bookstore.BookMeta$MBookSimpleInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralUtil {

    public static int dip2px(Context aContext, float aDip) {
        return (int) (aDip * aContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(float aDip) {
        return (int) (aDip * DeviceInfo.DefaultDisplayMetrics().density + 0.5f);
    }

    /**
     * The book as the "bookinfo" extra of the detail screen: a JSON object keyed by the field
     * names (iId, iOrgId, iBookStore, iName, iAuthor, ...). Numbers are always written, strings
     * only when set.
     */
    public static String BookInfo2Json(BookMeta$MBookSimpleInfo aInfo) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("iId", aInfo.iId);
            obj.put("iOrgId", aInfo.iOrgId);
            obj.put("iBookStore", aInfo.iBookStore);
            obj.put("iClick", aInfo.iClick);
            obj.put("iCharpterCount", aInfo.iCharpterCount);
            // put() drops a key whose value is null
            obj.put("iName", aInfo.iName);
            obj.put("iAuthor", aInfo.iAuthor);
            obj.put("iBigCover", aInfo.iBigCover);
            obj.put("iThumb", aInfo.iThumb);
            obj.put("iIntro", aInfo.iIntro);
            obj.put("iStatus", aInfo.iStatus);
            obj.put("iCategory", aInfo.iCategory);
            obj.put("iWordCount", aInfo.iWordCount);
            obj.put("iSubName", aInfo.iSubName);
        } catch (JSONException e) {
            Tracer.Log(GeneralUtil.class, "BookInfo2Json " + e);
        }
        return obj.toString();
    }

    /** 0 no connection, 1 Wi-Fi, 2 mobile (or another connected type), 3 ethernet. */
    public static int GetNetworkState() {
        Context ctx = PluginUtilImpl.getInstance().getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_ETHERNET:
                return 3;
            default:
                return 2;
        }
    }

    /** Text colours: aPressed while pressed or selected, aNormal otherwise. */
    public static ColorStateList createColorSelector(int aNormal, int aPressed) {
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed },
                new int[] { android.R.attr.state_selected },
                new int[] {} };
        return new ColorStateList(states, new int[] { aPressed, aPressed, aNormal });
    }

    public static int getStatusBarHeight(Context aContext) {
        int id = aContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? aContext.getResources().getDimensionPixelSize(id) : 0;
    }

    /** A toast placed by aGravity with aOffset as its vertical offset. */
    public static void ShowToast(Context aContext, String aMsg, int aDuration, int aOffset, int aGravity) {
        Toast toast = Toast.makeText(aContext, aMsg, aDuration);
        toast.setGravity(aGravity, 0, aOffset);
        toast.show();
    }
}

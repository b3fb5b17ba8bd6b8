package com.ixlara.book.http;

import android.os.Handler;

import com.ixlara.book.bookstore.BookMeta$MBookContent;
import com.ixlara.book.bookstore.CmccBookstore$MCmccTempParam;
import com.ixlara.book.config.ConstantValues;
import com.ixlara.book.netdata.MDataUpdateNotify;
import com.ixlara.book.read.OnlineContentsManager;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a run of an online book's chapters, one after another, through
 * OnlineContentsManager (which caches chapter n as "&lt;base&gt;n.ibe"); chapters already cached
 * are passed over. It tells the contents screen's handler, while that one is registered for the
 * book (SetSafeHandler): what 1 progress (arg1 done, arg2 of), what 0 finished (arg1 chapters
 * downloaded), what 2 a CMCC chapter to order (obj: name, order URL, price, message), answered by
 * DoPayConfirmed. A chapter that cannot be had otherwise ends the run.
 */
public class BatchDownManager implements MDataUpdateNotify {
    private static BatchDownManager iInstance;
    private static Handler sSafeHandler;
    private static Object sSafeBookId;

    private Handler iHandler;
    private Object iBookId;
    private int iCharpterCount, iOnlineType;
    private String iBasePath;
    private boolean iRunning;
    // the run: chapters iBegin..iEnd-1, the next one, how many were downloaded
    private int iBegin, iEnd, iNext, iDownloaded;

    public static synchronized BatchDownManager Instance() {
        if (iInstance == null)
            iInstance = new BatchDownManager();
        return iInstance;
    }

    /** False while a run is under way. */
    public static boolean TaskIsCompleted() {
        return iInstance == null || !iInstance.iRunning;
    }

    /** aHandler gets the messages of a run for book aBookId; (null, null) when its screen goes. */
    public static void SetSafeHandler(Handler aHandler, Object aBookId) {
        sSafeHandler = aHandler;
        sSafeBookId = aBookId;
    }

    public void SetHandler(Handler aHandler) {
        iHandler = aHandler;
    }

    public void SetBookInfo(Object aBookId, int aCharpterCount, int aOnlineType, String aBasePath) {
        iBookId = aBookId;
        iCharpterCount = aCharpterCount;
        iOnlineType = aOnlineType;
        iBasePath = aBasePath;
    }

    /** aCount chapters (-1: all the rest) from the first of aContents, the list page shown. */
    public void BeginBatchDown(List aContents, int aCount) {
        if (iRunning || aContents == null || aContents.isEmpty())
            return;
        iBegin = iNext = ((BookMeta$MBookContent) aContents.get(0)).iCharpterNum;
        iEnd = aCount < 0 ? iCharpterCount : Math.min(iCharpterCount, iBegin + aCount);
        iDownloaded = 0;
        iRunning = true;
        DownNext();
    }

    /** The user's answer to what 2: order the chapter by aOrderUrl and go on, or end the run. */
    public void DoPayConfirmed(boolean aConfirmed, String aOrderUrl) {
        if (!iRunning)
            return;
        if (aConfirmed)
            OnlineContentsManager.GetInstance().FetchCharpter(iNext, aOrderUrl, this);
        else
            End();
    }

    private void DownNext() {
        while (iNext < iEnd && new File(iBasePath + iNext + ".ibe").exists())
            iNext++;
        Post(1, iNext - iBegin, iEnd - iBegin, null);
        if (iNext >= iEnd)
            End();
        else
            OnlineContentsManager.GetInstance().FetchCharpter(iNext, null, this);
    }

    private void End() {
        iRunning = false;
        Post(0, iDownloaded, 0, null);
    }

    /** A chapter's answer (type 6 from OnlineContentsManager). */
    @Override
    public boolean OnNewDataArrived(int aDataType, int aErrCode, Object aData, Object... aParams) {
        if (!iRunning)
            return true;
        if (aErrCode == 0) {
            iDownloaded++;
            iNext++;
            DownNext();
        } else if (aErrCode == Integer.MAX_VALUE && iOnlineType == ConstantValues.KOnline_CMCC) {
            JSONObject order = CmccBookstore$MCmccTempParam.GOrderParam;
            List<String> strs = new ArrayList<String>();
            strs.add(order.optString("name"));
            strs.add(order.optString("orderUrl"));
            strs.add(order.optString("price"));
            strs.add(order.optString("msg"));
            Post(2, 0, 0, strs);
        } else {
            End();
        }
        return true;
    }

    private void Post(int aWhat, int aArg1, int aArg2, Object aObj) {
        if (iHandler != null && iHandler == sSafeHandler && iBookId != null && iBookId.equals(sSafeBookId))
            iHandler.obtainMessage(aWhat, aArg1, aArg2, aObj).sendToTarget();
    }
}

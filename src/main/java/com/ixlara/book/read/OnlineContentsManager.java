package com.ixlara.book.read;

import android.app.Activity;
import android.os.Handler;

import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.bookstore.BookMeta$MBookContent;
import com.ixlara.book.bookstore.BookMeta$MYdxBookDetailInfo;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.bookstore.CmccBookstore$MCmccTempParam;
import com.ixlara.book.bookstore.YdxBookstore;
import com.ixlara.book.bookstore.YdxBookstore$MYdxTempParam;
import com.ixlara.book.config.Config;
import com.ixlara.book.config.ConstantValues;
import com.ixlara.book.netdata.MDataUpdateNotify;
import com.ixlara.book.statistics.StatisticsData;
import com.ixlara.book.utils.Tracer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * The online book being read, from the Ydx store (chapters decrypted by YdxBookstore) or the CMCC
 * one (CmccBookstore). Its chapter list and chapters are fetched one request at a time, the
 * reader's first, then prefetches and batch downloads (BatchDownManager), and cached beside the
 * book file: chapter n (0-based, BookMeta$MBookContent.iCharpterNum) as "&lt;base&gt;n.ibe", UTF-8
 * "name\ntext". The book file itself (WriteBookFile) is JSON: "type" (ConstantValues.KOnline_*),
 * "bid", "name", "key" (the Ydx chapter key), "count" and the chapters known so far ("n", "id",
 * "name", "url", "price").
 * The reader (TextReaderMessageHandler) is told through its handler: 10000/10001/10002 with the
 * chapter number once it is cached, 20002/20004 past the last/first chapter, 20005 login, 20006
 * order, 20007 recharge, 8000 the prefetch tip, 200030 a toast text.
 */
public class OnlineContentsManager implements MDataUpdateNotify {
    private static OnlineContentsManager iInstance = null;

    /** What the online loader posts to the reader: the chapter count and a position or a text. */
    public static class MOutParams {
        public int iBookCharpterCount;
        public Object iExtParam;
    }

    /**
     * A request of the queue: chapter iNum of the book in iBase, for the reader (iMsg posted once it
     * is cached, 0 for a prefetch) or for iObserver (a batch download; with iList the list page
     * from iNum that the contents screen asks for); iOrderUrl orders it first.
     */
    private static class MFetch {
        int iNum, iMsg;
        boolean iList;
        String iBase, iOrderUrl;
        MDataUpdateNotify iObserver;
    }

    static final String KConfig_BatchDownCount = "online_batchdown_count";
    static final String KConfig_BatchDownTip = "online_batchdown_tip";

    /** Integer for a CMCC book, Long for a Ydx one. */
    public Object iBookId;
    public int iCharpterCount;
    /** The chapter the reader shows. */
    public int iCurCharpter;
    private int iOnlineType;
    private String iFileName, iBasePath, iEncryptKey;
    private final TreeMap<Integer, BookMeta$MBookContent> iEntries = new TreeMap<Integer, BookMeta$MBookContent>();
    private Handler iHandler;
    private WeakReference<Activity> iReader;
    private final LinkedList<MFetch> iQueue = new LinkedList<MFetch>();
    // the request under way; the reader's chapter that waits for an order or a login
    private MFetch iFetching, iWaiting;

    public static synchronized OnlineContentsManager GetInstance() {
        if (iInstance == null)
            iInstance = new OnlineContentsManager();
        return iInstance;
    }

    /** Writes the book file of a store book for the reader (the book page, before reading it). */
    public static void WriteBookFile(String aFileName, int aOnlineType, BookMeta$MYdxBookDetailInfo aBook) {
        JSONObject o = ReadJson(aFileName);
        try {
            if (o == null)
                o = new JSONObject();
            o.put("type", aOnlineType).put("bid", aBook.iId).put("name", aBook.iName)
                    .put("key", aBook.iEncryptKey == null ? "" : aBook.iEncryptKey).put("count", aBook.iCharpterCount);
            WriteText(aFileName, o.toString());
        } catch (Exception e) {
            Tracer.Log("OnlineContentsManager: " + e);
        }
    }

    /** The reader opens the book file aFileName; what it is to do goes to aHandler while aReader lives. */
    public boolean OpenBook(String aFileName, Activity aReader, Handler aHandler) {
        JSONObject o = ReadJson(aFileName);
        if (o == null)
            return false;
        iHandler = aHandler;
        iReader = new WeakReference<Activity>(aReader);
        if (aFileName.equals(iFileName))
            return true;
        // another book: its own queue (a batch for the last one ends)
        for (MFetch f : iQueue) {
            if (f.iObserver != null)
                f.iObserver.OnNewDataArrived(CmccBookstore.KRequestId_CmccCharpterContent, -1, null, f.iNum);
        }
        iQueue.clear();
        iWaiting = null;
        iFileName = aFileName;
        iBasePath = new File(aFileName).getParent() + "/";
        iOnlineType = o.optInt("type");
        iEncryptKey = o.optString("key");
        long bid = o.optLong("bid");
        iBookId = iOnlineType == ConstantValues.KOnline_CMCC ? (Object) Integer.valueOf((int) bid) : (Object) Long.valueOf(bid);
        iEntries.clear();
        LoadBookInfo(o);
        return true;
    }

    /** Reads the count and the chapters known from the book file aSimpleFileName of the open book's folder. */
    public void SetBookInfo(String aSimpleFileName) {
        if (iFileName != null && new File(iFileName).getName().equals(aSimpleFileName)) {
            JSONObject o = ReadJson(iFileName);
            if (o != null)
                LoadBookInfo(o);
        }
    }

    private void LoadBookInfo(JSONObject aBook) {
        iCharpterCount = aBook.optInt("count", iCharpterCount);
        JSONArray list = aBook.optJSONArray("chapters");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.optJSONObject(i);
            BookMeta$MBookContent content = new BookMeta$MBookContent();
            content.iCharpterNum = c.optInt("n");
            content.iCharpterId = c.optInt("id");
            content.iName = c.optString("name");
            content.iUrl = c.optString("url");
            content.iPrice = c.optString("price");
            iEntries.put(content.iCharpterNum, content);
        }
    }

    public int GetOnlineType() {
        return iOnlineType;
    }

    /** The book's folder, with a trailing "/". */
    public String GetBookBasePath() {
        return iBasePath;
    }

    /** The page of the list (10) that holds the chapter being read, or null before any is known. */
    public List GetLocalBookContents() {
        int begin = iCurCharpter / 10 * 10;
        List list = new ArrayList(iEntries.subMap(begin, begin + 10).values());
        return list.isEmpty() ? null : list;
    }

    /** The contents screen's page of the list becomes part of what the book knows. */
    public void UpdateBookContent(List aContents) {
        for (Object c : aContents)
            iEntries.put(((BookMeta$MBookContent) c).iCharpterNum, (BookMeta$MBookContent) c);
        SaveBookFile();
    }

    /** How many chapters after the one shown are fetched ahead (kept for every book). */
    public void SetBatchDownCharpterCount(int aCount) {
        Config.PutInt(KConfig_BatchDownCount, aCount);
    }

    /** The reader's chapter that waits for an order is ordered (TextReader$OrderDialogListener) and then shown. */
    public void ContinueGetCharpterContentByOrder() {
        MFetch f = iWaiting;
        if (f == null)
            return;
        iWaiting = null;
        f.iOrderUrl = iOnlineType == ConstantValues.KOnline_CMCC ? CmccBookstore$MCmccTempParam.GOrderParam.optString("orderUrl")
                : YdxBookstore$MYdxTempParam.GOrderChapterUrl;
        iQueue.addFirst(f);
        Next();
    }

    public boolean IsCached(int aNum) {
        return new File(iBasePath + aNum + ".ibe").exists();
    }

    /**
     * The reader goes to chapter aNum: aMsg (10000, or 10001/10002 for the previous/next one) is
     * posted once it is cached; aOverride fetches it again. The first step to a next chapter asks
     * about fetching ahead instead (8000), once.
     */
    public void GotoCharpter(int aNum, int aMsg, boolean aOverride) {
        if (aNum < 0) {
            Post(20004, null);
        } else if (aNum >= iCharpterCount) {
            Post(20002, null);
        } else if (aMsg == 10002 && !Config.GetBoolean(KConfig_BatchDownTip, false)) {
            Config.PutBoolean(KConfig_BatchDownTip, true);
            Post(8000, null);
        } else if (!aOverride && IsCached(aNum)) {
            Post(aMsg, aNum);
        } else {
            iQueue.addFirst(NewFetch(aNum, aMsg, null));
            Next();
        }
    }

    /** The reader shows chapter aNum: a CMCC one goes to the reading log, the chapters after it are fetched ahead. */
    public void ShowingCharpter(int aNum) {
        iCurCharpter = aNum;
        BookMeta$MBookContent c = iEntries.get(aNum);
        if (iOnlineType == ConstantValues.KOnline_CMCC && c != null)
            StatisticsData.CacheChapterClick((Integer) iBookId, c.iPrice.length() > 0 ? 0 : 1, c.iCharpterId,
                    CmccBookstore.GetLoginPhone());
        int end = Math.min(iCharpterCount, aNum + 1 + Config.GetInt(KConfig_BatchDownCount, 0));
        for (int n = aNum + 1; n < end; n++) {
            if (!IsCached(n) && !Queued(n))
                iQueue.add(NewFetch(n, 0, null));
        }
        Next();
    }

    /** A batch download's chapter (ordered first by aOrderUrl unless null); aObserver gets type 6 with the number. */
    public void FetchCharpter(int aNum, String aOrderUrl, MDataUpdateNotify aObserver) {
        MFetch f = NewFetch(aNum, 0, aObserver);
        f.iOrderUrl = aOrderUrl;
        iQueue.add(f);
        Next();
    }

    /** The list page from aBegin for the contents screen: aObserver gets the store's reply (7 or 100002). */
    public void GetCharpterList(int aBegin, MDataUpdateNotify aObserver) {
        MFetch f = NewFetch(aBegin, 0, aObserver);
        f.iList = true;
        iQueue.addFirst(f);
        Next();
    }

    private MFetch NewFetch(int aNum, int aMsg, MDataUpdateNotify aObserver) {
        MFetch f = new MFetch();
        f.iNum = aNum;
        f.iMsg = aMsg;
        f.iObserver = aObserver;
        f.iBase = iBasePath;
        return f;
    }

    private boolean Queued(int aNum) {
        if (iFetching != null && iFetching.iNum == aNum && !iFetching.iList)
            return true;
        for (MFetch f : iQueue) {
            if (f.iNum == aNum && !f.iList)
                return true;
        }
        return false;
    }

    private void Next() {
        if (iFetching != null || iQueue.isEmpty())
            return;
        iFetching = iQueue.removeFirst();
        Step(iFetching);
    }

    /** Asks the store for f: its list page while its entry is unknown, then the chapter. */
    private void Step(MFetch f) {
        boolean ydx = iOnlineType != ConstantValues.KOnline_CMCC;
        boolean background = f.iMsg == 0 && !f.iList;
        BookMeta$MBookContent c = iEntries.get(f.iNum);
        if (f.iList || c == null) {
            if (ydx)
                YdxBookstore.GetInstance().GetCharpterList((Long) iBookId, f.iNum / 10 * 10, background, true, this);
            else
                CmccBookstore.GetInstance().Json_GetCharpterList((Integer) iBookId, f.iNum / 10 * 10, background, true, this);
        } else if (f.iOrderUrl != null) {
            if (ydx)
                YdxBookstore.GetInstance().GetCharpterDetailByOrder(f.iOrderUrl, background, this);
            else
                CmccBookstore.GetInstance().Json_OrderCharpter(f.iOrderUrl, f.iNum, background, this);
        } else if (ydx) {
            YdxBookstore.GetInstance().GetCharpterDetail((Long) iBookId, c.iCharpterId, c.iName, background, iEncryptKey, this);
        } else {
            CmccBookstore.GetInstance().Json_GetCharpterContent(c, background, this);
        }
    }

    /**
     * The stores' replies: a list page (7, 100002), a chapter (6, 100003, or 100013 when an order
     * fails), the login parameters (301) before the login screen. Cmcc_Login passes on a login's
     * chapter as 6 for the chapter that waited for it.
     */
    @Override
    public boolean OnNewDataArrived(int aDataType, int aErrCode, Object aData, Object... aParams) {
        if (aDataType == CmccBookstore.KRequestId_CmccLoginParam) {
            Post(20005, null);
            return true;
        }
        MFetch f = iFetching;
        if (aDataType == CmccBookstore.KRequestId_CmccCharpterContent && iWaiting != null && aParams.length > 1
                && iWaiting.iNum == (Integer) aParams[1] && (f == null || f.iNum != iWaiting.iNum)) {
            f = iWaiting;
            iWaiting = null;
            Finish(f, aErrCode, aData);
            return true;
        }
        if (f == null)
            return true;
        if (aDataType == CmccBookstore.KRequestId_CmccCharpterList || aDataType == YdxBookstore.KRequestId_CharpterList) {
            boolean current = f.iBase.equals(iBasePath);
            if (aErrCode == 0 && current) {
                BookMeta.MCmccBookDetailInfo detail = (BookMeta.MCmccBookDetailInfo) aData;
                iCharpterCount = detail.iCharpterCount;
                UpdateBookContent(detail.iContentList);
            }
            if (f.iList) {
                iFetching = null;
                f.iObserver.OnNewDataArrived(aDataType, aErrCode, aData, aParams);
                Next();
            } else if (aErrCode != 0 || !current || !iEntries.containsKey(f.iNum)) {
                Finish(f, aErrCode != 0 ? aErrCode : Integer.MIN_VALUE, null);
            } else {
                Step(f);
            }
            return true;
        }
        Finish(f, aErrCode, aData);
        return true;
    }

    /** f has its answer: the chapter is cached, and the reader or the batch is told. */
    private void Finish(MFetch f, int aErr, Object aData) {
        if (f == iFetching)
            iFetching = null;
        if (aErr == 0 && !WriteText(f.iBase + f.iNum + ".ibe", ((List) aData).get(0).toString()))
            aErr = -1;
        if (f.iObserver != null) {
            f.iObserver.OnNewDataArrived(CmccBookstore.KRequestId_CmccCharpterContent, aErr, null, f.iNum);
        } else if (!f.iBase.equals(iBasePath)) {
            // a chapter of the book read before
        } else if (f.iMsg == 0) {
            // a prefetch: one that fails ends the others
            if (aErr != 0) {
                for (Iterator<MFetch> it = iQueue.iterator(); it.hasNext();) {
                    MFetch q = it.next();
                    if (q.iMsg == 0 && q.iObserver == null)
                        it.remove();
                }
            }
        } else if (aErr == 0) {
            Post(f.iMsg, f.iNum);
        } else if (aErr == Integer.MAX_VALUE) {
            iWaiting = f;
            Post(20006, null);
        } else if (aErr == 2147483646) {
            Post(20007, null);
        } else if (aErr == CmccBookstore.KErrCodeNeedLogin) {
            iWaiting = f;
            CmccBookstore.GetInstance().Json_GetCmccLoginParam(this);
        } else {
            Post(200030, aErr == Integer.MIN_VALUE ? "~本章节不存在~" : "获取章节失败，请检查网络后重试");
        }
        Next();
    }

    private void Post(int aWhat, Object aExt) {
        Activity reader = iReader == null ? null : iReader.get();
        if (reader == null || reader.isFinishing())
            return;
        MOutParams op = new MOutParams();
        op.iBookCharpterCount = iCharpterCount;
        op.iExtParam = aExt;
        iHandler.obtainMessage(aWhat, op).sendToTarget();
    }

    private void SaveBookFile() {
        JSONObject o = ReadJson(iFileName);
        if (o == null)
            return;
        try {
            JSONArray list = new JSONArray();
            for (BookMeta$MBookContent c : iEntries.values()) {
                list.put(new JSONObject().put("n", c.iCharpterNum).put("id", c.iCharpterId).put("name", c.iName)
                        .put("url", c.iUrl).put("price", c.iPrice));
            }
            WriteText(iFileName, o.put("count", iCharpterCount).put("chapters", list).toString());
        } catch (Exception e) {
            Tracer.Log("OnlineContentsManager: " + e);
        }
    }

    private static JSONObject ReadJson(String aFileName) {
        try {
            return new JSONObject(new String(TextLayout.LoadTxt(aFileName)));
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean WriteText(String aFileName, String aText) {
        File file = new File(aFileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(aText.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            Tracer.Log("OnlineContentsManager: " + aFileName + " " + e);
            return false;
        }
    }
}

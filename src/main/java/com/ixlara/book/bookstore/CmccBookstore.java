package com.ixlara.book.bookstore;

import app.text.html.HtmlTextParser;

import com.ixlara.book.config.Config;
import com.ixlara.book.config.ConstantValues;
import com.ixlara.book.http.CustomHttpRequest;
import com.ixlara.book.http.CustomHttpRequest$METHOD;
import com.ixlara.book.http.IHttpCallback;
import com.ixlara.book.http.SingleHttpClient;
import com.ixlara.book.netdata.MDataUpdateNotify;
import com.ixlara.book.utils.Tracer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The store lists of the app's own server (ConstantValues.KBaseUrl): recommendation columns with
 * their navigation items (412) and books (413), discounts (414/415), custom categories (411), the
 * shelf's update check (18), the forced recommendations (404), and the rankings, albums, album
 * books and hot search words of the list screens (416-419).
 * Replies are {"code":0,...}: a non-zero code is passed on as the error, an HTTP status other than
 * 200 as it is, a reply that cannot be read as -1, an empty list (of books, navigation items or
 * categories) as Integer.MIN_VALUE. A request
 * carries its own observer and extras, so several run at once; callbacks come on the main thread.
 * The extras name what was asked: the navigation list's category id (412, third), the list id
 * (413) and the discount category id (415), so a screen can tell a late reply from the one it waits for.
 * On the CMCC wap host (KCmccBaseUrl): sign-in and recharge, and online reading's chapter list (7)
 * and chapters (6).
 */
public class CmccBookstore implements IHttpCallback {
    public static final int KRequestId_CustomBookCategory = 411;
    public static final int KRequestId_SynthesizeRecommendCategory = 412;
    public static final int KRequestId_SynthesizeRecommendBookList = 413;
    public static final int KRequestId_DiscountCategory = 414;
    public static final int KRequestId_DiscountBookList = 415;
    public static final int KRequestId_BookUpdateInfo = 18;
    public static final int KRequestId_ForceRecBooks = 404;

    // 一次获取的书籍数量（调用方传0时）
    public static final int KPageSize = 10;

    private static CmccBookstore iInstance = null;
    // Destroy之后到达的页面请求结果一律丢弃（后台任务的除外）
    private volatile boolean iDestroyed = false;

    /** What a request brings back to its callback: its observer and the extras passed on. */
    private static class MPending {
        final MDataUpdateNotify iObserver;
        final Object[] iExtras;
        boolean iBackground;
        // a chapter request's address (online reading)
        String iUrl;

        MPending(MDataUpdateNotify aObserver, Object... aExtras) {
            iObserver = aObserver;
            iExtras = aExtras;
        }
    }

    public static synchronized CmccBookstore GetInstance() {
        if (iInstance == null)
            iInstance = new CmccBookstore();
        return iInstance;
    }

    public static synchronized void Destroy() {
        if (iInstance != null) {
            iInstance.iDestroyed = true;
            iInstance = null;
        }
    }

    public void cancelCurrentRequest() {
        SingleHttpClient.Instance().cancelCurrentRequest();
    }

    /** aBackground requests (the workers') run beside the queue, so a user's cancel never hits them. */
    private void Request(int aRequestId, String aPath, boolean aBackground, MPending aPending) {
        aPending.iBackground = aBackground;
        CustomHttpRequest request = new CustomHttpRequest(aRequestId, ConstantValues.KBaseUrl + aPath,
                CustomHttpRequest$METHOD.METHOD_GET, this, aPending);
        if (aBackground)
            SingleHttpClient.Instance().doMutiAsyncRequest(request);
        else
            SingleHttpClient.Instance().doAsyncRequest(request, false);
    }

    // 综合推荐：栏目及其导航（aWithBooks时带书籍）
    public void GetSynthesizeRecommendCategoryAndBooks(int aCategoryId, int aSetType, boolean aWithBooks, int aCount,
            boolean aFlag, MDataUpdateNotify aObserver) {
        GetSynthesizeRecommendCategoryAndBooks(aCategoryId, aSetType, aWithBooks, aCount, aFlag, aObserver, 0);
    }

    public void GetSynthesizeRecommendCategoryAndBooks(int aCategoryId, int aSetType, boolean aWithBooks, int aCount,
            boolean aFlag, MDataUpdateNotify aObserver, int aUpdateFlag) {
        String path = "/client_books/synthesize?cid=" + aCategoryId + "&type=" + aSetType + "&with_books="
                + (aWithBooks ? 1 : 0) + "&count=" + aCount + "&flag=" + (aFlag ? 1 : 0) + "&update=" + aUpdateFlag;
        Request(KRequestId_SynthesizeRecommendCategory, path, false,
                new MPending(aObserver, aWithBooks, Integer.valueOf(aCategoryId)));
    }

    // 导航下的书籍，aOffset为调用方已有的数量
    public void GetSynthesizeRecommendBookList(int aListId, boolean aFlag, int aOffset, int aCount,
            MDataUpdateNotify aObserver) {
        String path = "/client_books/synthesize_books?id=" + aListId + "&offset=" + aOffset + "&count="
                + (aCount > 0 ? aCount : KPageSize) + "&flag=" + (aFlag ? 1 : 0);
        Request(KRequestId_SynthesizeRecommendBookList, path, false, new MPending(aObserver, Integer.valueOf(aListId)));
    }

    // 重新获取导航：3 原创精选，2 出版精选，1 促销分类
    public void GetNavigationPart(int aType, boolean aFlag, MDataUpdateNotify aObserver) {
        if (aType == 3)
            GetSynthesizeRecommendCategoryAndBooks(209, 6, false, 20, aFlag, aObserver);
        else if (aType == 2)
            GetSynthesizeRecommendCategoryAndBooks(210, 6, false, 20, aFlag, aObserver);
        else if (aType == 1)
            GetDiscountCategoryAndBooks(0, 0, 0, aFlag, aObserver);
    }

    // aType 0：促销分类（第一个带书籍），1：某分类的书籍
    public void GetDiscountCategoryAndBooks(int aType, int aCategoryId, int aOffset, boolean aFlag,
            MDataUpdateNotify aObserver) {
        String path = "/client_books/discount?type=" + aType + "&id=" + aCategoryId + "&offset=" + aOffset
                + "&count=" + KPageSize;
        Request(aType == 0 ? KRequestId_DiscountCategory : KRequestId_DiscountBookList, path, false,
                new MPending(aObserver, Integer.valueOf(aCategoryId)));
    }

    // aStore 1 原创，2 出版
    public void GetCustomBookCategory(MDataUpdateNotify aObserver, int aStore) {
        Request(KRequestId_CustomBookCategory, "/client_books/category?store=" + aStore, false, new MPending(aObserver));
    }

    /** aParams: "bid" and/or "id", comma lists of book ids; the reply lists the ids with new chapters. */
    public void AutoQueryBookUpdateInfo(Map<String, Object> aParams, MDataUpdateNotify aObserver) {
        StringBuilder path = new StringBuilder("/client_books/update_info?");
        for (String key : new String[] { "bid", "id" }) {
            if (aParams.get(key) != null)
                path.append(key).append('=').append(aParams.get(key)).append('&');
        }
        Request(KRequestId_BookUpdateInfo, path.substring(0, path.length() - 1), true, new MPending(aObserver));
    }

    public void GetForceRecBooks_v2(MDataUpdateNotify aObserver) {
        Request(KRequestId_ForceRecBooks, "/client_books/force_rec", true, new MPending(aObserver));
    }

    // ---- the book list, ranking, album (书单) and search screens: replies {"code":0,"offset":next,...} ----
    public static final int KRequestId_RankingBookList = 416;
    public static final int KRequestId_BoardList = 417;
    public static final int KRequestId_BoardBookList = 418;
    public static final int KRequestId_HotKeywords = 419;

    /**
     * A ranking's books (416, BookMeta$MBookSimpleInfo): aRankType 1 the most clicked, 2 finished
     * books, 3 the most words, of store aStore (1 CMCC, 3 publish); pages follow
     * MGetGeneralBookListParam.iBeginOffset, from 0 when aRefresh.
     */
    public void GetRankingBookList(int aRankType, int aStore, boolean aRefresh, MDataUpdateNotify aObserver) {
        if (aRefresh)
            CmccBookstore$MGetGeneralBookListParam.Reset();
        Request(KRequestId_RankingBookList, CmccBookstore$MGetGeneralBookListParam.KRequestUrlRankingBooks + "type="
                + aRankType + "&store=" + aStore + "&offset=" + CmccBookstore$MGetGeneralBookListParam.iBeginOffset
                + "&count=" + KPageSize, false, new MPending(aObserver));
    }

    /** The albums (417, BookMeta$MCmccBoardInfo) after aParam.iBeginOffset (0 when aRefresh); extra0 is aParam. */
    public void GetBoardList(CmccBookstore$MGetBoardListParam aParam, boolean aRefresh, MDataUpdateNotify aObserver) {
        if (aRefresh)
            aParam.iBeginOffset = 0;
        Request(KRequestId_BoardList, CmccBookstore$MGetBoardListParam.KRequestUrl + "offset=" + aParam.iBeginOffset
                + "&count=" + KPageSize, false, new MPending(aObserver, aParam));
    }

    /**
     * An album's books (418, BookMeta$MBookSimpleInfo), paged like the rankings; extras: its name,
     * remarks, Integer book count and the publishers of its books (maps of "name" and "id").
     */
    public void GetBoardBookList(int aBoardId, boolean aRefresh, MDataUpdateNotify aObserver) {
        if (aRefresh)
            CmccBookstore$MGetGeneralBookListParam.Reset();
        Request(KRequestId_BoardBookList, CmccBookstore$MGetGeneralBookListParam.KRequestUrlBoardBooks + "id=" + aBoardId
                + "&offset=" + CmccBookstore$MGetGeneralBookListParam.iBeginOffset + "&count=" + KPageSize, false,
                new MPending(aObserver));
    }

    /**
     * The next batch of hot search words (419, maps of "name" = the word and "id" = its
     * MGetBookListBySearchParam type), after MGetHotKeywordsParam.iBeginOffset[0] (0 when aRefresh).
     */
    public void GetHotKeywords(boolean aRefresh, MDataUpdateNotify aObserver) {
        if (aRefresh)
            CmccBookstore$MGetHotKeywordsParam.Reset();
        Request(KRequestId_HotKeywords, CmccBookstore$MGetHotKeywordsParam.KRequestUrl + "offset="
                + CmccBookstore$MGetHotKeywordsParam.iBeginOffset[0] + "&count=" + KPageSize, false, new MPending(aObserver));
    }

    @Override
    public void onComplete(int aRequestId, int aStatusCode, Object aEntity, Object aUserData) {
        MPending pending = (MPending) aUserData;
        if ((iDestroyed && !pending.iBackground) || aStatusCode == ConstantValues.KErrCodeCancel) {
            Tracer.Log("CmccBookstore: dropped " + aRequestId);
            return;
        }
        Object[] extras = pending.iExtras;
        if (aRequestId == KRequestId_SynthesizeRecommendCategory)
            extras = new Object[] { null, null, pending.iExtras[1] }; // categories, more, the asked id
        int ret = aStatusCode == 200 ? 0 : aStatusCode;
        Object data = null;
        if (ret == 0) {
            try {
                JSONObject root = new JSONObject((String) aEntity);
                ret = root.optInt("code", -1);
                if (ret == 0) {
                    switch (aRequestId) {
                        case KRequestId_SynthesizeRecommendCategory:
                            data = ParseNavis(root, (Boolean) pending.iExtras[0]);
                            extras[0] = ParseMaps(root.optJSONArray("categories"));
                            extras[1] = ParseMaps(root.optJSONArray("more"));
                            break;
                        case KRequestId_DiscountCategory:
                            data = ParseNavis(root, false);
                            break;
                        case KRequestId_CustomBookCategory:
                            data = ParseCategories(root.getJSONArray("groups"));
                            break;
                        case KRequestId_BoardList:
                            data = ParseBoards(root.getJSONArray("albums"));
                            ((CmccBookstore$MGetBoardListParam) extras[0]).iBeginOffset = root.getInt("offset");
                            break;
                        case KRequestId_HotKeywords:
                            data = ParseMaps(root.getJSONArray("keywords"));
                            CmccBookstore$MGetHotKeywordsParam.iBeginOffset[0] = root.getInt("offset");
                            break;
                        case KRequestId_BoardBookList:
                            extras = new Object[] { root.getString("name"), root.optString("remarks", ""),
                                    root.getInt("count"), ParseMaps(root.getJSONArray("corps")) };
                            // the books as the rankings'
                        case KRequestId_RankingBookList:
                            data = ParseBooks(root.getJSONArray("books"));
                            CmccBookstore$MGetGeneralBookListParam.iBeginOffset = root.getInt("offset");
                            break;
                        case KRequestId_BookUpdateInfo:
                            List updated = new ArrayList();
                            JSONArray ids = root.getJSONArray("updated");
                            for (int i = 0; i < ids.length(); i++)
                                updated.add(ids.getString(i));
                            data = updated;
                            break;
                        default: // 413, 415, 404
                            data = ParseBooks(root.getJSONArray("books"));
                            break;
                    }
                    if (aRequestId != KRequestId_BookUpdateInfo && ((List) data).size() <= 0)
                        ret = Integer.MIN_VALUE;
                }
            } catch (Exception ex) {
                Tracer.Log("CmccBookstore: " + aRequestId + " " + ex);
                ret = -1;
            }
        }
        pending.iObserver.OnNewDataArrived(aRequestId, ret, ret == 0 ? data : null, extras);
    }

    @Override
    public void onUpdate(int aRequestId, int aCurrent, int aTotal) {
    }

    /** "navis" → BookMeta$MCmccNaviItemInfo; iBookList stays null when the reply carries no books for one. */
    private static List ParseNavis(JSONObject aRoot, boolean aWithBooks) throws Exception {
        List list = new ArrayList();
        JSONArray navis = aRoot.getJSONArray("navis");
        for (int i = 0; i < navis.length(); i++) {
            JSONObject obj = navis.getJSONObject(i);
            BookMeta$MCmccNaviItemInfo navi = new BookMeta$MCmccNaviItemInfo();
            navi.iId = obj.getInt("id");
            navi.iName = obj.getString("name");
            navi.iRecMsg = obj.optString("remarks", "");
            JSONArray books = obj.optJSONArray("books");
            navi.iBookList = books != null ? ParseBooks(books) : (aWithBooks ? new ArrayList() : null);
            list.add(navi);
        }
        return list;
    }

    /** Maps of "name", "id" (Integer, when given) and "desc"; a fresh list the caller may change. */
    private static List ParseMaps(JSONArray aArray) throws Exception {
        if (aArray == null)
            return null;
        List list = new ArrayList();
        for (int i = 0; i < aArray.length(); i++) {
            JSONObject obj = aArray.getJSONObject(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", obj.getString("name"));
            if (obj.has("id"))
                map.put("id", obj.getInt("id"));
            map.put("desc", obj.optString("desc", ""));
            list.add(map);
        }
        return list;
    }

    private static List ParseCategories(JSONArray aGroups) throws Exception {
        List list = new ArrayList();
        for (int i = 0; i < aGroups.length(); i++) {
            JSONObject obj = aGroups.getJSONObject(i);
            BookMeta.MCategoryInfo group = new BookMeta.MCategoryInfo();
            group.iName = obj.getString("name");
            group.iType = obj.optInt("type", 1);
            group.iSubCategoryList = new ArrayList();
            JSONArray subs = obj.getJSONArray("subs");
            for (int j = 0; j < subs.length(); j++) {
                BookMeta.MCategoryInfo sub = new BookMeta.MCategoryInfo();
                sub.iCid = subs.getJSONObject(j).getInt("cid");
                sub.iName = subs.getJSONObject(j).getString("name");
                group.iSubCategoryList.add(sub);
            }
            list.add(group);
        }
        return list;
    }

    /** "albums" → BookMeta$MCmccBoardInfo, as the Ydx album list carries them. */
    private static List ParseBoards(JSONArray aAlbums) throws Exception {
        List list = new ArrayList();
        for (int i = 0; i < aAlbums.length(); i++) {
            JSONObject obj = aAlbums.getJSONObject(i);
            BookMeta$MCmccBoardInfo board = new BookMeta$MCmccBoardInfo();
            board.iId = obj.getInt("id");
            board.iName = obj.getString("name");
            board.iRecMsg = obj.optString("remarks", "(无)");
            board.iTag = obj.optString("tags", "(无)");
            board.iCount = obj.getInt("count");
            board.iThumb = obj.getString("cover_url");
            list.add(board);
        }
        return list;
    }

    /** BOOK items as the Ydx lists carry them. */
    static List ParseBooks(JSONArray aBooks) throws Exception {
        List list = new ArrayList();
        for (int i = 0; i < aBooks.length(); i++) {
            JSONObject obj = aBooks.getJSONObject(i);
            BookMeta$MBookSimpleInfo book = new BookMeta$MBookSimpleInfo();
            book.iId = obj.optLong("bid", -1);
            book.iOrgId = obj.optLong("id", book.iId);
            book.iBookStore = obj.optInt("bookstore", 1);
            book.iName = obj.optString("name", "");
            book.iAuthor = obj.optString("author", "");
            book.iBigCover = obj.optString("bigCoverLogo", "");
            book.iThumb = obj.optString("smallCoverLogo", "");
            book.iIntro = obj.optString("introduction", "");
            book.iStatus = obj.optString("status", "");
            book.iClick = obj.optLong("click_count", 0);
            book.iCategory = obj.optString("category", "未知分类");
            book.iWordCount = obj.optString("word_count", "");
            book.iSubName = obj.optString("sub_title", "");
            book.iCharpterCount = obj.optInt("current_chapter", 0);
            list.add(book);
        }
        return list;
    }

    // ---- CMCC sign-in (login parameters, login, SMS login, register, log off) and recharge ----
    // They go to the CMCC wap host and come back through iCmccCallback. Replies are {"code":0,...};
    // another code gives Integer.MIN_VALUE with the reply's "msg" as data (27 passes its code on),
    // an HTTP status other than 200 that status, an unreadable reply -1.

    public static final String KCmccBaseUrl = "http://cmcc.reader.example";
    public static final String KRequestUrlLoginParam = "/sso/p/loginparam.jsp?vt=9";
    public static final String KRequestUrlLogin = "/sso/p/logindata.jsp?vt=9";
    public static final String KRequestUrlSmsResult = "/sso/p/smsresult.jsp?vt=9";
    public static final int KRequestId_CmccSmsRegResult = 27;
    public static final int KRequestId_CmccLoginParam = 301;
    public static final int KRequestId_CmccLogin = 302;
    public static final int KRequestId_CmccRegister = 303;
    public static final int KRequestId_CmccChargeFeeParam = 304;
    public static final int KRequestId_CmccChargeFee = 305;
    public static final int KRequestId_CmccLoginOff = 306;

    // 登录后的会话，充值和退出登录时带上
    private static volatile String iCmccSession = null;

    private void CmccRequest(int aRequestId, String aPath, Map<String, String> aForm, MPending aPending) {
        CustomHttpRequest request = new CustomHttpRequest(aRequestId, KCmccBaseUrl + aPath,
                aForm == null ? CustomHttpRequest$METHOD.METHOD_GET : CustomHttpRequest$METHOD.METHOD_POST,
                aPending == null ? null : iCmccCallback, aPending);
        try {
            if (aForm != null)
                request.setPostData(aForm);
        } catch (Exception ex) {
            Tracer.Log("CmccBookstore: " + ex);
        }
        if (aPending == null)
            SingleHttpClient.Instance().doMutiAsyncRequest(request);
        else
            SingleHttpClient.Instance().doAsyncRequest(request, false);
    }

    /** 301, data = GLoginParam. After it GLoginParam is never null (an empty one offers no SMS login). */
    public void Json_GetCmccLoginParam(MDataUpdateNotify aObserver) {
        CmccRequest(KRequestId_CmccLoginParam, KRequestUrlLoginParam, null, new MPending(aObserver));
    }

    /**
     * 302: 2147483645 = logged in, the caller resubmits its request; MIN_VALUE = refused, data the
     * message. When a chapter asked for the login, it is asked for again and answers instead, with
     * the type-6 data and extras: 0 = order it, MAX_VALUE = its content, 2147483646 = recharge.
     */
    public void Json_LogionToCmcc(String aPhone, String aPwd, MDataUpdateNotify aObserver) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("msisdn", aPhone);
        form.put("pwd", aPwd);
        CmccRequest(KRequestId_CmccLogin, KRequestUrlLogin, form, new MPending(aObserver));
    }

    /** 302 as above, but 0 when logged in: the caller goes on to aRedirectUrl. */
    public void Json_LogionToCmcc(String aPhone, String aPwd, MDataUpdateNotify aObserver, String aRedirectUrl) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("msisdn", aPhone);
        form.put("pwd", aPwd);
        form.put("url", aRedirectUrl);
        CmccRequest(KRequestId_CmccLogin, KRequestUrlLogin, form, new MPending(aObserver, aRedirectUrl));
    }

    /** The SMS sent with aVCode: 27/0 not arrived yet, 27/other failed, or 302 logged in (as above). */
    public void Json_ListenSmsRegResult(String aVCode, String aDirectUrlEncoded, MDataUpdateNotify aObserver) {
        CmccRequest(KRequestId_CmccSmsRegResult, KRequestUrlSmsResult + "&rm=" + aVCode + "&url="
                + aDirectUrlEncoded, null, new MPending(aObserver));
    }

    /** 303: 0 = registered (log in with the same phone and password); MIN_VALUE = refused, data the message. */
    public void Json_CmccRegister(String aPhone, String aPwd, MDataUpdateNotify aObserver) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("msisdn", aPhone);
        form.put("pwd", aPwd);
        CmccRequest(KRequestId_CmccRegister, CmccBookstore$MCmccRequestParam.KRequestUrlRegister, form,
                new MPending(aObserver));
    }

    /** The signed-in phone number (the one the login form kept), "" when nobody is signed in. */
    public static String GetLoginPhone() {
        return iCmccSession == null ? "" : Config.GetString("cmcc_number", "");
    }

    public void Json_CmccLoginOff() {
        if (iCmccSession != null)
            CmccRequest(KRequestId_CmccLoginOff, CmccBookstore$MCmccRequestParam.KRequestUrlLogout + "&session="
                    + iCmccSession, null, null);
        iCmccSession = null;
    }

    /** 304, data = GChargeFeeParam: {"tip", "balance", "fees":[{"id","name","price"}]}. */
    public void Json_GetChargeFeeParam(MDataUpdateNotify aObserver) {
        CmccRequest(KRequestId_CmccChargeFeeParam, CmccBookstore$MCmccRequestParam.KRequestUrlCharge, null,
                new MPending(aObserver));
    }

    /** 305: 0 = paid; MIN_VALUE = not paid, data the message. */
    public void Json_CmccChargeFee(int aFeeId, MDataUpdateNotify aObserver) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("fee", String.valueOf(aFeeId));
        form.put("session", iCmccSession == null ? "" : iCmccSession);
        CmccRequest(KRequestId_CmccChargeFee, CmccBookstore$MCmccRequestParam.KRequestUrlCharge, form,
                new MPending(aObserver));
    }

    private final IHttpCallback iCmccCallback = new IHttpCallback() {
        @Override
        public void onComplete(int aRequestId, int aStatusCode, Object aEntity, Object aUserData) {
            MPending pending = (MPending) aUserData;
            if (aStatusCode == ConstantValues.KErrCodeCancel)
                return;
            int ret = aStatusCode == 200 ? 0 : aStatusCode;
            JSONObject root = null;
            Object data = null;
            if (ret == 0) {
                try {
                    root = new JSONObject((String) aEntity);
                    ret = root.getInt("code");
                } catch (Exception ex) {
                    Tracer.Log("CmccBookstore: " + aRequestId + " " + ex);
                    ret = -1;
                }
            }
            if (aRequestId == KRequestId_CmccSmsRegResult) {
                if (ret == 0) {
                    iCmccSession = root.optString("session", null);
                    if (ResumeLoginCharpter(pending.iObserver))
                        return;
                    aRequestId = KRequestId_CmccLogin;
                    ret = 2147483645;
                } else if (ret == 1) {
                    ret = 0; // 短信还没到，继续侦听
                }
            } else if (aRequestId == KRequestId_CmccLoginParam) {
                if (ret == 0)
                    CmccBookstore$MCmccTempParam.GLoginParam = root;
                else if (CmccBookstore$MCmccTempParam.GLoginParam == null)
                    CmccBookstore$MCmccTempParam.GLoginParam = new JSONObject();
                data = CmccBookstore$MCmccTempParam.GLoginParam;
            } else if (ret > 0 && root != null) {
                data = root.optString("msg", "");
                ret = Integer.MIN_VALUE;
            } else if (ret == 0 && aRequestId == KRequestId_CmccLogin) {
                iCmccSession = root.optString("session", null);
                if (pending.iExtras.length == 0 && ResumeLoginCharpter(pending.iObserver))
                    return;
                if (pending.iExtras.length == 0)
                    ret = 2147483645;
            } else if (ret == 0 && aRequestId == KRequestId_CmccChargeFeeParam) {
                CmccBookstore$MCmccTempParam.GChargeFeeParam = root;
                data = root;
            }
            pending.iObserver.OnNewDataArrived(aRequestId, ret, data);
        }

        @Override
        public void onUpdate(int aRequestId, int aCurrent, int aTotal) {
        }
    };

    // ---- online reading: a CMCC book's chapter list (7) and chapters (6) on the wap host ----
    // A chapter answers type 6 with data List{StringBuilder(name + "\n" + text)}, the text taken
    // from its HTML body, and extras (Boolean background, Integer chapter number). Codes: 0 the
    // content, MAX_VALUE to order it (GOrderParam: "name", "price", "msg", "orderUrl"), 2147483646
    // an order came back unpaid (recharge), KErrCodeNeedLogin, MIN_VALUE no such chapter; a
    // cancelled or failed request answers its code too, so a reader waiting for it goes on.

    public static final int KRequestId_CmccCharpterContent = 6;
    public static final int KRequestId_CmccCharpterList = 7;
    private static final int KRequestId_CmccOrderCharpter = 307;
    private static final int KRequestId_CmccLoginCharpter = 308;
    /** Type 6: the chapter needs a signed-in user; it is asked for again after the next login. */
    public static final int KErrCodeNeedLogin = 2147483644;

    // the chapter that asked for a login, with its extras
    private String iLoginCharpterUrl;
    private Object[] iLoginCharpterExtras;

    /**
     * 7: data BookMeta.MCmccBookDetailInfo (iCharpterCount, iContentList of 10 from aBeginIndex,
     * iCharpterNum counted from it), extras (Boolean background, Integer aBeginIndex).
     */
    public void Json_GetCharpterList(int aBookId, int aBeginIndex, boolean aBackground, boolean aSort,
            MDataUpdateNotify aObserver) {
        int page = aBeginIndex / 10 + 1;
        CharpterRequest(KRequestId_CmccCharpterList, KCmccBaseUrl + CmccBookstore$MCmccRequestParam.KRequestUrlCharpterList
                + "&bid=" + aBookId + "&page=" + page + "&size=10&order=" + (aSort ? 0 : 1), false, aBackground,
                new MPending(aObserver, new CmccBookstore$MRequestCharpterListExtData(this, aBackground, page)));
    }

    /** 6: the chapter aContent of the list (its iUrl on the wap host). */
    public void Json_GetCharpterContent(BookMeta$MBookContent aContent, boolean aBackground, MDataUpdateNotify aObserver) {
        CharpterRequest(KRequestId_CmccCharpterContent, KCmccBaseUrl + aContent.iUrl, false, aBackground,
                new MPending(aObserver, aBackground, aContent.iCharpterNum));
    }

    /** 6: orders the chapter by aOrderUrl (GOrderParam's), then brings it. */
    public void Json_OrderCharpter(String aOrderUrl, int aCharpterNum, boolean aBackground, MDataUpdateNotify aObserver) {
        CharpterRequest(KRequestId_CmccOrderCharpter, KCmccBaseUrl + aOrderUrl, true, aBackground,
                new MPending(aObserver, aBackground, aCharpterNum));
    }

    /** Sends the chapter request with the session (as a form when aPost). */
    private void CharpterRequest(int aRequestId, String aUrl, boolean aPost, boolean aBackground, MPending aPending) {
        String session = iCmccSession == null ? "" : iCmccSession;
        CustomHttpRequest request;
        if (aPost) {
            request = new CustomHttpRequest(aRequestId, aUrl, CustomHttpRequest$METHOD.METHOD_POST, iCharpterCallback, aPending);
            Map<String, String> form = new HashMap<String, String>();
            form.put("session", session);
            try {
                request.setPostData(form);
            } catch (Exception ex) {
                Tracer.Log("CmccBookstore: " + ex);
            }
        } else {
            request = new CustomHttpRequest(aRequestId, aUrl + "&session=" + session, CustomHttpRequest$METHOD.METHOD_GET,
                    iCharpterCallback, aPending);
        }
        aPending.iBackground = aBackground;
        aPending.iUrl = aUrl;
        if (aBackground)
            SingleHttpClient.Instance().doMutiAsyncRequest(request);
        else
            SingleHttpClient.Instance().doAsyncRequest(request, false);
    }

    /** After a login: the chapter that asked for it is asked for again, its answer goes to aObserver as 302. */
    private boolean ResumeLoginCharpter(MDataUpdateNotify aObserver) {
        if (iLoginCharpterUrl == null)
            return false;
        String url = iLoginCharpterUrl;
        iLoginCharpterUrl = null;
        CharpterRequest(KRequestId_CmccLoginCharpter, url, false, false, new MPending(aObserver, iLoginCharpterExtras));
        return true;
    }

    private final IHttpCallback iCharpterCallback = new IHttpCallback() {
        @Override
        public void onComplete(int aRequestId, int aStatusCode, Object aEntity, Object aUserData) {
            MPending pending = (MPending) aUserData;
            Object[] extras = pending.iExtras;
            String url = pending.iUrl;
            int ret = aStatusCode == 200 ? 0 : aStatusCode;
            Object data = null;
            try {
                JSONObject root = ret == 0 ? new JSONObject((String) aEntity) : null;
                if (aRequestId == KRequestId_CmccCharpterList) {
                    CmccBookstore$MRequestCharpterListExtData ext = (CmccBookstore$MRequestCharpterListExtData) extras[0];
                    int begin = (ext.iPageId - 1) * 10;
                    extras = new Object[] { ext.iBackground, begin };
                    if (root != null && (ret = root.getInt("code")) == 0) {
                        BookMeta.MCmccBookDetailInfo detail = new BookMeta.MCmccBookDetailInfo();
                        detail.iCharpterCount = root.getInt("totalCount");
                        detail.iContentList = new ArrayList();
                        YdxBookstore.ParseBookContent(begin, root, detail.iContentList);
                        data = detail;
                    }
                    else if (ret == 2)
                        ret = Integer.MIN_VALUE;
                } else if (root != null) {
                    ret = root.getInt("code");
                    if (aRequestId == KRequestId_CmccOrderCharpter) {
                        if (ret == 0) { // ordered: the chapter itself
                            CharpterRequest(KRequestId_CmccCharpterContent, CmccBookstore$MCmccTempParam.GLastOrderCharpterUrl,
                                    false, pending.iBackground, pending);
                            return;
                        }
                        ret = ret == 2 ? 4 : ret == 3 ? 2147483646 : ret;
                    }
                    if (ret == 0) {
                        List list = new ArrayList(1);
                        list.add(new StringBuilder(root.getString("name")).append('\n').append(PlainText(root.getString("content"))));
                        data = list;
                    } else if (ret == 4) {
                        ret = KErrCodeNeedLogin;
                        iLoginCharpterUrl = aRequestId == KRequestId_CmccOrderCharpter
                                ? CmccBookstore$MCmccTempParam.GLastOrderCharpterUrl : url;
                        iLoginCharpterExtras = extras;
                    } else if (ret == 5) {
                        ret = Integer.MAX_VALUE;
                        CmccBookstore$MCmccTempParam.GOrderParam = root;
                        CmccBookstore$MCmccTempParam.GLastOrderCharpterName = root.getString("name");
                        CmccBookstore$MCmccTempParam.GLastOrderCharpterUrl = url;
                    } else if (ret == 2) {
                        ret = Integer.MIN_VALUE;
                    }
                }
            } catch (Exception ex) {
                Tracer.Log("CmccBookstore: " + aRequestId + " " + ex);
                ret = -1;
            }
            if (aRequestId == KRequestId_CmccLoginCharpter) {
                // Cmcc_Login's codes: 0 order it, MAX_VALUE the content
                ret = ret == 0 ? Integer.MAX_VALUE : ret == Integer.MAX_VALUE ? 0 : ret;
                aRequestId = KRequestId_CmccLogin;
            } else if (aRequestId != KRequestId_CmccCharpterList) {
                aRequestId = KRequestId_CmccCharpterContent;
            }
            pending.iObserver.OnNewDataArrived(aRequestId, ret, data, extras);
        }

        @Override
        public void onUpdate(int aRequestId, int aCurrent, int aTotal) {
        }
    };

    /** The text of an HTML chapter body, a line per paragraph. */
    private static String PlainText(String aHtml) {
        HtmlTextParser parser = new HtmlTextParser();
        parser.parseHtml(aHtml, true);
        return parser.toPlainText();
    }
}

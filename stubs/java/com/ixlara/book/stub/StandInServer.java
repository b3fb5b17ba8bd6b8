/*
 * Runs a local HTTP server on a free loopback port and answers requests that arrive through the
 * JVM proxy settings, which start() points at it. Each request is keyed by host plus path and
 * recorded with its decoded query and form parameters before any handler runs, so tests can read
 * every attempt back through received(), including those answered as failures. Dispatch tries the
 * exact key first, then the longest registered prefix ending in '/'. A key switched on with
 * setFailing gets a 500, no handler gives a 404 and a thrown exception gives a 500 carrying its
 * text. Handlers build their replies from stubs/catalogue.json, which only start() loads, so
 * start() must run before any request arrives. A 200 reply to a "Range: bytes=N-" header whose N
 * lies inside the body becomes a 206 carrying the bytes from N on.
 */
package com.ixlara.book.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the servers the program calls and that cannot be reached here: the Ydx store
 * (api.ixlara.com) with its billing (orders answer unpaid), the app's own store server for the CMCC-store lists (api.reader-service.example), the CMCC store's chapters (cmcc.reader.example, beside CmccAccountStandIn), the resource store and the report server (api.reader.example), the resource
 * files (static.resdata.example), the update server (api.bookapp.example), and the image and apk
 * hosts that their replies name (img.ixlara.com, dl.ixlara.com).
 * The program reaches it only through the JVM proxy setting (http.proxyHost/http.proxyPort, set by
 * {@link #start()}), so the hosts in the code stay: requests arrive as absolute URLs and are answered
 * by host and path. Every answer is computed from stubs/catalogue.json and the request; every
 * request is recorded for the tests ({@link #received(String)}); a test may make a path fail
 * ({@link #setFailing}).
 * Endpoints are the "host/path" keys of the table in the static block; a key ending in '/' answers
 * every path below it. To add one, write a {@link Handler} and register it there with {@link #on}.
 */
public class StandInServer {
    static final String YDX = "api.ixlara.com";
    static final String READER = "api.reader.example";
    static final String RESDATA = "static.resdata.example";
    static final String UPDATE = "api.bookapp.example";
    static final String IMG = "img.ixlara.com";
    static final String DL = "dl.ixlara.com";
    static final String STORE = "api.reader-service.example";

    /** One request: host, path, method and its query and form parameters (decoded as UTF-8). */
    public static class Request {
        public final String iHost, iPath, iMethod;
        public final Map<String, String> iParams;

        Request(String aHost, String aPath, String aMethod, Map<String, String> aParams) {
            iHost = aHost;
            iPath = aPath;
            iMethod = aMethod;
            iParams = aParams;
        }

        public String str(String aName, String aDefault) {
            String v = iParams.get(aName);
            return v == null ? aDefault : v;
        }

        public long num(String aName, long aDefault) {
            try {
                return Long.parseLong(iParams.get(aName).trim());
            } catch (Exception e) {
                return aDefault;
            }
        }
    }

    /** One answer: status, content type and body. */
    public static class Reply {
        final int iStatus;
        final String iType;
        final byte[] iBody;

        Reply(int aStatus, String aType, byte[] aBody) {
            iStatus = aStatus;
            iType = aType;
            iBody = aBody;
        }
    }

    public interface Handler {
        Reply handle(Request aRequest) throws Exception;
    }

    private static final Map<String, Handler> sEndpoints = new LinkedHashMap<>();
    private static final Map<String, List<Map<String, String>>> sReceived = new HashMap<>();
    private static final java.util.Set<String> sFailing = java.util.Collections.synchronizedSet(new java.util.HashSet<>());
    private static HttpServer sServer;
    private static JSONObject sCatalogue;

    static {
        // Ydx store (YdxBookstore)
        on(YDX + "/book/detail", StandInServer::bookDetail);
        on(YDX + "/book/chapters", StandInServer::chapterList);
        on(YDX + "/book/chapter", StandInServer::chapter);
        on(YDX + "/book/order", StandInServer::order);
        on(YDX + "/publish_books/query", StandInServer::search);
        on(YDX + "/books/query_by_author", StandInServer::booksByAuthor);
        on(YDX + "/books/book_recommends", StandInServer::recommends);
        on(YDX + "/books/book_albums", StandInServer::albums);
        on(YDX + "/books/get_banner_book", StandInServer::banners);
        // the app's store server (CmccBookstore)
        on(STORE + "/client_books/synthesize", StandInServer::synthesize);
        on(STORE + "/client_books/synthesize_books", StandInServer::synthesizeBooks);
        on(STORE + "/client_books/discount", StandInServer::discount);
        on(STORE + "/client_books/category", StandInServer::customCategory);
        on(STORE + "/client_books/update_info", StandInServer::updateInfo);
        on(STORE + "/client_books/force_rec", StandInServer::forceRec);
        on(STORE + "/client_books/get_ranking", StandInServer::ranking);
        on(STORE + "/client_books/hot_keyword", StandInServer::hotKeywords);
        on(STORE + "/books/get_album", aReq -> json(albumPage(aReq).put("code", 0)));
        on(STORE + "/books/get_album_detail", StandInServer::albumDetail);
        // resource store (IbookResstore) and its files
        on(READER + "/appres/queryResList.json", StandInServer::resourceList);
        on(READER + "/resource/statistic", StandInServer::resourceDownloaded);
        on(RESDATA + "/web/", StandInServer::resourceFile);
        // reports (StatisticsReport)
        on(READER + "/client_books/query_keyword", StandInServer::reported);
        on(READER + "/books/mp/cmccsubscribe", StandInServer::reported);
        on(READER + "/book/offline", StandInServer::bookOffline);
        on(READER + "/client_books/batch_read_log", StandInServer::readLog);
        on(READER + "/log/cmcc_vcode", StandInServer::verifyCodeLog);
        on(READER + "/redeem/report", StandInServer::credits);
        // self-update (CheckUpdateWorker)
        on(UPDATE + "/update/checkupdate.json", StandInServer::checkUpdate);
        on(UPDATE + "/update/", StandInServer::updateFile);
        // images and apks named in the replies
        on(IMG + "/", StandInServer::image);
        on(DL + "/", StandInServer::bannerApk);
        CmccAccountStandIn.register(); // CMCC sign-in and billing stand-ins (cmcc.reader.example)
        on(CmccAccountStandIn.CMCC + "/r/p/catalogdata.jsp", StandInServer::cmccChapterList);
        on(CmccAccountStandIn.CMCC + "/r/p/chapterdata.jsp", StandInServer::cmccChapter);
    }

    /** Registers aHandler for "host/path"; a key ending in '/' answers every path below it. */
    static void on(String aHostPath, Handler aHandler) {
        sEndpoints.put(aHostPath, aHandler);
    }

    /**
     * Starts the server once (127.0.0.1, a free port) and points the JVM's HTTP proxy at it; later
     * calls only set the proxy again. Returns the port.
     */
    public static synchronized int start() {
        if (sServer == null) {
            try {
                sCatalogue = new JSONObject(new String(
                        Files.readAllBytes(Paths.get("stubs", "catalogue.json")), StandardCharsets.UTF_8));
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "StandInServer");
                    t.setDaemon(true);
                    return t;
                }));
                server.createContext("/", StandInServer::serve);
                server.start();
                sServer = server;
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server: " + e, e);
            }
        }
        int port = sServer.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** The parameters of every request that reached "host/path" so far, oldest first. */
    public static List<Map<String, String>> received(String aHostPath) {
        synchronized (sReceived) {
            List<Map<String, String>> list = sReceived.get(aHostPath);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    /** While set, "host/path" answers HTTP 500 (a test's switch for the failure paths). */
    public static void setFailing(String aHostPath, boolean aFail) {
        if (aFail) {
            sFailing.add(aHostPath);
        } else {
            sFailing.remove(aHostPath);
        }
    }

    public static void clearReceived() {
        synchronized (sReceived) {
            sReceived.clear();
        }
    }

    private static void serve(HttpExchange aEx) throws IOException {
        Reply reply;
        try {
            URI uri = aEx.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost()
                    : aEx.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(uri.getRawQuery(), params);
            if ("POST".equals(aEx.getRequestMethod())) {
                parseForm(new String(aEx.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            }
            String key = host + uri.getPath();
            synchronized (sReceived) {
                sReceived.computeIfAbsent(key, k -> new ArrayList<>()).add(params);
            }
            Handler handler = find(key);
            reply = sFailing.contains(key) ? new Reply(500, "text/plain; charset=UTF-8", "failing".getBytes(StandardCharsets.UTF_8))
                    : handler == null ? null : handler.handle(new Request(host, uri.getPath(), aEx.getRequestMethod(), params));
            if (reply == null) {
                System.err.println("StandInServer: nothing at " + uri);
                reply = new Reply(404, "text/plain; charset=UTF-8", ("nothing at " + uri).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        // a resumed download ("Range: bytes=N-") gets the rest of the file from byte N
        String range = aEx.getRequestHeaders().getFirst("Range");
        if (reply.iStatus == 200 && range != null && range.matches("bytes=\\d+-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from < reply.iBody.length) {
                aEx.getResponseHeaders().set("Content-Range",
                        "bytes " + from + "-" + (reply.iBody.length - 1) + "/" + reply.iBody.length);
                reply = new Reply(206, reply.iType, java.util.Arrays.copyOfRange(reply.iBody, from, reply.iBody.length));
            }
        }
        aEx.getResponseHeaders().set("Content-Type", reply.iType);
        aEx.sendResponseHeaders(reply.iStatus, reply.iBody.length);
        OutputStream out = aEx.getResponseBody();
        out.write(reply.iBody);
        out.close();
    }

    /** The exact key, else the longest '/'-ended key above it. */
    private static Handler find(String aKey) {
        Handler handler = sEndpoints.get(aKey);
        String best = null;
        if (handler == null) {
            for (String k : sEndpoints.keySet()) {
                if (k.endsWith("/") && aKey.startsWith(k) && (best == null || k.length() > best.length())) {
                    best = k;
                }
            }
        }
        return best == null ? handler : sEndpoints.get(best);
    }

    private static void parseForm(String aForm, Map<String, String> aParams) {
        if (aForm == null || aForm.isEmpty()) {
            return;
        }
        for (String pair : aForm.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            aParams.put(decode(name), decode(value));
        }
    }

    private static String decode(String aText) {
        try {
            return URLDecoder.decode(aText, "UTF-8");
        } catch (Exception e) {
            return aText;
        }
    }

    // ---- replies and catalogue helpers ----

    static Reply json(Object aJson) {
        return new Reply(200, "application/json; charset=UTF-8", aJson.toString().getBytes(StandardCharsets.UTF_8));
    }

    static List<JSONObject> list(JSONArray aArray) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; aArray != null && i < aArray.length(); i++) {
            list.add(aArray.getJSONObject(i));
        }
        return list;
    }

    static List<JSONObject> list(String aKey) throws JSONException {
        return list(sCatalogue.optJSONArray(aKey));
    }

    static JSONObject byId(List<JSONObject> aList, String aIdName, long aId) {
        for (JSONObject o : aList) {
            if (o.optLong(aIdName, Long.MIN_VALUE) == aId) {
                return o;
            }
        }
        return null;
    }

    static JSONObject book(long aBid) throws JSONException {
        return byId(list("books"), "bid", aBid);
    }

    /** The books of the Ydx store (bookstore 3). */
    static List<JSONObject> ydxBooks() throws JSONException {
        List<JSONObject> books = new ArrayList<>();
        for (JSONObject b : list("books")) {
            if (b.getInt("bookstore") == 3) {
                books.add(b);
            }
        }
        return books;
    }

    static JSONObject ydxBook(long aBid) throws JSONException {
        return byId(ydxBooks(), "bid", aBid);
    }

    static <T> List<T> page(List<T> aAll, long aOffset, long aCount) {
        int from = (int) Math.min(Math.max(aOffset, 0), aAll.size());
        return aAll.subList(from, (int) Math.min(aAll.size(), from + Math.max(aCount, 0)));
    }

    static boolean contains(JSONArray aArray, Object aValue) {
        for (int i = 0; aArray != null && i < aArray.length(); i++) {
            if (String.valueOf(aArray.opt(i)).equals(String.valueOf(aValue))) {
                return true;
            }
        }
        return false;
    }

    static String categoryName(JSONObject aBook) throws JSONException {
        JSONObject c = byId(list("categories"), "id", aBook.getInt("categoryId"));
        return c == null ? "" : c.getString("name");
    }

    static String words(JSONObject aBook) {
        return String.format("%.1f万字", aBook.optInt("words") / 10000.0);
    }

    static String cover(long aBid) {
        return "http://" + IMG + "/cover/" + aBid + ".png";
    }

    /** Other books of the same store and category, or with a tag in common. */
    static List<JSONObject> related(JSONObject aBook) throws JSONException {
        List<JSONObject> related = new ArrayList<>();
        JSONArray tags = aBook.optJSONArray("tags");
        for (JSONObject b : list("books")) {
            if (b.getLong("bid") == aBook.getLong("bid") || b.getInt("bookstore") != aBook.getInt("bookstore")) {
                continue;
            }
            boolean same = b.getInt("categoryId") == aBook.getInt("categoryId");
            for (int i = 0; tags != null && i < tags.length() && !same; i++) {
                same = contains(b.optJSONArray("tags"), tags.get(i));
            }
            if (same) {
                related.add(b);
            }
        }
        return related;
    }

    /** A book as the list replies carry it. */
    static JSONObject bookItem(JSONObject aBook) throws JSONException {
        long bid = aBook.getLong("bid");
        return new JSONObject().put("id", bid).put("bid", bid).put("bookstore", aBook.getInt("bookstore"))
                .put("name", aBook.getString("name")).put("author", aBook.getString("author"))
                .put("bigCoverLogo", cover(bid)).put("smallCoverLogo", cover(bid))
                .put("introduction", aBook.getString("intro"))
                .put("status", aBook.getInt("status") == 1 ? "完本" : "连载")
                .put("click_count", aBook.getLong("clicks")).put("category", categoryName(aBook))
                .put("word_count", words(aBook)).put("sub_title", aBook.getString("subTitle"))
                .put("current_chapter", aBook.getJSONArray("chapters").length());
    }

    static JSONArray bookItems(List<JSONObject> aBooks) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject b : aBooks) {
            array.put(bookItem(b));
        }
        return array;
    }

    // ---- Ydx store: the v2 lists (detail, search, author, recommends) cover both stores' books ----

    static Reply bookDetail(Request aReq) throws Exception {
        JSONObject b = book(aReq.num("bid", -1));
        if (b == null) {
            return json(new JSONObject().put("success", false).put("code", 2));
        }
        long bid = b.getLong("bid");
        JSONArray readList = new JSONArray();
        for (JSONObject o : related(b)) {
            readList.put(new JSONObject().put("showName", o.getString("name")).put("bid", o.getLong("bid"))
                    .put("id", o.getLong("bid")));
        }
        int price = b.getInt("price");
        JSONObject data = new JSONObject().put("bid", bid).put("id", bid).put("showName", b.getString("name"))
                .put("category", categoryName(b)).put("author", b.getString("author")).put("desc", b.getString("intro"))
                .put("wordSize", words(b)).put("clickValue", String.valueOf(b.getLong("clicks")))
                .put("chapterSize", String.valueOf(b.getJSONArray("chapters").length()))
                .put("bigCoverLogo", cover(bid)).put("cp", b.getString("cp")).put("encryptKey", b.optString("key"))
                .put("format", String.valueOf(b.optInt("format"))).put("status", String.valueOf(b.getInt("status")))
                .put("price", price > 0 ? price + "阅读币/章" : "免费").put("readList", readList);
        return json(new JSONObject().put("success", true).put("data", data));
    }

    static Reply chapterList(Request aReq) throws Exception {
        JSONObject b = ydxBook(aReq.num("bid", -1));
        if (b == null) {
            return json(new JSONObject().put("success", false));
        }
        List<JSONObject> chapters = list(b.getJSONArray("chapters"));
        if (aReq.num("order", 0) == 1) {
            Collections.reverse(chapters);
        }
        long size = aReq.num("page.size", 10);
        JSONArray content = new JSONArray();
        for (JSONObject c : page(chapters, (aReq.num("page.page", 1) - 1) * size, size)) {
            content.put(new JSONObject().put("name", c.getString("name")).put("id", c.getInt("id"))
                    .put("fee", c.getBoolean("fee")));
        }
        return json(new JSONObject().put("success", true)
                .put("data", new JSONObject().put("totalCount", chapters.size()).put("content", content)));
    }

    /** Free chapters (and those a test marked paid) come encrypted with the book's key; paid ones answer the order reply. */
    static Reply chapter(Request aReq) throws Exception {
        JSONObject b = ydxBook(aReq.num("bid", -1));
        JSONObject c = b == null ? null : byId(list(b.getJSONArray("chapters")), "id", aReq.num("cid", -1));
        if (c == null) {
            return json(new JSONObject().put("success", false).put("code", 2));
        }
        if (c.getBoolean("fee") && !CmccAccountStandIn.isPaid(b.getLong("bid"), c.getInt("id"))) {
            int price = b.getInt("price");
            JSONObject order = new JSONObject().put("type", 1).put("btn1", "订购本章").put("btn2", "取消")
                    .put("msg", String.format("《%s》%s 为收费章节，订购需 %d 阅读币", b.getString("name"), c.getString("name"), price))
                    .put("rechargeTip", "阅读币不足时请先充值").put("price", price)
                    .put("orderUrl", "http://" + YDX + "/book/order?bid=" + b.getLong("bid") + "&cid=" + c.getInt("id"));
            return json(new JSONObject().put("success", false).put("code", 1).put("data", order));
        }
        return json(new JSONObject().put("success", true).put("data", new JSONObject()
                .put("name", c.getString("name")).put("content", encrypt(c.getString("text"), b.getString("key")))));
    }

    /**
     * Stands in for the Ydx store's billing: nothing is ever charged, so an order answers unpaid
     * (the recharge reply, type 2).
     */
    static Reply order(Request aReq) throws Exception {
        JSONObject b = ydxBook(aReq.num("bid", -1));
        if (b == null) {
            return json(new JSONObject().put("success", false).put("code", 2));
        }
        JSONObject data = new JSONObject().put("type", 2).put("btn1", "去充值").put("btn2", "取消")
                .put("msg", "阅读币余额不足，订购未成功，未扣费").put("rechargeTip", "阅读币余额不足，请先充值再订购本章")
                .put("price", b.getInt("price")).put("rechargeUrl", "http://" + YDX + "/book/recharge");
        return json(new JSONObject().put("success", false).put("code", 1).put("data", data));
    }

    // ---- the CMCC store's chapters (CmccBookstore, cmcc.reader.example): the catalogue's CMCC books;
    // {"code":0,...}, 2 no such book or chapter, 4 sign in first, 5 order it ----

    static JSONObject cmccBook(long aBid) throws JSONException {
        JSONObject b = book(aBid);
        return b != null && b.getInt("bookstore") == 1 ? b : null;
    }

    static Reply cmccChapterList(Request aReq) throws Exception {
        JSONObject b = cmccBook(aReq.num("bid", -1));
        if (b == null) {
            return CmccAccountStandIn.reply(2, "书籍不存在");
        }
        List<JSONObject> chapters = list(b.getJSONArray("chapters"));
        if (aReq.num("order", 0) == 1) {
            Collections.reverse(chapters);
        }
        long size = aReq.num("size", 10);
        JSONArray content = new JSONArray();
        for (JSONObject c : page(chapters, (aReq.num("page", 1) - 1) * size, size)) {
            content.put(new JSONObject().put("name", c.getString("name")).put("id", c.getInt("id")).put("fee", c.getBoolean("fee"))
                    .put("url", "/r/p/chapterdata.jsp?vt=9&bid=" + b.getLong("bid") + "&cid=" + c.getInt("id")));
        }
        return json(new JSONObject().put("code", 0).put("totalCount", chapters.size()).put("content", content));
    }

    /**
     * A chapter as an HTML page: free ones to anyone; paid ones need a signed-in reader (else 4)
     * and a test's markPaid (else 5, the order reply, whose order goes to the billing stand-in).
     */
    static Reply cmccChapter(Request aReq) throws Exception {
        JSONObject b = cmccBook(aReq.num("bid", -1));
        JSONObject c = b == null ? null : byId(list(b.getJSONArray("chapters")), "id", aReq.num("cid", -1));
        if (c == null) {
            return CmccAccountStandIn.reply(2, "章节不存在");
        }
        long bid = b.getLong("bid");
        if (c.getBoolean("fee")) {
            if (!CmccAccountStandIn.signedIn(aReq.str("session", ""))) {
                return CmccAccountStandIn.reply(4, "请先登录");
            }
            if (!CmccAccountStandIn.isPaid(bid, c.getInt("id"))) {
                int price = b.getInt("price");
                return json(new JSONObject().put("code", 5).put("name", c.getString("name")).put("price", price + "阅读点")
                        .put("msg", String.format("《%s》%s 为收费章节，订购需 %d 阅读点", b.getString("name"), c.getString("name"), price))
                        .put("orderUrl", "/r/p/BuyTicketInterface.jsp?vt=9&bid=" + bid + "&cid=" + c.getInt("id")));
            }
        }
        return json(new JSONObject().put("code", 0).put("name", c.getString("name")).put("content", "<html><head><title>"
                + c.getString("name") + "</title></head><body><p>" + c.getString("text") + "</p></body></html>"));
    }

    /** AES/ECB/PKCS5Padding under a Base64 16-byte key; the ciphertext as Base64 (utils.Encryptor). */
    static String encrypt(String aText, String aBase64Key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(aBase64Key), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(aText.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String aBase64, String aBase64Key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(aBase64Key), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(aBase64)), StandardCharsets.UTF_8);
    }

    /** Search types: 1 name, 2 author, 3 keyword (tags, category, introduction), other name or author. */
    static Reply search(Request aReq) throws Exception {
        String key = aReq.str("key", "").trim();
        long type = aReq.num("type", 0);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject b : list("books")) {
            boolean name = b.getString("name").contains(key), author = b.getString("author").contains(key);
            boolean word = categoryName(b).contains(key) || b.getString("intro").contains(key);
            for (int i = 0; b.has("tags") && i < b.getJSONArray("tags").length(); i++) {
                word |= b.getJSONArray("tags").getString(i).contains(key);
            }
            if (!key.isEmpty() && (type == 1 ? name : type == 2 ? author : type == 3 ? word : name || author)) {
                found.add(b);
            }
        }
        long offset = aReq.num("offset", 0);
        List<JSONObject> books = page(found, offset, aReq.num("count", 20));
        return json(new JSONObject().put("total", found.size()).put("offset", offset + books.size())
                .put("count", books.size()).put("books", bookItems(books)));
    }

    static Reply booksByAuthor(Request aReq) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject b : list("books")) {
            if (b.getString("author").equals(aReq.str("author", ""))) {
                found.add(b);
            }
        }
        long offset = aReq.num("offset", 0);
        List<JSONObject> books = page(found, offset, aReq.num("count", 20));
        return json(new JSONObject().put("count", books.size()).put("offset", offset + books.size())
                .put("books", bookItems(books)));
    }

    /** Books related to the one named by bid (or by name when the bid is unknown). */
    static Reply recommends(Request aReq) throws Exception {
        JSONObject base = book(aReq.num("bid", -1));
        for (JSONObject b : list("books")) {
            if (base == null && b.getString("name").equals(aReq.str("name", ""))) {
                base = b;
            }
        }
        if (base == null) {
            return json(new JSONObject().put("bid", -1).put("bookstore", 0).put("author", ""));
        }
        return json(new JSONObject().put("bid", base.getLong("bid")).put("bookstore", base.getInt("bookstore"))
                .put("author", base.getString("author"))
                .put("books", bookItems(page(related(base), 0, aReq.num("count", 30)))));
    }

    static Reply albums(Request aReq) throws Exception {
        return json(albumPage(aReq));
    }

    /** A page of the albums: {"offset": next, "albums": [...]}. */
    static JSONObject albumPage(Request aReq) throws Exception {
        long offset = aReq.num("offset", 0);
        List<JSONObject> albums = page(list("albums"), offset, aReq.num("count", 20));
        JSONArray array = new JSONArray();
        for (JSONObject a : albums) {
            array.put(new JSONObject().put("id", a.getInt("id")).put("name", a.getString("name"))
                    .put("remarks", a.getString("remarks")).put("tags", a.getString("tags"))
                    .put("count", a.getJSONArray("books").length())
                    .put("cover_url", "http://" + IMG + "/album/" + a.getInt("id") + ".png"));
        }
        return new JSONObject().put("offset", offset + albums.size()).put("albums", array);
    }

    /** Banners listed for banner_type (all when absent); ad types 1 book, 2 apk, 3 url, 4 album. */
    static Reply banners(Request aReq) throws Exception {
        long type = aReq.num("banner_type", 0);
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject b : list("banners")) {
            if (type == 0 || contains(b.getJSONArray("types"), type)) {
                all.add(b);
            }
        }
        JSONArray array = new JSONArray();
        for (JSONObject b : page(all, aReq.num("offset", 0), aReq.num("count", 30))) {
            int adType = b.getInt("adType");
            String image = "http://" + IMG + "/banner/" + b.getInt("id") + ".png";
            JSONObject item = new JSONObject().put("ad_type", adType).put("subType", b.optInt("subType", 0))
                    .put("ad_url", b.optString("url", "")).put("banner_url", image)
                    .put("description", b.getString("description")).put("words", b.getString("words"));
            if (adType == 1) {
                JSONObject book = book(b.getLong("bid"));
                item.put("bid", book.getLong("bid")).put("id", book.getLong("bid")).put("name", book.getString("name"))
                        .put("cover_url", cover(book.getLong("bid"))).put("bookstore", book.getInt("bookstore"));
            } else if (adType == 4) {
                JSONObject album = byId(list("albums"), "id", b.getInt("album"));
                item.put("bid", album.getInt("id")).put("id", album.getInt("id")).put("name", album.getString("name"))
                        .put("cover_url", "http://" + IMG + "/album/" + album.getInt("id") + ".png");
            } else {
                item.put("name", b.getString("name")).put("cover_url", image);
            }
            array.put(item);
        }
        return json(new JSONObject().put("count", array.length()).put("banners", array));
    }

    // ---- the app's store server (CmccBookstore): {"code":0,...}, code 1 for an unknown id ----

    static Reply ok(String aKey, Object aValue) throws JSONException {
        return json(new JSONObject().put("code", 0).put(aKey, aValue));
    }

    interface Filter {
        boolean test(JSONObject aItem) throws JSONException;
    }

    static Reply unknown() throws JSONException {
        return json(new JSONObject().put("code", 1));
    }

    /** The books of store aBookstore (0: all) that aFilter keeps, most clicked (or most words) first. */
    static List<JSONObject> books(int aBookstore, Filter aFilter, String aSort)
            throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject b : list("books")) {
            if ((aBookstore == 0 || b.getInt("bookstore") == aBookstore) && aFilter.test(b)) {
                found.add(b);
            }
        }
        String key = "words".equals(aSort) ? "words" : "clicks";
        found.sort((a, b) -> Long.compare(b.optLong(key), a.optLong(key)));
        return found;
    }

    static List<JSONObject> categoryBooks(long aCid) throws JSONException {
        return books(0, b -> b.optInt("categoryId") == aCid, null);
    }

    /** The books of a list, category or corp id; null for an unknown id. */
    static List<JSONObject> listBooks(long aId) throws JSONException {
        JSONObject l = byId(list("lists"), "id", aId);
        if (l != null) {
            JSONObject g = byId(list("groups"), "id", l.optInt("group", -1));
            return books(l.getInt("bookstore"), b -> (g == null || contains(g.getJSONArray("cats"), b.getInt("categoryId")))
                    && (!l.has("status") || b.getInt("status") == l.getInt("status")), l.optString("sort"));
        }
        if (byId(list("categories"), "id", aId) != null) {
            return categoryBooks(aId);
        }
        JSONObject corp = byId(list("corps"), "id", aId);
        return corp == null ? null : books(0, b -> b.optString("cp").equals(corp.getString("name")), null);
    }

    /** A navigation item; with aCount >= 0 it carries its first aCount books. */
    static JSONObject navi(JSONObject aSource, String aRemarks, List<JSONObject> aBooks, long aCount) throws JSONException {
        JSONObject navi = new JSONObject().put("id", aSource.getInt("id")).put("name", aSource.getString("name"))
                .put("remarks", aRemarks);
        return aCount < 0 ? navi : navi.put("books", bookItems(page(aBooks, 0, aCount)));
    }

    /** The categories of the given groups as navigation items. */
    static JSONArray categoryNavis(List<JSONObject> aGroups, long aCount) throws JSONException {
        JSONArray navis = new JSONArray();
        for (JSONObject g : aGroups) {
            for (int i = 0; i < g.getJSONArray("cats").length(); i++) {
                JSONObject c = byId(list("categories"), "id", g.getJSONArray("cats").getInt(i));
                navis.put(navi(c, c.getString("desc"), categoryBooks(c.getInt("id")), aCount));
            }
        }
        return navis;
    }

    static List<JSONObject> groups(Filter aFilter) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject g : list("groups")) {
            if (aFilter.test(g)) {
                found.add(g);
            }
        }
        return found;
    }

    /** Id, name and desc of each item: the tabs or topics a column offers. */
    static JSONArray heads(List<JSONObject> aItems) throws JSONException {
        JSONArray heads = new JSONArray();
        for (JSONObject o : aItems) {
            heads.put(new JSONObject().put("id", o.getInt("id")).put("name", o.getString("name")).put("desc", o.getString("desc")));
        }
        return heads;
    }

    /**
     * A column's navigation items by type: 1 the CMCC store's categories, 3 the publishing store's,
     * 2 the CMCC groups as topics, 0 the reading-trend tabs (lists, categories, corps), 6 the
     * boards of cid; any other type is a corp (a book set) whose books go by category. cid -1 takes
     * the first topic or tab and sends them all as "categories".
     */
    static Reply synthesize(Request aReq) throws Exception {
        int type = (int) aReq.num("type", -1), cid = (int) aReq.num("cid", -1);
        long count = aReq.num("with_books", 0) == 1 ? aReq.num("count", 10) : -1;
        JSONObject reply = new JSONObject().put("code", 0);
        JSONArray navis = new JSONArray();
        if (type == 1 || type == 3) {
            int store = type == 1 ? 1 : 3;
            navis = categoryNavis(groups(g -> g.optInt("bookstore") == store), count);
        } else if (type == 2 || type == 0) {
            List<JSONObject> tabs = type == 2 ? groups(g -> g.optInt("bookstore") == 1) : list("vane");
            JSONObject tab = cid == -1 ? tabs.get(0) : byId(tabs, "id", cid);
            if (tab == null) {
                return unknown();
            }
            if (cid == -1) {
                reply.put("categories", heads(tabs));
            }
            if (type == 2 || tab.has("groups")) {
                navis = categoryNavis(type == 2 ? List.of(tab) : groups(g -> contains(tab.getJSONArray("groups"), g.getInt("id"))), count);
            }
            for (int i = 0; tab.has("lists") && i < tab.getJSONArray("lists").length(); i++) {
                JSONObject l = byId(list("lists"), "id", tab.getJSONArray("lists").getInt(i));
                navis.put(navi(l, l.optString("remarks"), listBooks(l.getInt("id")), count));
            }
            for (int i = 0; tab.has("corps") && i < tab.getJSONArray("corps").length(); i++) {
                JSONObject c = byId(list("corps"), "id", tab.getJSONArray("corps").getInt(i));
                navis.put(navi(c, c.getString("desc"), listBooks(c.getInt("id")), count));
            }
        } else if (type == 6) {
            for (JSONObject l : list("lists")) {
                if (l.optInt("board") == cid) {
                    navis.put(navi(l, l.optString("remarks"), listBooks(l.getInt("id")), count));
                }
            }
        } else {
            JSONObject corp = byId(list("corps"), "id", type);
            if (corp == null || (cid != -1 && cid != type)) {
                return unknown();
            }
            List<JSONObject> corpBooks = listBooks(type);
            for (JSONObject c : list("categories")) {
                List<JSONObject> inCategory = new ArrayList<>();
                for (JSONObject b : corpBooks) {
                    if (b.getInt("categoryId") == c.getInt("id")) {
                        inCategory.add(b);
                    }
                }
                if (!inCategory.isEmpty()) {
                    navis.put(navi(c, c.getString("desc"), inCategory, count));
                }
            }
            JSONArray more = new JSONArray().put(new JSONObject().put("name", "其他出版方"));
            for (JSONObject o : list("corps")) {
                if (o.getInt("id") != type) {
                    more.put(new JSONObject().put("id", o.getInt("id")).put("name", o.getString("name")));
                }
            }
            reply.put("categories", heads(List.of(corp))).put("more", more);
        }
        return json(reply.put("navis", navis));
    }

    static Reply synthesizeBooks(Request aReq) throws Exception {
        List<JSONObject> all = listBooks(aReq.num("id", -1));
        if (all == null) {
            return unknown();
        }
        return json(new JSONObject().put("code", 0).put("total", all.size())
                .put("books", bookItems(page(all, aReq.num("offset", 0), aReq.num("count", 10)))));
    }

    /** type 0: the discounts, the first with its first page of books; type 1: a page of one discount's books. */
    static Reply discount(Request aReq) throws Exception {
        long count = aReq.num("count", 10);
        if (aReq.num("type", 0) == 0) {
            JSONArray navis = new JSONArray();
            for (JSONObject d : list("discounts")) {
                navis.put(navi(d, d.getString("remarks"), discountBooks(d), navis.length() == 0 ? count : -1));
            }
            return ok("navis", navis);
        }
        JSONObject d = byId(list("discounts"), "id", aReq.num("id", -1));
        return d == null ? unknown() : ok("books", bookItems(page(discountBooks(d), aReq.num("offset", 0), count)));
    }

    static List<JSONObject> discountBooks(JSONObject aDiscount) throws JSONException {
        return books(1, b -> b.getInt("price") <= aDiscount.getInt("maxPrice"), null);
    }

    /** store 1 the CMCC store's category groups, 2 the publishing store's. */
    static Reply customCategory(Request aReq) throws Exception {
        int store = aReq.num("store", 1) == 2 ? 3 : 1;
        JSONArray array = new JSONArray();
        for (JSONObject g : groups(g -> g.optInt("bookstore") == store)) {
            JSONArray subs = new JSONArray();
            for (int i = 0; i < g.getJSONArray("cats").length(); i++) {
                JSONObject c = byId(list("categories"), "id", g.getJSONArray("cats").getInt(i));
                subs.put(new JSONObject().put("cid", c.getInt("id")).put("name", c.getString("name")));
            }
            array.put(new JSONObject().put("name", g.getString("name")).put("type", g.getInt("type")).put("subs", subs));
        }
        return ok("groups", array);
    }

    /** Of the books asked about ("bid" and "id", comma lists), those still being written have new chapters. */
    static Reply updateInfo(Request aReq) throws Exception {
        JSONArray updated = new JSONArray();
        for (String id : (aReq.str("bid", "") + "," + aReq.str("id", "")).split(",")) {
            JSONObject b = id.matches("\\d+") ? book(Long.parseLong(id)) : null;
            if (b != null && b.getInt("status") == 0) {
                updated.put(id);
            }
        }
        return ok("updated", updated);
    }

    static Reply forceRec(Request aReq) throws Exception {
        List<JSONObject> recs = new ArrayList<>();
        for (int i = 0; i < sCatalogue.getJSONArray("forceRec").length(); i++) {
            recs.add(book(sCatalogue.getJSONArray("forceRec").getLong(i)));
        }
        return ok("books", bookItems(recs));
    }

    /** Rankings of a store (1 or 3): type 1 the most clicked, 2 finished books by clicks, 3 the most words. */
    static Reply ranking(Request aReq) throws Exception {
        long type = aReq.num("type", 1);
        List<JSONObject> all = books((int) aReq.num("store", 1), b -> type != 2 || b.getInt("status") == 1, type == 3 ? "words" : null);
        long offset = aReq.num("offset", 0);
        List<JSONObject> books = page(all, offset, aReq.num("count", 10));
        return json(new JSONObject().put("code", 0).put("offset", offset + books.size()).put("books", bookItems(books)));
    }

    /** Search words, the most clicked books' names (id: search type 1) before their authors (2) and categories (3). */
    static Reply hotKeywords(Request aReq) throws Exception {
        List<JSONObject> words = new ArrayList<>();
        java.util.Set<String> seen = new java.util.HashSet<>();
        List<JSONObject> byClicks = books(0, b -> true, null);
        for (int type = 1; type <= 3; type++) {
            for (JSONObject b : byClicks) {
                String word = type == 1 ? b.getString("name") : type == 2 ? b.getString("author") : categoryName(b);
                if (seen.add(word)) {
                    words.add(new JSONObject().put("name", word).put("id", type));
                }
            }
        }
        long offset = aReq.num("offset", 0);
        List<JSONObject> batch = page(words, offset, aReq.num("count", 10));
        return json(new JSONObject().put("code", 0).put("offset", offset + batch.size()).put("keywords", new JSONArray(batch)));
    }

    /** A page of an album's books, with its name, remarks, size and the publishers (corps) of its books. */
    static Reply albumDetail(Request aReq) throws Exception {
        JSONObject a = byId(list("albums"), "id", aReq.num("id", -1));
        if (a == null) {
            return unknown();
        }
        List<JSONObject> books = new ArrayList<>();
        JSONArray corps = new JSONArray();
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        for (int i = 0; i < a.getJSONArray("books").length(); i++) {
            JSONObject b = book(a.getJSONArray("books").getLong(i));
            books.add(b);
            for (JSONObject c : list("corps")) {
                if (c.getString("name").equals(b.getString("cp")) && seen.add(c.getInt("id"))) {
                    corps.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")));
                }
            }
        }
        long offset = aReq.num("offset", 0);
        List<JSONObject> page = page(books, offset, aReq.num("count", 10));
        return json(new JSONObject().put("code", 0).put("name", a.getString("name")).put("remarks", a.getString("remarks"))
                .put("count", books.size()).put("offset", offset + page.size()).put("books", bookItems(page)).put("corps", corps));
    }

    // ---- resource store ----

    /** Fonts (typeid 2) and themes (typeid 3) by 0-based page. */
    static Reply resourceList(Request aReq) throws Exception {
        long type = aReq.num("typeid", 0);
        if (type != 2 && type != 3) {
            return json(new JSONObject().put("message", new JSONObject().put("code", 1).put("text", "未知的资源类型")));
        }
        long size = aReq.num("pagesize", 20);
        JSONArray array = new JSONArray();
        for (JSONObject r : page(list(type == 2 ? "fonts" : "themes"), aReq.num("page", 0) * size, size)) {
            int id = r.getInt("id");
            int downloads = r.getInt("downloads");
            for (Map<String, String> report : received(READER + "/resource/statistic")) {
                downloads += String.valueOf(id).equals(report.get("resource_id")) ? 1 : 0;
            }
            JSONObject item = new JSONObject().put("id", id).put("resType", type).put("downloadCount", downloads)
                    .put("resName", r.getString("name")).put("resUrl", "/res/" + id + (type == 2 ? ".ttf" : ".jpg"))
                    .put("resUrlOutter", "").put("ownerNickname", r.getString("owner"))
                    .put("mobileThumbnailUrl", "/thumb/" + id + "_m.png").put("origThumbnailUrl", "/thumb/" + id + ".png")
                    .put("resFileSize", resourceBytes(r, type == 2).length)
                    .put("gmtCreate", LocalDate.parse(r.getString("created")).atStartOfDay(ZoneOffset.ofHours(8))
                            .toInstant().toEpochMilli());
            if (type == 3) {
                item.put("themeFontColor", r.getString("fontColor"));
            }
            array.put(item);
        }
        return json(new JSONObject().put("appResList", array));
    }

    static JSONObject resource(long aId) throws JSONException {
        JSONObject r = byId(list("fonts"), "id", aId);
        return r != null ? r : byId(list("themes"), "id", aId);
    }

    /** A font file is placeholder text; a theme is a picture in its colour. */
    static byte[] resourceBytes(JSONObject aRes, boolean aFont) throws IOException, JSONException {
        return aFont ? ("placeholder font " + aRes.getString("name") + "\n").getBytes(StandardCharsets.UTF_8)
                : picture("jpg", 320, 480, aRes.getString("color"));
    }

    static Reply resourceDownloaded(Request aReq) throws Exception {
        long id = aReq.num("resource_id", -1);
        if (resource(id) == null) {
            return null;
        }
        int count = 0;
        for (Map<String, String> report : received(aReq.iHost + aReq.iPath)) {
            count += String.valueOf(id).equals(report.get("resource_id")) ? 1 : 0;
        }
        return json(new JSONObject().put("success", true).put("reported", count));
    }

    /** /web/res/{id}.ttf|jpg and /web/thumb/{id}[_m].png */
    static Reply resourceFile(Request aReq) throws Exception {
        String[] parts = aReq.iPath.split("/");
        if (parts.length != 4 || !parts[3].matches("\\d+(_m)?\\.(ttf|jpg|png)")) {
            return null;
        }
        String name = parts[3];
        JSONObject r = resource(Long.parseLong(name.replaceAll("\\D.*", "")));
        if (r == null) {
            return null;
        }
        boolean font = byId(list("fonts"), "id", r.getInt("id")) != null;
        if (parts[2].equals("res") && name.equals(r.getInt("id") + (font ? ".ttf" : ".jpg"))) {
            return new Reply(200, font ? "application/octet-stream" : "image/jpeg", resourceBytes(r, font));
        } else if (parts[2].equals("thumb") && name.endsWith(".png")) {
            boolean small = name.contains("_m");
            return new Reply(200, "image/png", picture("png", small ? 72 : 144, small ? 108 : 216, r.getString("color")));
        }
        return null;
    }

    // ---- reports ----

    /** Reports nobody reads the answer of: acknowledged with how many arrived so far. */
    static Reply reported(Request aReq) throws Exception {
        return json(new JSONObject().put("success", true).put("received", received(aReq.iHost + aReq.iPath).size()));
    }

    static Reply bookOffline(Request aReq) throws Exception {
        return json(new JSONObject().put("success", book(aReq.num("bid", -1)) != null));
    }

    /** Chapter clicks: status 0 (accepted) when every record names a catalogue book, else 1. */
    static Reply readLog(Request aReq) throws Exception {
        int status;
        try {
            JSONArray records = new JSONArray(aReq.str("data", ""));
            status = records.length() > 0 ? 0 : 1;
            for (int i = 0; i < records.length(); i++) {
                JSONObject r = records.getJSONObject(i);
                r.getInt("type");
                r.getInt("chapterId");
                if (book(r.getLong("bid")) == null) {
                    status = 1;
                }
            }
        } catch (JSONException e) {
            status = 2;
        }
        return json(new JSONObject().put("status", status));
    }

    /** Verify-code records: accepted when every record carries its fields. */
    static Reply verifyCodeLog(Request aReq) throws Exception {
        boolean ok;
        try {
            JSONArray records = new JSONArray(aReq.str("data", ""));
            ok = records.length() > 0;
            for (int i = 0; i < records.length(); i++) {
                JSONObject r = records.getJSONObject(i);
                r.getString("username");
                r.getInt("result");
                r.getInt("tryTimes");
                r.getLong("time");
            }
        } catch (JSONException e) {
            ok = false;
        }
        return json(new JSONObject().put("success", ok));
    }

    /**
     * Reading-credit records, each "pagetype,chapterId,millis,imei" encrypted with the report key:
     * the points of their page types; code 1 when none can be read.
     */
    static Reply credits(Request aReq) throws Exception {
        int points = 0, read = 0;
        try {
            JSONArray records = new JSONArray(aReq.str("data", ""));
            for (int i = 0; i < records.length(); i++) {
                try {
                    String[] fields = decrypt(records.getString(i), sCatalogue.getString("reportKey")).split(",");
                    points += sCatalogue.getJSONObject("creditPoints").optInt(fields[0], 0);
                    read++;
                } catch (Exception e) {
                    // unreadable record
                }
            }
        } catch (JSONException e) {
            // no records
        }
        if (read == 0) {
            return json(new JSONObject().put("success", false).put("code", 1));
        }
        return json(new JSONObject().put("success", true).put("data", new JSONObject().put("redeemedPoints", points)));
    }

    // ---- update ----

    static String apkName(JSONObject aApp) throws JSONException {
        return aApp.getString("name") + "-" + aApp.getInt("version") + ".apk";
    }

    static Reply checkUpdate(Request aReq) throws Exception {
        JSONObject app = sCatalogue.getJSONObject("app");
        return json(new JSONObject().put("need_update", app.getInt("version") > aReq.num("vercode", 0))
                .put("newest_info", new JSONObject().put("version", app.getInt("version"))
                        .put("versionName", app.getString("versionName"))
                        .put("path", "http://" + UPDATE + "/update/" + apkName(app))));
    }

    static Reply updateFile(Request aReq) throws Exception {
        JSONObject app = sCatalogue.getJSONObject("app");
        if (!aReq.iPath.equals("/update/" + apkName(app))) {
            return null;
        }
        return new Reply(200, "application/vnd.android.package-archive", ("placeholder apk " + app.getString("name")
                + " " + app.getString("versionName") + "\n").getBytes(StandardCharsets.UTF_8));
    }

    // ---- files named in replies ----

    /** /cover/{bid}.png, /banner/{id}.png, /album/{id}.png in the colour the catalogue gives. */
    static Reply image(Request aReq) throws Exception {
        String[] parts = aReq.iPath.split("/");
        if (parts.length != 3 || !parts[2].matches("\\d+\\.png")) {
            return null;
        }
        long id = Long.parseLong(parts[2].substring(0, parts[2].length() - 4));
        JSONObject item = parts[1].equals("cover") ? book(id) : parts[1].equals("album")
                ? byId(list("albums"), "id", id) : parts[1].equals("banner") ? byId(list("banners"), "id", id) : null;
        if (item == null) {
            return null;
        }
        if (parts[1].equals("banner")) {
            int adType = item.getInt("adType");
            item = adType == 1 ? book(item.getLong("bid")) : adType == 4 ? byId(list("albums"), "id", item.getInt("album")) : item;
            return new Reply(200, "image/png", picture("png", 480, 160, item.getString("color")));
        }
        return new Reply(200, "image/png", parts[1].equals("cover")
                ? picture("png", 90, 120, item.getString("color")) : picture("png", 120, 120, item.getString("color")));
    }

    /** The apk a download banner names. */
    static Reply bannerApk(Request aReq) throws Exception {
        for (JSONObject b : list("banners")) {
            if (b.optString("url").equals("http://" + aReq.iHost + aReq.iPath) && aReq.iPath.endsWith(".apk")) {
                return new Reply(200, "application/vnd.android.package-archive",
                        ("placeholder apk " + b.getString("name") + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        return null;
    }

    /** A picture of one colour ("rrggbb") as png or jpg bytes. */
    static byte[] picture(String aFormat, int aWidth, int aHeight, String aColour) throws IOException {
        BufferedImage img = new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(aColour, 16);
        for (int y = 0; y < aHeight; y++) {
            for (int x = 0; x < aWidth; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, aFormat, out);
        return out.toByteArray();
    }
}

package com.ixlara.book.http;

import java.net.URLEncoder;
import java.util.Map;

/** One request for {@link SingleHttpClient}: id, url, method, callback and the caller's own data. */
public class CustomHttpRequest {
    final int iRequestId;
    final String iUrl;
    final CustomHttpRequest$METHOD iMethod;
    final IHttpCallback iCallback;
    final Object iUserData;
    String iSaveFilename;
    byte[] iPostData;
    long iResumeFrom = -1;

    public CustomHttpRequest(int aRequestId, String aUrl, IHttpCallback aCallback) {
        this(aRequestId, aUrl, CustomHttpRequest$METHOD.METHOD_GET, aCallback, null);
    }

    public CustomHttpRequest(int aRequestId, String aUrl, CustomHttpRequest$METHOD aMethod, IHttpCallback aCallback) {
        this(aRequestId, aUrl, aMethod, aCallback, null);
    }

    public CustomHttpRequest(int aRequestId, String aUrl, CustomHttpRequest$METHOD aMethod, IHttpCallback aCallback,
            Object aUserData) {
        iRequestId = aRequestId;
        iUrl = aUrl;
        iMethod = aMethod;
        iCallback = aCallback;
        iUserData = aUserData;
    }

    /** The body is saved to this file and the path is handed back as the result. */
    public void setSaveFilename(String aPath) {
        iSaveFilename = aPath;
    }

    /**
     * Resumable download: the body goes into the save file itself, which keeps what arrived if
     * the download fails. With aFrom > 0 the bytes from aFrom on are asked for (Range) and
     * appended; a 206 reply then counts as success.
     */
    public void setResumeFrom(long aFrom) {
        iResumeFrom = aFrom;
    }

    /** Form-urlencoded UTF-8 body of a POST. */
    public void setPostData(Map<String, String> aParams) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : aParams.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        iPostData = body.toString().getBytes("UTF-8");
    }
}

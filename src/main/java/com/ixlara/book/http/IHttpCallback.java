package com.ixlara.book.http;

/**
 * Result of a {@link CustomHttpRequest}, delivered on the main thread: one onComplete per request,
 * with the HTTP status (200 on success, a negative code for network errors and cancels).
 */
public interface IHttpCallback {
    void onComplete(int aRequestId, int aStatusCode, Object aData, Object aUserData);

    void onUpdate(int aRequestId, int aCurrent, int aTotal);
}

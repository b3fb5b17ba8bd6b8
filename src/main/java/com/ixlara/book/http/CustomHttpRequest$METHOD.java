/*
 * The HTTP methods a CustomHttpRequest can use: GET or form POST.
 */
package com.ixlara.book.http;

public enum CustomHttpRequest$METHOD {
    METHOD_GET, METHOD_POST
}

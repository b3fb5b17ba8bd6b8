package com.ixlara.book.http;

import java.nio.charset.StandardCharsets;

/** Standard Base64 of UTF-8 text, without checked exceptions. */
public class Base64 {
    public static String encode(String aText) {
        return java.util.Base64.getEncoder().encodeToString(aText.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decode(String aBase64) {
        return java.util.Base64.getDecoder().decode(aBase64);
    }
}

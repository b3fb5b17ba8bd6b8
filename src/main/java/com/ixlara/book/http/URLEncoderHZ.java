package com.ixlara.book.http;

import java.nio.charset.Charset;

/**
 * Percent-encodes the characters a URL may not hold (non-ASCII such as Chinese, spaces, quotes...)
 * and leaves the URL's own syntax (":/?#[]@!$&'()*+,;=", "%" and the unreserved characters) intact.
 */
public class URLEncoderHZ {
    private static final String KAllowed = "-._~:/?#[]@!$&'()*+,;=%";
    private static final char[] KHex = "0123456789ABCDEF".toCharArray();

    public static String encode(String aUrl, String aCharset) {
        StringBuilder out = new StringBuilder(aUrl.length());
        Charset charset = Charset.forName(aCharset);
        int i = 0;
        while (i < aUrl.length()) {
            int cp = aUrl.codePointAt(i);
            int len = Character.charCount(cp);
            if (cp < 128 && (Character.isLetterOrDigit(cp) || KAllowed.indexOf(cp) >= 0)) {
                out.append((char) cp);
            } else {
                for (byte b : aUrl.substring(i, i + len).getBytes(charset)) {
                    out.append('%').append(KHex[(b >> 4) & 0xf]).append(KHex[b & 0xf]);
                }
            }
            i += len;
        }
        return out.toString();
    }
}

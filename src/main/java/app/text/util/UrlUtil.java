/*
 * Stateless static helpers for URL-style paths. decodeUrl turns %XX escapes into UTF-8 text, and
 * normalizePath removes dot segments while copying any leading slashes and any query or fragment
 * suffix unchanged.
 */
package app.text.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class UrlUtil
{
    /**
     * Decodes %XX escapes as UTF-8. A '+' stays a '+', since these are paths. The input comes back
     * unchanged when an escape is malformed.
     */
    public static String decodeUrl(String aUrl)
    {
        // With no '%' at all, the same string object comes back and nothing is copied.
        if (aUrl.indexOf('%') < 0)
            return aUrl;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(aUrl.length());
        int from = 0;
        // from marks the first character not yet copied. Each pass copies the literal text before
        // the '%' and then one decoded byte, so "%C3%A9" becomes two bytes that are decoded
        // together at the end into "é".
        for (int i = aUrl.indexOf('%'); i >= 0; i = aUrl.indexOf('%', from))
        {
            // Fewer than two characters follow this '%'. For example, in "a%4" (length 3) i is 1
            // and 3 >= 3 holds.
            if (i + 2 >= aUrl.length())
                return aUrl;
            int hi = Character.digit(aUrl.charAt(i + 1), 16);
            int lo = Character.digit(aUrl.charAt(i + 2), 16);
            if (hi < 0 || lo < 0)
                return aUrl;
            byte[] plain = aUrl.substring(from, i).getBytes(KUtf8);
            bytes.write(plain, 0, plain.length);
            // hi*16+lo lies in 0..255 and is written as one byte.
            bytes.write(hi * 16 + lo);
            from = i + 3;
        }
        byte[] rest = aUrl.substring(from).getBytes(KUtf8);
        bytes.write(rest, 0, rest.length);
        // Bytes that do not form valid UTF-8 become the charset's replacement character, because
        // String decodes with replacement.
        return new String(bytes.toByteArray(), KUtf8);
    }

    /**
     * Resolves "." and ".." segments of a path; ".." above the root is dropped. Leading and
     * trailing slashes and a "?query" or "#fragment" stay as they are, so
     * "/OEBPS/Text/../Images/a.jpg" gives "/OEBPS/Images/a.jpg".
     */
    public static String normalizePath(String aPath)
    {
        int end = aPath.length();
        int q = aPath.indexOf('?');
        int h = aPath.indexOf('#');
        if (q >= 0)
            end = q;
        if (h >= 0 && h < end)
            end = h;
        String path = aPath.substring(0, end);
        int lead = 0;
        while (lead < path.length() && path.charAt(lead) == '/')
            lead++;
        // The limit of -1 keeps empty strings, so "a//b/" splits into ["a", "", "b", ""].
        String[] segments = path.substring(lead).split("/", -1);
        ArrayList<String> out = new ArrayList<String>();
        boolean trailing = false;
        for (int i = 0; i < segments.length; i++)
        {
            String seg = segments[i];
            boolean last = i == segments.length - 1;
            // Only the last segment sets trailing. For "a/b/.." out ends as ["a"] and the result
            // is "a/".
            trailing = last && (seg.length() == 0 || seg.equals(".") || seg.equals(".."));
            if (seg.equals("."))
                continue;
            if (seg.equals(".."))
            {
                if (!out.isEmpty())
                    out.remove(out.size() - 1);
                continue;
            }
            // Empty inner segments from "//" are kept. Only a final empty segment is skipped, and
            // trailing puts its slash back.
            if (!(last && seg.length() == 0))
                out.add(seg);
        }
        StringBuilder sb = new StringBuilder(aPath.length());
        sb.append(path, 0, lead);
        for (int i = 0; i < out.size(); i++)
            sb.append(i > 0 ? "/" : "").append(out.get(i));
        // When every segment cancels out, no slash is added, so "/a/.." gives just the lead "/".
        if (trailing && !out.isEmpty())
            sb.append('/');
        sb.append(aPath, end, aPath.length());
        return sb.toString();
    }

    private static final Charset KUtf8 = Charset.forName("UTF-8");
}

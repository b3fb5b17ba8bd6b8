package app.text.xml;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A lenient XML/HTML reader. It reports start tags with their attributes, end tags and character
 * data to the subclass. Empty elements and HTML void elements give a start tag followed at once by
 * its end tag; an unmatched end tag is still reported; elements still open at the end of the input
 * get their end tags, innermost first. Each text run between two tags arrives in one
 * appendCharacters call with entities decoded. Comments, processing instructions and DOCTYPE are
 * skipped; CDATA is text.
 */
public abstract class XmlReader
{
    public XmlReader()
    {
    }

    public abstract void appendCharacters(char[] aBuf, int aStart, int aLen);

    // A true return from either tag call stops reading.
    public abstract boolean StartTag(String aName, XmlAttributes aAttrs);

    public abstract boolean EndTag(String aName);

    public abstract List getLins();

    // false: runs of spaces, tabs and newlines in character data become one space
    public boolean keepsWhitespace()
    {
        return false;
    }

    // true: CR and LF are removed from character data
    public boolean ignoresNewlines()
    {
        return false;
    }

    /**
     * Value of attribute aLocalName in namespace aNsUri, or null. A null aNsUri means a plain
     * attribute. A prefix is resolved through the xmlns: declarations in scope; an undeclared
     * "xlink" prefix counts as the XLink namespace.
     */
    public String getAttributeValue(XmlAttributes aAttrs, String aNsUri, String aLocalName)
    {
        if (aNsUri == null)
            return aAttrs.getValue(aLocalName);
        for (int i = 0; i < aAttrs.iNames.size(); i++)
        {
            String name = aAttrs.iNames.get(i);
            int colon = name.indexOf(':');
            if (colon <= 0 || !name.substring(colon + 1).equalsIgnoreCase(aLocalName))
                continue;
            String prefix = name.substring(0, colon);
            String uri = aAttrs.iNamespaces.get(prefix);
            if (uri == null && prefix.equalsIgnoreCase("xlink"))
                uri = KXlinkNs;
            if (aNsUri.equals(uri))
                return aAttrs.iValues.get(i);
        }
        return null;
    }

    /**
     * Reads the whole input and reports it. Returns false when reading fails; the caller closes
     * aReader.
     */
    public boolean read(Reader aReader)
    {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        try
        {
            int n;
            while ((n = aReader.read(buf)) > 0)
                sb.append(buf, 0, n);
        } catch (IOException e)
        {
            return false;
        }
        iDoc = sb.toString();
        iLen = iDoc.length();
        iPos = 0;
        iRun.setLength(0);
        iOpen.clear();
        iScopes.clear();
        while (iPos < iLen)
        {
            int lt = iDoc.indexOf('<', iPos);
            if (lt < 0)
                lt = iLen;
            if (lt > iPos)
            {
                iRun.append(decodeEntities(iDoc.substring(iPos, lt)));
                iPos = lt;
                continue;
            }
            if (iDoc.startsWith("<!--", iPos))
                skipPast("-->", iPos + 4);
            else if (iDoc.startsWith("<![CDATA[", iPos))
            {
                int end = iDoc.indexOf("]]>", iPos + 9);
                iRun.append(iDoc, iPos + 9, end < 0 ? iLen : end);
                iPos = end < 0 ? iLen : end + 3;
            } else if (iDoc.startsWith("<?", iPos))
                skipPast("?>", iPos + 2);
            else if (iDoc.startsWith("<!", iPos))
                skipDeclaration();
            else if (iDoc.startsWith("</", iPos) && iPos + 2 < iLen && isNameStart(iDoc.charAt(iPos + 2)))
            {
                if (endTag())
                    return true;
            } else if (iPos + 1 < iLen && isNameStart(iDoc.charAt(iPos + 1)))
            {
                if (startTag())
                    return true;
            } else
            {
                // a '<' that starts no markup is text
                iRun.append('<');
                iPos++;
            }
        }
        flushText();
        while (!iOpen.isEmpty())
        {
            iScopes.remove(iScopes.size() - 1);
            if (EndTag(iOpen.remove(iOpen.size() - 1)))
                return true;
        }
        return true;
    }

    private boolean startTag()
    {
        int p = iPos + 1;
        while (p < iLen && isNameChar(iDoc.charAt(p)))
            p++;
        String qname = iDoc.substring(iPos + 1, p);
        XmlAttributes attrs = new XmlAttributes();
        boolean empty = false;
        while (true)
        {
            while (p < iLen && Character.isWhitespace(iDoc.charAt(p)))
                p++;
            if (p >= iLen)
            {
                // a tag cut off by the end of the input is dropped
                iPos = iLen;
                return false;
            }
            char c = iDoc.charAt(p);
            if (c == '>')
            {
                p++;
                break;
            }
            if (iDoc.startsWith("/>", p))
            {
                empty = true;
                p += 2;
                break;
            }
            int nameStart = p;
            while (p < iLen && !Character.isWhitespace(c = iDoc.charAt(p)) && c != '=' && c != '>' && c != '/')
                p++;
            if (p == nameStart)
            {
                p++;
                continue;
            }
            String name = iDoc.substring(nameStart, p);
            while (p < iLen && Character.isWhitespace(iDoc.charAt(p)))
                p++;
            String value = "";
            if (p < iLen && iDoc.charAt(p) == '=')
            {
                p++;
                while (p < iLen && Character.isWhitespace(iDoc.charAt(p)))
                    p++;
                int valueStart = p;
                if (p < iLen && ((c = iDoc.charAt(p)) == '"' || c == '\''))
                {
                    valueStart++;
                    int end = iDoc.indexOf(c, valueStart);
                    p = end < 0 ? iLen : end;
                    value = iDoc.substring(valueStart, p);
                    if (p < iLen)
                        p++;
                } else
                {
                    while (p < iLen && !Character.isWhitespace(c = iDoc.charAt(p)) && c != '>')
                        p++;
                    value = iDoc.substring(valueStart, p);
                }
                value = decodeEntities(value);
            }
            attrs.iNames.add(name);
            attrs.iValues.add(value);
        }
        iPos = p;
        Map<String, String> scope = iScopes.isEmpty() ? Collections.<String, String>emptyMap() : iScopes.get(iScopes.size() - 1);
        Map<String, String> ns = scope;
        for (int i = 0; i < attrs.iNames.size(); i++)
        {
            String name = attrs.iNames.get(i);
            if (name.startsWith("xmlns:"))
            {
                if (ns == scope)
                    ns = new HashMap<String, String>(scope);
                ns.put(name.substring(6), attrs.iValues.get(i));
            }
        }
        attrs.iNamespaces = ns;
        flushText();
        String local = qname.substring(qname.indexOf(':') + 1);
        if (StartTag(local, attrs))
            return true;
        if (empty || isVoid(local))
            return EndTag(local);
        iOpen.add(local);
        iScopes.add(ns);
        return false;
    }

    private boolean endTag()
    {
        int p = iPos + 2;
        while (p < iLen && isNameChar(iDoc.charAt(p)))
            p++;
        String qname = iDoc.substring(iPos + 2, p);
        int gt = iDoc.indexOf('>', p);
        iPos = gt < 0 ? iLen : gt + 1;
        flushText();
        String local = qname.substring(qname.indexOf(':') + 1);
        // a void element was already ended at its start tag
        if (isVoid(local))
            return false;
        int i = iOpen.size() - 1;
        while (i >= 0 && !iOpen.get(i).equalsIgnoreCase(local))
            i--;
        // an end tag that matches no open element is reported and closes nothing
        if (i < 0)
            return EndTag(local);
        // elements left open inside the matched one are ended first, innermost first
        while (iOpen.size() > i)
        {
            iScopes.remove(iScopes.size() - 1);
            if (EndTag(iOpen.remove(iOpen.size() - 1)))
                return true;
        }
        return false;
    }

    // Hands the pending text run to appendCharacters in one call.
    private void flushText()
    {
        if (iRun.length() == 0)
            return;
        boolean dropNewlines = ignoresNewlines();
        boolean keepSpaces = keepsWhitespace();
        char[] out = new char[iRun.length()];
        int n = 0;
        boolean afterSpace = false;
        for (int i = 0; i < iRun.length(); i++)
        {
            char c = iRun.charAt(i);
            if (dropNewlines && (c == '\r' || c == '\n'))
                continue;
            if (!keepSpaces && (c == ' ' || c == '\t' || c == '\r' || c == '\n'))
            {
                if (afterSpace)
                    continue;
                c = ' ';
                afterSpace = true;
            } else
                afterSpace = false;
            out[n++] = c;
        }
        iRun.setLength(0);
        if (n > 0)
            appendCharacters(out, 0, n);
    }

    private void skipPast(String aEnd, int aFrom)
    {
        int end = iDoc.indexOf(aEnd, aFrom);
        iPos = end < 0 ? iLen : end + aEnd.length();
    }

    // <!DOCTYPE ...> and the like, with a bracketed internal subset and quoted strings
    private void skipDeclaration()
    {
        int depth = 0;
        char quote = 0;
        int p = iPos + 2;
        for (; p < iLen; p++)
        {
            char c = iDoc.charAt(p);
            if (quote != 0)
            {
                if (c == quote)
                    quote = 0;
            } else if (c == '"' || c == '\'')
                quote = c;
            else if (c == '[')
                depth++;
            else if (c == ']')
                depth--;
            else if (c == '>' && depth <= 0)
                break;
        }
        iPos = Math.min(p + 1, iLen);
    }

    private static boolean isNameStart(char c)
    {
        return Character.isLetter(c) || c == '_' || c == ':';
    }

    private static boolean isNameChar(char c)
    {
        return Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '-' || c == '.';
    }

    private static boolean isVoid(String aName)
    {
        return KVoidElements.contains(" " + aName.toLowerCase() + " ");
    }

    // Decodes &name; &#N; and &#xH;. Unknown or malformed references stay as written.
    static String decodeEntities(String aText)
    {
        int amp = aText.indexOf('&');
        if (amp < 0)
            return aText;
        StringBuilder sb = new StringBuilder(aText.length());
        int from = 0;
        while (amp >= 0)
        {
            int semi = aText.indexOf(';', amp + 1);
            String ch = (semi > amp + 1 && semi - amp <= 12) ? entity(aText.substring(amp + 1, semi)) : null;
            if (ch == null)
            {
                sb.append(aText, from, amp + 1);
                from = amp + 1;
            } else
            {
                sb.append(aText, from, amp).append(ch);
                from = semi + 1;
            }
            amp = aText.indexOf('&', from);
        }
        sb.append(aText, from, aText.length());
        return sb.toString();
    }

    private static String entity(String aName)
    {
        if (aName.charAt(0) == '#')
        {
            try
            {
                boolean hex = aName.length() > 1 && (aName.charAt(1) == 'x' || aName.charAt(1) == 'X');
                int cp = hex ? Integer.parseInt(aName.substring(2), 16) : Integer.parseInt(aName.substring(1));
                return Character.isValidCodePoint(cp) ? new String(Character.toChars(cp)) : null;
            } catch (NumberFormatException e)
            {
                return null;
            }
        }
        for (int i = 0; i < KEntityNames.length; i++)
        {
            if (KEntityNames[i].equals(aName))
                return String.valueOf(KEntityChars.charAt(i));
        }
        return null;
    }

    static final String KXlinkNs = "http://www.w3.org/1999/xlink";
    private static final String KVoidElements = " br img hr meta link input area base col param source wbr embed ";
    private static final String[] KEntityNames = {
        "amp", "lt", "gt", "quot", "apos", "nbsp", "ensp", "emsp", "thinsp", "ndash", "mdash",
        "lsquo", "rsquo", "ldquo", "rdquo", "bull", "hellip", "middot", "copy", "reg", "trade",
        "laquo", "raquo", "deg", "times", "divide", "shy", "sect", "para", "yen"
    };
    private static final String KEntityChars = "&<>\"'\u00a0\u2002\u2003\u2009\u2013\u2014"
        + "\u2018\u2019\u201c\u201d\u2022\u2026\u00b7\u00a9\u00ae\u2122"
        + "\u00ab\u00bb\u00b0\u00d7\u00f7\u00ad\u00a7\u00b6\u00a5";

    private String iDoc;
    private int iLen;
    private int iPos;
    private final StringBuilder iRun = new StringBuilder();
    private final ArrayList<String> iOpen = new ArrayList<String>();
    private final ArrayList<Map<String, String>> iScopes = new ArrayList<Map<String, String>>();
}

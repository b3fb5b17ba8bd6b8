package com.ixlara.book.read;

import android.graphics.Paint;

import com.ixlara.book.base.ShareString;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Text layout of the reader. A text (one book file or one online chapter) is cut into display
 * paragraphs, each paragraph is broken into lines on demand (a small cache keeps the recent ones),
 * and pages are filled with lines from a top line forwards or backwards. Every position is a
 * char index into the text as loaded, so it survives relayouts with other fonts or options.
 * Also holds the paragraph model that the HTML text parser (app.text.html) produces.
 */
public class TextLayout
{
    /**
     * One paragraph: a type code (0 normal, 31..36 headings, 33 styled, 39 rule, 10 image), its
     * text, and attributes keyed by code (10 resource URL, 15 internal link, 37 external link,
     * 38 anchor).
     */
    public static class ParagraphInfo
    {
        public byte iType;
        public String iParaText;
        private HashMap<Byte, String> iAttributes;

        public ParagraphInfo()
        {
        }

        // A later value for the same key replaces the earlier one.
        public void SetAttribute(byte aKey, String aValue)
        {
            if (iAttributes == null)
                iAttributes = new HashMap<Byte, String>(4);
            iAttributes.put(aKey, aValue);
        }

        public String GetAttribute(byte aKey)
        {
            return iAttributes == null ? null : iAttributes.get(aKey);
        }

        // Copies aOther's attributes into this paragraph; type and text stay as they are.
        public void CombineAttribute(ParagraphInfo aOther)
        {
            if (aOther == null || aOther.iAttributes == null)
                return;
            if (iAttributes == null)
                iAttributes = new HashMap<Byte, String>(4);
            iAttributes.putAll(aOther.iAttributes);
        }
    }

    /** A line: its char range in the text and its place in the layout. */
    public static class LineInfo
    {
        public int iStartPos;
        public int iEndPos;
        public int iPara;
        public int iLine;
    }

    /** One laid-out paragraph: display chars, the text index of each, their widths, line starts. */
    public static class ParaLines
    {
        public char[] iChars;
        public int iCount;
        int[] iSrc;
        public float[] iWidths;
        /** iLineStart[iLineCount] == iCount; an empty paragraph has one empty line. */
        public int[] iLineStart;
        public int iLineCount;
        int iIndent;
    }

    /** One page: the lines from (iTopPara, iTopLine) up to (iEndPara, iEndLine), exclusive. */
    public static class Page
    {
        public int iTopPara, iTopLine, iEndPara, iEndLine;
        public boolean iAtStart, iAtEnd;
        /** Per line: paragraph, line, and top y within the text area. */
        public final ArrayList<int[]> iLines = new ArrayList<int[]>();
    }

    static final String KChapterHead = "第";
    static final String KChapterNum = "0123456789０１２３４５６７８９零〇一二三四五六七八九十百千万两";
    static final String KChapterUnit = "章节回卷集部篇";
    /** Chars after which a hard line break is kept when wrong breaks are removed. */
    static final String KSentenceEnd = "。！？!?…”」』\"：:）)】》.";
    static final String KClosingPunct = "，。、；：！？）」』”’》】,.;:!?)";

    public final Paint iPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // options, applied by Relayout
    public boolean iRemoveErrBreak;
    public boolean iPrgInded = true;
    public boolean iFilterSpLine = true;
    /** A chapter title always starts a page. */
    public boolean iChapterNewPage;

    // metrics in pixels
    int iWidth = 1, iHeight = 1;
    float iLineSpace, iParaSpace, iCharDistance;
    float iFontHeight, iAscent;

    char[] iText = new char[0];
    int iLength;
    int[] iParaStart = new int[16], iParaEnd = new int[16];
    boolean[] iParaTitle = new boolean[16];
    int iParaCount;
    /** Paragraph index of each chapter title. */
    final ArrayList<Integer> iChapters = new ArrayList<Integer>();

    private final LinkedHashMap<Integer, ParaLines> iCache = new LinkedHashMap<Integer, ParaLines>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, ParaLines> aEldest) {
            return size() > 96;
        }
    };

    /** Reads a .txt file, recognising a UTF-8/UTF-16 byte-order mark, else UTF-8 or else GBK. */
    public static char[] LoadTxt(String aPath) throws Exception
    {
        File f = new File(aPath);
        byte[] b = new byte[(int) f.length()];
        FileInputStream in = new FileInputStream(f);
        try {
            int n = 0;
            while (n < b.length) {
                int r = in.read(b, n, b.length - n);
                if (r < 0)
                    break;
                n += r;
            }
        } finally {
            in.close();
        }
        String cs = null;
        int skip = 0;
        if (b.length >= 3 && (b[0] & 0xff) == 0xef && (b[1] & 0xff) == 0xbb && (b[2] & 0xff) == 0xbf) {
            cs = "UTF-8";
            skip = 3;
        } else if (b.length >= 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xfe) {
            cs = "UTF-16LE";
            skip = 2;
        } else if (b.length >= 2 && (b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff) {
            cs = "UTF-16BE";
            skip = 2;
        }
        ByteBuffer bb = ByteBuffer.wrap(b, skip, b.length - skip);
        CharBuffer cb;
        if (cs != null) {
            cb = Charset.forName(cs).decode(bb);
        } else {
            try {
                cb = Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT).decode(bb);
            } catch (Exception e) {
                cb = Charset.forName("GBK").decode(ByteBuffer.wrap(b));
            }
        }
        char[] text = new char[cb.remaining()];
        cb.get(text);
        return text;
    }

    public void SetText(char[] aText, int aLength)
    {
        iText = aText;
        iLength = aLength;
        BuildParagraphs();
    }

    public int Length()
    {
        return iLength;
    }

    /**
     * Takes the text area size and spacing in pixels, then rebuilds paragraphs and drops the
     * line cache (the paint's size and style must already be set).
     */
    public void Relayout(int aWidth, int aHeight, float aLineSpace, float aParaSpace, float aCharDistance)
    {
        iWidth = Math.max(1, aWidth);
        iHeight = Math.max(1, aHeight);
        iLineSpace = aLineSpace;
        iParaSpace = aParaSpace;
        iCharDistance = aCharDistance;
        Paint.FontMetrics fm = iPaint.getFontMetrics();
        iAscent = -fm.ascent;
        iFontHeight = fm.descent - fm.ascent;
        BuildParagraphs();
    }

    ///////////////// paragraphs /////////////////

    private void BuildParagraphs()
    {
        iCache.clear();
        iChapters.clear();
        iParaCount = 0;
        int cur = -1, curEnd = 0;
        int i = 0;
        while (i < iLength) {
            int e = i;
            while (e < iLength && iText[e] != '\n' && iText[e] != '\r')
                e++;
            if (IsBlank(i, e)) {
                if (cur >= 0)
                    AddPara(cur, curEnd);
                cur = -1;
                if (!iFilterSpLine)
                    AddPara(i, e);
            } else if (cur >= 0 && iRemoveErrBreak && !EndsSentence(curEnd) && !IsTitle(cur, curEnd)
                    && !IsTitle(i, e) && iText[i] != '\u3000' && !(e - i > 1 && iText[i] == ' ' && iText[i + 1] == ' ')) {
                curEnd = e; // a wrong break inside a paragraph
            } else {
                if (cur >= 0)
                    AddPara(cur, curEnd);
                cur = i;
                curEnd = e;
            }
            i = e;
            if (i < iLength && iText[i] == '\r')
                i++;
            if (i < iLength && iText[i] == '\n')
                i++;
        }
        if (cur >= 0)
            AddPara(cur, curEnd);
    }

    private void AddPara(int aStart, int aEnd)
    {
        if (iParaCount == iParaStart.length) {
            int n = iParaCount * 2;
            iParaStart = java.util.Arrays.copyOf(iParaStart, n);
            iParaEnd = java.util.Arrays.copyOf(iParaEnd, n);
            iParaTitle = java.util.Arrays.copyOf(iParaTitle, n);
        }
        boolean title = IsTitle(aStart, aEnd);
        if (title)
            iChapters.add(iParaCount);
        iParaStart[iParaCount] = aStart;
        iParaEnd[iParaCount] = aEnd;
        iParaTitle[iParaCount] = title;
        iParaCount++;
    }

    private boolean IsBlank(int aStart, int aEnd)
    {
        for (int k = aStart; k < aEnd; k++) {
            if (!IsSpace(iText[k]))
                return false;
        }
        return true;
    }

    private static boolean IsSpace(char c)
    {
        return c == ' ' || c == '\t' || c == '\u3000' || c == '\ufeff';
    }

    private boolean EndsSentence(int aEnd)
    {
        int k = aEnd - 1;
        while (k >= 0 && IsSpace(iText[k]))
            k--;
        return k < 0 || KSentenceEnd.indexOf(iText[k]) >= 0;
    }

    /** A short line reading like "第十二章 ..." (number, chapter unit, no sentence marks). */
    private boolean IsTitle(int aStart, int aEnd)
    {
        int k = aStart;
        while (k < aEnd && IsSpace(iText[k]))
            k++;
        if (aEnd - k > 40 || k >= aEnd || iText[k] != KChapterHead.charAt(0))
            return false;
        int d = k + 1;
        while (d < aEnd && KChapterNum.indexOf(iText[d]) >= 0)
            d++;
        if (d == k + 1 || d >= aEnd || KChapterUnit.indexOf(iText[d]) < 0)
            return false;
        // a sentence is body text, not a title
        for (int c = d; c < aEnd; c++) {
            if (iText[c] == '，' || iText[c] == '。')
                return false;
        }
        return true;
    }

    public int ParaCount()
    {
        return iParaCount;
    }

    /** The display paragraph holding text index aPos (the last one for the end). */
    public int ParagraphAt(int aPos)
    {
        int lo = 0, hi = iParaCount - 1;
        while (lo < hi) {
            int mid = (lo + hi + 1) >>> 1;
            if (iParaStart[mid] <= aPos)
                lo = mid;
            else
                hi = mid - 1;
        }
        return lo;
    }

    /** The paragraph as shown, without the indent. */
    public String ParagraphText(int aPara)
    {
        ParaLines pl = Para(aPara);
        return new String(pl.iChars, pl.iIndent, pl.iCount - pl.iIndent);
    }

    ///////////////// chapters /////////////////

    public int ChapterCount()
    {
        return iChapters.size();
    }

    /** Index of the chapter that holds aPos, or -1 before the first title. */
    public int ChapterIndexAt(int aPos)
    {
        int para = ParagraphAt(aPos);
        int idx = -1;
        for (int k = 0; k < iChapters.size() && iChapters.get(k) <= para; k++)
            idx = k;
        return idx;
    }

    public String ChapterName(int aIndex)
    {
        if (aIndex < 0 || aIndex >= iChapters.size())
            return "";
        int p = iChapters.get(aIndex);
        return new String(iText, iParaStart[p], iParaEnd[p] - iParaStart[p]).trim();
    }

    ///////////////// lines /////////////////

    /** The paragraph broken into lines (cached). */
    public ParaLines Para(int aPara)
    {
        ParaLines pl = iCache.get(aPara);
        if (pl == null) {
            pl = LayoutPara(aPara);
            iCache.put(aPara, pl);
        }
        return pl;
    }

    private ParaLines LayoutPara(int aPara)
    {
        int s = iParaStart[aPara], e = iParaEnd[aPara];
        char[] buf = new char[e - s + 2];
        int[] src = new int[e - s + 2];
        int n = 0;
        boolean lineStart = true;
        for (int k = s; k < e; k++) {
            char c = iText[k];
            if (c == '\r' || c == '\n') {
                // joined wrong break: Latin words keep a space between them
                if (n > 0 && buf[n - 1] < 0x80 && buf[n - 1] != ' ') {
                    buf[n] = ' ';
                    src[n++] = k;
                }
                lineStart = true;
                continue;
            }
            if (lineStart && IsSpace(c))
                continue;
            lineStart = false;
            buf[n] = c;
            src[n++] = k;
        }
        // The buffer has room for the indent, so the insert writes through to buf.
        ShareString ss = new ShareString(buf, n);
        ParaLines pl = new ParaLines();
        if (iPrgInded && n > 0 && !iParaTitle[aPara]) {
            ss.insert(0, "\u3000\u3000");
            System.arraycopy(src, 0, src, 2, n);
            src[0] = src[1] = src[2];
            pl.iIndent = 2;
        }
        pl.iChars = buf;
        pl.iCount = ss.Length();
        pl.iSrc = src;
        pl.iWidths = new float[Math.max(1, pl.iCount)];
        if (pl.iCount > 0)
            iPaint.getTextWidths(buf, 0, pl.iCount, pl.iWidths);
        BreakLines(pl);
        return pl;
    }

    private void BreakLines(ParaLines pl)
    {
        int[] starts = new int[8];
        int count = 0;
        int ls = 0;
        float w = 0;
        int k = 0;
        while (k < pl.iCount) {
            float cw = pl.iWidths[k];
            if (w + cw > iWidth && k > ls) {
                int brk = k;
                char c = pl.iChars[k];
                if (KClosingPunct.indexOf(c) >= 0) {
                    brk = k + 1; // a closing mark hangs at the line end
                } else if (IsWordChar(c) && IsWordChar(pl.iChars[k - 1])) {
                    for (int b = k - 1; b > ls + (k - ls) / 2; b--) {
                        if (pl.iChars[b] == ' ') {
                            brk = b + 1;
                            break;
                        }
                    }
                }
                if (count + 2 > starts.length)
                    starts = java.util.Arrays.copyOf(starts, starts.length * 2);
                starts[count++] = ls;
                ls = brk;
                w = 0;
                k = brk;
                continue;
            }
            w += cw + iCharDistance;
            k++;
        }
        if (count + 2 > starts.length)
            starts = java.util.Arrays.copyOf(starts, starts.length + 2);
        if (ls < pl.iCount || count == 0)
            starts[count++] = ls;
        starts[count] = pl.iCount;
        pl.iLineStart = starts;
        pl.iLineCount = count;
    }

    private static boolean IsWordChar(char c)
    {
        return c < 0x80 && Character.isLetterOrDigit(c);
    }

    /** Text index where line aLine of aPara starts. */
    public int LineStartPos(int aPara, int aLine)
    {
        if (aPara >= iParaCount)
            return iLength;
        ParaLines pl = Para(aPara);
        int idx = pl.iLineStart[aLine];
        return idx < pl.iCount ? pl.iSrc[idx] : iParaStart[aPara];
    }

    /** The line holding text index aPos. */
    public LineInfo LocateLine(int aPos)
    {
        LineInfo li = new LineInfo();
        if (iParaCount == 0)
            return li;
        int para = ParagraphAt(Math.max(0, Math.min(aPos, iLength)));
        ParaLines pl = Para(para);
        int line = 0;
        for (int k = 1; k < pl.iLineCount; k++) {
            if (pl.iSrc[pl.iLineStart[k]] <= aPos)
                line = k;
        }
        li.iPara = para;
        li.iLine = line;
        li.iStartPos = LineStartPos(para, line);
        li.iEndPos = line + 1 < pl.iLineCount ? LineStartPos(para, line + 1) : iParaEnd[para];
        return li;
    }

    ///////////////// pages /////////////////

    private float LineHeight(ParaLines pl, int aLine)
    {
        return iFontHeight + iLineSpace + (aLine == pl.iLineCount - 1 ? iParaSpace : 0);
    }

    /** The page whose top line is (aPara, aLine). */
    public Page PageAt(int aPara, int aLine)
    {
        Page pg = new Page();
        pg.iTopPara = aPara;
        pg.iTopLine = aLine;
        pg.iAtStart = aPara == 0 && aLine == 0;
        float y = 0;
        int p = aPara, l = aLine;
        while (p < iParaCount) {
            ParaLines pl = Para(p);
            if (l >= pl.iLineCount) {
                p++;
                l = 0;
                continue;
            }
            if (y + iFontHeight > iHeight && !pg.iLines.isEmpty())
                break;
            if (iChapterNewPage && l == 0 && iParaTitle[p] && !pg.iLines.isEmpty())
                break;
            pg.iLines.add(new int[] { p, l, (int) y });
            y += LineHeight(pl, l);
            l++;
        }
        if (p < iParaCount && l >= Para(p).iLineCount) {
            p++;
            l = 0;
        }
        pg.iEndPara = p;
        pg.iEndLine = l;
        pg.iAtEnd = p >= iParaCount;
        return pg;
    }

    /** The page that ends where aPage starts. */
    public Page PageBefore(Page aPage)
    {
        int p = aPage.iTopPara, l = aPage.iTopLine;
        float need = 0;
        boolean first = true;
        while (true) {
            int pp = p, ll = l;
            if (ll > 0) {
                ll--;
            } else {
                if (pp == 0)
                    break;
                pp--;
                ll = Para(pp).iLineCount - 1;
            }
            float h = first ? iFontHeight : LineHeight(Para(pp), ll);
            if (need + h > iHeight && !first)
                break;
            first = false;
            need += h;
            p = pp;
            l = ll;
            if (iChapterNewPage && l == 0 && iParaTitle[p])
                break;
        }
        return PageAt(p, l);
    }

    /** The page whose top line holds text index aPos. */
    public Page PageAtPos(int aPos)
    {
        LineInfo li = LocateLine(aPos);
        return PageAt(li.iPara, li.iLine);
    }

    /** Top y (within the text area) and baseline offset of lines, for drawing. */
    public float Ascent()
    {
        return iAscent;
    }

    public int Width()
    {
        return iWidth;
    }

    /**
     * The places of aWord in the text, at most aMax, as hits of section aSection (offset = text
     * index), each with up to 12 chars around it.
     */
    public List<ReadParam$BookSearchResult> Search(String aWord, int aSection, int aMax)
    {
        List<ReadParam$BookSearchResult> hits = new ArrayList<ReadParam$BookSearchResult>();
        if (aWord.length() == 0)
            return hits;
        String text = new String(iText, 0, iLength);
        for (int i = text.indexOf(aWord); i >= 0 && hits.size() < aMax; i = text.indexOf(aWord, i + aWord.length())) {
            int b = Math.max(0, i - 12), e = Math.min(iLength, i + aWord.length() + 12);
            String s = text.substring(b, e).replace('\r', ' ').replace('\n', ' ');
            hits.add(new ReadParam$BookSearchResult(aSection, i, s, i - b, i - b + aWord.length(), i * 100.0 / iLength,
                    b > 0, e < iLength));
        }
        return hits;
    }
}

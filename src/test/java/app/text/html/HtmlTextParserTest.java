/*
 * Checks how HtmlTextParser turns HTML into its list of ParagraphInfo entries and into the text
 * that toPlainText joins from them. Each test parses one document on a fresh parser, sometimes
 * after setting baseUrl, against which relative href and src values are resolved. It then reads
 * back paragraph types, texts and numbered attributes.
 */
package app.text.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixlara.book.read.TextLayout.ParagraphInfo;
import org.junit.Test;

public class HtmlTextParserTest {
    private final HtmlTextParser parser = new HtmlTextParser();

    /**
     * The list holds untyped entries, so each read casts to ParagraphInfo.
     */
    private ParagraphInfo para(int i) {
        return (ParagraphInfo) parser.paragraphs.get(i);
    }

    // a chapter body becomes indented paragraphs
    @Test
    public void bodyWithTwoParagraphsGivesTwoIndentedParagraphs() {
        assertTrue(parser.parseHtml("<html><head><title>T</title></head>\n<body>\n<p>One</p>\n<p>Two</p>\n</body></html>", true));
        assertEquals("\u3000\u3000One\n\u3000\u3000Two", parser.toPlainText());
        assertEquals(0, para(1).iType);
    }

    @Test
    public void headingAndBreakSplitParagraphs() {
        parser.parseHtml("<body><h1>Title</h1><p>a<br/>b</p></body>", true);
        assertEquals(3, parser.paragraphs.size());
        // The heading paragraph is expected to have type 31 and no indent, while the br splits the
        // p into two indented paragraphs, three in all.
        assertEquals(31, para(0).iType);
        assertEquals("Title\n\u3000\u3000a\n\u3000\u3000b", parser.toPlainText());
    }

    @Test
    public void linkTextBecomesItsOwnParagraphWithResolvedHref() {
        parser.baseUrl = "book:/OEBPS/Text/";
        // The link text is cut out of the text around it into a paragraph of its own.
        // "../Misc/c2.xhtml#n1" against "book:/OEBPS/Text/" climbs out of Text and keeps the
        // fragment, giving "book:/OEBPS/Misc/c2.xhtml#n1".
        parser.parseHtml("<body><p>see <a href=\"../Misc/c2.xhtml#n1\">next</a> end</p></body>", true);
        assertEquals("\u3000\u3000see \n\u3000\u3000next\n\u3000\u3000end", parser.toPlainText());
        assertEquals("book:/OEBPS/Misc/c2.xhtml#n1", para(1).GetAttribute((byte) 15));
    }

    // the text before a linked image is kept, and the link lands on the image paragraph
    @Test
    public void imageBecomesResourceParagraph() {
        parser.baseUrl = "book:/OEBPS/Text/";
        // The image becomes a paragraph whose text is one newline; its src has %20 decoded to a
        // space before it is resolved, and the enclosing link's absolute href is kept unchanged.
        parser.parseHtml("<body><p>text <a href=\"http://x.cn/\"><img src=\"../Images/a%20b.jpg\"></a></p></body>", true);
        assertEquals(2, parser.paragraphs.size());
        assertEquals("\u3000\u3000text ", para(0).iParaText);
        assertEquals(10, para(1).iType);
        assertEquals("\n", para(1).iParaText);
        assertEquals("book:/OEBPS/Images/a b.jpg", para(1).GetAttribute((byte) 10));
        assertEquals("http://x.cn/", para(1).GetAttribute((byte) 37));
    }

    @Test
    public void svgImageHrefIsFoundThroughItsNamespacePrefix() {
        parser.baseUrl = "book:/";
        // The href carries the xl prefix bound to the XLink namespace, so it is only found by
        // resolving that prefix.
        parser.parseHtml("<body><svg:svg xmlns:xl=\"http://www.w3.org/1999/xlink\"><svg:image xl:href=\"c.png\"/></svg:svg></body>", true);
        assertEquals("book:/c.png", para(0).GetAttribute((byte) 10));
    }

    @Test
    public void plainTextIsWrappedInBodyAndBlankInputFails() {
        // Unmarked text is parsed as a body paragraph, while whitespace-only input makes parseHtml
        // return false.
        assertTrue(parser.parseHtml("plain words", true));
        assertEquals("\u3000\u3000plain words", parser.toPlainText());
        assertFalse(parser.parseHtml(" \n ", true));
    }

    // one text run reaches the parser in one call, so the space after a decoded entity survives
    @Test
    public void entitiesAreDecodedWithinOneTextRun() {
        parser.parseHtml("<body><p>a &amp; b&#x4E2D;&nbsp;c\r\nd&bogus;</p></body>", true);
        // Named, hex and nbsp entities are decoded, the CR LF vanishes so c and d join, and the
        // unknown entity stays literal.
        assertEquals("\u3000\u3000a & b\u4e2d\u00a0cd&bogus;", parser.toPlainText());
    }

    @Test
    public void elementsLeftOpenAreEndedAtEndOfInput() {
        parser.parseHtml("<body><p>one<b>two</b>", true);
        assertEquals("\u3000\u3000onetwo", parser.toPlainText());
    }
}

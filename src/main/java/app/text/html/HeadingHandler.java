/*
 * Handles h1 to h6, each instance holding the paragraph type for its level, 31 to 36 as set in
 * HtmlTextParser.initHandlers. The start tag first emits any pending text as an ordinary
 * paragraph, then opens a paragraph carrying the heading type. The end tag emits the heading text
 * under that type.
 */
package app.text.html;

import app.text.xml.XmlAttributes;
import com.ixlara.book.read.TextLayout.ParagraphInfo;

class HeadingHandler extends TagHandler
{

    HeadingHandler(byte level)
    {
        headingLevel = level;
    }

    @Override
    protected void onEndTag(HtmlTextParser parser)
    {
        parser.inBlock = false;
        if (parser.textBuffer.length() > 0)
        {
            if (parser.currentParagraph == null)
                parser.currentParagraph = new ParagraphInfo();
            // Headings keep their level type, with no indent and no check of styledText.
            // styledText is cleared with the text, so it cannot count for the next paragraph.
            parser.currentParagraph.iType = headingLevel;
            parser.currentParagraph.iParaText = parser.textBuffer.toString();
            parser.paragraphs.add(parser.currentParagraph);
            parser.textBuffer.setLength(0);
            parser.styledText.setLength(0);
        }
        parser.currentParagraph = null;
    }

    @Override
    protected void onStartTag(HtmlTextParser parser, XmlAttributes attributes)
    {
        parser.inBlock = true;
        // Text collected before the heading, such as loose body text, must go out first or it
        // would be merged into the heading paragraph.
        if (parser.textBuffer.length() > 0)
        {
            if (parser.currentParagraph == null)
                parser.currentParagraph = new ParagraphInfo();
            if (parser.styledText.length() == parser.textBuffer.length())
                parser.currentParagraph.iType = 33;
            if (parser.currentParagraph.iType == 0)
                parser.textBuffer.insert(0, "\u3000\u3000");
            parser.currentParagraph.iParaText = parser.textBuffer.toString();
            parser.paragraphs.add(parser.currentParagraph);
            parser.textBuffer.setLength(0);
            parser.styledText.setLength(0);
            parser.currentParagraph = null;
        }
        if (parser.currentParagraph == null)
            parser.currentParagraph = new ParagraphInfo();
        // Set after the flush so the pending text keeps its own type; the end tag assigns the
        // level again in case another handler replaced this paragraph meanwhile.
        parser.currentParagraph.iType = headingLevel;
        String id = attributes.getValue("id");
        if ((id != null) && (parser.currentParagraph != null))
        {
            parser.currentParagraph.SetAttribute((byte) 38, String.format("%s#%s", parser.chapterId, id));
        }
    }

    /**
     * Paragraph type written to both the opened and the finished heading paragraph.
     */
    final byte headingLevel;
}

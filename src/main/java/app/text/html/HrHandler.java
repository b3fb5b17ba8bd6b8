/*
 * Turns an hr tag into a separator entry. Buffered text is emitted first as a normal paragraph,
 * then a paragraph of type 39 whose text is a single newline is added at once. The end tag does
 * nothing, as the separator is complete when the start tag returns.
 */
package app.text.html;

import app.text.xml.XmlAttributes;
import com.ixlara.book.read.TextLayout.ParagraphInfo;

public class HrHandler extends TagHandler
{
    public HrHandler()
    {
    }

    @Override
    protected void onEndTag(HtmlTextParser parser)
    {
    }

    @Override
    protected void onStartTag(HtmlTextParser parser, XmlAttributes attributes)
    {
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
        String id = attributes.getValue("id");
        if ((id != null) && (parser.currentParagraph != null))
        {
            parser.currentParagraph.SetAttribute((byte) 38, String.format("%s#%s", parser.chapterId, id));
        }
        // The separator is the same object that received the id anchor just above, so the anchor
        // travels with it.
        parser.currentParagraph.iParaText = "\n";
        parser.currentParagraph.iType = 39;
        parser.paragraphs.add(parser.currentParagraph);
        parser.currentParagraph = null;
    }
}

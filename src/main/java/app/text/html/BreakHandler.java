/*
 * Splits the current paragraph at a br tag: buffered text is emitted as its own paragraph, and a
 * new paragraph of the same type continues, so lines inside one block stay separate entries. The
 * end tag does nothing.
 */
package app.text.html;

import app.text.xml.XmlAttributes;
import com.ixlara.book.read.TextLayout.ParagraphInfo;

class BreakHandler extends TagHandler
{

    BreakHandler()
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
            // The type is read before the type 33 check, so a line that was all bold text does not
            // pass type 33 on to the following line.
            byte previousType = parser.currentParagraph.iType;
            if (parser.styledText.length() == parser.textBuffer.length())
                parser.currentParagraph.iType = 33;
            if (parser.currentParagraph.iType == 0)
                parser.textBuffer.insert(0, "\u3000\u3000");
            parser.currentParagraph.iParaText = parser.textBuffer.toString();
            parser.paragraphs.add(parser.currentParagraph);
            parser.textBuffer.setLength(0);
            parser.styledText.setLength(0);
            // continue with a new paragraph of the same type
            parser.currentParagraph = new ParagraphInfo();
            parser.currentParagraph.iType = previousType;
        }
        // With no buffered text, the id goes on whatever paragraph is open, or is skipped when
        // none is.
        String id = attributes.getValue("id");
        if ((id != null) && (parser.currentParagraph != null))
        {
            parser.currentParagraph.SetAttribute((byte) 38, String.format("%s#%s", parser.chapterId, id));
        }
    }
}

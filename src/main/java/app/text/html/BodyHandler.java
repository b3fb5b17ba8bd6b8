/*
 * Tracks the body element: its start tag lets appendCharacters collect text, and its end tag emits
 * whatever text is still buffered as a last paragraph, using the same type 33 or indented type 0
 * rule as block end tags.
 */
package app.text.html;

import app.text.xml.XmlAttributes;
import com.ixlara.book.read.TextLayout.ParagraphInfo;

class BodyHandler extends TagHandler
{

    BodyHandler()
    {
    }

    @Override
    protected void onEndTag(HtmlTextParser parser)
    {
        if (parser.textBuffer.length() > 0)
        {
            if (parser.currentParagraph == null)
                parser.currentParagraph = new ParagraphInfo();
            if (parser.styledText.length() == parser.textBuffer.length())
            {
                parser.currentParagraph.iType = 33;
            } else
            {
                parser.currentParagraph.iType = 0;
                parser.textBuffer.insert(0, "\u3000\u3000");
            }
            parser.currentParagraph.iParaText = parser.textBuffer.toString();
            parser.paragraphs.add(parser.currentParagraph);
            parser.textBuffer.setLength(0);
            parser.styledText.setLength(0);
            parser.currentParagraph = null;
        }
        // Clearing bodyOpen and inBlock stops appendCharacters from keeping any text that follows
        // the body.
        parser.bodyOpen = false;
        parser.inBlock = false;
    }

    @Override
    protected void onStartTag(HtmlTextParser parser, XmlAttributes attributes)
    {
        parser.bodyOpen = true;
    }
}

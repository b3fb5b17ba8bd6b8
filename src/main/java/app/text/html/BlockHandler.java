/*
 * Handles block tags such as p, li, div, dt, td and th by turning the parser's buffered text into
 * ParagraphInfo entries. The start tag flushes any text collected before the block and opens a
 * fresh type 0 paragraph. The end tag emits the block's text and clears the shared buffers. A
 * paragraph whose whole text was recorded in styledText gets type 33 and no indent; otherwise it
 * gets type 0 with two ideographic spaces in front.
 */
package app.text.html;

import app.text.xml.XmlAttributes;
import com.ixlara.book.read.TextLayout.ParagraphInfo;

class BlockHandler extends TagHandler
{

    BlockHandler()
    {
    }

    @Override
    protected void onEndTag(HtmlTextParser parser)
    {
        parser.inBlock = false;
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
        }
        // currentParagraph is cleared even when no text was buffered, so an empty block's id
        // anchor is dropped rather than emitted.
        parser.currentParagraph = null;
    }

    @Override
    protected void onStartTag(HtmlTextParser parser, XmlAttributes attributes)
    {
        parser.inBlock = true;
        if (parser.textBuffer.length() > 0)
        {
            if (parser.currentParagraph == null)
                parser.currentParagraph = new ParagraphInfo();
            // Unlike the end tag, this flush keeps whatever type the pending paragraph already
            // had, and indents it only if that type is 0.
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
        parser.currentParagraph.iType = 0;
        String id = attributes.getValue("id");
        if ((id != null) && (parser.currentParagraph != null))
        {
            // An id becomes a type 38 attribute of the form chapterId#id, so chapter "c1" with id
            // "n2" gives "c1#n2".
            parser.currentParagraph.SetAttribute((byte) 38, String.format("%s#%s", parser.chapterId, id));
        }
    }
}

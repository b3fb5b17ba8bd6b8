/*
 * Handles inline style tags. Only big, b and strong (codes 41, 28 and 18) do any work beyond
 * anchors: they track in styledText whether a whole paragraph is styled, which block handlers test
 * by comparing its length with textBuffer's.
 */
package app.text.html;

import app.text.xml.XmlAttributes;
import com.ixlara.book.read.TextLayout.ParagraphInfo;

class StyleHandler extends TagHandler
{

    StyleHandler(byte code)
    {
        styleCode = code;
    }

    // big, b and strong record the text they cover in styledText
    @Override
    protected void onEndTag(HtmlTextParser parser)
    {
        // For <p><b>Title</b></p>, styledText is empty when b closes, so it takes "Title" and
        // later matches textBuffer, giving type 33; with text before b it still holds that text
        // here and is cleared, so no match occurs.
        if ((styleCode == 41) || (styleCode == 28) || (styleCode == 18))
            if (parser.styledText.length() > 0)
            {
                parser.styledText.setLength(0);
            } else
            {
                parser.styledText.append(parser.textBuffer);
            }
    }

    @Override
    protected void onStartTag(HtmlTextParser parser, XmlAttributes attributes)
    {
        // An id anchors the open paragraph, creating one if none is open.
        String id = attributes.getValue("id");
        if (id != null)
        {
            if (parser.currentParagraph == null)
                parser.currentParagraph = new ParagraphInfo();
            String anchor = String.format("%s#%s", parser.chapterId, id);
            parser.currentParagraph.SetAttribute((byte) 38, anchor);
        }
        if ((styleCode == 41) || (styleCode == 28) || (styleCode == 18))
        {
            parser.styledText.setLength(0);
            parser.styledText.append(parser.textBuffer);
        }
    }

    final byte styleCode;
}

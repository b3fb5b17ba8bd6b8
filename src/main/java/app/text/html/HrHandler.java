package app.text.html;

import app.text.xml.XmlAttributes;
import com.ixlara.book.read.TextLayout.ParagraphInfo;

/**
 * Emits a rule as its own paragraph of type 39 with text "\n", after flushing any pending text.
 */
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
            // The paragraph keeps its own type unless styled text covers the whole buffer. Only
            // type 0 gets the indent.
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
        // The id anchor goes on the rule paragraph, not on the flushed text.
        String str1 = attributes.getValue("id");
        if ((str1 != null) && (parser.currentParagraph != null))
        {
            ParagraphInfo mParagraphInfo = parser.currentParagraph;
            Object[] formatArgs = new Object[2];
            String s = parser.chapterId;
            formatArgs[0] = s;
            formatArgs[1] = str1;
            String str2 = String.format("%s#%s", formatArgs);
            mParagraphInfo.SetAttribute((byte) 38, str2);
        }
        parser.currentParagraph.iParaText = "\n";
        parser.currentParagraph.iType = 39;
        parser.paragraphs.add(parser.currentParagraph);
        parser.currentParagraph = null;
    }
}

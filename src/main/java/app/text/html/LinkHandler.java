/*
 * Converts a tags into link paragraphs. The start tag parks any text already buffered in the open
 * paragraph's iParaText, clears the buffer and records the href and anchors in linkInfo. The end
 * tag then emits the parked text and the link text as separate paragraphs, the second carrying
 * linkInfo's attributes. linkInfo lives on the handler instance between the two calls, so a link's
 * start tag is expected to be followed by its end tag before the next link starts.
 */
package app.text.html;

import app.text.util.UrlUtil;
import app.text.xml.XmlAttributes;
import com.ixlara.book.read.TextLayout.ParagraphInfo;

class LinkHandler extends TagHandler
{

    /**
     * Precondition: url is non-empty, because charAt(0) is read first. The caller checks the length.
     */
    private static boolean isExternalUrl(String url)
    {
        boolean external;
        switch(url.charAt(0))
        {
        default:
            external = false;
            break;

        case 'f':
            external = url.startsWith("ftp://");
            break;

        case 'h':
            external = url.startsWith("http://") || url.startsWith("https://");
            break;

        case 'i':
            external = url.startsWith("ibook-action");
            break;

        case 'm':
            external = url.startsWith("mailto:");
            break;
        }
        return external;
    }

    @Override
    protected void onEndTag(HtmlTextParser parser)
    {
        // Types 15 and 37 are the ones onStartTag writes for internal and external hrefs, so this
        // branch runs only for a link that had an href and enclosed text.
        if(parser.textBuffer.length() > 0 && (linkInfo.iType == 15 || linkInfo.iType == 37))
        {
            if(parser.currentParagraph == null)
                parser.currentParagraph = new ParagraphInfo();
            // Text parked by the start tag is emitted first as its own paragraph, and the new
            // paragraph copies its type.
            if(parser.currentParagraph.iParaText != null && parser.currentParagraph.iParaText.length() > 0)
            {
                parser.paragraphs.add(parser.currentParagraph);
                byte type = parser.currentParagraph.iType;
                parser.currentParagraph = new ParagraphInfo();
                parser.currentParagraph.iType = type;
            }
            if(parser.styledText.length() == parser.textBuffer.length())
                parser.currentParagraph.iType = 33;
            if(parser.currentParagraph.iType == 0)
                parser.textBuffer.insert(0, "\u3000\u3000");
            parser.currentParagraph.CombineAttribute(linkInfo);
            parser.currentParagraph.iParaText = parser.textBuffer.toString();
            parser.paragraphs.add(parser.currentParagraph);
            parser.textBuffer.setLength(0);
            parser.styledText.setLength(0);
            parser.currentParagraph = null;
            linkInfo = null;
        } else
        if(parser.currentParagraph == null)
        {
            // no open paragraph: attach the link to the last finished one
            if(parser.paragraphs.size() > 0)
            {
                // -1 + size is the index of the last entry; anchors from id or name are merged
                // into it.
                parser.currentParagraph = (ParagraphInfo)parser.paragraphs.get(-1 + parser.paragraphs.size());
                parser.currentParagraph.CombineAttribute(linkInfo);
                parser.currentParagraph = null;
                linkInfo = null;
            }
        } else
        if(parser.currentParagraph.iParaText != null && parser.currentParagraph.iParaText.length() > 0)
        {
            // This branch handles a link with no href or no text. The stashed text is put back in
            // front of the buffer so the paragraph continues, and linkInfo is kept for the next
            // link. A type 0 stash goes back without the indent the start gave it, as the
            // paragraph's end indents it again.
            String stashed = parser.currentParagraph.iParaText;
            parser.textBuffer.insert(0, parser.currentParagraph.iType == 0 ? stashed.substring(2) : stashed);
            parser.currentParagraph.iParaText = null;
        }
    }

    @Override
    protected void onStartTag(HtmlTextParser parser, XmlAttributes attributes)
    {
        if(parser.currentParagraph == null)
            parser.currentParagraph = new ParagraphInfo();
        if(parser.textBuffer.length() > 0)
        {
            // Only a type 0 paragraph gets the two-space indent here, which is why the end tag
            // strips two characters when it puts such text back.
            if(parser.currentParagraph.iType == 0)
                parser.textBuffer.insert(0, "\u3000\u3000");
            parser.currentParagraph.iParaText = parser.textBuffer.toString();
            parser.textBuffer.setLength(0);
        }
        // A linkInfo left by an earlier link that emitted nothing is reused, so its attributes
        // carry over to this link.
        if(linkInfo == null)
            linkInfo = new ParagraphInfo();
        String href = attributes.getValue("href");
        if(href != null && href.length() > 0)
        {
            char c;
            if(isExternalUrl(href))
            {
                c = '%';
            } else
            {
                String url;
                // A fragment-only href is resolved against the chapter and any other against
                // baseUrl: chapterId "c1" with "#n2" gives "c1#n2" before normalizing.
                if(href.indexOf('#') == 0)
                    url = String.format("%s%s", parser.chapterId, href);
                else
                    url = String.format("%s%s", parser.baseUrl, href);
                // The URL is split after its first colon so only the part after the scheme is
                // normalized; with no colon indexOf gives -1, the scheme is empty and the whole
                // string is normalized.
                String scheme = url.substring(0, 1 + url.indexOf(':'));
                String path = UrlUtil.normalizePath(url.substring(1 + url.indexOf(':')));
                href = String.format("%s%s", scheme, path);
                c = '\017';
            }
            // '%' is 37 and marks an external link, '\017' is 15 and marks an internal one; the
            // same value is the attribute key for the href.
            linkInfo.iType = (byte)c;
            byte type = (byte)c;
            linkInfo.SetAttribute(type, href);
        }
        String id = attributes.getValue("id");
        if(id != null)
        {
            linkInfo.SetAttribute((byte) 38, String.format("%s#%s", parser.chapterId, id));
        }
        // id and name each add a type 38 anchor to linkInfo, name after id.
        String name = attributes.getValue("name");
        if(name != null)
        {
            linkInfo.SetAttribute((byte) 38, String.format("%s#%s", parser.chapterId, name));
        }
    }

    LinkHandler()
    {
    }

    private ParagraphInfo linkInfo;
}

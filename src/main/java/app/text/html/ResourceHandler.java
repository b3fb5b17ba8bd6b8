/*
 * Handles img, image and object tags by emitting the referenced resource as its own paragraph.
 * Each instance reads one attribute, optionally namespaced: src, the xlink href, or data. Before
 * the resource is added, text parked by an open link and text still in the buffer are emitted as
 * paragraphs, so their order matches the document.
 */
package app.text.html;

import app.text.util.UrlUtil;
import app.text.xml.XmlAttributes;
import com.ixlara.book.read.TextLayout.ParagraphInfo;

class ResourceHandler extends TagHandler
{

    ResourceHandler(String namespaceUri, String localName)
    {
        namespace = namespaceUri;
        attributeName = localName;
    }

    @Override
    protected void onEndTag(HtmlTextParser parser)
    {
        // Drops the reference to any open paragraph without adding it, so a paragraph left open by
        // a tag with no resource attribute, anchor included, is discarded here.
        parser.currentParagraph = null;
    }

    @Override
    protected void onStartTag(HtmlTextParser parser, XmlAttributes attributes)
    {
        if (parser.currentParagraph == null)
            parser.currentParagraph = new ParagraphInfo();
        // Text that an open link stashed in the paragraph is emitted before the resource takes it.
        if (parser.currentParagraph.iParaText != null && parser.currentParagraph.iParaText.length() > 0)
        {
            parser.paragraphs.add(parser.currentParagraph);
            byte type = parser.currentParagraph.iType;
            parser.currentParagraph = new ParagraphInfo();
            parser.currentParagraph.iType = type;
        }
        if (parser.textBuffer.length() > 0)
        {
            if (parser.styledText.length() == parser.textBuffer.length())
                parser.currentParagraph.iType = 33;
            if (parser.currentParagraph.iType == 0)
                parser.textBuffer.insert(0, "\u3000\u3000");
            parser.currentParagraph.iParaText = parser.textBuffer.toString();
            parser.textBuffer.setLength(0);
            parser.styledText.setLength(0);
            parser.paragraphs.add(parser.currentParagraph);
            parser.currentParagraph = new ParagraphInfo();
        }
        String id = attributes.getValue("id");
        if ((id != null) && (parser.currentParagraph != null))
        {
            parser.currentParagraph.SetAttribute((byte) 38, String.format("%s#%s", parser.chapterId, id));
        }
        // getAttributeValue comes from XmlReader; when it finds nothing, the paragraph stays open
        // until the end tag.
        String value = parser.getAttributeValue(attributes, namespace, attributeName);
        if (value != null)
        {
            // The value is URL-decoded and appended to baseUrl, then split after the first colon
            // so only the path part is normalized; a string with no colon gets an empty scheme.
            String decoded = UrlUtil.decodeUrl(value);
            String url = String.format("%s%s", parser.baseUrl, decoded);
            String scheme = url.substring(0, 1 + url.indexOf(':'));
            String path = UrlUtil.normalizePath(url.substring(1 + url.indexOf(':')));
            String resolved = String.format("%s%s", scheme, path);
            // The resource entry has type 10, its resolved URL stored under attribute key 10, and
            // a newline as its text.
            parser.currentParagraph.iType = 10;
            parser.currentParagraph.SetAttribute((byte) 10, resolved);
            parser.currentParagraph.iParaText = "\n";
            parser.paragraphs.add(parser.currentParagraph);
            parser.currentParagraph = null;
        }
    }

    private final String attributeName;
    private final String namespace;
}

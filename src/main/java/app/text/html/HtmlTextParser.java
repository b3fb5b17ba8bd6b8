/*
 * Converts HTML or XHTML chapter text into a list of ParagraphInfo entries by driving XmlReader
 * and handing each start and end tag to a TagHandler chosen by its lower-cased name. The handlers
 * share this parser's package-private state: textBuffer gathers character data, styledText records
 * styled runs, currentParagraph is the entry being built, and paragraphs receives finished ones.
 * parseReader or parseHtml resets that state before each pass, and toPlainText reads the result
 * afterwards. The handler table is static, so every parser instance uses the same handler objects.
 */
package app.text.html;

import app.text.xml.XmlAttributes;
import app.text.xml.XmlReader;
import com.ixlara.book.read.TextLayout.ParagraphInfo;
import com.ixlara.book.utils.StringUtil;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HtmlTextParser extends XmlReader
{   
    public HtmlTextParser()
    {
        textBuffer = new StringBuilder();
        paragraphs = new ArrayList();
        styledText = new StringBuilder();
    }

    /**
     * Returns the handler it displaced, or null. Names should be lower case, since StartTag and
     * EndTag lower-case the tag before looking it up.
     */
    public static TagHandler SetHandler(String tagName, TagHandler taghandler)
    {
        TagHandler previous = (TagHandler)tagHandlers.get(tagName);
        tagHandlers.put(tagName, taghandler);
        return previous;
    }

    public static void initHandlers()
    {
        // Defaults are installed only into an empty table, so a handler registered with SetHandler
        // before the first parse stops all of these defaults from being added.
        if(tagHandlers.isEmpty())
        {
            SetHandler("body", new BodyHandler());
            SetHandler("p", new BlockHandler());
            SetHandler("h1", new HeadingHandler((byte)31));
            SetHandler("h2", new HeadingHandler((byte)32));
            SetHandler("h3", new HeadingHandler((byte)33));
            SetHandler("h4", new HeadingHandler((byte)34));
            SetHandler("h5", new HeadingHandler((byte)35));
            SetHandler("h6", new HeadingHandler((byte)36));
            SetHandler("li", new BlockHandler());
            SetHandler("strong", new StyleHandler((byte)18));
            SetHandler("b", new StyleHandler((byte)28));
            SetHandler("em", new StyleHandler((byte)17));
            SetHandler("i", new StyleHandler((byte)27));
            SetHandler("a", new LinkHandler());
            SetHandler("img", new ResourceHandler(null, "src"));
            SetHandler("image", new ResourceHandler("http://www.w3.org/1999/xlink", "href"));
            SetHandler("object", new ResourceHandler(null, "data"));
            SetHandler("br", new BreakHandler());
            SetHandler("div", new BlockHandler());
            SetHandler("dt", new BlockHandler());
            SetHandler("hr", new HrHandler());
            SetHandler("pre", new StyleHandler((byte)9));
            SetHandler("big", new StyleHandler((byte)41));
            SetHandler("small", new StyleHandler((byte)40));
            SetHandler("td", new BlockHandler());
            SetHandler("th", new BlockHandler());
            SetHandler("span", new StyleHandler((byte)42));
        }
    }

    @Override
    public void appendCharacters(char chars[], int start, int length)
    {
        // Leading whitespace of each chunk is dropped, including ideographic space and the U+FEFF
        // and U+FFFE marks; for a chunk "  ab" of length 4, k stops at 2, so start moves by 2 and
        // length becomes 2.
        if(skipLeadingWhitespace)
        {
            int k = 0;
            do
            {
                if(k >= length)
                    break;
                switch(chars[start + k])
                {
                default:
                    break;

                case '\b':
                case '\t':
                case '\n':
                case '\013':
                case '\f':
                case '\r':
                case ' ':
                case '\u3000':
                case '\uFEFF':
                case '\uFFFE':
                    k++;
                    continue;
                }
                break;
            } while(true);
            start += k;
            length -= k;
        }
        if(length > 0)
        {
            // Inside body, any text turns collection back on even after a block end tag cleared
            // inBlock, so loose text between blocks still reaches textBuffer; text outside body is
            // discarded.
            if(bodyOpen && !inBlock)
                inBlock = true;
            if(inBlock)
            {
                textBuffer.append(chars, start, length);
                return;
            }
        }
    }

    public boolean parseReader(Reader reader, boolean waitForBody)
    {
        initHandlers();
        skipLeadingWhitespace = true;
        // A true waitForBody means text is ignored until a body tag opens. A false one treats the
        // input as already inside body.
        bodyOpen = !waitForBody;
        inBlock = false;
        // Every piece of shared state is reset so one parser can be reused for another chapter.
        currentParagraph = null;
        textBuffer.setLength(0);
        styledText.setLength(0);
        paragraphs.clear();
        return read(reader);
    }

    public boolean parseHtml(String html, boolean waitForBody)
    {
        if(StringUtil.isBlank(html))
        {
            return false;
        } else
        {
            StringReader stringreader;
            boolean parsed;
            // Input that does not look like markup is wrapped in a body element, so "Hello" is
            // parsed as <body>Hello</body> and still yields a paragraph.
            if(html.trim().startsWith("<") && html.trim().endsWith(">"))
                stringreader = new StringReader(html);
            else
                stringreader = new StringReader("<body>" + html + "</body>");
            parsed = parseReader(stringreader, waitForBody);
            stringreader.close();
            return parsed;
        }
    }

    public String toPlainText()
    {
        if(!paragraphs.isEmpty())
        {
            StringBuilder stringbuilder = new StringBuilder(1000);
            ParagraphInfo paraphinfo;
            // A newline follows every paragraph and the last one is removed afterwards, so entries
            // "A" and "B" give "A\nB"; indent spaces added by handlers stay in the text.
            for(Iterator iterator = paragraphs.iterator(); iterator.hasNext(); stringbuilder.append("\n"))
            {
                paraphinfo = (ParagraphInfo)iterator.next();
                stringbuilder.append(paraphinfo.iParaText);
            }

            stringbuilder.deleteCharAt(stringbuilder.length() - 1);
            return stringbuilder.toString();
        } else
        {
            return "";
        }
    }

    @Override
    public List getLins()
    {
        return Collections.emptyList();
    }

    @Override
    public boolean keepsWhitespace()
    {
        return true;
    }

    @Override
    public boolean ignoresNewlines()
    {
        return true;
    }

    @Override
    public boolean EndTag(String tagName)
    {
        // Tags with no registered handler are ignored, and the result is false either way.
        TagHandler taghandler = (TagHandler)tagHandlers.get(tagName.toLowerCase());
        if(taghandler != null)
            taghandler.onEndTag(this);
        return false;
    }

    @Override
    public boolean StartTag(String tagName, XmlAttributes attributes)
    {
        TagHandler taghandler = (TagHandler)tagHandlers.get(tagName.toLowerCase());
        if(taghandler != null)
            taghandler.onStartTag(this, attributes);
        return false;
    }

    /**
     * Handlers in this table are shared by every parser instance, including the link state
     * LinkHandler keeps between its start and end tags.
     */
    private static final HashMap tagHandlers = new HashMap();
    private static ArrayList scratchList = new ArrayList();
    StringBuilder styledText;
    ParagraphInfo currentParagraph;
    StringBuilder textBuffer;
    List paragraphs;
    /**
     * baseUrl is prefixed to relative link and resource paths; chapterId is prefixed to fragment
     * links and to anchors of the form chapterId#id.
     */
    String baseUrl;
    String chapterId;
    /**
     * inBlock decides whether appendCharacters keeps text; bodyOpen lets text directly inside body
     * switch it on.
     */
    boolean inBlock;
    boolean bodyOpen;
    boolean skipLeadingWhitespace;

}

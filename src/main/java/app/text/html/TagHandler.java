package app.text.html;

import app.text.xml.XmlAttributes;

/**
 * Turns one tag's start and end into changes of the parser's text buffer and paragraph list.
 */
public abstract class TagHandler
{
    protected abstract void onStartTag(HtmlTextParser parser, XmlAttributes attributes);

    protected abstract void onEndTag(HtmlTextParser parser);
}

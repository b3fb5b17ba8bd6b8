package com.ixlara.book.read;

import java.util.HashMap;

/**
 * Text layout of the reader. For now it holds only the paragraph model that the HTML text parser
 * (app.text.html) produces.
 */
public class TextLayout
{
    /**
     * One paragraph: a type code (0 normal, 31..36 headings, 33 styled, 39 rule, 10 image), its
     * text, and attributes keyed by code (10 resource URL, 15 internal link, 37 external link,
     * 38 anchor).
     */
    public static class ParagraphInfo
    {
        public byte iType;
        public String iParaText;
        private HashMap<Byte, String> iAttributes;

        public ParagraphInfo()
        {
        }

        // A later value for the same key replaces the earlier one.
        public void SetAttribute(byte aKey, String aValue)
        {
            if (iAttributes == null)
                iAttributes = new HashMap<Byte, String>(4);
            iAttributes.put(aKey, aValue);
        }

        public String GetAttribute(byte aKey)
        {
            return iAttributes == null ? null : iAttributes.get(aKey);
        }

        // Copies aOther's attributes into this paragraph; type and text stay as they are.
        public void CombineAttribute(ParagraphInfo aOther)
        {
            if (aOther == null || aOther.iAttributes == null)
                return;
            if (iAttributes == null)
                iAttributes = new HashMap<Byte, String>(4);
            iAttributes.putAll(aOther.iAttributes);
        }
    }
}

/*
 * Loads a UTF-8 text file with a byte-order mark through TextLayout.LoadTxt and lays it out under
 * different options and page sizes. It checks how paragraphs split with and without joining
 * hard-wrapped lines, that the chapter title is found, that a text position maps back to its
 * paragraph, and that paging forward then back returns to the same top.
 */
package com.ixlara.book.read;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextLayoutTest {
    /**
     * Five CRLF lines: a title, one sentence broken across two lines without end punctuation, a
     * blank line, and a paragraph already indented with two ideographic spaces.
     */
    static final String KText = "第一章 开端\r\n这一行没有\r\n结束的标点\r\n\r\n　　第二段。\r\n";

    /** Hard-wrapped lines join only when asked; blank lines drop; titles are found and not indented. */
    @Test
    public void paragraphsFollowTheOptions() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "t.txt");
        byte[] body = KText.getBytes("UTF-8");
        // The three bytes EF BB BF are the UTF-8 byte-order mark put before the body; the next
        // assert expects LoadTxt to leave it out.
        byte[] bom = new byte[body.length + 3];
        bom[0] = (byte) 0xef;
        bom[1] = (byte) 0xbb;
        bom[2] = (byte) 0xbf;
        System.arraycopy(body, 0, bom, 3, body.length);
        Files.write(f.toPath(), bom);
        char[] text = TextLayout.LoadTxt(f.getPath());
        assertEquals(KText, new String(text));

        TextLayout l = new TextLayout();
        l.SetText(text, text.length);
        l.iPaint.setTextSize(20);
        l.Relayout(1000, 1000, 4, 4, 0);
        // Four paragraphs: the title, each of the two broken lines, and the indented line; the
        // blank line is dropped.
        assertEquals(4, l.ParaCount());
        assertEquals("第一章 开端", l.ParagraphText(0));
        assertEquals(1, l.ChapterCount());
        // A non-title paragraph gets two ideographic spaces of indent in its chars, while
        // ParagraphText(0) returns the title without indent.
        assertEquals("\u3000\u3000这一行没有", new String(l.Para(1).iChars, 0, l.Para(1).iCount));

        l.iRemoveErrBreak = true;
        l.Relayout(1000, 1000, 4, 4, 0);
        // With iRemoveErrBreak the two broken lines join into one paragraph, leaving three.
        assertEquals(3, l.ParaCount());
        assertEquals("这一行没有结束的标点", l.ParagraphText(1));
        // a position inside the joined lines maps back to its line
        int pos = KText.indexOf("结束");
        assertEquals(1, l.LocateLine(pos).iPara);

        // a narrow page: pages tile the text both ways
        l.Relayout(60, 70, 4, 4, 0);
        TextLayout.Page p1 = l.PageAt(0, 0), p2 = l.PageAt(p1.iEndPara, p1.iEndLine);
        TextLayout.Page back = l.PageBefore(p2);
        // Comparing para*100+line checks both parts at once: PageBefore of page two must start
        // where page one did.
        assertEquals(p1.iTopPara * 100 + p1.iTopLine, back.iTopPara * 100 + back.iTopLine);
    }
}

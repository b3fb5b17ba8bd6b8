package com.ixlara.book.read;

/**
 * Online reading (chapter lists and contents). For now it holds only the message parameters that
 * TextReaderMessageHandler reads.
 */
public class OnlineContentsManager {
    /** What the online loader posts to the reader: the chapter count and a position or a text. */
    public static class MOutParams {
        public int iBookCharpterCount;
        public Object iExtParam;
    }
}

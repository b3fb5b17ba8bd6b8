package com.ixlara.book.read;

import com.ixlara.book.netdata.MDataUpdateNotify;
import com.ixlara.book.utils.Tracer;

/**
 * Online reading (chapter lists and contents). For now it holds the message parameters that
 * TextReaderMessageHandler reads and receives the chapter replies that Cmcc_Login forwards.
 */
public class OnlineContentsManager implements MDataUpdateNotify {
    private static OnlineContentsManager iInstance = null;

    /** What the online loader posts to the reader: the chapter count and a position or a text. */
    public static class MOutParams {
        public int iBookCharpterCount;
        public Object iExtParam;
    }

    public static synchronized OnlineContentsManager GetInstance() {
        if (iInstance == null)
            iInstance = new OnlineContentsManager();
        return iInstance;
    }

    // Minimal until online reading is written: chapter replies (type 6 after a login) are only logged, not handled.
    @Override
    public boolean OnNewDataArrived(int aDataType, int aErrCode, Object aData, Object... aParams) {
        Tracer.Log("OnlineContentsManager: " + aDataType + " " + aErrCode);
        return false;
    }
}

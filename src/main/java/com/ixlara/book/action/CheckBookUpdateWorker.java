/*
 * Periodically asks the bookstore whether books on the online shelf have new content and forwards
 * each successful answer to the UI handler. A LOOP_CHECK message on workHandler runs work, which
 * builds comma-separated id lists from the shelf and sends a single query. The answer comes back
 * through OnNewDataArrived, which re-posts LOOP_CHECK after the configured interval. Because each
 * post first removes any queued LOOP_CHECK, the loop keeps at most one pending check.
 * CheckBookUpdate starts the loop at once, and nothing is posted while isReady is false.
 */
package com.ixlara.book.action;

import android.os.Message;

import com.ixlara.book.activityComm.Bookshelf;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.config.Config$BookshelfItem;
import com.ixlara.book.config.ConstantValues;
import com.ixlara.book.config.OnlineParams;
import com.ixlara.book.netdata.MDataUpdateNotify;

import java.util.HashMap;
import java.util.Map;

public class CheckBookUpdateWorker extends Worker implements MDataUpdateNotify {
    private static final int LOOP_CHECK = 1;
    
    /** true when a query went out; its answer re-arms the loop. */
    private boolean DoCheckBookUpdate() {
        if (Bookshelf.getInstance() != null) {
            final Config$BookshelfItem _Item = Bookshelf.getInstance().GetBookshelfItemById(Bookshelf.KOnlineShelfId);
            if (_Item != null) {
                final StringBuilder _BidBuilder = new StringBuilder(), 
                                    _IdBuilder = new StringBuilder();
                int _Count = _Item.iItems.size();
                for (int _Index = 0; _Index < _Count; _Index++) {
                    Map<String, Object> _BookInfo = (Map<String, Object>)_Item.iItems.get(_Index);
                    int _OnlineType = (Integer)_BookInfo.get("onlinetype");
                    int _FileType = (Integer)_BookInfo.get("file_type_raw");
                    // Only entries whose raw file type is FILE_FORMAT_IBE_C count, and entries
                    // already flagged havenew are skipped. CMCC ids go to the "bid" list and OPEN
                    // ids go to the "id" list.
                    if (_FileType == ConstantValues.FILE_FORMAT_IBE_C) {
                        if (_OnlineType == ConstantValues.KOnline_CMCC) {
                            if (!(Boolean)_BookInfo.get("havenew")) {
                                _BidBuilder.append((String)_BookInfo.get("bookid"))
                                           .append(",");
                            }
                        }
                        else if (_OnlineType == ConstantValues.KOnline_OPEN) {
                            if (!(Boolean)_BookInfo.get("havenew")) {
                                _IdBuilder.append((String)_BookInfo.get("bookid"))
                                           .append(",");
                            }
                        }
                    }
                }
                
                HashMap<String, Object> _Params = new HashMap<String, Object>();
                int _Len = _BidBuilder.length();
                if (_Len > 0) {
                    // Every id was followed by a comma, so the last character is dropped: ids "12"
                    // and "34" build "12,34," and send "12,34".
                    _Params.put("bid", _BidBuilder.substring(0, _Len - 1));
                }
                
                _Len = _IdBuilder.length();
                if (_Len > 0) {
                    _Params.put("id", _IdBuilder.substring(0, _Len - 1));
                }
                
                // With no ids of either kind there is nothing to ask. Returning false makes work
                // schedule the next check itself.
                if (_Params.size() > 0) {
                    CmccBookstore.GetInstance().AutoQueryBookUpdateInfo(_Params, this);
                    return true;
                }
            }
        }
        return false;
    }
    
    private void LoopCheck(boolean aDelay) {
        if (isReady) {
            // Clearing any queued LOOP_CHECK first means a call to CheckBookUpdate during a wait
            // restarts the timer instead of starting a second loop.
            workHandler.removeMessages(LOOP_CHECK);
            Message _Msg = Message.obtain();
            _Msg.what = LOOP_CHECK;
            if (aDelay) {
                // The interval is in minutes: a value of 30 gives 30 * 60 * 1000 = 1,800,000 ms.
                workHandler.sendMessageDelayed(_Msg, OnlineParams.iCheckBookUpdateInternal * 60 * 1000);
            }
            else {
                workHandler.sendMessage(_Msg);
            }
        }
    }
    
    private void sendMessage(Object aResult) {
        Message _Msg = Message.obtain();
        // The UI handler receives the update answer as obj under what code 3.
        _Msg.what = 3;
        _Msg.obj = aResult;
        uiHandler.sendMessage(_Msg);
    }
    
    public void CheckBookUpdate() {
        LoopCheck(false);
    }
    
    /** 获取更新信息回调 */
    @Override
    public boolean OnNewDataArrived(int aTypeID, int aErrCode, Object aData, Object... aUserData) {
        if (aTypeID == CmccBookstore.KRequestId_BookUpdateInfo) {
            if (aErrCode == 0) {
                sendMessage(aData);
            }
        }
        // The loop is re-armed for any request id and any error code, so a failed query still
        // leads to the next check.
        LoopCheck(true);
        
        return true;
    }
    
    @Override
    protected void work(Message aMsg) {
        switch (aMsg.what) {
        case LOOP_CHECK:
            // Nothing to ask about yet: check again later, as after an answer.
            if (!DoCheckBookUpdate()) {
                LoopCheck(true);
            }
            break;
        }
    }

}

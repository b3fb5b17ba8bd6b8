/*
 * Fetches recommended books at most about once a week and downloads their missing cover images
 * before telling the UI. The fetch runs only when today's Julian day is far enough from the stored
 * lastforcerecday. The bookstore answer arrives in OnNewDataArrived, which stores today and starts
 * a download for each cover not yet cached, tracking it by URL in iDownForceCoverMap. Each
 * finished cover is removed from the map in onComplete and shown in any view registered for its
 * URL. Message 1 goes to the UI once the map is empty.
 */
package com.ixlara.book.action;

import android.os.Message;
import android.text.format.Time;
import android.widget.ImageView;

import com.ixlara.book.R;
import com.ixlara.book.bookstore.BookMeta$MBookSimpleInfo;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.config.Config;
import com.ixlara.book.http.CustomHttpRequest;
import com.ixlara.book.http.CustomHttpRequest$METHOD;
import com.ixlara.book.http.IHttpCallback;
import com.ixlara.book.http.SingleHttpClient;
import com.ixlara.book.imageCache.ImageStore;
import com.ixlara.book.netdata.MDataUpdateNotify;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class FetchForceRecBooksWorker extends Worker implements IHttpCallback, MDataUpdateNotify {

    private HashMap iDownForceCoverMap;
    private boolean iDownForceCover = false;
    
	private void _UpdateForceRecBooks() {
		// With no stored day the default of -7 applies, and today - (-7) >= 7 holds for any
		// non-negative day, so the first run fetches.
		int _LastForceRecDay = Config.GetInt("lastforcerecday", -7);
		Time _T = new Time();
		_T.setToNow();
		int _Today = Time.getJulianDay(_T.toMillis(false), _T.gmtoff);
		if (_Today >= _LastForceRecDay) {
			if (_Today - _LastForceRecDay >= 7) {
				CmccBookstore.GetInstance().GetForceRecBooks_v2(this);
			}
		}
		else {
			// This branch runs when the stored day is after today: stored 105 and today 100 give
			// 100 + 30 - 105 = 25, which is at least 7, so a fetch is made.
			if (_Today + 30 - _LastForceRecDay >= 7) {
				CmccBookstore.GetInstance().GetForceRecBooks_v2(this);
			}
		}
	}
	
	private void sendMessage() {
		Message _Msg = Message.obtain();
        _Msg.what = 1;
        uiHandler.sendMessage(_Msg);
	}
	
	public void AddDownForceCoverView(String aUrl, ImageView aView) {
	    // onComplete shows the cover in this view only if the view's version_tag_key tag still
	    // equals the URL.
	    iDownForceCoverMap.put(aUrl, aView);
	}
	
	public boolean IsDownForceCover(String aCmd) {
	    return (iDownForceCover && iDownForceCoverMap.containsKey(aCmd));
	}
	
	@Override
	public boolean OnNewDataArrived(int aTypeID, int aErrCode, Object aData,
	                                Object... aUserData) {
		if (aTypeID == CmccBookstore.KRequestId_ForceRecBooks) {
			if (aErrCode == 0) {
				Time _T = new Time();
				_T.setToNow();
				// The day is stored when the list arrives, before any cover finishes downloading.
				Config.PutInt("lastforcerecday", Time.getJulianDay(_T.toMillis(false), _T.gmtoff));
				List<BookMeta$MBookSimpleInfo> _List = (List<BookMeta$MBookSimpleInfo>)aData;
				// Each answer gets a fresh map. Request ids 10000 + i mark cover downloads, and
				// the thumbnail URL is passed as user data so onComplete can find its entry.
				iDownForceCoverMap = new HashMap();
				for (int i = 0; i < _List.size(); i++) {
				    BookMeta$MBookSimpleInfo _BookInfo = _List.get(i);
				    CustomHttpRequest _Request = new CustomHttpRequest(10000 + i, _BookInfo.iThumb, 
				                                                          CustomHttpRequest$METHOD.METHOD_GET, this, _BookInfo.iThumb);
                    String _File = ImageStore.Instance().GetLocalSavePath(_BookInfo.iThumb, 
                                     ImageStore.iLocalCachePathCover);
                    // Covers already in the local cache are neither downloaded nor tracked. If
                    // every cover is cached, the map stays empty and the UI is told at once.
                    if (!new File(_File).exists()) {
                        _Request.setSaveFilename(_File);
                        SingleHttpClient.Instance().doMutiAsyncRequest(_Request);
                        iDownForceCoverMap.put(_BookInfo.iThumb, null);
                    }
				}
				
				if (iDownForceCoverMap.size() > 0) {
				    iDownForceCover = true;
				}
				else {
				    iDownForceCover = false;
				    sendMessage();
				}
			}
			return true;
		}
		return false;
	}
	
	public void UpdateForceRecBooks() {
		_UpdateForceRecBooks();
	}

    @Override
    public void onUpdate(int aRequestID, int aCurSize, int aTotalSize) {
        
    }

    @Override
    public void onComplete(int aRequestID, int aReturnCode, Object aData,
                           Object aUserData) {
        if (aRequestID >= 10000) {
            String _Url = (String)aUserData;
            // The entry is removed whatever the return code, so failed downloads also count toward
            // completion.
            Object _Obj = iDownForceCoverMap.remove(_Url);
            if ((_Obj != null) && (_Obj instanceof ImageView)) {
                ImageView _View = (ImageView)_Obj;
                // The view may have been reused for another book since it was registered, so its
                // tag is compared with this URL first.
                if (_Url.equalsIgnoreCase((String)_View.getTag(R.id.version_tag_key))) {
                    ImageStore.Instance().SetImageViewLocalBitmap(_View);
                }
            }
            
            if (iDownForceCoverMap.size() <= 0) {
                sendMessage();
                iDownForceCover = false;
            }
        }
    }

    @Override
    protected void work(Message msg) {
        // Any message runs the weekly check.
        _UpdateForceRecBooks();
    }

}

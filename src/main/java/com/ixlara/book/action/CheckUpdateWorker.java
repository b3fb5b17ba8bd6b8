/*
 * Asks a server whether a newer plugin version exists, at most a capped number of times per day,
 * and saves the new file under a fixed name in the app's files directory. check_update sends
 * request 0 carrying the current version code. onComplete for request 0 records the day and the
 * per-day count in Config, parses the JSON and, when a higher version with a path is offered,
 * starts request 1 into a temp file. onComplete for request 1 renames that file to its final name
 * and shows a toast. curVersion is set by doCheckUpdate and read back when the answer arrives.
 */
package com.ixlara.book.action;

import android.os.Message;
import android.text.format.Time;
import android.widget.Toast;

import com.ixlara.book.config.Config;
import com.ixlara.book.config.OnlineParams;
import com.ixlara.book.http.CustomHttpRequest;
import com.ixlara.book.http.IHttpCallback;
import com.ixlara.book.http.SingleHttpClient;
import com.ixlara.book.utils.PluginUtilImpl;
import com.ixlara.book.utils.StringUtil;

import java.io.File;

import org.json.JSONObject;

public class CheckUpdateWorker extends Worker implements IHttpCallback {
    public static final String KHOST = "http://api.bookapp.example";
    
    private int curVersion;
    
    private void doCheckUpdate() {
        curVersion = PluginUtilImpl.getInstance().iPluginVersionCode;
        String _Uri = KHOST + "/update/checkupdate.json?vercode=" + curVersion + "&appid=YOUR_APP_ID";
        CustomHttpRequest _Request = new CustomHttpRequest(0, _Uri, this);
        SingleHttpClient.Instance().doAsyncRequest(_Request, false);
    }
    
    private void doDownload(String aUri) {
        String _SavePath = new StringBuilder(PluginUtilImpl.getInstance().getApplicationContext().getFilesDir().getAbsolutePath())
        													.append("/imread.apk.update.tmp").toString();
        CustomHttpRequest _Request = new CustomHttpRequest(1, aUri, this);
        _Request.setSaveFilename(_SavePath);
        
        SingleHttpClient.Instance().doMutiAsyncRequest(_Request);
    }
    
    public void check_update() {
		int _UpdateDay = Config.GetInt("lastupdateday", -1);
		int _Count = Config.GetInt("updatecount_pday", 0);
		Time _T = new Time();
		_T.setToNow();
		// On a different local Julian day than the stored one, a check is always allowed. On the
		// same day it is allowed only while the count is below KMaxUpdateCountPDay, and the count
		// grows only on HTTP 200 answers.
		if (Time.getJulianDay(_T.toMillis(false), _T.gmtoff) != _UpdateDay) {
			doCheckUpdate();
		}
		else if (_Count < OnlineParams.KMaxUpdateCountPDay){
		    doCheckUpdate();
		}
    }

    @Override
    public void onUpdate(int aRequestID, int aCurSize, int aTotalSize) {
        
    }

    @Override
    public void onComplete(int aRequestID, int aReturnCode, Object aData,
    		                  Object aUserData) {
    	if (aRequestID == 0) {
	        if (aReturnCode == 200) {
	    		int _UpdateDay = Config.GetInt("lastupdateday", -1);
	    		int _Count = Config.GetInt("updatecount_pday", 0);
	    		Time _T = new Time();
	    		_T.setToNow();
	    		int _Today = Time.getJulianDay(_T.toMillis(false), _T.gmtoff);
	    		// The count resets to 1 on a new day and otherwise grows by one: stored day
	    		// 2460000 with count 2, and the same day today, stores 3.
	    		Config.PutInt("lastupdateday", _Today);
	    		if (_Today != _UpdateDay) {
	    			Config.PutInt("updatecount_pday", 1);
	    		}
	    		else {
	    			Config.PutInt("updatecount_pday", _Count + 1);
	    		}
	    		try {
	    			JSONObject _Json = new JSONObject((String)aData);
	    			if (_Json.optBoolean("need_update", false)) {
	    				JSONObject _NewestInfo = _Json.optJSONObject("newest_info");
	    				if (_NewestInfo != null) {
	    					int _Version = _NewestInfo.optInt("version", 0);
	    					String _Path = _NewestInfo.optString("path");
	    					// A download starts only for a strictly higher version than the
	    					// curVersion last sent, and only when the path is not blank.
	    					if ((_Version > curVersion) && StringUtil.isNotBlank(_Path)) {
	    						doDownload(_Path);
	    					}
	    				}
	    			}
	    		}
	    		catch (Exception e) {
	    			// A malformed body is only logged, and the day and count above have already
	    			// been updated.
	    			e.printStackTrace();
	    		}
	        }
    	}
    	else if (aRequestID == 1) {
    		if (aReturnCode == 200) {
    			// For a download, aData is the path the file was saved to, which is the temp file
    			// named in doDownload.
    			String _Path = (String)aData;
    			String _NewName = new StringBuilder(
    					                PluginUtilImpl.getInstance().getApplicationContext().getFilesDir().getAbsolutePath())
    												.append("/ibookstar.apk.update").toString();
    			File _OldFile = new File(_Path);
    			File _NewFile = new File(_NewName);
    			// The final file is removed first so the rename does not meet an older copy. If
    			// the rename still fails, the temp file is deleted as well.
    			_NewFile.delete();
    			if (!_OldFile.renameTo(_NewFile)) {
    				_OldFile.delete();
    			}
    			else {
    				Toast.makeText(PluginUtilImpl.getInstance().getApplicationContext(), "阅读SDK已更新，请重启软件生效", Toast.LENGTH_SHORT).show();
    			}
    		}
    	}
    }

    @Override
    protected void work(Message msg) {
        
    }

}

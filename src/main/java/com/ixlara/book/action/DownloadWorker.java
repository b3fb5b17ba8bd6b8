/*
 * Downloads APK files one at a time and opens the system installer for each one that completes.
 * start queues a task and posts message 0 only when the queue was empty. work sends the request
 * for the head task. onComplete removes the head and posts again, so the first list entry is the
 * one in flight.
 */
package com.ixlara.book.action;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.ixlara.book.http.CustomHttpRequest;
import com.ixlara.book.http.IHttpCallback;
import com.ixlara.book.http.SingleHttpClient;
import com.ixlara.book.utils.PluginUtilImpl;

import java.io.File;
import java.util.ArrayList;

public class DownloadWorker extends Worker implements IHttpCallback {
    private ArrayList iDownloadList = new ArrayList();
    
    private void doStart() {
        if (isReady) {
            workHandler.sendEmptyMessage(0);
        }
    }
    
    /** 安装apk */
    private void install(String aPath){
        Uri _Uri = Uri.fromFile(new File(aPath));
        Intent _Intent = new Intent(Intent.ACTION_VIEW);
        _Intent.setDataAndType(_Uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        _Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PluginUtilImpl.getInstance().getApplicationContext().startActivity(_Intent); 
    }
    
    public void start(String aTitle, String aUrl, String aPath) {
        // The file path is aPath + title + ".apk", so "/sdcard/dl/" and "Reader" give
        // "/sdcard/dl/Reader.apk". A task with the same path, in any case, is dropped.
        DownloadTask _Task = new DownloadTask(this, aTitle, aUrl, aPath + aTitle + ".apk");
        
        if (!iDownloadList.contains(_Task)) {
            iDownloadList.add(_Task);
            // a running download starts the next one when it completes
            if (iDownloadList.size() == 1) {
                doStart();
            }
        }
    }
    
    public void stop() {
        if (isReady) {
            // stop discards a pending start and quits the worker. Tasks remain in the list.
            workHandler.removeMessages(0);
            quit();
        }
    }
    
    @Override
    public void onUpdate(int aRequestID, int aCurSize, int aTotalSize) {
        
    }

    @Override
    public void onComplete(int aRequestID, int aReturnCode, Object aData,
    		                  Object aUserData) {
    	if (aRequestID == 0) {
	        // The head is removed before the next post so work picks up the following task. This
	        // happens whatever the return code, so a failed download does not stall the queue.
	        iDownloadList.remove(0);
	        doStart();
	        if (aReturnCode == 200) {
	            install((String)aData);
	        }
    	}
    }

    @Override
    protected void work(Message msg) {
        if (msg.what == 0) {
            if (iDownloadList.size() > 0) {
                DownloadTask _Task = (DownloadTask)iDownloadList.get(0);
                CustomHttpRequest _Request = new CustomHttpRequest(0, _Task.iUrl, this);
                _Request.setSaveFilename(_Task.iPath);
                SingleHttpClient.Instance().doMutiAsyncRequest(_Request);
            }
        }
    }

}

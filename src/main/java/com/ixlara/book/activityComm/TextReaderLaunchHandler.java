/*
 * Starts a new reader activity only once any earlier instance is gone. On message 0 it finishes a
 * running reader and re-posts itself every 20 ms until none is found, then switches to the reader
 * with the message's Bundle, if there is one. TextReader.sDelayCount counts the attempts and is
 * not reset here.
 */
package com.ixlara.book.activityComm;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.utils.Tracer;

class TextReaderLaunchHandler extends Handler {

	@Override
	public void handleMessage(Message msg){
		if (msg.what==0){
			TextReader.sDelayCount++;
			Activity activity = ActivityStack.getActivityStack().FindActivity(TextReader.class);
			// After more than 20 tries, the old instance is popped from the stack and treated as
			// gone, so the launch goes ahead anyway.
			if (TextReader.sDelayCount>20 ){
				if (activity!=null){
					ActivityStack.getActivityStack().popActivity(activity);
				}
				activity = null;
			}
			if (activity == null){
				Tracer.Log(TextReader.class, ">>>>>>>>>delay launch count = " + TextReader.sDelayCount);
				Bundle bdl = (Bundle) msg.obj;
				if (bdl != null)
					ActivityStack.getActivityStack().SwitchActivity(TextReader.class ,bdl);
				else
					ActivityStack.getActivityStack().SwitchActivity(TextReader.class);
			} else {
				// The retry re-sends a copy made with Message.obtain because the handled message
				// is recycled once handleMessage returns.
				if (!activity.isFinishing()){
					activity.finish();
				}
				// retry until the previous reader instance is gone
				this.sendMessageDelayed(Message.obtain(msg), 20);
			}
		}
	}
}

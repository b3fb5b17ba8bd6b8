/*
 * Runs reader UI work posted to the handler by message code. The codes cover closing the reader,
 * measuring the status bar, saving progress, long presses, loaded chapters, end-of-book notices,
 * account steps, opening images and links, and a top-edge gesture. Chapter results arrive as
 * MOutParams carrying the chapter count and an extra value. Whether a loaded chapter is opened
 * directly or paged into depends on iNaviDialog, which NaviDialogDismissListener clears.
 */
package com.ixlara.book.activityComm;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.Toast;

import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.config.Config;
import com.ixlara.book.config.ConstantValues;
import com.ixlara.book.file.FileRelatedUtil;
import com.ixlara.book.read.OnlineContentsManager.MOutParams;
import com.ixlara.book.utils.DeviceInfo;
import com.ixlara.book.utils.GeneralUtil;

class TextReaderMessageHandler extends Handler {
	final TextReader textReader;
	
	TextReaderMessageHandler(TextReader textReader) {
		this.textReader = textReader;
	}

	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    // Codes 5 and 12 both end the reader: the activity stack is unwound to TextReader, then
	    // the activity finishes.
	    case 5:
    	case 12: {
    		ActivityStack.getActivityStack().PopAndDestroyToClassUp(TextReader.class);
    		textReader.finish();

    		break;
    	}
    	// Codes 6 and 2001 both store the status bar height in DeviceInfo; only 2001 also toggles
    	// the toolbar once a height is known.
    	case 6:
    	case 2001:{
    		Rect frame = new Rect();
    		textReader.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
    		// Retries four times, 50 ms apart (arg1 counts them), with the same message so that a
    		// 2001 still toggles the toolbar, then falls back to GeneralUtil.getStatusBarHeight.
    		if (frame.top<=0){
    			if (msg.arg1<4){
    				textReader.iHandler.sendMessageDelayed(textReader.iHandler.obtainMessage(msg.what, msg.arg1+1, 0), 50);
    				break;
    			}else{
    				//获得状态栏高度
    				DeviceInfo.Instance().iSys_status_height = GeneralUtil.getStatusBarHeight(textReader.that);
    			}
    		}else
    			DeviceInfo.Instance().iSys_status_height = frame.top;
    		
    		// While a retry is pending, the break above skips this, so the toolbar is toggled only
    		// once per request.
    		if (msg.what == 2001)
    			textReader.SwitchToolbarVisible();
    		break;
    	}
    	case 11:{
    		textReader.SaveCurrentReadinfo(null, false);
    		break;
    	}
    	case 20:{
    		// The long-press flag is set before onLongPress runs; obj must be the MotionEvent of
    		// the press.
    		textReader.mInLongPress = true;
    		MotionEvent event = (MotionEvent)msg.obj;
    		textReader.onLongPress(event);
    		break;
    	}
	    case 8000:
	    {
	    	textReader.ShowBatchDownTip();
	    }
	    break;
	    case 10000:
	    {
	    	// Code 10000 stores the chapter count and opens position iExtParam at offset 0;
	    	// iExtParam must hold an Integer.
	    	MOutParams op = (MOutParams)msg.obj;
	    	this.textReader.iBookCharpterCount = op.iBookCharpterCount;
	    	int extParam = (Integer)op.iExtParam;
	    	textReader.GotoBookmark(extParam, 0);
	    }
	    	
	    break;
	    case 10001://上一章
	    {
	    	// With the navigation dialog open, the loaded previous chapter is opened at iExtParam;
	    	// otherwise the page view pages up into it. The return statements end handling the
	    	// same way a break would.
	    	MOutParams op = (MOutParams)msg.obj;
	    	this.textReader.iBookCharpterCount = op.iBookCharpterCount;
	    	if (this.textReader.iNaviDialog != null) {
	    		int extParam = (Integer)op.iExtParam;
	    		textReader.GotoBookmark(extParam, 0);
	    		return;
	    	}
	    	textReader.iPageTextView.PageUp(true);
	    	return;
	    }
	    case 10002://下一章
	    {
	    	// With the navigation dialog open, the loaded next chapter is opened at iExtParam;
	    	// otherwise the page view pages down into it.
	    	MOutParams op = (MOutParams)msg.obj;
	    	this.textReader.iBookCharpterCount = op.iBookCharpterCount;
	    	if (this.textReader.iNaviDialog != null) {
	    		int extParam = (Integer)op.iExtParam;
	    		textReader.GotoBookmark(extParam, 0);
	    		return;
	    	}
			
	    	textReader.iPageTextView.PageDown(true);
	    }
	    break;
	    // End reached: a serialised book asks the reader to wait for updates, a finished online
	    // book says so, other types show nothing.
	    case 20002:
	    	if (textReader.iReadType==ConstantValues.FILE_FORMAT_IBE_C)
	    		Toast.makeText(this.textReader.getApplicationContext(), "~已到最后一章,请等待更新~", Toast.LENGTH_SHORT).show();
	    	else if (textReader.iReadType==ConstantValues.FILE_FORMAT_IBE)
	    		Toast.makeText(this.textReader.getApplicationContext(), "~全书完~", Toast.LENGTH_SHORT).show();
	    	break;
	    case 20004:
	    	// Shown whenever code 20004 arrives, whatever the book type.
	    	Toast.makeText(this.textReader.getApplicationContext(), "~已到第一章~", Toast.LENGTH_SHORT).show();
	    	break;
	    case 20005:
	    	textReader.startActivity(new Intent(this.textReader, Cmcc_Login.class));
	    	break;
	    case 20006:
	    	textReader.Cmcc_ShowOrderConfirm();
	    	break;
	    case 20007:
	    	textReader.Cmcc_ShowToChargeFee();
	    	break;
    	case 50000:{//用默认程序打开图片
    		String file = (String)msg.obj;
    		// A null path and a failed default open both give the same failure toast.
    		if (file == null || !FileRelatedUtil.OpenFileByDefault(file)) {
				Toast.makeText(textReader.that, "放大图片失败!",Toast.LENGTH_SHORT).show();
			}
    		break;
    	}
    	case 50002:{//外部链接
    		String url = (String)msg.obj;
    		if (url != null ){
    			// Any exception from building or starting the view intent, such as having no app
    			// for the URI, becomes a failure toast.
    			try {
    				Intent intent = new Intent();
    				intent.setAction(Intent.ACTION_VIEW);
    				Uri content_url = Uri.parse(url);
    				intent.setData(content_url);
    				textReader.startActivity(intent);
    			}catch(Exception e){
    				Toast.makeText(textReader.that, "跳转外部链接失败!",Toast.LENGTH_SHORT).show();
    			}
    		}else
    			Toast.makeText(textReader.that, "跳转外部链接失败!",Toast.LENGTH_SHORT).show();
    		break;
    	}
    	case 50003:{//顶部边缘手势打开阅读信息设置
    		// The gesture is on unless the gesture_sk_top_edge setting is stored as false.
    		if(Config.GetBoolean("gesture_sk_top_edge", true))
    			textReader.startActivity(new Intent(textReader,ReadInfoSetting.class));
    		break;
    	}
	    case 200030:
	    {
	    	// Code 200030 shows iExtParam as a toast, so it must hold a String.
	    	MOutParams op = (MOutParams)msg.obj;
	    	Toast.makeText(this.textReader.that, (String)op.iExtParam, Toast.LENGTH_SHORT).show();
	    }
	    break;
	    // Codes not listed above are ignored.
	    default:
	    	break;
    }
  }
}

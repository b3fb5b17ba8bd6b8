/*
 * Runs scheduled log uploads. Each start posts message 0 with the task in arg1 after a delay, and
 * work calls the StatisticsReport methods for that task. cancel removes every pending message 0,
 * whatever its task. isRunning reports whether an upload is still waiting, not whether one is
 * executing.
 */
package com.ixlara.book.action;

import android.os.Message;

import com.ixlara.book.statistics.StatisticsReport;

public class LogUploadWorker extends Worker {
	public LogUploadWorker() {
	}
	
	public void cancel() {
		workHandler.removeMessages(0);
	}
	
	public boolean isRunning() {
		return workHandler.hasMessages(0);
	}
	
	public void start(long delayTime, int aTask) {
		Message msg = Message.obtain();
		msg.what = 0;
		msg.arg1 = aTask;
		// The delay is in milliseconds. Each call queues its own message, so repeated starts run
		// repeated uploads.
		workHandler.sendMessageDelayed(msg, delayTime);
	}
	
	public void stop() {
		workHandler.removeMessages(0);
		quit();
	}

	@Override
	protected void work(Message msg) {
	    if (msg.what == 0) {
		// UPLOAD_TASK_ALL runs both reports. UPLOAD_TASK_READ_RECORD_TIME has no case here, so it
		// does nothing.
		switch (msg.arg1) {
    		    case LogUploadAction.UPLOAD_TASK_ALL:
    		        StatisticsReport.Instance().YL_ReportCmccBookCharpterOrder();
    		        StatisticsReport.Instance().YL_ReportCmccVerifyCodeAndError();
    		        break;
    		    case LogUploadAction.UPLOAD_TASK_CMCC_VERIFYCODE_AND_ERROR:
    		        StatisticsReport.Instance().YL_ReportCmccVerifyCodeAndError();
    		        break;
    		    case LogUploadAction.UPLOAD_TASK_CMCC_CHARPTER_ORDER:
    		        StatisticsReport.Instance().YL_ReportCmccBookCharpterOrder();
    		        break;
		    }
		}
	}
	

}

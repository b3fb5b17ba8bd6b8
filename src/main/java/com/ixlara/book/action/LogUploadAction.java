/*
 * Front end for uploading statistics logs through one shared LogUploadWorker. UploadReadLog
 * creates the instance on demand and schedules an upload either now or after 10 seconds, but only
 * when GetNetworkState returns non-zero. CancelUploadReadLog drops queued uploads. Destroy stops
 * the worker and clears the instance, so the next upload builds a new one.
 */
package com.ixlara.book.action;

import com.ixlara.book.utils.GeneralUtil;

public class LogUploadAction extends TAction {
	public static final int STOP = 0;
	public static final int CANCEL = 1;
	public static final int UPLOAD_Immediately = 2;
	public static final int UPLOAD_Delay = 3;
	
	public static final int UPLOAD_TASK_ALL = 0;
	public static final int UPLOAD_TASK_READ_RECORD_TIME = 1;
	public static final int UPLOAD_TASK_CMCC_CHARPTER_ORDER = 2;
	public static final int UPLOAD_TASK_CMCC_VERIFYCODE_AND_ERROR = 3;
	
	private LogUploadWorker iWorker;
	private static LogUploadAction sLogUploadService;

	public LogUploadAction() {
		iWorker = new LogUploadWorker();
		iWorker.startAttachToMainThread();
	}
	
	public static void CancelUploadReadLog() {
		if (sLogUploadService != null) {
			// CANCEL ignores the task argument and removes all queued uploads.
			sLogUploadService.doAction(CANCEL, UPLOAD_TASK_ALL);
		}
	}

	public static void Destroy() {
		if (sLogUploadService != null) {
			sLogUploadService.doAction(STOP);
			sLogUploadService = null;
		}
	}
	
	public static void UploadReadLog(boolean aImmediately, int aTask) {
		if (sLogUploadService == null) {
			sLogUploadService = new LogUploadAction();
		}
		
		sLogUploadService.doAction(aImmediately ? UPLOAD_Immediately : UPLOAD_Delay, aTask);
	}
	
	@Override
	public Object doAction(Object... data) {
		// data[0] is the operation and the optional data[1] is the task, which defaults to
		// UPLOAD_TASK_ALL. doAction(UPLOAD_Delay, 2) calls start(10000, 2).
		int _Op = (Integer)data[0];
		int _Task = UPLOAD_TASK_ALL;
		if (data.length > 1) {
		    _Task = (Integer)data[1];
		}
		if (_Op == STOP) {
			iWorker.stop();
		}
		else if (_Op == CANCEL) {
			iWorker.cancel();
		}
		else if (_Op == UPLOAD_Immediately) {
			if (GeneralUtil.GetNetworkState() != 0) {
				iWorker.start(0, _Task);
			}
		}
		else if (_Op == UPLOAD_Delay) {
			if (GeneralUtil.GetNetworkState() != 0) {
				iWorker.start(10000, _Task);
			}
		}
		return null;
	}

}

package com.ixlara.book.activityComm;

import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.dialog.DialogPool;
import com.ixlara.book.utils.Tracer;

class ListenRunnable implements Runnable {
	final Cmcc_Login outer;

	ListenRunnable(Cmcc_Login outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		Tracer.Log("iListenCount = " + outer.iListenCount);
		DialogPool.UpdateWaitDlgTip(outer.iDlgHandle, "短信已发送，请稍候",
				String.format("(%d)", (outer.iWaitSeconds - outer.iListenCount)));
		if (outer.iListenCount == 5 || outer.iListenCount == 8
				|| outer.iListenCount == 11 || outer.iListenCount == 15
				|| outer.iListenCount == 20) {
			Tracer.Log("尝试查询结果 iListenCount = " + outer.iListenCount);
			CmccBookstore.GetInstance().Json_ListenSmsRegResult(outer.iLastVCode,
					outer.iDirectUrl, outer);
		} else {
			outer.DoBeginListen();
		}
	}
}

/*
 * One listen tick: refreshes the wait dialog countdown from the activity's counter, then either
 * queries the bookstore for the SMS login result or schedules the next tick.
 */
package com.ixlara.book.activityComm;

import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.dialog.DialogPool;
import com.ixlara.book.utils.Tracer;

class ListenRunnable implements Runnable {
	final Cmcc_Login login;

	ListenRunnable(Cmcc_Login login) {
		this.login = login;
	}

	@Override
	public void run() {
		Tracer.Log("iListenCount = " + login.iListenCount);
		DialogPool.UpdateWaitDlgTip(login.iDlgHandle, "短信已发送，请稍候",
				String.format("(%d)", (login.iWaitSeconds - login.iListenCount)));
		// Queries only at ticks 5, 8, 11, 15 and 20; the answer arrives as event 27, which resumes
		// ticking.
		if (login.iListenCount == 5 || login.iListenCount == 8
				|| login.iListenCount == 11 || login.iListenCount == 15
				|| login.iListenCount == 20) {
			Tracer.Log("尝试查询结果 iListenCount = " + login.iListenCount);
			CmccBookstore.GetInstance().Json_ListenSmsRegResult(login.iLastVCode,
					login.iDirectUrl, login);
		} else {
			login.DoBeginListen();
		}
	}
}

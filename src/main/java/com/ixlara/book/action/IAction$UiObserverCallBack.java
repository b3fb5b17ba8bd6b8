/*
 * Callback through which a UI object receives a Message posted to it.
 */
package com.ixlara.book.action;

import android.os.Message;

public interface IAction$UiObserverCallBack {
	void onUpdate(Message msg);
}

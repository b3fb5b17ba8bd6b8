/*
 * Contract for an action: doAction takes any number of arguments and returns an untyped result,
 * and updateToUi receives a Message.
 */
package com.ixlara.book.action;

import android.os.Message;

public interface IAction {
	public Object doAction(Object...data);
	/**
	 * 调用该方法的类即为当前的View,刷新当前View
	 */
	public void updateToUi(Message msg);
}

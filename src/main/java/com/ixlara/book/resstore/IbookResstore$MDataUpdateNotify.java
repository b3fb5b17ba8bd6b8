/*
 * Declares a callback that delivers a List of results with its data type, error code and extra
 * values.
 */
package com.ixlara.book.resstore;

import java.util.List;

public interface IbookResstore$MDataUpdateNotify{
	boolean OnNewDataArrived(int dataType, int errCode, List data, Object... extraData);
}

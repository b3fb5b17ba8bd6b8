/*
 * Declares one callback that receives a data type, an error code, the data and any extra values.
 */
package com.ixlara.book.netdata;

public interface MDataUpdateNotify{
	boolean OnNewDataArrived(int dataType, int errCode, Object data, Object... extraData);
}

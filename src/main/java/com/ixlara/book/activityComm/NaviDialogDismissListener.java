/*
 * Clears the reader's navigation dialog reference and resets its current chapter index to -1 when
 * that dialog is dismissed.
 */
package com.ixlara.book.activityComm;

import android.content.DialogInterface;

class NaviDialogDismissListener implements DialogInterface.OnDismissListener {
	final TextReader textReader;
	
	NaviDialogDismissListener(TextReader textReader) {
		this.textReader = textReader;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// TextReaderMessageHandler tests iNaviDialog for null to choose between opening a loaded
		// chapter directly and paging into it.
		textReader.iNaviDialog = null;
		textReader.iCurCharpterIndex = -1;
	}
}

/*
 * Closes the read-next dialog on click and, for online books, moves to the next or previous
 * chapter as chosen by the next flag.
 */
package com.ixlara.book.activityComm;

import android.view.View;

class ReadNextDialogClickListener implements View.OnClickListener {
	final TextReader textReader;
	private final boolean onlineBook;
	private final boolean next;
	
	ReadNextDialogClickListener(TextReader textReader, boolean onlineBook,
			boolean next) {
		this.textReader = textReader;
		this.onlineBook = onlineBook;
		this.next = next;
	}

	@Override
	public void onClick(View v) {
		textReader.iReadNextDlg.dismiss();
		// For other books the click only dismisses the dialog.
		if (onlineBook){
			textReader.GotoCharpterForIbe(next);
		}
	}
}

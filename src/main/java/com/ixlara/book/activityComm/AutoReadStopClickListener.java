/*
 * Ends auto-reading on click by calling TextReader.StopAutoRead with false.
 */
package com.ixlara.book.activityComm;

import android.view.View;

class AutoReadStopClickListener implements View.OnClickListener {
	final TextReader textReader;
	
	AutoReadStopClickListener(TextReader textReader) {
		this.textReader = textReader;
	}

	@Override
	public void onClick(View v) {
		textReader.StopAutoRead(false);
	}
}

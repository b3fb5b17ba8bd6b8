/*
 * Handles the faster button during auto-reading: a paused auto-read is resumed first, then the
 * page view is asked to step up its speed. The new speed is shown, or a toast says the limit is
 * reached.
 */
package com.ixlara.book.activityComm;

import android.view.View;

import com.ixlara.book.config.Config$ReaderSec;

class AutoReadFasterClickListener implements View.OnClickListener {
	final TextReader textReader;
	
	AutoReadFasterClickListener(TextReader textReader) {
		this.textReader = textReader;
	}

	@Override
	public void onClick(View v) {
		if (textReader.iPageTextView.IsAutoReadPaused())
			textReader.iPageTextView.DoResumeAutoRead();
		if (textReader.iPageTextView.SpeedAutoRead(true))
			textReader.iAutoReadSpeedTv.setText("" + textReader.iPageTextView.GetAutoReadSpeed());
		else {
			// Type 2 treats the setting as a page-turn delay, so its limit message names the delay
			// instead of the speed.
			if (Config$ReaderSec.iAutoReadType == 2) {
				textReader.iToast.setText("已达到最大翻页延时");
			} else {
				textReader.iToast.setText("已达到最大速度");
			}
			textReader.iToast.show();
		}	
	}
}

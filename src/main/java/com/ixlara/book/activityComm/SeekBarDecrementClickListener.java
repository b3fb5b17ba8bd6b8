/*
 * Lowers the given seek bar by one step per click, never below 1.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.SeekBar;

class SeekBarDecrementClickListener implements View.OnClickListener {
	final TextReader textReader;
	private final SeekBar seekBarEntry;
	
	SeekBarDecrementClickListener(TextReader textReader,
			SeekBar seekBarEntry) {
		this.textReader = textReader;
		this.seekBarEntry = seekBarEntry;
	}

	@Override
	public void onClick(View v) {
		int progressCur = this.seekBarEntry.getProgress();
		// From 2 the bar goes to 1; at 1 or below the click does nothing.
		if (progressCur >= 2)
			this.seekBarEntry.setProgress(progressCur - 1);
	}
}

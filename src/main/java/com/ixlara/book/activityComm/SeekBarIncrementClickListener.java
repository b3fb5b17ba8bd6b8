/*
 * Raises the given seek bar by one step per click, never above 100.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.SeekBar;

class SeekBarIncrementClickListener implements View.OnClickListener {
	final TextReader textReader;
	private final SeekBar seekBarEntry;

	SeekBarIncrementClickListener(TextReader textReader,
			SeekBar seekBarEntry) {
		this.textReader = textReader;
		this.seekBarEntry = seekBarEntry;
	}

	@Override
	public void onClick(View v) {
		int progressCur = this.seekBarEntry.getProgress();
		// The cap of 100 is fixed here and does not read the bar's own maximum; at 100 the click
		// does nothing.
		if (progressCur < 100)
			this.seekBarEntry.setProgress(progressCur + 1);
	}
}

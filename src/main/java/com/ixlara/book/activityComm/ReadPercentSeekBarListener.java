/*
 * Keeps the jump box in step with the percent seek bar and moves the book when the drag ends. The
 * bar's progress counts hundredths of a percent.
 */
package com.ixlara.book.activityComm;

import android.widget.SeekBar;

import com.ixlara.book.views.MyEditText;

import java.math.BigDecimal;

class ReadPercentSeekBarListener implements
		SeekBar.OnSeekBarChangeListener {
	final TextReader textReader;
	private final MyEditText textEntry;
	
	ReadPercentSeekBarListener(TextReader textReader,
			MyEditText textEntry) {
		this.textReader = textReader;
		this.textEntry = textEntry;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The jump happens once, on release, not on every change during the drag; progress 4568
		// gives the fraction 0.4568.
		textReader.GotoBookPostion(seekBar.getProgress() * 1.0 / 10000);
		textReader.UpdateReadPercentBar(Double.NEGATIVE_INFINITY, false);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// e.g. progress 4568 shows as 45.68; this runs for every setProgress call too, such as
		// those from the entry and bookmark listeners.
		BigDecimal b = new BigDecimal(progress * 1.0 / 100);

		String strProgress = b.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		this.textEntry.setText(strProgress);
	}
}

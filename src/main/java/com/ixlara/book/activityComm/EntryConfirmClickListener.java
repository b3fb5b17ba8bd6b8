/*
 * Applies the percentage typed in the jump box when confirm is clicked. The value is clamped to
 * 0..100, set on the seek bar at 100 steps per percent, passed to the percent bar, and used to
 * move the book as a 0..1 fraction.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.SeekBar;

import com.ixlara.book.views.MyEditText;

import java.math.BigDecimal;

class EntryConfirmClickListener implements View.OnClickListener {
	final TextReader textReader;
	private final MyEditText textEntry;
	private final SeekBar seekBarEntry;
	
	EntryConfirmClickListener(TextReader textReader,
			MyEditText textEntry, SeekBar seekBarEntry) {
		this.textReader = textReader;
		this.textEntry = textEntry;
		this.seekBarEntry = seekBarEntry;
	}

	@Override
	public void onClick(View v) {
		String entryText = this.textEntry.getText().toString();
		// Only text that contains a digit is parsed as a number.
		if (entryText != null && entryText.matches(".*\\d.*")) {
			Double progress = Double.valueOf(entryText);
			if (progress < 0)
				progress = Double.valueOf("0");
			else if (progress > 100)
				progress = Double.valueOf("100");

			// e.g. 45.678 rounds to bar progress 4568, and GotoBookPostion receives 0.45678; an
			// entry of 150 is clamped to 100 and gives progress 10000 and position 1.0.
			this.seekBarEntry.setProgress((int) Math.round(progress.doubleValue() * 100));
			textReader.UpdateReadPercentBar(progress, false);
			textReader.GotoBookPostion(progress / 100);
		} else {
			// An entry with no digit (empty, or a lone dot) is refilled from the bar, e.g. 1234
			// becomes 12.34.
			double progress = this.seekBarEntry.getProgress() * 1.0 / 100;
			BigDecimal b = new BigDecimal(progress);
			this.textEntry.setText(b.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
		}
	}
}

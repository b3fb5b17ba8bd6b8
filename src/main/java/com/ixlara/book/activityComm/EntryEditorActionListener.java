/*
 * Does the same jump as the confirm button when the keyboard's go action or Enter is used in the
 * jump box. The typed percentage is clamped to 0..100, set on the seek bar at 100 steps per
 * percent, passed to the percent bar, and used to move the book as a 0..1 fraction. A box with no
 * digit is refilled from the bar.
 */
package com.ixlara.book.activityComm;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlara.book.views.MyEditText;

import java.math.BigDecimal;

class EntryEditorActionListener implements TextView.OnEditorActionListener {
	final TextReader textReader;
	private final MyEditText textEntry;
	private final SeekBar seekBarEntry;
	
	EntryEditorActionListener(TextReader textReader,
			MyEditText textEntry, SeekBar seekBarEntry) {
		this.textReader = textReader;
		this.textEntry = textEntry;
		this.seekBarEntry = seekBarEntry;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard's go action or a hardware Enter key confirms.
		if (actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) {
			String entryText = this.textEntry.getText().toString();
			// Only text that contains a digit is parsed as a number.
			if (entryText != null && entryText.matches(".*\\d.*")) {
				Double progress = Double.valueOf(entryText);
				if (progress < 0)
					progress = Double.valueOf("0");
				else if (progress > 100)
					progress = Double.valueOf("100");

				// e.g. 45.678 rounds to bar progress 4568, and GotoBookPostion receives 0.45678; a
				// negative entry is clamped to 0 and moves to the start.
				this.seekBarEntry.setProgress((int)Math.round(progress.doubleValue()*100));
				textReader.UpdateReadPercentBar(progress, false);
				textReader.GotoBookPostion(progress/100);
			}
			else{
				// An entry with no digit (empty, or a lone dot) is refilled from the bar, e.g. 1234
				// becomes 12.34.
				double progress = this.seekBarEntry.getProgress() * 1.0 / 100;
				BigDecimal b = new BigDecimal(progress);
				this.textEntry.setText(b.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
			}
		}
		// Returning false leaves the action unconsumed, so the TextView's own default handling for
		// it still runs.
		return false;
	}
}

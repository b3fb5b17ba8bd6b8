/*
 * Returns the reader to a saved bookmark on click, but only when the current position differs from
 * it in iPos or iOffset. The percent seek bar is moved to match before the jump.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.SeekBar;

import com.ixlara.book.read.ReadParam;
import com.ixlara.book.read.ReadParam$BookMark;

import java.math.BigDecimal;

class BookMarkRestoreClickListener implements View.OnClickListener {
	final TextReader textReader;
	private final ReadParam$BookMark saveBookMark;
	private final SeekBar seekBarEntry;

	BookMarkRestoreClickListener(TextReader textReader,
			ReadParam$BookMark saveBookMark, SeekBar seekBarEntry) {
		this.textReader = textReader;
		this.saveBookMark = saveBookMark;
		this.seekBarEntry = seekBarEntry;
	}

	@Override
	public void onClick(View v) {
		ReadParam$BookMark cur = textReader
				.GetCurReadPercent(true);
		if (saveBookMark.iOffset != cur.iOffset
				|| saveBookMark.iPos != cur.iPos) {
			// The same reset to -1 is done when the navigation dialog is dismissed.
			textReader.iCurCharpterIndex = -1;
			BigDecimal b = new BigDecimal(saveBookMark.iPercent);
			// The bar counts hundredths of a percent, so the percent is rounded to two places and
			// scaled by 100, e.g. 12.345 becomes 12.35 and progress 1235.
			double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			seekBarEntry.setProgress((int) (f1 * 100));
			textReader.GotoBookmark(
					saveBookMark.iPos, saveBookMark.iOffset);
		}
	}
}

/*
 * Moves the reading position forward by 10 bar steps on click, which is 0.1 percent because the
 * bar counts hundredths of a percent. Online books are refused with a toast.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ixlara.book.config.ConstantValues;

class FineTuneForwardClickListener implements View.OnClickListener {
	final TextReader textReader;
	private final SeekBar seekBarEntry;

	FineTuneForwardClickListener(TextReader textReader,
			SeekBar seekBarEntry) {
		this.textReader = textReader;
		this.seekBarEntry = seekBarEntry;
	}

	@Override
	public void onClick(View v) {
		// Online books can't be fine-tuned; a toast says so and nothing moves.
		if (textReader.iReadType == ConstantValues.FILE_FORMAT_IBE){
			Toast.makeText(this.textReader.that, "在线阅读书籍不支持微调", Toast.LENGTH_SHORT).show();
			return;
		}
		
		int oldValue = seekBarEntry.getProgress();
		seekBarEntry.incrementProgressBy(10);
		
		// incrementProgressBy stops at the bar's upper limit, so at the maximum nothing changes
		// and no jump is made; otherwise e.g. 1250 becomes 1260 and the position becomes 0.126.
		if (oldValue != seekBarEntry.getProgress()) {
			textReader.GotoBookPostion(seekBarEntry.getProgress() * 1.0 / 10000);
			textReader.UpdateReadPercentBar(Double.NEGATIVE_INFINITY, false);
		}
	}
}

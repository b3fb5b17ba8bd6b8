/*
 * Switches the reader window between system-controlled and manual brightness when the
 * auto-brightness box is toggled. The choice is stored in Config$ReaderSec.iAutoBrightness, and
 * the manual brightness seek bar and its two step buttons are disabled while auto is on.
 */
package com.ixlara.book.activityComm;

import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ixlara.book.config.Config;
import com.ixlara.book.config.Config$ReaderSec;

class AutoBrightnessCheckListener implements CompoundButton.OnCheckedChangeListener {
	final TextReader textReader;
	private final SeekBar seekBarEntry;
	private final ImageView seekBarPrev;
	private final ImageView seekBarNext;
	
	AutoBrightnessCheckListener(TextReader textReader,
			SeekBar seekBarEntry, ImageView seekBarPrev, ImageView seekBarNext) {
		this.textReader = textReader;
		this.seekBarEntry = seekBarEntry;
		this.seekBarPrev = seekBarPrev;
		this.seekBarNext = seekBarNext;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Config$ReaderSec.iAutoBrightness = isChecked;

		// The three controls are enabled exactly when auto brightness is off.
		this.seekBarEntry.setEnabled(!isChecked);
		this.seekBarPrev.setEnabled(!isChecked);
		this.seekBarNext.setEnabled(!isChecked);

		if (isChecked) {
			WindowManager.LayoutParams lp = textReader.getWindow().getAttributes();
			// BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting instead of a
			// fixed window value.
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			textReader.getWindow().setAttributes(lp);
		} else {
			// apply the saved manual brightness
			WindowManager.LayoutParams windowLayout = textReader.getWindow().getAttributes();

			// Night mode keeps its own percentage; either one is divided by 100 to give the
			// window's 0..1 scale, e.g. 40 gives 0.4f.
			if (Config$ReaderSec.iNightmode)
				windowLayout.screenBrightness = Config$ReaderSec.iNightBrightness / 100f;
			else
				windowLayout.screenBrightness = Config$ReaderSec.iBrightness / 100f;

			textReader.getWindow().setAttributes(windowLayout);
		}
	}
}

/*
 * Applies the brightness seek bar live. Each change rewrites a label, saves the value as the night
 * or day brightness depending on night mode, and sets the window brightness at once.
 */
package com.ixlara.book.activityComm;

import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlara.book.config.Config;
import com.ixlara.book.config.Config$ReaderSec;

class BrightnessSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final TextReader textReader;
	private final StringBuilder editableString;
	private final TextView textView;

	BrightnessSeekBarListener(TextReader textReader,
			StringBuilder editableString, TextView textView) {
		this.textReader = textReader;
		this.editableString = editableString;
		this.textView = textView;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		int brightness = progress;
		// The value is raised to at least 1, so progress 0 is stored as 1 and applied as 0.01f.
		if (brightness <= 0)
			brightness = 1;
		
		// The first six characters of the builder are kept as the label prefix and everything
		// after them is replaced, e.g. by "37%".
		this.editableString.replace(6, editableString .length(), brightness
							+ "%");
		this.textView.setText(editableString);
		
		WindowManager.LayoutParams windowLayout = textReader.getWindow().getAttributes();
		// The value saved here is what AutoBrightnessCheckListener reapplies when auto brightness
		// is turned off.
		if (Config$ReaderSec.iNightmode)
			Config$ReaderSec.iNightBrightness = brightness;
		else
			Config$ReaderSec.iBrightness = brightness;
		windowLayout.screenBrightness = brightness / 100f;
		textReader.getWindow().setAttributes(windowLayout);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}

/*
 * On any touch the jump box takes focus, all its text is selected so typing replaces the old
 * percentage, and the soft keyboard is requested.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixlara.book.views.MyEditText;

class EntryTouchListener implements View.OnTouchListener {
	final TextReader textReader;
	private final MyEditText textEntry;
	
	EntryTouchListener(TextReader textReader,
			MyEditText textEntry) {
		this.textReader = textReader;
		this.textEntry = textEntry;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		this.textEntry.requestFocus();
		this.textEntry.selectAll();
		
		InputMethodManager m = (InputMethodManager) textReader.getSystemService(Context.INPUT_METHOD_SERVICE);     
		m.showSoftInput(this.textEntry, 0);
		
		// Returning true consumes the touch, so the edit text's own touch handling does not run
		// afterwards and undo the select-all.
		return true;
	}
}

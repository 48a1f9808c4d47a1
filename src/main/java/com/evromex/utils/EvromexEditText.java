/*
 * An EditText that forwards editing events to a VirtualKeyboardListener. Enter or Done goes to
 * onInputOk, real text changes go to onTextChanged, and caret moves go to onTextSelectionChanged
 * with positions counted in Unicode code points, not UTF-16 units. Suggestions are turned off.
 */
package com.evromex.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class EvromexEditText extends EditText {

	private VirtualKeyboardListener listener;

	/**
	 * A hardware Enter key-down and the IME Done action both call onInputOk. Returning false keeps
	 * the default editor handling. Without a listener, both are ignored.
	 */
	private static boolean handleEditorAction(VirtualKeyboardListener listener, TextView textView, int actionId, KeyEvent event) {
		if (listener == null)
			return false;

		if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
			listener.onInputOk();

		if (actionId == EditorInfo.IME_ACTION_DONE)
			listener.onInputOk();

		return false;
	}

	private static int countCodePoints(String str) {
		// Steps over each code point's UTF-16 length, so a surrogate pair counts once: "a", an
		// emoji, "b" is 4 chars but 3 code points.
		int codePointLen = 0;
		int strLen = str.length();
		for (int i = 0; i < strLen; ++codePointLen) {
			int codePoint = str.codePointAt(i);
			i += Character.charCount(codePoint);
		}

		return codePointLen;
	}

	public EvromexEditText(Context context, VirtualKeyboardListener keyboardListener) {
		super(context);

		listener = keyboardListener;
		// Padding values are raw pixels, not density-scaled.
		setPadding(32, 18, 32, 18);
		setOnEditorActionListener((textView, actionId, event) -> handleEditorAction(keyboardListener, textView, actionId, event));
		addTextChangedListener(new TextWatcher() {

			// Snapshot taken before each edit; an edit that leaves the same string, such as
			// setting identical text, sends no callback.
			private String text = "";

			@Override
			public void afterTextChanged(Editable ed) {
				String s = ed.toString();
				if (!s.equals(text)) {
					if (keyboardListener != null)
						keyboardListener.onTextChanged(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				text = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	@Override
	public boolean isSuggestionsEnabled() {
		return false;
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);

		CharSequence cs = getText();
		// Selection offsets are UTF-16 indexes, so the prefix up to each is re-counted: with an
		// emoji then "a" and the caret at 3, the listener gets 2.
		int charSelStart = countCodePoints(cs.subSequence(0, selStart).toString());
		int charSelEnd;
		if (selEnd == selStart) {
			charSelEnd = charSelStart;
		} else {
			charSelEnd = countCodePoints(cs.subSequence(0, selEnd).toString());
		}

		if (listener != null) {
			listener.onTextSelectionChanged(charSelStart, charSelEnd);
		}
	}
}

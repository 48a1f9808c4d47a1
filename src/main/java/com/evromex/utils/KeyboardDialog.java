/*
 * Drives the soft keyboard through a dialog whose only content is an EvromexEditText. showKeyboard
 * applies the window setup, asks for the keyboard to stay visible, shows the dialog and focuses
 * the field; dismissKeyboard hides it. keyboardRequested and keyboardVisible record whether the
 * keyboard was asked for and has appeared. A closing keyboard reaches listener.onBackPressed from
 * a back-key release, a dialog cancel, or on API 30+ the IME insets going away.
 */
package com.evromex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * A full-screen, transparent dialog with a single-line EvromexEditText pinned to the bottom, used
 * to drive the soft keyboard.
 */
public class KeyboardDialog extends Dialog {

	private Activity activity;
	private EvromexEditText editText;
	private VirtualKeyboardListener listener;
	/**
	 * Set only once the IME inset appears after a request; cleared on each dismiss, cancel or new
	 * request.
	 */
	private boolean keyboardVisible;
	private boolean keyboardRequested;
	private final Rect visibleRect = new Rect();

	private static boolean normalizeTouchLocation(View v, MotionEvent ev) {
		// Use the raw screen coordinates as the touch location.
		ev.setLocation(ev.getRawX(), ev.getRawY());
		// Returning false leaves the touch to normal handling, now carrying screen coordinates.
		return false;
	}

	private static int getScreenWidth(Activity activity) {
		Point size = new Point();
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		display.getSize(size);
		return size.x;
	}

	private void onCancelled(VirtualKeyboardListener listener, DialogInterface d) {
		// Both flags are cleared so a later IME-hidden inset does not call onBackPressed a second
		// time.
		keyboardRequested = false;
		keyboardVisible = false;
		if (listener != null) listener.onBackPressed();
	}
	
	private void applyTypeface() {
		editText.setTypeface(TextUtil.getDefaultTypeface(TextUtil.TypefaceType.NORMAL));
	}

	private WindowInsets onImeInsetsChanged(View v, WindowInsets insets) {
		// On API 30+, detect IME insets against each dialog view so we can
		// determine when the keyboard is visible.
		if (insets.isVisible(WindowInsets.Type.ime())) {
			// Once this triggers, we know that the keyboard has become visible.
			keyboardVisible = keyboardRequested;
		} else if (keyboardVisible && keyboardRequested && isShowing()) {
			// Preemptively set keyboardVisible false to avoid duplicate
			// callbacks.
			keyboardVisible = false;
			if (listener != null) {
				listener.onBackPressed();
			}
		}
		// Calling the view's own onApplyWindowInsets keeps the default inset handling that setting
		// a listener replaces.
		return v.onApplyWindowInsets(insets);
	}

	public KeyboardDialog(Activity activity, VirtualKeyboardListener listener) {
		super(activity);

		this.activity = activity;
		this.listener = listener;
		editText = new EvromexEditText(activity, listener);
		setOnCancelListener((d) -> onCancelled(listener, d));
	}

	public void dismissKeyboard() {
		keyboardRequested = false;
		keyboardVisible = false;
		// showKeyboard switches the mode back to always visible before the next show.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		hide();
	}

	public void setFilters(InputFilter[] filters) {
		editText.setFilters(filters);
	}

	public void setImeOptions(int imeOptions) {
		editText.setImeOptions(imeOptions);
	}

	public void setText(String text) {
		editText.setText(text);

		int len = editText.getText().length();
		// Puts the caret at the end; the length is in UTF-16 units, which setSelection expects.
		editText.setSelection(len);
	}

	public void showKeyboard() {
		configureWindow();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		keyboardRequested = true;
		// Reset so the inset handler marks the keyboard visible only after it appears for this
		// request.
		keyboardVisible = false;
		show();

		// Request focus for the edit text so we can enable text input.
		editText.requestFocus();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		editText.setFocusable(true);
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		editText.setSingleLine();

		editText.setBackgroundResource(R.drawable.evromex_edittext);
		editText.setTextAppearance(activity, R.style.fontstyle_input_text);

		// Full display width in pixels, matching the MATCH_PARENT layout set below.
		editText.setWidth(getScreenWidth(activity));
		activity.runOnUiThread(() -> applyTypeface());

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		editText.setLayoutParams(params);
		
		{
			RelativeLayout rl = new RelativeLayout(activity) {
				@Override
				public boolean dispatchKeyEventPreIme(KeyEvent event) {
					// The back release is seen before the IME consumes it, and the event still
					// continues to normal dispatch.
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
							&& listener != null)
						listener.onBackPressed();

					return super.dispatchKeyEventPreIme(event);
				}
			};
			rl.setOnTouchListener(KeyboardDialog::normalizeTouchLocation);
			// WindowInsets.Type.ime exists only from API 30, so older devices rely on the back-key
			// and cancel paths.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				rl.setOnApplyWindowInsetsListener((v, insets) -> onImeInsetsChanged(v, insets));
			}

			rl.addView(editText);
			rl.setFitsSystemWindows(true);
			setContentView(rl, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}

		// Applied here and again on every showKeyboard call.
		configureWindow();
	}
	
	public void configureWindow() {
		// Transparent window background without dimming.
		Window win = getWindow();
		win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		win.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Full screen Dialog.
		win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		// Passing each flag as both value and mask turns it on without changing other flags.
		win.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		win.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}

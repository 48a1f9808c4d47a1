/*
 * Connects callers to a KeyboardDialog: callers configure input filters, set text, and show or
 * hide the keyboard. The VirtualKeyboardListener callbacks are posted to the UI thread and
 * forwarded to NativeInterface. createDialog has to run before any method that touches the dialog
 * field. visible tracks show and hide, and reopenPending pairs hideTemporarily with
 * restoreKeyboard so a keyboard hidden for an interruption comes back afterwards.
 */
package com.evromex.utils;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.inputmethod.EditorInfo;

import com.evromex.rumblestars.NativeInterface;
import com.evromex.rumblestars.SmashActivity;

import java.io.UnsupportedEncodingException;

public class VirtualKeyboardHandler implements VirtualKeyboardListener {
    /**
     * These hold the last settings applied by configureInput; with these defaults, a first call of
     * (-1, TYPE_CLASS_TEXT) returns early and installs nothing.
     */
    private int inputType = InputType.TYPE_CLASS_TEXT;
    private int maxLength = -1;
    private final InputFilter asciiFilter;

    private boolean visible;
    private SmashActivity activity;
    private KeyboardDialog dialog;
    private boolean reopenPending;

    public VirtualKeyboardHandler(SmashActivity activity) {
        this.activity = activity;
        // Rejects the whole insertion if any char is 128 or above: returning an empty string
        // replaces it with nothing, while null keeps the source unchanged.
        this.asciiFilter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (c >= 128) {
                    return "";
                }
            }
            return null;
        };
    }

    public void createDialog() {
        dialog = new KeyboardDialog(activity, this);
    }

    public void show() {
        dialog.showKeyboard();
        visible = true;
    }

    public void hide() {
        dialog.dismissKeyboard();
        visible = false;
    }

    /**
     * Hides a visible keyboard and remembers to show it again on the next
     * call to restoreKeyboard.
     */
    public void hideTemporarily() {
        // Only a visible keyboard is marked for reopening, so calling this while hidden leaves
        // restoreKeyboard on its hiding branch.
        if (visible) {
            reopenPending = true;
            activity.runOnUiThread(this::hideForReopen);
        }
    }

    private void hideForReopen() {
        hide();
    }

    /**
     * If the keyboard was hidden via hideTemporarily, re-shows it after a
     * brief delay. Otherwise, hides the keyboard UI.
     */
    public void restoreKeyboard() {
        if (reopenPending) {
            reopenPending = false;
            // The 100 ms wait runs on a new thread so the caller is not blocked; the show itself
            // is posted back to the UI thread.
            new Thread(this::showKeyboardDelayed).start();
        } else {
            // With nothing pending, this hides the keyboard whether or not it was visible.
            activity.runOnUiThread(this::hideKeyboardUi);
        }
    }

    private void showKeyboardDelayed() {
        try {
            Thread.sleep(100);
            activity.runOnUiThread(this::showKeyboardInternal);
        } catch (InterruptedException e) {
            // ignore
        }
    }

    private void showKeyboardInternal() {
        show();
    }

    private void hideKeyboardUi() {
        hide();
    }

    public void configureInput(int maxLength, int inputType) {
        if (maxLength == this.maxLength && inputType == this.inputType) {
            return;
        }

        // An inputType of 0 means ASCII-only. E.g. (10, 0) builds the length filter at index 0 and
        // asciiFilter at index 1, while (-1, 1) builds an empty array.
        boolean asciiOnly = inputType == 0;
        int filterCount = 0;
        if (asciiOnly) filterCount++;
        if (maxLength >= 0) filterCount++;

        // Stored before the dialog is touched, so the early return always compares against the
        // latest request.
        this.maxLength = maxLength;
        this.inputType = inputType;

        InputFilter[] filters = new InputFilter[filterCount];
        int fIdx = 0;
        if (maxLength >= 0) {
            filters[fIdx++] = new InputFilter.LengthFilter(maxLength);
        }
        int imeOptions = 0;
        // IME flags: no extract UI, no fullscreen, action done; force ASCII when asciiOnly
        if (asciiOnly) {
            filters[fIdx] = asciiFilter;
            imeOptions = EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE;
        } else {
            imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE;
        }

        dialog.setFilters(filters);
        dialog.setImeOptions(imeOptions);
    }

    public void setText(byte[] textData) {
        try {
            // UTF-8 is a charset every Java platform must support, so the empty catch is not
            // expected to run.
            String text = new String(textData, "UTF-8");
            activity.runOnUiThread(() -> setTextInternal(text));
        } catch (UnsupportedEncodingException e) {
        }
    }

    private void setTextInternal(String text) {
        dialog.setText(text);
    }

    @Override
    public void onTextSelectionChanged(int selectionStart, int selectionEnd) {
    }

    @Override
    public void onTextChanged(String newText) {
        // Listener callbacks are posted to the UI thread before reaching native code.
        activity.runOnUiThread(() -> notifyTextChanged(newText));
    }

    @Override
    public void onInputOk() {
        activity.runOnUiThread(this::onOkPressed);
    }

    @Override
    public void onBackPressed() {
        activity.runOnUiThread(VirtualKeyboardHandler::onKeyboardDismissed);
    }

    private void onOkPressed() {
        NativeInterface.nativeInputOkPressed();
        // After reporting OK, asks the activity to reapply its immersive mode.
        activity.applyImmersiveMode();
    }

    private static void notifyTextChanged(String newText) {
        NativeInterface.nativeInputTextChanged(newText);
    }

    private static void onKeyboardDismissed() {
        NativeInterface.nativeInputKeyboardDismissed();
    }

    public boolean isVisible() {
        return this.visible;
    }
}

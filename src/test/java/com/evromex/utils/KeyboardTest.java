/*
 * Opens the engine's keyboard through NativeInterface and checks the dialog and EvromexEditText
 * that appear. Engine text is pushed in as UTF-8 bytes, and the field's own edits are checked as
 * engine callbacks. Every engine call is followed by idle() before anything is asserted, so work
 * queued on the main looper has run. The tests cover a full session (type, Done, Back, pause,
 * resume, hide), the length and ASCII limits, and Done on a field with no listener.
 */
package com.evromex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.evromex.rumblestars.GameTest;
import com.evromex.rumblestars.NativeInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/** The virtual keyboard the engine opens, and its input rules. */
public class KeyboardTest extends GameTest {
    /**
     * idle() runs the pending main-looper work before the lookup, so a dialog shown by that work
     * is the latest one; the caller gets whichever dialog opened last, so nothing else may open in
     * between.
     */
    private static Dialog showKeyboard() {
        NativeInterface.JNI_showKeyboard();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search in child order that returns the first EvromexEditText met, or null when
     * the tree holds none; a null view also gives null, because instanceof is false for null.
     */
    private static EvromexEditText field(View view) {
        if (view instanceof EvromexEditText) return (EvromexEditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EvromexEditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void setText(String text) {
        NativeInterface.JNI_updateKeyboardText(text.getBytes(StandardCharsets.UTF_8));
        idle();
    }

    @Test
    public void theKeyboardShowsTypesAndReportsDoneAndBackAndSurvivesAPause() throws Exception {
        Dialog dialog = showKeyboard();
        assertTrue(dialog instanceof KeyboardDialog);
        assertTrue(dialog.isShowing());
        assertTrue(NativeInterface.JNI_isKeyboardOpen());
        EvromexEditText field = field(dialog.getWindow().getDecorView());

        setText("abc");
        assertEquals("abc", field.getText().toString());
        // Appending in the field acts as typing; the engine must be told the whole new text, abcd,
        // exactly once, not the single appended letter.
        field.getText().append("d");
        idle();
        assertEquals(1, count("nativeInputTextChanged(abcd)"));
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(1, count("nativeInputOkPressed()"));
        // Back is delivered as an ACTION_UP through dispatchKeyEventPreIme on the decor view,
        // which runs before the input method sees the key.
        dialog.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(1, count("nativeInputKeyboardDismissed()"));

        game.pause();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(NativeInterface.JNI_isKeyboardOpen());
        game.resume();
        // Polls at most 100 times at 20 ms, about two seconds, because one idle() after resume is
        // not enough to be sure the dialog is back; the loop ends as soon as it shows.
        for (int i = 0; i < 100 && !dialog.isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(dialog.isShowing());
        assertTrue(NativeInterface.JNI_isKeyboardOpen());

        NativeInterface.JNI_hideKeyboard();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(NativeInterface.JNI_isKeyboardOpen());
    }

    @Test
    public void maximumLengthAndAsciiOnlyFilterTheInput() {
        EvromexEditText field = field(showKeyboard().getWindow().getDecorView());

        // A maximum of 5 with 0 as the second argument gives an ASCII-forced field with a Done
        // action; for example, "hello world" (11 characters) is cut to its first five, hello.
        NativeInterface.JNI_setMaxTextLength(5, 0);
        assertTrue((field.getImeOptions() & EditorInfo.IME_FLAG_FORCE_ASCII) != 0);
        assertEquals(EditorInfo.IME_ACTION_DONE, field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        setText("hello world");
        assertEquals("hello", field.getText().toString());
        assertEquals(1, count("nativeInputTextChanged(hello)"));
        // The field is already full at five characters, so the appended ! is refused.
        field.getText().append("!");
        assertEquals("hello", field.getText().toString());
        // setText replaces the whole content, so refusing the incoming span leaves the field empty
        // rather than keeping the earlier hello.
        setText("h\u00e9");
        assertEquals("a span with a non-ASCII character is dropped whole", "", field.getText().toString());

        // -1 with 1 lifts both limits, so the accented eleven-character text passes unchanged.
        NativeInterface.JNI_setMaxTextLength(-1, 1);
        assertEquals(0, field.getImeOptions() & EditorInfo.IME_FLAG_FORCE_ASCII);
        setText("h\u00e9llo world");
        assertEquals("h\u00e9llo world", field.getText().toString());
    }

    @Test
    public void aFieldWithoutAListenerIgnoresDone() {
        // A field built straight from its constructor has no editor-action listener, so Done must
        // do nothing and not throw.
        new EvromexEditText(activity, null).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(0, count("nativeInputOkPressed()"));
    }
}

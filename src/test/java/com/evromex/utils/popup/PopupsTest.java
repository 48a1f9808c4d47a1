/*
 * Exercises the engine's popup calls: each show takes an id that the engine later uses to relabel,
 * enable, disable or hide that popup, and each click is reported as nativeOnPopupAction(id,
 * button). Every check follows an idle(), so the dialog work queued on the main looper has run.
 * The tests cover one-, two- and three-button popups, the URL popup, a repeated id, hides issued
 * before the show has run, and the sp limit applied by AlertDialogUtils.clampTextSize.
 */
package com.evromex.utils.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.evromex.rumblestars.GameTest;
import com.evromex.rumblestars.NativeInterface;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Popups shown by the engine, their buttons, hide, enable and relabel. */
public class PopupsTest extends GameTest {
    /**
     * A show request that was ignored leaves the earlier dialog as the latest one, which the
     * repeated-id test relies on.
     */
    private static AlertDialog latest() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * which is a DialogInterface constant such as BUTTON_POSITIVE, not an engine number; idle()
     * lets the engine report made by the click land before it is counted.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void aOneButtonPopupShowsReportsItsButtonAndHides() {
        NativeInterface.JNI_showOneButtonPopup(7, "Title", "Message", "OK");
        AlertDialog dialog = latest();
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());

        // Engine button 0 is the positive button; the change takes effect only after idle(), so
        // the asserts come after it.
        NativeInterface.JNI_setPopupButtonText(7, 0, "Go");
        NativeInterface.JNI_setPopupButtonEnabled(7, 0, false);
        idle();
        assertEquals("Go", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        NativeInterface.JNI_setPopupButtonEnabled(7, 0, true);
        idle();
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        // A click only reports it; the popup stays until the engine hides it by the same id.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count("nativeOnPopupAction(7, 0)"));
        assertTrue("a click leaves the popup to the engine", dialog.isShowing());

        NativeInterface.JNI_hidePopup(7);
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theOpenUrlPopupOpensTheUrlAndTellsTheEngine() {
        // The URL popup has a single positive button; clicking it both starts an ACTION_VIEW for
        // the URL and reports button 0.
        NativeInterface.JNI_showOpenUrlPopup(8, "Update", "A new version", "https://example.com/update", "Open");
        AlertDialog dialog = latest();
        assertEquals("Open", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // getNextStartedActivity returns the intent the activity started, so the URL open is
        // checked without any browser.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/update", opened.getDataString());
        assertEquals(1, count("nativeOnPopupAction(8, 0)"));
    }

    @Test
    public void dialogButtonsMapToEngineButtonNumbers() {
        // Three buttons: positive is 0, neutral 1, negative 2, for clicks and for the engine's changes.
        NativeInterface.JNI_showThreeButtonPopup(3, "T", "M", "Yes", "Maybe", "No");
        AlertDialog three = latest();
        click(three, DialogInterface.BUTTON_POSITIVE);
        click(three, DialogInterface.BUTTON_NEUTRAL);
        click(three, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, count("nativeOnPopupAction(3, 0)"));
        assertEquals(1, count("nativeOnPopupAction(3, 1)"));
        assertEquals(1, count("nativeOnPopupAction(3, 2)"));
        // Labels are kept in the given order: Yes, Maybe and No on positive, neutral and negative.
        assertEquals("Maybe", three.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        NativeInterface.JNI_setPopupButtonText(3, 1, "Later");
        NativeInterface.JNI_setPopupButtonEnabled(3, 2, false);
        idle();
        assertEquals("Later", three.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertFalse(three.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
        // Disabling engine button 2 leaves the other buttons enabled, so each number picks out
        // only one button.
        assertTrue(three.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        // Two buttons: the second one is the neutral button, engine number 1.
        NativeInterface.JNI_showTwoButtonPopup(2, "T", "M", "Yes", "No");
        AlertDialog two = latest();
        assertEquals("No", two.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        click(two, DialogInterface.BUTTON_POSITIVE);
        click(two, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, count("nativeOnPopupAction(2, 0)"));
        assertEquals(1, count("nativeOnPopupAction(2, 1)"));
        // Enable follows the same mapping, so 1 on a two-button popup disables the neutral button,
        // not the negative one.
        NativeInterface.JNI_setPopupButtonEnabled(2, 1, false);
        idle();
        assertFalse(two.getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());
    }

    @Test
    public void aRepeatedIdIsIgnoredUntilThePopupIsHidden() {
        NativeInterface.JNI_showOneButtonPopup(5, "First", "M", "OK");
        AlertDialog first = latest();
        // Id 5 is still open, so this show is ignored and latest() still returns the first dialog.
        NativeInterface.JNI_showTwoButtonPopup(5, "Second", "M", "Yes", "No");
        assertSame(first, latest());

        // Hiding frees the id; the next show with 5 builds a new dialog with the new title.
        NativeInterface.JNI_hidePopup(5);
        NativeInterface.JNI_showTwoButtonPopup(5, "Second", "M", "Yes", "No");
        AlertDialog second = latest();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        assertEquals("Second", shadowOf(second).getTitle().toString());
    }

    @Test
    public void popupsHiddenBeforeTheyAppearAreDismissed() {
        // Each hide is issued before any idle(); after idle() there are three dialogs, each shown
        // once and all dismissed, none left open.
        NativeInterface.JNI_showOneButtonPopup(1, "T", "M", "OK");
        NativeInterface.JNI_hidePopup(1);
        NativeInterface.JNI_showTwoButtonPopup(2, "T", "M", "Yes", "No");
        NativeInterface.JNI_hidePopup(2);
        NativeInterface.JNI_showThreeButtonPopup(3, "T", "M", "Yes", "Maybe", "No");
        NativeInterface.JNI_hidePopup(3);
        idle();
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theMessageLimitIsInSpSoASmallerMessageKeepsItsSize() {
        // Built directly rather than by the engine, so that only clampTextSize is tested.
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("M").show();
        TextView message = dialog.findViewById(android.R.id.message);
        // setTextSize takes sp: 12 sp at xhdpi, density 2, is 24 px.
        message.setTextSize(12f);
        // A 14 sp limit is 28 px at density 2; 24 px is already below it, so the size stays at 24
        // px.
        AlertDialogUtils.clampTextSize(dialog, 14f);
        assertEquals(24f, message.getTextSize(), 0.01f);
    }
}

/*
 * Keeps the popups shown to native code, keyed by integer id, and reports their button clicks
 * through NativeInterface.nativeOnPopupAction. A show call creates a one-, two- or three-button
 * popup, which posts its dialog to the main looper, and records it at once. A later call with the
 * same id is therefore ignored until hidePopup removes it. Button indices cross to native code as
 * 0, 1, 2 and are translated to and from DialogInterface constants. Button updates look up the
 * popup on the caller's thread and apply on the UI thread.
 */
package com.evromex.utils.popup;

import android.app.Activity;
import android.content.DialogInterface;

import com.evromex.rumblestars.NativeInterface;

import java.util.HashMap;
import java.util.Map;

public class PopupManager {
    private Activity activity;
    /**
     * Raw map from boxed Integer id to SimplePopup; values are cast back on each lookup.
     */
    private Map popups = new HashMap();

    public PopupManager(Activity activity) {
        this.activity = activity;
    }

    private static void onSingleButtonClick(int popupID, DialogInterface dialogInterface, int button) {
        NativeInterface.nativeOnPopupAction(popupID, toNativeButtonIndex(button));
    }

    /**
     * The URL is opened first, then the click is reported like any other button.
     */
    private static void onBrowserButtonClick(String url, int popupID, DialogInterface dialogInterface, int button) {
        NativeInterface.JNI_launchBrowser(url);
        NativeInterface.nativeOnPopupAction(popupID, toNativeButtonIndex(button));
    }

    private static void onTwoButtonClick(int popupID, DialogInterface dialogInterface, int button) {
        NativeInterface.nativeOnPopupAction(popupID, toNativeButtonIndex(button));
    }

    private static void onThreeButtonClick(int popupID, DialogInterface dialogInterface, int button) {
        NativeInterface.nativeOnPopupAction(popupID, toNativeButtonIndex(button));
    }

    /**
     * Converts a dialog button constant
     * ({@link DialogInterface#BUTTON_POSITIVE} = -1,
     * {@link DialogInterface#BUTTON_NEUTRAL} = -3,
     * {@link DialogInterface#BUTTON_NEGATIVE} = -2) into the
     * native popup button index (0, 1, 2) used by the JNI action
     * callback / {@link #setPopupButtonEnabled(int, int, boolean)} /
     * {@link #setPopupButtonText(int, int, String)}.
     */
    private static int toNativeButtonIndex(int dialogButton) {
        if (dialogButton == DialogInterface.BUTTON_POSITIVE) return 0;
        if (dialogButton == DialogInterface.BUTTON_NEUTRAL) return 1;
        if (dialogButton == DialogInterface.BUTTON_NEGATIVE) return 2;
        // Any other constant falls back to 0, the positive index.
        return 0;
    }

    /**
     * Inverse of {@link #toNativeButtonIndex(int)}: converts a
     * native popup button index (0, 1, 2) into the dialog button
     * constant accepted by {@code AlertDialog.getButton(int)}.
     */
    private static int toDialogButtonId(int nativeButtonIndex) {
        if (nativeButtonIndex == 0) return DialogInterface.BUTTON_POSITIVE;
        if (nativeButtonIndex == 1) return DialogInterface.BUTTON_NEUTRAL;
        if (nativeButtonIndex == 2) return DialogInterface.BUTTON_NEGATIVE;
        // Out-of-range indices address the positive button.
        return DialogInterface.BUTTON_POSITIVE;
    }

    private static void applyButtonEnabled(SimplePopup popup, int button, boolean enabled) {
        popup.setButtonEnabled(button, enabled);
    }

    private static void applyButtonText(SimplePopup popup, int button, String buttonText) {
        popup.setButtonText(button, buttonText);
    }

    /**
     * An unknown id does nothing. The dismiss is posted to the main looper, after the posted show.
     */
    public void hidePopup(int popupID) {
        // Removing before destroying frees the id at once, so the same id can be shown again right
        // away.
        SimplePopup popup = (SimplePopup) popups.remove(popupID);
        if (popup != null) {
            popup.destroy();
        }
    }

    public void setPopupButtonEnabled(int popupID, int button, boolean enabled) {
        SimplePopup popup = (SimplePopup) popups.get(popupID);
        if (popup != null) {
            // Translated on the caller's thread so the posted lambda captures a final constant;
            // the popup's own setter then decides which constants it honours.
            final int dialogButton = toDialogButtonId(button);
            activity.runOnUiThread(() -> applyButtonEnabled(popup, dialogButton, enabled));
        }
    }

    public void setPopupButtonText(int popupID, int button, String buttonText) {
        SimplePopup popup = (SimplePopup) popups.get(popupID);
        if (popup != null) {
            final int dialogButton = toDialogButtonId(button);
            activity.runOnUiThread(() -> applyButtonText(popup, dialogButton, buttonText));
        }
    }

    public void showOneButtonPopup(int popupID, String title, String message, String positiveButtonText) {
        if (!popups.containsKey(popupID)) {
            SimpleOneButtonPopup popup = new SimpleOneButtonPopup(title, message, positiveButtonText);
            // The listener closes over popupID, so each click reports the id this dialog was shown
            // with; a click leaves the popup in the map until hidePopup.
            popup.show(activity, (dialogInterface, button) -> onSingleButtonClick(popupID, dialogInterface, button));
            popups.put(popupID, popup);
        }
    }

    public void showTwoButtonPopup(int popupID, String title, String message, String positiveButtonText, String negativeButtonText) {
        if (!popups.containsKey(popupID)) {
            // negativeButtonText fills the popup's neutral slot, so that button reports native
            // index 1 and is addressed as 1 in the button setters.
            SimpleTwoButtonPopup popup = new SimpleTwoButtonPopup(title, message, positiveButtonText, negativeButtonText);
            popup.show(activity, (dialogInterface, button) -> onTwoButtonClick(popupID, dialogInterface, button));
            popups.put(popupID, popup);
        }
    }

    public void showOneButtonBrowserPopup(int popupID, String title, String message, String positiveButtonText, String url) {
        if (!popups.containsKey(popupID)) {
            SimpleOneButtonPopup popup = new SimpleOneButtonPopup(title, message, positiveButtonText);
            // url is captured per popup, so each browser popup opens its own address.
            popup.show(activity, (dialogInterface, button) -> onBrowserButtonClick(url, popupID, dialogInterface, button));
            popups.put(popupID, popup);
        }
    }

    public void showThreeButtonPopup(int popupID, String title, String message, String positiveButtonText, String neutralButtonText, String negativeButtonText) {
        if (!popups.containsKey(popupID)) {
            SimpleThreeButtonPopup popup = new SimpleThreeButtonPopup(title, message, positiveButtonText, neutralButtonText, negativeButtonText);
            popup.show(activity, (dialogInterface, button) -> onThreeButtonClick(popupID, dialogInterface, button));
            popups.put(popupID, popup);
        }
    }
}

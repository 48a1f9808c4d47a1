/*
 * Shows a non-cancelable AlertDialog with a positive and a neutral button, and reports their
 * clicks to a caller-supplied listener as BUTTON_POSITIVE or BUTTON_NEUTRAL. show posts creation
 * to the main looper, which assigns the dialog field used later by the button setters and destroy.
 * Both buttons get replacement View click listeners once shown, so clicks report without
 * dismissing the dialog.
 */
package com.evromex.utils.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

public class SimpleTwoButtonPopup implements SimplePopup {
    private String title;
    private String message;
    private String positiveLabel;
    /**
     * Label of the second button, which is built as the neutral button.
     */
    private String neutralLabel;

    private AlertDialog dialog;

    public SimpleTwoButtonPopup(String title, String message, String positiveLabel, String neutralLabel) {
        this.title = title;
        this.message = message;
        this.positiveLabel = positiveLabel;
        this.neutralLabel = neutralLabel;
    }

    /**
     * Drops the click when the listener is null.
     */
    private static void dispatchClick(DialogInterface.OnClickListener listener, DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onClick(dialog, which);
        }
    }

    private static void onPositiveClicked(DialogInterface.OnClickListener listener, AlertDialog dialog, View v) {
        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static void onNeutralClicked(DialogInterface.OnClickListener listener, AlertDialog dialog, View v) {
        listener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
    }

    /**
     * Runs on show, when both buttons exist; replacing their View listeners bypasses AlertDialog's
     * dismiss-on-click.
     */
    private static void attachClickListeners(DialogInterface.OnClickListener forwarder, AlertDialog dialog, DialogInterface dialogInterface) {
        AlertDialog actual = (AlertDialog) dialogInterface;
        Button positive = actual.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setOnClickListener(v -> onPositiveClicked(forwarder, dialog, v));
        Button neutral = actual.getButton(DialogInterface.BUTTON_NEUTRAL);
        neutral.setOnClickListener(v -> onNeutralClicked(forwarder, dialog, v));
    }

    private void showDialog(Activity activity, DialogInterface.OnClickListener listener) {
        this.dialog = createDialog(activity, this, listener);
    }

    private static AlertDialog createDialog(Activity activity, SimpleTwoButtonPopup cfg, DialogInterface.OnClickListener listener) {
        DialogInterface.OnClickListener forwarder = (dialog, which) -> dispatchClick(listener, dialog, which);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Non-cancelable, so back presses and outside taps leave the dialog open.
        builder.setMessage(cfg.message)
                .setTitle(cfg.title)
                .setCancelable(false)
                // SETTING BUTTONS TO NULL IS CRUCIAL FOR LATER CUSTOMIZATION!
                .setPositiveButton(cfg.positiveLabel, null)
                .setNeutralButton(cfg.neutralLabel, null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> attachClickListeners(forwarder, dialog, dialogInterface));
        dialog.show();
        // Clamped after show, when the message view exists; 14 sp is the cap.
        AlertDialogUtils.clampTextSize(dialog, 14f);
        return dialog;
    }

    @Override
    public void setButtonEnabled(int button, boolean enabled) {
        // Only the positive and neutral constants are honoured; BUTTON_NEGATIVE and any others are
        // ignored.
        if (button == DialogInterface.BUTTON_POSITIVE || button == DialogInterface.BUTTON_NEUTRAL) {
            Button actualButton = dialog.getButton(button);
            actualButton.setEnabled(enabled);
        }
    }

    @Override
    public void setButtonText(int button, String buttonText) {
        if (button == DialogInterface.BUTTON_POSITIVE || button == DialogInterface.BUTTON_NEUTRAL) {
            Button actualButton = dialog.getButton(button);
            actualButton.setText(buttonText);
        }
    }

    @Override
    public void destroy() {
        // Posted like the show, so it runs after the dialog has been created.
        new Handler(Looper.getMainLooper()).post(() -> dialog.dismiss());
    }

    public void show(Activity activity, DialogInterface.OnClickListener listener) {
        // Uses the application context's main looper, while the dialog itself is still built with
        // the activity.
        new Handler(activity.getApplicationContext().getMainLooper()).post(() -> showDialog(activity, listener));
    }
}

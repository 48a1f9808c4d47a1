/*
 * Shows a non-cancelable AlertDialog with a title, message and one positive button, and reports
 * that button's clicks to a caller-supplied listener. show posts creation to the main looper,
 * which assigns the dialog field. setButtonEnabled, setButtonText and destroy all use that field,
 * so they depend on the post having run. The button's View click listener is replaced once shown,
 * so a click reports without closing the dialog.
 */
package com.evromex.utils.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

public class SimpleOneButtonPopup implements SimplePopup {
    private String title;
    private String message;
    private String positiveLabel;

    private AlertDialog dialog;

    public SimpleOneButtonPopup(String title, String message, String positiveLabel) {
        this.title = title;
        this.message = message;
        this.positiveLabel = positiveLabel;
    }

    /**
     * Skips the call when no listener was given.
     */
    private static void dispatchClick(DialogInterface.OnClickListener listener, DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onClick(dialog, which);
        }
    }

    private static void onPositiveClicked(DialogInterface.OnClickListener listener, AlertDialog dialog, View v) {
        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static void attachClickListener(DialogInterface.OnClickListener forwarder, AlertDialog dialog, DialogInterface dialogInterface) {
        Button positive = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
        // Replacing the View listener bypasses AlertDialog's own button handling, which would
        // otherwise dismiss the dialog after the click.
        positive.setOnClickListener(v -> onPositiveClicked(forwarder, dialog, v));
    }

    private void showDialog(Activity activity, DialogInterface.OnClickListener listener) {
        this.dialog = createDialog(activity, this, listener);
    }

    private static AlertDialog createDialog(Activity activity, SimpleOneButtonPopup cfg, DialogInterface.OnClickListener listener) {
        DialogInterface.OnClickListener forwarder = (dialog, which) -> dispatchClick(listener, dialog, which);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Being non-cancelable, the dialog ignores back presses and outside taps.
        builder.setMessage(cfg.message)
                .setTitle(cfg.title)
                .setCancelable(false)
                // SETTING BUTTONS TO NULL IS CRUCIAL FOR LATER CUSTOMIZATION!
                .setPositiveButton(cfg.positiveLabel, null);

        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(dialogInterface -> attachClickListener(forwarder, dialog, dialogInterface));
        dialog.show();
        // Clamping runs after show because the message view exists only once show has built the
        // dialog's content.
        AlertDialogUtils.clampTextSize(dialog, 14f);
        return dialog;
    }

    @Override
    public void setButtonEnabled(int button, boolean enabled) {
        // Only BUTTON_POSITIVE is honoured; other constants are ignored.
        if (button == DialogInterface.BUTTON_POSITIVE) {
            Button positiveButton = dialog.getButton(button);
            positiveButton.setEnabled(enabled);
        }
    }

    @Override
    public void setButtonText(int button, String buttonText) {
        if (button == DialogInterface.BUTTON_POSITIVE) {
            Button positiveButton = dialog.getButton(button);
            positiveButton.setText(buttonText);
        }
    }

    @Override
    public void destroy() {
        // Posted like the show, so it runs after the dialog has been created.
        new Handler(Looper.getMainLooper()).post(() -> dialog.dismiss());
    }

    public void show(Activity activity, DialogInterface.OnClickListener listener) {
        new Handler(activity.getApplicationContext().getMainLooper()).post(() -> showDialog(activity, listener));
    }
}

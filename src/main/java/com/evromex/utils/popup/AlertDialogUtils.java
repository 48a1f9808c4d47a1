package com.evromex.utils.popup;

import android.app.AlertDialog;
import android.widget.TextView;

public class AlertDialogUtils {
    /**
     * Only shrinks: a message at or below maxSizeSp is left alone. A dialog without a message view
     * is ignored.
     */
    public static void clampTextSize(AlertDialog dialog, float maxSizeSp) {
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            float currentSize = messageView.getTextSize();
            if (currentSize > maxSizeSp) {
                messageView.setTextSize(maxSizeSp);
            }
        }
    }
}

/*
 * Caps an AlertDialog's message text size without ever enlarging it; a dialog with no message view
 * is left alone.
 */
package com.evromex.utils.popup;

import android.app.AlertDialog;
import android.util.TypedValue;
import android.widget.TextView;

public class AlertDialogUtils {
    public static void clampTextSize(AlertDialog dialog, float maxSizeSp) {
        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            float currentSize = messageView.getTextSize();
            // getTextSize is in pixels, so the limit is converted from sp before comparing.
            if (currentSize > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, maxSizeSp, messageView.getResources().getDisplayMetrics())) {
                // setTextSize(float) takes sp, so at a scale of 2, 14 sp caps a 32 px message at
                // 28 px.
                messageView.setTextSize(maxSizeSp);
            }
        }
    }
}

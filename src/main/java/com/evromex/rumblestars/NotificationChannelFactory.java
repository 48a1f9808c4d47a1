/*
 * Wraps creation of an Android NotificationChannel in a static helper that hands the id, name and
 * importance straight to its constructor.
 */
package com.evromex.rumblestars;

import android.app.NotificationChannel;

public abstract class NotificationChannelFactory {

    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}

/*
 * Hands out increasing notification ids from a process-wide atomic counter. load restores the
 * counter from shared preferences and save writes it back, so ids keep rising across restarts.
 */
package com.evromex.rumblestars;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationID
{
    private final static AtomicInteger counter = new AtomicInteger(0);

    public static int getID() {
        // Increments before returning, so after a load of 0 the first id is 1.
        return counter.incrementAndGet();
    }

    public static void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("rumblestars_prefs", Context.MODE_PRIVATE);
        counter.set(prefs.getInt("notificationId", 0));
    }

    public static void save(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("rumblestars_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("notificationId", counter.get());
        // commit writes synchronously, so the value is stored when save returns.
        editor.commit();
    }
}

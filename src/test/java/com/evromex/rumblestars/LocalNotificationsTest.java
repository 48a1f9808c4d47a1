/*
 * Checks local notifications scheduled through NativeInterface. Each one becomes an RTC_WAKEUP
 * alarm, and firing the alarm shows the notification only while the game is not in the foreground.
 * Clearing removes both shown notifications and alarms still pending. A notification id counter
 * kept in shared preferences carries on across launches.
 */
package com.evromex.rumblestars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.List;

/** Local notifications, scheduled as alarms that PushNotificationManager shows when they fire. */
public class LocalNotificationsTest extends GameTest {
    /**
     * Looked up on each call, so it follows whichever activity the test currently holds.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private void fireAll() {
        // Iterates over a copy so that changes to the scheduled list during firing can't break the
        // loop.
        for (ScheduledAlarm alarm : new ArrayList<>(alarms().getScheduledAlarms())) {
            alarms().fireAlarm(alarm);
        }
        // Fired alarms deliver broadcasts; idling runs their receivers so the notifications are
        // posted before the checks.
        idle();
    }

    /**
     * The trigger time must fall within the delay added to the clock readings taken before and
     * after scheduling: with before 1000 and after 1003, a 60 s delay accepts 61000 to 61003.
     */
    private static void assertDelay(long delay, long before, long after, ScheduledAlarm alarm) {
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + delay && alarm.getTriggerAtMs() <= after + delay);
    }

    @Test
    public void notificationsAreShownAfterTheirDelayInTheBackgroundAndCleared() {
        long now = System.currentTimeMillis();
        // Delays are in seconds: 60 becomes an alarm 60_000 ms ahead.
        NativeInterface.JNI_createNotificationWithSubject("Energy", "Your energy is full", 60, 0);
        // Without a subject the title defaults to "Smash", as checked below.
        NativeInterface.JNI_createNotification("Come back", 120);
        long later = System.currentTimeMillis();
        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertDelay(60_000, now, later, scheduled.get(0));
        assertDelay(120_000, now, later, scheduled.get(1));

        // Backgrounds the game first, since alarms fired in the foreground show nothing.
        game.pause().stop();
        fireAll();
        List<Notification> posted = shown().getAllNotifications();
        assertEquals(2, posted.size());
        assertEquals("Energy", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your energy is full", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Smash", posted.get(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Tapping the notification opens SmashActivity.
        assertEquals(SmashActivity.class.getName(),
                shadowOf(posted.get(1).contentIntent).getSavedIntent().getComponent().getClassName());

        NativeInterface.JNI_clearAllNotifications();
        assertEquals(0, shown().size());
    }

    @Test
    public void dropsAlarmsInTheForegroundCancelsPendingOnesAndContinuesIdsAcrossLaunches() {
        // A zero delay fires at once, but the game is still resumed, so nothing is shown.
        NativeInterface.JNI_createNotification("While playing", 0);
        fireAll();
        assertEquals(0, shown().size());

        NativeInterface.JNI_createNotification("Later", 3600);
        // Clearing also cancels the pending one-hour alarm, not only the shown notifications.
        NativeInterface.JNI_clearAllNotifications();
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // A later launch (a new process) continues from the stored id instead of reusing ids.
        game.pause().stop().destroy();
        // Stored id 41 is taken as the last one used. The next notification uses 42 as its
        // PendingIntent request code and stores 42 back.
        activity.getSharedPreferences("rumblestars_prefs", Context.MODE_PRIVATE).edit().putInt("notificationId", 41).commit();
        game = Robolectric.buildActivity(SmashActivity.class).setup();
        activity = game.get();
        NativeInterface.JNI_createNotification("Next launch", 60);
        assertEquals(42, shadowOf(alarms().getScheduledAlarms().get(0).operation).getRequestCode());
        assertEquals(42, activity.getSharedPreferences("rumblestars_prefs", Context.MODE_PRIVATE).getInt("notificationId", 0));
    }
}

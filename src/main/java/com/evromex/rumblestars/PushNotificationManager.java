package com.evromex.rumblestars;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Shows push notifications and schedules local ones. A local notification is an alarm that
 * broadcasts to this class, which is also the receiver that shows it when it fires.
 */
public class PushNotificationManager extends BroadcastReceiver {

    public static final String EXTRA_CAMPAIGN_ID = "campaign_id";
    /**
     * Carries the push type, under the same key as in the FCM data, so pushes shown by the system
     * open with it too.
     */
    public static final String EXTRA_PUSH_TYPE = "push_type";
    /**
     * A uid for each shown push, so one open is recorded only once.
     */
    public static final String EXTRA_UID = "push_uid";

    static final String CHANNEL_ID = "default";
    private static final String PREFS_NAME = "push_notifications";
    private static final String KEY_SCHEDULED = "scheduledNotificationIds";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_TEXT = "text";

    /**
     * Local notifications are shown only while this is true, that is while the game is not in the
     * foreground. It starts true, as an alarm may start a new process with no game running.
     */
    private static volatile boolean notificationsEnabled = true;
    private static Class<?> activityClass = SmashActivity.class;
    private Context context;

    public PushNotificationManager() {
    }

    public void init(Activity activity, Class<?> activityClass) {
        context = activity.getApplicationContext();
        PushNotificationManager.activityClass = activityClass;
        createChannel(context);
        NotificationID.load(context);
    }

    public void setNotificationsEnabled(boolean enabled) {
        notificationsEnabled = enabled;
    }

    public void createNotification(String subject, String text, int delay) {
        createNotificationWithSubject(subject, text, delay, 0);
    }

    /**
     * Schedules a notification delay seconds from now. The style is not used: every notification
     * has the same layout.
     */
    public void createNotificationWithSubject(String subject, String text, int delay, int style) {
        int id = NotificationID.getID();
        NotificationID.save(context);
        Intent alarm = new Intent(context, PushNotificationManager.class)
                .putExtra(EXTRA_ID, id).putExtra(EXTRA_TITLE, subject).putExtra(EXTRA_TEXT, text);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000L, alarmIntent(context, id, alarm));
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> ids = new HashSet<>(prefs.getStringSet(KEY_SCHEDULED, new HashSet<String>()));
        ids.add(String.valueOf(id));
        prefs.edit().putStringSet(KEY_SCHEDULED, ids).apply();
    }

    /**
     * Cancels every scheduled alarm, also those from earlier launches, and removes the shown
     * notifications.
     */
    public void clearAllNotifications() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String id : prefs.getStringSet(KEY_SCHEDULED, new HashSet<String>())) {
            // Extras do not take part in matching, so a bare intent finds the scheduled one.
            am.cancel(alarmIntent(context, Integer.parseInt(id), new Intent(context, PushNotificationManager.class)));
        }
        prefs.edit().remove(KEY_SCHEDULED).apply();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * A scheduled notification fires. It is dropped while the game is in the foreground.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra(EXTRA_ID, 0);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> ids = new HashSet<>(prefs.getStringSet(KEY_SCHEDULED, new HashSet<String>()));
        ids.remove(String.valueOf(id));
        prefs.edit().putStringSet(KEY_SCHEDULED, ids).apply();
        if (notificationsEnabled) {
            post(context, id, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_TEXT), openIntent(context));
        }
    }

    /**
     * Shows a push now. Returns false when the system has notifications turned off for the app.
     */
    public static boolean showNotification(Context context, String title, String text, int pushType, int campaignId) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        Intent open = openIntent(context)
                .putExtra(EXTRA_CAMPAIGN_ID, campaignId)
                .putExtra(EXTRA_PUSH_TYPE, pushType)
                .putExtra(EXTRA_UID, UUID.randomUUID().toString());
        createChannel(context);
        // Loaded here too, as a push may start the process with no game running.
        NotificationID.load(context);
        int id = NotificationID.getID();
        NotificationID.save(context);
        post(context, id, title, text, open);
        return true;
    }

    private static Intent openIntent(Context context) {
        return new Intent(context, activityClass)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    private static PendingIntent alarmIntent(Context context, int id, Intent intent) {
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(NotificationChannelFactory.create(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Posts a notification that opens the given intent. A missing title shows the app's name.
     */
    private static void post(Context context, int id, String title, String text, Intent open) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context);
        if (title == null || title.isEmpty()) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}

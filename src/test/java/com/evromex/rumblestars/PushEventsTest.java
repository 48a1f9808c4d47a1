/*
 * Checks the push event records that PushEventsStore keeps and JNI_pushEventsDrain hands to the
 * engine, emptying the store. Each record is comma-separated fields ending in a timestamp and ";",
 * and records are kept in arrival order. drain() drops the timestamps so records can be compared
 * as strings. The tests cover type 2 records for notification opens, type 4 for notification
 * permission state, and the 8192-char cap. Each test drains first, so records left by startup
 * don't count.
 */
package com.evromex.rumblestars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** Push events (opened, permission changes) kept by PushEventsStore until the engine drains them. */
public class PushEventsTest extends GameTest {
    /** The drained records without their timestamps, e.g. "2,7,3,0;". */
    private static String drain() {
        // Strips the last field of each record, e.g. "2,7,3,0,123;" becomes "2,7,3,0;".
        return NativeInterface.JNI_pushEventsDrain().replaceAll(",\\d+;", ";");
    }

    private Intent openIntentOfNotification(int index) {
        // The PendingIntent's saved intent is what a tap would deliver to the activity.
        return shadowOf(shown().getAllNotifications().get(index).contentIntent).getSavedIntent();
    }

    @Test
    public void openingANotificationRecordsOneOpenedEventPerMessage() {
        game.pause().stop();
        // The last two arguments reappear in the opened record in reverse order: 3 and 7 give
        // "2,7,3,0".
        PushNotificationManager.showNotification(activity, "Gift", "A chest awaits", 3, 7);
        PushNotificationManager.showNotification(activity, "Gift", "Another chest", 4, 8);
        drain();

        game.newIntent(openIntentOfNotification(0));
        // The same notification opened twice yields one record.
        game.newIntent(openIntentOfNotification(0));
        assertEquals("2,7,3,0;", drain());
        assertEquals("", NativeInterface.JNI_pushEventsDrain());

        // The other notification opens a game that is not running: a cold start.
        Intent open = openIntentOfNotification(1);
        game.destroy();
        game = Robolectric.buildActivity(SmashActivity.class, open).setup();
        activity = game.get();
        // A cold start sets the last field to 1 instead of 0.
        assertEquals("2,8,4,1;", drain());
    }

    @Test
    public void permissionRequestAndChangesAreRecordedOnlyWhenTheStateChanges() {
        drain();
        NativeInterface.JNI_requestPostNotificationsPermission();
        idle();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 1001 is the notification request code; results under other codes are ignored.
        assertEquals(1001, request.requestCode);
        assertArrayEquals(new String[] {"android.permission.POST_NOTIFICATIONS"}, request.requestedPermissions);

        int[] denied = {PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(1001, request.requestedPermissions, denied);
        // A second identical denial records nothing.
        activity.onRequestPermissionsResult(1001, request.requestedPermissions, denied);
        activity.onRequestPermissionsResult(7, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // The denial recorded state 0. Turning notifications off is seen on resume but matches it
        // and adds nothing, while turning them on adds state 1.
        shown().setNotificationsEnabled(false);
        assertFalse(AnalyticsManager.JNI_pushNotificationsEnabled());
        game.pause().resume();
        shown().setNotificationsEnabled(true);
        assertTrue(AnalyticsManager.JNI_pushNotificationsEnabled());
        game.pause().resume();
        assertEquals("4,0,0,0;4,0,0,1;", drain());
    }

    @Test
    public void anOpenCountsOncePerFcmMessageOrUidAndNotFromRecents() {
        drain();
        // An open carrying message id m1, push type 5 and uid u1.
        Intent fcm = new Intent(activity, SmashActivity.class).putExtra("google.message_id", "m1")
                .putExtra(PushNotificationManager.EXTRA_PUSH_TYPE, "5").putExtra(PushNotificationManager.EXTRA_UID, "u1");
        game.newIntent(fcm);
        // A new uid on the same message id m1 isn't counted again.
        game.newIntent(new Intent(fcm).putExtra(PushNotificationManager.EXTRA_UID, "u2"));
        // A new message id, but launched from recents: not counted.
        game.newIntent(new Intent(fcm).putExtra("google.message_id", "m2").addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        // An intent without push extras records nothing.
        game.newIntent(new Intent(activity, SmashActivity.class).putExtra("unrelated", 1));
        // Without any uid every open counts.
        Intent noUid = new Intent(activity, SmashActivity.class).putExtra(PushNotificationManager.EXTRA_CAMPAIGN_ID, 9);
        game.newIntent(noUid);
        game.newIntent(noUid);
        assertEquals("2,0,5,0;2,9,0,0;2,9,0,0;", drain());
    }

    @Test
    public void theBufferKeepsTheOldestRecordsUpTo8192CharsAndRetriesADroppedPermissionChange() {
        drain();
        // Records of exactly 32 chars: "1,<9 digits>,<d1 digits>,<d2 digits>,<ts>;".
        int free = 17 - String.valueOf(System.currentTimeMillis() / 1000).length();
        int r1 = (int) Math.pow(10, Math.min(9, free - 1) - 1);
        int r2 = (int) Math.pow(10, free - Math.min(9, free - 1) - 1);
        // 257 records of 32 chars: 256 fill exactly 8192, so the 257th and the permission change
        // after it don't fit and are dropped, keeping the oldest.
        for (int i = 0; i <= 256; i++) {
            PushEventsStore.append(activity, 1, 100000000 + i, r1, r2);
        }
        activity.onRequestPermissionsResult(1001, new String[0], new int[] {PackageManager.PERMISSION_DENIED});
        String all = NativeInterface.JNI_pushEventsDrain();
        assertEquals(8192, all.length());
        assertTrue(all.startsWith("1,100000000,") && all.contains(",100000255,"));
        assertFalse(all.contains("100000256") || all.contains("4,0,0,0"));

        // The denial dropped on the full buffer wasn't taken as recorded, so repeating it now
        // records it even though the state hasn't changed.
        activity.onRequestPermissionsResult(1001, new String[0], new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("4,0,0,0;", drain());
    }
}

/*
 * Delivers pushes by building FirebaseMessagingManager with an Intent whose extras carry the
 * message, and checks three outcomes: the notifications shown, the push events the engine drains,
 * and the support unread count and SDK fields. Each test sets the game's lifecycle first, because
 * a visible, a stopped and a destroyed game lead to different handling. Drained events come as
 * comma-separated fields ending in ';' with the timestamp removed, so whole strings can be
 * compared. The token tests check that a token received while no game runs is handed on at the
 * next launch and at the next poll.
 */
package com.evromex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.evromex.rumblestars.GameTest;
import com.evromex.rumblestars.HelpshiftManager;
import com.evromex.rumblestars.NativeInterface;
import com.evromex.rumblestars.PushNotificationManager;
import com.evromex.rumblestars.SmashActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.helpshift.Helpshift;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.List;

/** Push messages and tokens, handed to the services the way the FirebaseMessagingService stand-in takes them. */
public class PushMessagesTest extends GameTest {
    /** Delivers a push whose extras are the given key/value pairs. */
    private static ServiceController<FirebaseMessagingManager> push(String... keyValues) {
        // Extras come in pairs, key then value; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        Intent intent = new Intent();
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with this intent;
        // idle() then runs any work they posted.
        ServiceController<FirebaseMessagingManager> service = Robolectric.buildService(FirebaseMessagingManager.class, intent).create().startCommand(0, 1);
        idle();
        return service;
    }

    /** Received events drained, without their timestamps. */
    private static String received() {
        // Drains, so a call at the start of a test clears earlier events. The regex removes a
        // comma and the digits just before each ';', so 1,3,7,1,12345; becomes 1,3,7,1;.
        return NativeInterface.JNI_pushEventsDrain().replaceAll(",\\d+;", ";");
    }

    private static int supportCount() {
        // Requests the count, then takes the last engine call, which must be
        // nativeSetSupportCount; every non-digit is stripped, so nativeSetSupportCount(3) gives 3.
        HelpshiftManager.JNI_requestNotificationCount();
        List<String> calls = engine();
        String last = calls.get(calls.size() - 1);
        assertTrue(last, last.startsWith("nativeSetSupportCount("));
        return Integer.parseInt(last.replaceAll("\\D", ""));
    }

    /** The support SDK stand-in keeps what it is handed in private fields and logs nothing. */
    private static Object sdkField(Class<?> sdk, String name) throws Exception {
        // field.get(null) reads a static field only, so name must be a static field of sdk;
        // setAccessible lets private ones be read.
        Field field = sdk.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void aPushInTheBackgroundIsShownAndRecorded() {
        received();
        // A stopped game is in the background, so this push is shown as a notification.
        game.pause().stop();
        push("notification.title", "Gift", "notification.body", "A chest awaits", "push_type", "3", "campaign_id", "7");
        assertEquals(1, shown().size());
        Notification notification = shown().getAllNotifications().get(0);
        assertEquals("Gift", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A chest awaits", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SmashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(7, open.getIntExtra(PushNotificationManager.EXTRA_CAMPAIGN_ID, 0));
        // push_type 3 and campaign_id 7 appear as the second and third fields; the last field is 1
        // here, where the push was shown, and 0 in the visible-game test below.
        assertEquals("1,3,7,1;", received());
    }

    @Test
    public void aPushTakesTheNextStoredIdWithOrWithoutAGameAndLaterNotificationsContinueFromIt() {
        // The process starts for the push while no game runs.
        game.pause().stop().destroy();
        // Seeds the stored id at 41, so this push is shown under 42.
        activity.getSharedPreferences("rumblestars_prefs", Context.MODE_PRIVATE).edit().putInt("notificationId", 41).commit();
        push("data", "Hello", "push_type", "5");
        assertEquals("Hello", shown().getNotification(42).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A new activity acts as the next launch after the one destroyed above.
        game = Robolectric.buildActivity(SmashActivity.class).setup();
        activity = game.get();
        // This scheduled notification takes the next id, 43, so the following push continues at
        // 44, which is also stored.
        NativeInterface.JNI_createNotification("Later", 60);
        game.pause().stop();
        push("data", "Again", "push_type", "5");
        assertEquals("Again", shown().getNotification(44).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(44, activity.getSharedPreferences("rumblestars_prefs", Context.MODE_PRIVATE).getInt("notificationId", 0));
    }

    @Test
    public void aPushWhileVisibleOrWithoutTextIsOnlyRecordedAndDataTextGetsTheAppName() {
        received();
        // The game is visible here, so this push is only recorded (last field 0) and no
        // notification appears.
        push("data", "Hello", "push_type", "3", "campaign_id", "7");
        assertEquals(0, shown().size());
        game.pause().stop();
        // With neither data nor notification text there is nothing to show, even in the
        // background; it is still recorded as 1,4,0,0.
        push("push_type", "4");
        assertEquals(0, shown().size());
        push("data", "Hello", "push_type", "5");
        // A data-only push has no title, so the app name is used as one.
        assertEquals("Smash", shown().getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("1,3,7,0;1,4,0,0;1,5,0,1;", received());
    }

    @Test
    public void aSupportPushInTheBackgroundCountsAsUnreadAndIsNotShownOrRecorded() {
        received();
        // The count is read while the game is visible; a support push leaves it unchanged then,
        // and adds one only once the game is stopped.
        int before = supportCount();
        push("origin", "helpshift", "data", "Agent replied");
        assertEquals(before, supportCount());
        game.pause().stop();
        push("origin", "helpshift", "data", "Agent replied");
        assertEquals(before + 1, supportCount());
        assertEquals(0, shown().size());
        assertEquals("", received());
    }

    @Test
    public void aNewTokenReachesTheEngineAndTheSupportSdkAlsoBeforeTheGameRuns() throws Exception {
        // The install's first token arrives while no game runs; the next launch hands it on.
        game.pause().stop().destroy();
        // Only onCreate runs, with no activity alive; the token obtained then must still reach the
        // SDK and the engine once the game below starts.
        ServiceController<FirebaseMessagingManager> service = Robolectric.buildService(FirebaseMessagingManager.class).create();
        String token = FirebaseInstanceId.getInstance().getToken();
        game = Robolectric.buildActivity(SmashActivity.class).setup();
        activity = game.get();
        assertEquals(token, sdkField(Helpshift.class, "userId"));
        // The engine receives the token only when JNI_pollJava runs, not at launch itself.
        SmashActivity.JNI_pollJava();
        assertEquals(1, count("nativeSetFirebaseRegistrationToken(" + token + ")"));

        // A refreshed token is not sent to the engine straight away; the count stays 0 until the
        // next JNI_pollJava.
        service.get().onNewToken("refreshed");
        assertEquals(0, count("nativeSetFirebaseRegistrationToken(refreshed)"));
        SmashActivity.JNI_pollJava();
        assertEquals(1, count("nativeSetFirebaseRegistrationToken(refreshed)"));
        assertEquals("refreshed", sdkField(Helpshift.class, "userId"));
    }

    @Test
    public void theInstanceServiceForwardsItsRefreshedTokenToTheSupportSdk() throws Exception {
        // The instance service's token is checked in the SDK's pushToken field, not in userId as
        // for the messaging service.
        Robolectric.setupService(FirebaseInstanceManager.class);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(token != null && !token.isEmpty());
        assertEquals(token, sdkField(Helpshift.class, "pushToken"));
    }
}

package com.evromex.rumblestars;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Starts the game as the host does, and reads what reached the engine stand-in (tag SmashEngine).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<SmashActivity> game;
    protected SmashActivity activity;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(SmashActivity.class).setup();
        activity = game.get();
        idle();
    }

    @After
    public void stopGame() {
        if (!activity.isDestroyed()) {
            game.pause().stop().destroy();
        }
    }

    /** The notifications the app has posted. */
    protected ShadowNotificationManager shown() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The calls that reached the engine, as "name(args)", oldest first. */
    protected static List<String> engine() {
        return log("SmashEngine");
    }

    protected static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** Runs the main looper until a call starting with prefix reaches the engine, for up to 5 s. */
    protected static void awaitEngine(String prefix) throws InterruptedException {
        for (int i = 0; i < 200 && engine().stream().noneMatch(c -> c.startsWith(prefix)); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    protected static long count(String call) {
        return engine().stream().filter(call::equals).count();
    }
}

/*
 * Exercises SmashActivity under Robolectric. It covers immersive mode restored after focus returns
 * and the back key passed on to the engine, orientation following the accelerometer only while
 * resumed, and a wake lock created once and released on destroy. It also covers
 * AppsFlyerLinkActivity restarting the game and the main-thread queue that JNI_pollJava drains.
 * relaunch() rebuilds the activity for a test that changes something read in onCreate, and tilt()
 * turns a screen angle into an accelerometer reading.
 */
package com.evromex.rumblestars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 1 (the parts StartTest leaves), 2 and 6: the activity shell, its relaunch and the frame poll. */
public class ActivityShellTest extends GameTest {
    /**
     * The six flags the activity is expected to put on the decor view after regaining focus,
     * combined into one int.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Test
    public void reappliesImmersiveModeOnFocusAndSendsBackToTheEngine() {
        View decor = activity.getWindow().getDecorView();
        // Cleared first so the later check sees flags the activity set itself, not leftover ones.
        decor.setSystemUiVisibility(0);
        game.windowFocusChanged(true);
        // The flags are not applied the moment focus returns; they appear only after the main
        // looper advances 500 ms, so they are posted with a delay.
        assertEquals(0, decor.getSystemUiVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());

        long backs = count("nativeOnBackPressed()");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // One callback for the press-and-release pair, and the activity does not finish: back goes
        // to the engine instead of closing the game.
        assertEquals(backs + 1, count("nativeOnBackPressed()"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void followsTheSensorWhileResumedAndHoldsOneWakeLock() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        relaunch(); // the orientation listener takes the accelerometer when the activity is created

        // 180 degrees is upside down and gives reverse portrait; 350 is ten degrees off upright
        // and counts as portrait.
        tilt(sensors, accelerometer, 180);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
        tilt(sensors, accelerometer, 350);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        tilt(sensors, accelerometer, 100); // between the bands: kept
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        game.pause();
        // While paused the listener is off, so an upside-down reading leaves portrait in place.
        tilt(sensors, accelerometer, 180);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        game.resume();

        activity.setWakeLockHeld(true);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // A second request to hold creates no new WakeLock: the latest lock is still the first
        // one.
        activity.setWakeLockHeld(true);
        assertSame(lock, ShadowPowerManager.getLatestWakeLock());
        assertTrue(lock.isHeld());
        activity.setWakeLockHeld(false);
        assertFalse(lock.isHeld());
        // After a release, holding again creates a new lock rather than reusing the old one.
        activity.setWakeLockHeld(true);
        PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
        assertNotSame(lock, second);
        game.pause().stop().destroy();
        // Destroying the activity releases the lock it holds.
        assertFalse(second.isHeld());
    }

    @Test
    public void theAppsFlyerLinkFinishesTheRunningGameAndStartsANewOne() {
        AppsFlyerLinkActivity link = Robolectric.buildActivity(AppsFlyerLinkActivity.class).setup().get();
        // Creating the link activity finishes the running game; the link then starts a new
        // SmashActivity and finishes itself.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(link).getNextStartedActivity();
        assertEquals(SmashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(link.isFinishing());
    }

    @Test
    public void thePollRunsQueuedTasksOncePastAThrowingOne() {
        List<String> ran = new ArrayList<>();
        // This task throws, and the poll still has to reach the task after it.
        activity.queueOnMainThread(() -> { throw new IllegalStateException("task fails"); });
        activity.queueOnMainThread(() -> {
            ran.add("second");
            activity.queueOnMainThread(() -> ran.add("queued by a task"));
        });
        assertTrue(ran.isEmpty());
        SmashActivity.JNI_pollJava();
        // One poll runs the tasks queued before it but not the one queued during the poll, and the
        // exception does not stop the second task.
        assertEquals(List.of("second"), ran);
        SmashActivity.JNI_pollJava();
        SmashActivity.JNI_pollJava();
        // Two more polls add the late task only once, so each task leaves the queue when it runs.
        assertEquals(List.of("second", "queued by a task"), ran);

        game.pause().stop().destroy();
        SmashActivity.JNI_pollJava(); // no activity: nothing to do, no failure
    }

    /** Feeds the accelerometer a reading whose screen angle (0 = upright, clockwise) is the given one. */
    private static void tilt(SensorManager sensors, Sensor accelerometer, int angle) {
        // With a = 90 - angle in radians, x = -cos(a)·g and y = sin(a)·g: angle 0 gives x = 0 and
        // y = g (upright), 180 gives y = -g, and 90 gives x = -g.
        double a = Math.toRadians(90 - angle);
        float g = SensorManager.GRAVITY_EARTH;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(System.nanoTime()).setValues(new float[] {(float) (-Math.cos(a) * g), (float) (Math.sin(a) * g), 0f}).build());
    }

    private void relaunch() {
        // Same teardown-then-setup as in the sign-in tests, so the new activity runs onCreate with
        // the sensor now present.
        game.pause().stop().destroy();
        game = Robolectric.buildActivity(SmashActivity.class).setup();
        activity = game.get();
        idle();
    }
}

package com.evromex.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evromex.rumblestars.SmashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Robolectric, the host, makes SmashApplication from the manifest, then SmashActivity
 * goes through create, start, resume, pause, stop and destroy with the engine stand-in loaded.
 * Run it as the README says; with -Drobolectric.logging=stdout the log reaches the terminal.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        ActivityController<SmashActivity> game = Robolectric.buildActivity(SmashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SmashActivity.JNI_pollJava();
        game.pause().stop().destroy();
    }
}

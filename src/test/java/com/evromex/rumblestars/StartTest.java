package com.evromex.rumblestars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsFromTheManifestAndTellsTheEngine() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SmashApplication);
        ActivityController<SmashActivity> game = Robolectric.buildActivity(SmashActivity.class).setup();
        assertEquals(1, ShadowLog.getLogsForTag("SmashEngine").stream().filter(l -> l.msg.equals("nativeOnCreateDone()")).count());
        assertTrue((game.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        game.pause().stop().destroy();
        assertNull(SmashActivity.getInstance());
    }
}

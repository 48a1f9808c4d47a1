/*
 * Checks one launch of the game activity: the application class comes from the manifest, the
 * engine hears exactly once that creation finished, the screen stays on, and destroying the
 * activity clears its static instance.
 */
package com.evromex.rumblestars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends GameTest {
    @Test
    public void startsFromTheManifestAndTellsTheEngine() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SmashApplication);
        assertEquals(1, count("nativeOnCreateDone()"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        game.pause().stop().destroy();
        assertNull(SmashActivity.getInstance());
    }
}

/*
 * Checks clipboard copy and paste through ApplicationUtil, the advertising id read on a background
 * thread, the OpenUDID, and the StrictMode and ANR watchdog helpers in DebugUtils. The advertising
 * test polls, because the id arrives asynchronously. The debug test restores lax StrictMode
 * policies in finally so later tests run without them, and counts live ANRWatchDog threads to show
 * that no more than one runs at a time.
 */
package com.evromex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.StrictMode;

import com.evromex.rumblestars.GameTest;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;

import org.OpenUDID.OpenUDID_manager;

/** Jobs 19, 20 and 28: clipboard, device ids and debug tools. */
public class DeviceToolsTest extends GameTest {
    @Test
    public void copiesToAndPastesFromTheClipboard() {
        // Non-ASCII text checks that the characters survive, and idle() runs posted work before
        // the clipboard is read.
        ApplicationUtil.copyString("code: ÆØÅ-42");
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code: ÆØÅ-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("code: ÆØÅ-42", ApplicationUtil.pasteString());

        clipboard.clearPrimaryClip();
        // An empty clipboard pastes as the empty string, not null.
        assertEquals("", ApplicationUtil.pasteString());
    }

    @Test
    public void readsTheAdvertisingIdOnItsOwnThreadAndTheOpenUdid() throws Exception {
        String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        // The flag is reset so the loop waits for this request and not for an earlier one.
        ApplicationUtil.advertisingReady.set(false);
        ApplicationUtil.requestAdvertiserInfoOnNewThread();
        // Waits up to five seconds for both the ready flag and the matching id.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && !(ApplicationUtil.advertisingReady.get() && id.equals(ApplicationUtil.getAdvertiserID())); ) {
            Thread.sleep(20);
        }
        assertEquals(id, ApplicationUtil.getAdvertiserID());
        assertTrue(ApplicationUtil.getAdvertiserTrackingEnabled());
        assertTrue(ApplicationUtil.advertisingReady.get());

        assertEquals(OpenUDID_manager.getOpenUDID(), ApplicationUtil.getOpenUDID());
    }

    @Test
    public void strictModeAndOneAnrWatchdogAtATime() throws Exception {
        try {
            DebugUtils.enableStrictMode();
            StrictMode.noteSlowCall("probe of the thread policy");
            idle();
            // noteSlowCall is logged only when the thread policy detects custom slow calls, so the
            // log line shows the policy is active.
            assertTrue(String.valueOf(log("StrictMode")), log("StrictMode").stream().anyMatch(m -> m.contains("probe of the thread policy")));
            // A VM policy that prints differently from LAX shows that enableStrictMode set the VM
            // policy as well as the thread policy.
            assertFalse(StrictMode.getVmPolicy().toString().equals(StrictMode.VmPolicy.LAX.toString()));
        } finally {
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }

        DebugUtils.stopANRWatchDog();
        assertEquals(0, watchdogs());
        DebugUtils.startANRWatchDog(60000, false);
        DebugUtils.startANRWatchDog(60000, true);
        // Two starts in a row still leave one live watchdog.
        assertEquals(1, watchdogs());
        DebugUtils.stopANRWatchDog();
        assertEquals(0, watchdogs());
        DebugUtils.startANRWatchDog(60000, true);
        assertEquals(1, watchdogs());
        DebugUtils.stopANRWatchDog();
        assertEquals(0, watchdogs());
        idle(); // the watchdogs' ticks
    }

    private static long watchdogs() {
        // The watchdog is itself a Thread, so live ANRWatchDog instances among all threads give
        // the running count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof ANRWatchDog && t.isAlive()).count();
    }
}

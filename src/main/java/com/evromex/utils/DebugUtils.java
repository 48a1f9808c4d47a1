/*
 * Debug helpers. enableStrictMode turns on every StrictMode check, flashing the screen and logging
 * for thread violations and logging for VM violations. The watchdog methods start a single
 * ANRWatchDog thread that ignores debugger pauses, then interrupt it and wait for it to stop.
 */
package com.evromex.utils;

import android.os.StrictMode;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;

public class DebugUtils {
    private static ANRWatchDog watchdog;

    private static void logAnr(ANRError error) {
    }

    public static void enableStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
            .detectAll()
            .penaltyFlashScreen()
            .penaltyLog()
            .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
            .detectAll()
            .penaltyLog()
            .build());
    }

    public static void startANRWatchDog(int timeoutInMs, boolean suppressSilentANR) {
        // Does nothing while a watchdog exists. With suppressSilentANR true, no listener is set
        // and the library's default listener stays in place.
        if (watchdog == null) {
            watchdog = new ANRWatchDog(timeoutInMs);
            watchdog.setIgnoreDebugger(true);
            if (!suppressSilentANR) {
                watchdog.setANRListener(anr -> logAnr(anr));
            }
            watchdog.start();
        }
    }

    public static void stopANRWatchDog() {
        final ANRWatchDog current = watchdog;
        if (current == null) return;

        current.interrupt();
        try {
            watchdog.join();
            // Cleared only after the join finishes. If the join is interrupted, watchdog keeps its
            // value, so startANRWatchDog stays a no-op.
            watchdog = null;
        } catch (InterruptedException ignored) {}
    }
}

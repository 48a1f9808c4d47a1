package com.ironsource.mediationsdk;

import android.app.Activity;

/** Stand-in for the ironSource SDK's lifecycle hooks: there is nothing to pause or resume here. */
public final class IronSource {
    public static void onResume(Activity activity) { }

    public static void onPause(Activity activity) { }
}

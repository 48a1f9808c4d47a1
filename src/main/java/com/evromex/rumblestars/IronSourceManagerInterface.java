/*
 * Lifecycle hooks an ad manager receives: creation with its activity, application and enabled
 * flag, then resume and pause.
 */
package com.evromex.rumblestars;

import android.app.Activity;
import android.app.Application;

public interface IronSourceManagerInterface
{
    void onCreate(Activity activity, Application application, boolean enabled);
    void onResume(SmashActivity activity);
    void onPause(SmashActivity activity);
}

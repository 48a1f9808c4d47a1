/*
 * A single creation hook taking the activity, application and an enabled flag.
 */
package com.evromex.rumblestars;

import android.app.Activity;
import android.app.Application;

public interface FacebookAdsManagerInterface {
  void onCreate(Activity activity, Application application, boolean enabled);
}

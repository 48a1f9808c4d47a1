/*
 * Locks the activity to portrait or reverse portrait by the sensor angle, requesting a change only
 * when the chosen orientation differs from the last one. The listener stays off until
 * enableOrientationListener() is called.
 */
package com.evromex.rumblestars;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

import android.app.Activity;
import android.view.OrientationEventListener;

public class DeviceOrientationHandler {
  
  private OrientationEventListener orientationListener;
  private int currentOrientation;
  private Activity activity;
  
  private void setScreenOrientation(int orientation) {
    if (currentOrientation != orientation) {
      currentOrientation = orientation;
      activity.setRequestedOrientation(orientation);
    }
  }
  
  public void disableOrientationListener() {
    if (orientationListener != null) {
      orientationListener.disable();
    }
  }
  
  public void enableOrientationListener() {
    if (orientationListener != null) {
      orientationListener.enable();
    }
  }
  
  public DeviceOrientationHandler(Activity activity) {
    this.activity = activity;
    currentOrientation = SCREEN_ORIENTATION_PORTRAIT;
    orientationListener = new OrientationEventListener(activity) {
      @Override
      public void onOrientationChanged(int angle) {
        if (angle == ORIENTATION_UNKNOWN) {
          return;
        }
  
        // Angles 0 to 45 and 315 to 359 select portrait, and 135 to 225 reverse portrait; the
        // bands between change nothing, so 90 keeps the current orientation.
        if (angle < 315 && angle > 45) {
          if (angle >= 135 && angle <= 225) {
            setScreenOrientation(SCREEN_ORIENTATION_REVERSE_PORTRAIT);
          }
        } else {
          setScreenOrientation(SCREEN_ORIENTATION_PORTRAIT);
        }
      }
    };
  }
}

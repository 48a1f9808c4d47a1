/*
 * Handles the destroy of one activity that the tracker accepts. It posts an
 * ActivityDestroyedNotifier through MainThread.post, then calls onActivityFinishing only when the
 * tracker is enabled, destroy tracking is on and the activity is finishing.
 */
package com.ironsource.adqualitysdk.sdk.tracking;

import android.app.Activity;

final class ActivityDestroyTask extends ActivityCallback {
    final Activity activity;
    final ActivityTracker tracker;

    ActivityDestroyTask(ActivityTracker activityTracker, Activity activity) {
        this.tracker = activityTracker;
        this.activity = activity;
    }

    @Override
    public final void execute() {
        if (ActivityTracker.shouldTrack(this.tracker, this.activity)) {
            MainThread.post(new ActivityDestroyedNotifier(this));
            if (ActivityTracker.isEnabled(this.tracker) && ActivityTracker.isTrackingDestroy(this.tracker) && this.activity.isFinishing()) {
                this.tracker.onActivityFinishing(this.activity);
            }
        }
    }
}

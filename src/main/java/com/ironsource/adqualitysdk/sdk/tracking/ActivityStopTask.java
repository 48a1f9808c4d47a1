/*
 * Handles the stop of one activity that the tracker accepts. It posts an ActivityStoppedNotifier,
 * then calls onActivityFinishing only when the tracker is enabled, no destroy is pending and the
 * activity is finishing.
 */
package com.ironsource.adqualitysdk.sdk.tracking;

import android.app.Activity;

final class ActivityStopTask extends ActivityCallback {
    final Activity activity;
    final ActivityTracker tracker;

    ActivityStopTask(ActivityTracker activityTracker, Activity activity) {
        this.tracker = activityTracker;
        this.activity = activity;
    }

    @Override
    public final void execute() {
        if (ActivityTracker.shouldTrack(this.tracker, this.activity)) {
            MainThread.post(new ActivityStoppedNotifier(this));
            if (ActivityTracker.isEnabled(this.tracker) && !ActivityTracker.hasPendingDestroy(this.tracker) && this.activity.isFinishing()) {
                this.tracker.onActivityFinishing(this.activity);
            }
        }
    }
}

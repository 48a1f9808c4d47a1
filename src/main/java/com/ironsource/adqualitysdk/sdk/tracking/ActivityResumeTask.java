/*
 * Handles the resume of one activity that the tracker accepts. It posts an
 * ActivityResumedNotifier, marks the tracker resumed and not paused, may report the activity as
 * shown, and then clears the restarting flag.
 */
package com.ironsource.adqualitysdk.sdk.tracking;

import android.app.Activity;

final class ActivityResumeTask extends ActivityCallback {
    final Activity activity;
    final ActivityTracker tracker;

    ActivityResumeTask(ActivityTracker activityTracker, Activity activity) {
        this.tracker = activityTracker;
        this.activity = activity;
    }

    @Override
    public final void execute() {
        if (ActivityTracker.shouldTrack(this.tracker, this.activity)) {
            MainThread.post(new ActivityResumedNotifier(this));
            ActivityTracker.setPaused(this.tracker, false);
            ActivityTracker.setResumed(this.tracker, true);
            // A non-finishing activity counts as shown when destroy tracking is off, or when it is
            // on only after a restart; setRestarting(false) runs after this test whatever its
            // outcome.
            if ((!ActivityTracker.isTrackingDestroy(this.tracker) || ActivityTracker.isRestarted(this.tracker)) && !this.activity.isFinishing()) {
                this.tracker.onActivityShown(this.activity, ActivityTracker.getActivityKey(this.activity));
            }
            ActivityTracker.setRestarting(this.tracker, false);
        }
    }
}

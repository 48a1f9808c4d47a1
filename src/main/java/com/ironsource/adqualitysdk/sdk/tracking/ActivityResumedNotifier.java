/*
 * Posted by ActivityResumeTask; passes that task's activity to onActivityResumed on the callback
 * that ActivityTracker.getCallback returns for the task's tracker.
 */
package com.ironsource.adqualitysdk.sdk.tracking;

final class ActivityResumedNotifier extends ActivityCallback {
    private ActivityResumeTask task;

    ActivityResumedNotifier(ActivityResumeTask activityResumeTask) {
        this.task = activityResumeTask;
    }

    @Override
    public final void execute() {
        ActivityTracker.getCallback(this.task.tracker).onActivityResumed(this.task.activity);
    }
}

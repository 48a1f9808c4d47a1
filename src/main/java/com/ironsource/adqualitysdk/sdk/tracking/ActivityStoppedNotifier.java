/*
 * Posted by ActivityStopTask; passes that task's activity to onActivityStopped on the callback
 * that ActivityTracker.getCallback returns for the task's tracker.
 */
package com.ironsource.adqualitysdk.sdk.tracking;

final class ActivityStoppedNotifier extends ActivityCallback {
    private ActivityStopTask task;

    ActivityStoppedNotifier(ActivityStopTask activityStopTask) {
        this.task = activityStopTask;
    }

    @Override
    public final void execute() {
        ActivityTracker.getCallback(this.task.tracker).onActivityStopped(this.task.activity);
    }
}

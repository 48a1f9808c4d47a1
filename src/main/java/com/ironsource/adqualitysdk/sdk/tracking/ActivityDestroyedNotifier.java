/*
 * Posted by ActivityDestroyTask; passes that task's activity to onActivityDestroyed on the
 * callback that ActivityTracker.getCallback returns for the task's tracker.
 */
package com.ironsource.adqualitysdk.sdk.tracking;

final class ActivityDestroyedNotifier extends ActivityCallback {
    private ActivityDestroyTask task;

    ActivityDestroyedNotifier(ActivityDestroyTask activityDestroyTask) {
        this.task = activityDestroyTask;
    }

    @Override
    public final void execute() {
        ActivityTracker.getCallback(this.task.tracker).onActivityDestroyed(this.task.activity);
    }
}

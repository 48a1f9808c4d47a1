/*
 * Bundle handed to each task on attach: the execution environment, the session as an untyped
 * object, and the listener that receives job change callbacks.
 */
package app.scheduler;

import androidx.annotation.NonNull;

import job.JobListener;

import runtime.Environment;

public final class SchedulerContext
{
    @NonNull public final Environment environment;
    @NonNull public final Object session;
    @NonNull public final JobListener callbacks;

    public SchedulerContext(@NonNull Environment environment, @NonNull Object session, @NonNull JobListener callbacks)
    {
        this.environment = environment;
        this.session = session;
        this.callbacks = callbacks;
    }
}

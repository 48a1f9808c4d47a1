/*
 * Decides when a main-group job may start: at once when the status skips delays, otherwise once
 * the configured delay has passed since the state's start time. delayFor always reports enabled,
 * and sessions are cast to JobContext before either method runs, so another session type throws
 * ClassCastException.
 */
package app.job;

import androidx.annotation.NonNull;

import app.delay.DelayResult;
import app.delay.ScheduleResult;
import app.delay.ScheduledDelay;
import app.delay.SimpleDelay;
import app.scheduler.SessionBase;
import framework.JobBase;
import framework.JobContext;
import framework.JobDefinition;
import framework.ModuleRegistry;
import logging.LogManager;
import log.Logger;
import time.TimeSource;

public final class SessionStartJob
        extends JobBase {
    public static final @NonNull String taskName = ModuleRegistry.JOB_SESSION_START;
    private static final @NonNull Logger logger = LogManager.getInstance().create("Base", taskName);

    private SessionStartJob() {
        super(
                "Base",
                ModuleRegistry.GROUP_MAIN,
                taskName,
                logger
        );
    }

    public static @NonNull JobDefinition create() {
        return new SessionStartJob();
    }

    @Override
    protected @NonNull DelayResult computeDelay(@NonNull final SessionBase session) {
        return delayFor((JobContext) session);
    }

    @Override
    protected @NonNull ScheduleResult computeSchedule(@NonNull final SessionBase session) {
        return scheduleFor((JobContext) session);
    }

    protected @NonNull DelayResult delayFor(@NonNull final JobContext context) {
        return SimpleDelay.createEnabled();
    }

    protected @NonNull ScheduleResult scheduleFor(@NonNull final JobContext context) {

        if (context.status.shouldSkipDelay()) {
            return ScheduledDelay.createEnabled();
        }

        // Example: start time 2000, delay 300, now 2100 gives a target of 2300 and a wait of 200;
        // at now 2300 or later the result is enabled.
        final long scheduledStartTime =
                context.data.state().getStartTime() + context.data.config().getResponse().getTiming().getDelay();
        if (TimeSource.now() >= scheduledStartTime) {
            return ScheduledDelay.createEnabled();
        }
        // The clock is read again here; createDelayed clamps a negative difference to zero.
        return ScheduledDelay.createDelayed(scheduledStartTime - TimeSource.now());
    }
}

/*
 * Decides when a main-group job may start, holding it back until the primary queue is empty and a
 * configured delay has passed since the queue last changed. The framework's computeDelay and
 * computeSchedule cast the session to JobContext and hand it to delayFor and scheduleFor; delayFor
 * always reports enabled.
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

public final class DelayedStartJob
        extends JobBase {
    public static final @NonNull String taskName = ModuleRegistry.JOB_DELAYED_START;
    private static final @NonNull Logger logger = LogManager.getInstance().create("Base", taskName);

    private DelayedStartJob() {
        super(
                "Base",
                ModuleRegistry.GROUP_MAIN,
                taskName,
                logger
        );
    }

    public static @NonNull JobDefinition create() {
        return new DelayedStartJob();
    }

    /**
     * The cast throws ClassCastException unless the session is a JobContext; the same holds for
     * computeSchedule.
     */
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

    /**
     * A skip-delay status wins over every other check, even a non-empty primary queue.
     */
    protected @NonNull ScheduleResult scheduleFor(@NonNull final JobContext context) {

        if (context.status.shouldSkipDelay()) {
            return ScheduledDelay.createEnabled();
        }

        // Don't start while the primary queue still holds entries.
        if (context.data.primaryQueue().length() > 0) {
            return ScheduledDelay.createDisabled();
        }

        // Example: last change at 1000, delay 500, now 1200 gives a start time of 1500 and a wait
        // of 300; at now 1500 or later the result is enabled.
        final long delayedStartTime =
                context.data.primaryQueue().getLastChangeTime() + context.data.config().getResponse().getTiming().getDelay();
        if (TimeSource.now() >= delayedStartTime) {
            return ScheduledDelay.createEnabled();
        }
        // The clock is read a second time here; if it has passed the start time meanwhile,
        // createDelayed clamps the negative difference to zero.
        return ScheduledDelay.createDelayed(delayedStartTime - TimeSource.now());
    }
}

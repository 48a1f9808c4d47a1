/*
 * Gates an install-group job behind three checks: install must be enabled in the config, the state
 * must report ready, and a pending install needs either permission from the response or an install
 * payload already among the known payload types. scheduleFor returns only enabled or disabled
 * results, never a timed wait, and delayFor always reports disabled. Sessions are cast to
 * JobContext before the checks run, so any other session type throws ClassCastException.
 */
package app.job;

import androidx.annotation.NonNull;

import app.delay.DelayResult;
import app.delay.ScheduleResult;
import app.delay.ScheduledDelay;
import app.delay.SimpleDelay;
import app.scheduler.SessionBase;
import com.kochava.measurement.base.payload.internal.PayloadType;
import framework.JobBase;
import framework.JobContext;
import framework.JobDefinition;
import framework.ModuleRegistry;
import logging.LogManager;
import log.Logger;

public final class InstallGatedJob
        extends JobBase {
    public static final @NonNull String taskName = ModuleRegistry.JOB_INSTALL_GATED;
    private static final @NonNull Logger logger = LogManager.getInstance().create("Base", taskName);

    private InstallGatedJob() {
        super(
                "Base",
                ModuleRegistry.GROUP_INSTALL,
                taskName,
                logger
        );
    }

    public static @NonNull JobDefinition create() {
        return new InstallGatedJob();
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
        return SimpleDelay.createDisabled();
    }

    protected @NonNull ScheduleResult scheduleFor(@NonNull final JobContext context) {

        // The config switch is checked before any state, so a disabled config ends scheduling
        // whatever the state reports.
        if (!context.data.config().isInstallEnabled()) {
            return ScheduledDelay.createDisabled();
        }

        if (!context.data.state().isInstallReady()) {
            return ScheduledDelay.createDisabled();
        }

        // While pending, proceed only if the response allows it or an install payload is already known.
        if (context.data.state().isInstallPending()) {
            final boolean allowCollect = context.data.config().getResponse().getInstall().isAllowed();

            final boolean previouslyCollected =
                    context.payloads.getPayloadTypes().contains(PayloadType.Install);

            if (!allowCollect && !previouslyCollected) {
                return ScheduledDelay.createDisabled();
            }
        }

        return ScheduledDelay.createEnabled();
    }
}

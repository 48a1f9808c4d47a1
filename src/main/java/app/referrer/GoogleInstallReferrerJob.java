/*
 * Fetches the app's install referrer through the Play install referrer library as a persistent job
 * on the IO queue, retrying failed connections and storing a successful result. executeJob opens a
 * client and parks the job with waitAsync. The listener's callbacks run as tasks, map the return
 * code to a status and finish through resumeAsync, either completing or scheduling a retry.
 * attemptCounter is shared by all of these: each listener captures the attempt it was created for,
 * and a callback whose attempt no longer matches is discarded. isSkippable prevents runs when the
 * feature is off, when the payload key is disallowed or when a valid result is already stored.
 */
package app.referrer;

import remote.config.InstallReferrerConfigView;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.measurement.base.datapoint.internal.SdkTimingAction;
import com.kochava.measurement.base.payload.internal.PayloadType;
import com.kochava.measurement.base.store.google.referrer.internal.GoogleReferrerStatus;

import app.scheduler.SessionBase;

import j5.BackoffStrategies;
import j5.BackoffStrategy;
import j5.JobResult;
import j5.JobResults;

import j6.Job;
import j6.JobContext;
import j6.JobFactory;
import j6.ModuleRegistry;

import k6.LogManager;

import m5.Logger;

import q6.ReferrerResult;
import q6.ReferrerResultFactory;

import y5.TimeSource;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

public final class GoogleInstallReferrerJob
        extends Job
{
    public static final String JOB_NAME = ModuleRegistry.INSTALL_REFERRER_TASK;
    private static final Logger LOGGER = LogManager.getInstance().createLogger("Google",
            JOB_NAME);
    /**
     * Counts attempts starting at 1. It is bumped on each retry and on each async timeout that
     * still has attempts left, which makes listeners from earlier attempts stale. It is atomic
     * because both executeJob and the listener's tasks read and change it.
     */
    private final AtomicInteger attemptCounter = new AtomicInteger(1);

    /**
     * Registers the job as persistent, with a single install-referrer tag, running on the IO
     * queue.
     */
    private GoogleInstallReferrerJob() {
        super("Google", ModuleRegistry.DEFAULT_GROUP, JOB_NAME, "",
                Collections.singletonList(ModuleRegistry.INSTALL_REFERRER_TAG), JobType.Persistent,
                TaskQueue.IO, LOGGER);
    }

    public static JobFactory create() {
        return new GoogleInstallReferrerJob();
    }

    /**
     * Each framework hook casts the session to JobContext and delegates to a protected method, so
     * a session of any other type throws ClassCastException.
     */
    @Override
    protected JobResult executeAction(final SessionBase session, final JobAction action) {
        return executeJob((JobContext) session, action);
    }

    @Override
    protected void onActionResult(final SessionBase session, final Object response, final boolean isSuccessful,
                                  final boolean shouldKillJob) {
        onResultReceived((JobContext) session, (ReferrerResult) response, isSuccessful, shouldKillJob);
    }

    @Override
    protected void onActionReset(final SessionBase session) {
        resetAttemptCounter((JobContext) session);
    }

    @Override
    protected BackoffStrategy getBackoffStrategy(final SessionBase session) {
        return createDefaultBackoff((JobContext) session);
    }

    @Override
    protected boolean isSkippable(final SessionBase session) {
        return shouldSkipReferrer((JobContext) session);
    }

    /**
     * The attempt limit is retries + 1. On a timeout resume with retries = 2, a counter of 3
     * completes as TimedOut, while a counter of 1 or 2 is bumped and a fresh connection is made.
     * The job then waits up to the configured timeout for the listener to resume it.
     */
    protected JobResult executeJob(final JobContext context, final JobAction action) {
        final InstallReferrerConfigView config = context.session.config().getResponse().getInstallReferrer();

        if (action == JobAction.ResumeAsyncTimeOut) {
            if (attemptCounter.get() >= config.getRetries() + 1) {
                return JobResults.complete(ReferrerResultFactory.fromStatus(attemptCounter.get(), getElapsedTime(),
                        GoogleReferrerStatus.TimedOut));
            }

            // Bumping the counter before reconnecting marks the timed-out attempt's listener as
            // stale, so a late callback from it is discarded.
            attemptCounter.incrementAndGet();
        }

        try {
            final InstallReferrerClient client = InstallReferrerClient.newBuilder(
                    context.platform.getContext()).build();
            client.startConnection(createReferrerListener(context, client));
        } catch (final Throwable t) {
            LOGGER.debug("Unable to create referrer client. " + LogManager.formatThrowable(t));
            return JobResults.complete(ReferrerResultFactory.fromStatus(attemptCounter.get(), getElapsedTime(),
                    GoogleReferrerStatus.MissingDependency));
        }

        return JobResults.waitAsync(config.getTimeoutMillis());
    }

    /**
     * Only a successful, non-null result is stored, copied into the install data points and timed.
     */
    protected void onResultReceived(final JobContext context, final ReferrerResult response,
                                    final boolean isSuccessful, final boolean shouldKillJob) {
        if (isSuccessful && response != null) {
            context.session.getInstallReferrerStore().setResult(response);
            context.measurement.getInstallDataPoints().setInstallReferrer(response);
            context.measurement.recordTiming(SdkTimingAction.GoogleReferrerCompleted);
        }
    }

    /**
     * Sets the counter back to the first attempt so a reset job starts its retry count over. A
     * listener created for attempt 1 before the reset would match again and is not treated as
     * stale.
     */
    protected void resetAttemptCounter(final JobContext context) {
        attemptCounter.set(1);
    }

    protected BackoffStrategy createDefaultBackoff(final JobContext context) {
        return BackoffStrategies.createDefault();
    }

    /**
     * The job is skipped when the config disables the referrer, when the install payload may not
     * carry install_referrer, or when a stored result is already valid. With no stored result, the
     * job runs.
     */
    protected boolean shouldSkipReferrer(final JobContext context) {
        if (!context.session.config().getResponse().getInstallReferrer().isEnabled()) {
            return true;
        }

        if (!context.measurement.isPayloadKeyAllowed(PayloadType.Install,
                "install_referrer")) {
            return true;
        }

        final ReferrerResult result = context.session.getInstallReferrerStore().getResult();
        return result != null && result.isValid();
    }

    /**
     * Maps the listener's integer return code to a status, and any code not listed becomes
     * OtherError.
     */
    private GoogleReferrerStatus toReferrerStatus(final int resultCode) {
        switch (resultCode) {
            case 0:
                return GoogleReferrerStatus.Ok;
            case 2:
                return GoogleReferrerStatus.FeatureNotSupported;
            case 1:
                return GoogleReferrerStatus.ServiceUnavailable;
            case 4:
                return GoogleReferrerStatus.PermissionError;
            case 3:
                return GoogleReferrerStatus.DeveloperError;
            case -1:
                return GoogleReferrerStatus.ServiceDisconnected;
            default:
                return GoogleReferrerStatus.OtherError;
        }
    }

    /**
     * Errors from ending the connection are logged and swallowed, so closing never stops a
     * completion or retry.
     */
    private void closeClient(final InstallReferrerClient client) {
        try {
            client.endConnection();
        } catch (final Throwable t) {
            LOGGER.debug("Unable to close the referrer client. " + LogManager.formatThrowable(t));
        }
    }

    /**
     * Closes the client, then retries only when the status's result reports itself supported and
     * attempts remain. For example, with retries = 1, a failure on attempt 1 moves the counter to
     * 2 and schedules a retry after the retry wait, and a failure on attempt 2 completes with that
     * status.
     */
    private void completeOrRetry(final JobContext context, final InstallReferrerClient client,
                                 final GoogleReferrerStatus status) {
        closeClient(client);

        final InstallReferrerConfigView config = context.session.config().getResponse().getInstallReferrer();
        final ReferrerResult response = ReferrerResultFactory.fromStatus(attemptCounter.get(), getElapsedTime(),
                status);

        if (response.isSupported() && attemptCounter.get() < config.getRetries() + 1) {
            LOGGER.debug("Gather failed, retrying in " + TimeSource.millisToSeconds(config.getRetryWaitMillis())
                    + " seconds");
            // Incrementing before resuming makes this attempt's listener stale for any later
            // callback.
            attemptCounter.incrementAndGet();
            resumeAsync(JobResults.retryAfter(config.getRetryWaitMillis()));
        } else {
            resumeAsync(JobResults.complete(response));
        }
    }

    /**
     * A null details object yields MissingDependency and a thrown error yields NoData. Otherwise
     * every field read from the details is passed to the factory with the current attempt and
     * elapsed time.
     */
    private ReferrerResult parseReferrerDetails(final InstallReferrerClient client) {
        final ReferrerDetails details;

        try {
            details = client.getInstallReferrer();

            if (details == null) {
                return ReferrerResultFactory.fromStatus(attemptCounter.get(), getElapsedTime(),
                        GoogleReferrerStatus.MissingDependency);
            }
        } catch (final Throwable t) {
            LOGGER.debug("Unable to parse referrer. " + LogManager.formatThrowable(t));
            return ReferrerResultFactory.fromStatus(attemptCounter.get(), getElapsedTime(),
                    GoogleReferrerStatus.NoData);
        }

        final String referrer = details.getInstallReferrer();
        final long referrerInstallStartTimeSeconds = details.getInstallBeginTimestampSeconds();
        final long referrerClickStartTimeSeconds = details.getReferrerClickTimestampSeconds();
        final boolean googlePlayInstant = details.getGooglePlayInstantParam();
        final long referrerInstallServerStartTimeSeconds = details.getInstallBeginTimestampServerSeconds();
        final long referrerClickServerStartTimeSeconds = details.getReferrerClickTimestampServerSeconds();
        final String version = details.getInstallVersion();

        return ReferrerResultFactory.fromDetails(attemptCounter.get(), getElapsedTime(), referrer,
                referrerInstallStartTimeSeconds, referrerInstallServerStartTimeSeconds,
                referrerClickStartTimeSeconds, referrerClickServerStartTimeSeconds,
                googlePlayInstant, version);
    }

    private InstallReferrerStateListener createReferrerListener(final JobContext context,
                                                                final InstallReferrerClient client) {
        // The attempt is captured now, so callbacks compare against the attempt that created this
        // client, not whatever is current later.
        final int attempt = attemptCounter.get();

        return new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerServiceDisconnected() {
                LOGGER.debug("Referrer client disconnected");

                // Both callbacks hand their work to the platform task manager and do no processing
                // in the callback itself.
                context.platform.getTaskManager().runTask(() -> handleDisconnected(attempt, client, context));
            }

            @Override
            public void onInstallReferrerSetupFinished(final int returnCode) {
                context.platform.getTaskManager().runTask(() -> handleSetupFinished(returnCode, attempt, client,
                        context));
            }

            // Only an Ok status reads the details, and it completes directly with no retry. Other
            // statuses go through completeOrRetry, and a throwable here is treated as
            // MissingDependency, which may still be retried.
            private void handleSetupFinished(final int returnCode, final int attempt, final InstallReferrerClient client,
                                             final JobContext context) {
                try {
                    final GoogleReferrerStatus status = toReferrerStatus(returnCode);
                    LOGGER.debug("Referrer client setup finished with status " + status);

                    if (isStaleAttempt(attempt)) {
                        closeClient(client);
                        return;
                    }

                    if (status == GoogleReferrerStatus.Ok) {
                        final ReferrerResult response = parseReferrerDetails(client);
                        closeClient(client);

                        // Reading the details can take long enough for a timeout to start a new
                        // attempt, so staleness is checked again before resuming. The client is
                        // already closed either way.
                        if (isStaleAttempt(attempt)) {
                            return;
                        }

                        resumeAsync(JobResults.complete(response));
                    } else {
                        completeOrRetry(context, client, status);
                    }
                } catch (final Throwable t) {
                    LOGGER.debug("Unable to read the referrer status. " + LogManager.formatThrowable(t));
                    completeOrRetry(context, client, GoogleReferrerStatus.MissingDependency);
                }
            }

            // A disconnect for the current attempt counts as a ServiceDisconnected failure and is
            // retried if attempts remain. A stale disconnect only closes its client.
            private void handleDisconnected(final int attempt, final InstallReferrerClient client,
                                            final JobContext context) {
                if (isStaleAttempt(attempt)) {
                    closeClient(client);
                    return;
                }

                completeOrRetry(context, client, GoogleReferrerStatus.ServiceDisconnected);
            }
        };
    }

    /**
     * An attempt is stale once attemptCounter no longer equals it, which happens after a timeout,
     * a retry or a reset.
     */
    private boolean isStaleAttempt(final int attempt) {
        if (attempt != attemptCounter.get()) {
            LOGGER.debug("Discarding stale attempt #" + attempt);

            return true;
        }

        return false;
    }
}

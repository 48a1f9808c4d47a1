/*
 * Requests an alternate IP address from a remote endpoint as a persistent job on the IO queue, and
 * stores the returned address in the tracker's data point. The base Job hooks each delegate to one
 * helper here. performRequest sends the payload and turns the response into a complete, retry or
 * abort outcome. onResult then, on success only, records the address and the success time.
 * shouldRun weighs that success time against the config update and network change times to decide
 * whether the job counts as complete or must run again.
 */
package app.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import remote.config.StalenessSettings;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.json.internal.JsonType;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.measurement.base.datapoint.internal.SdkTimingAction;
import com.kochava.measurement.base.payload.internal.PayloadType;

import app.payload.Payload;
import payload.PayloadBuilder;
import app.scheduler.SessionBase;

import job.JobOutcome;
import job.JobOutcomes;
import job.JobResult;
import job.JobResults;

import module.Job;
import module.JobContext;
import module.JobFactory;
import module.ModuleRegistry;

import java.util.Arrays;

import logging.LogManager;

import json.JsonValue;

import log.Logger;

import transport.SendResult;

import util.TimeSource;

public final class IpAlternateJob extends Job
{
    @NonNull public static final String TAG = ModuleRegistry.JOB_ID_IP_ALTERNATE;
    @NonNull private static final Logger LOG = LogManager.getInstance().buildLogger("Base", TAG);

    /**
     * Attempt number sent with each request; it starts at 1, rises by one for each retry that
     * carries a real delay, and returns to 1 only in resetAttempts.
     */
    private int attempt = 1;
    /**
     * Time of the last successful post action, taken from TimeSource; 0 means no success yet,
     * which makes shouldRun report the job as not complete.
     */
    long lastSuccessTime = 0;

    private IpAlternateJob()
    {
        super("Base",
                ModuleRegistry.BASE_CONTROLLER,
                TAG,
                "",
                Arrays.asList(ModuleRegistry.IP_ALTERNATE_DEPENDENCY_ID),
                JobType.Persistent,
                TaskQueue.IO,
                LOG);
    }

    @NonNull
    public static JobFactory create()
    {
        return new IpAlternateJob();
    }

    @Nullable
    @Override
    protected JobOutcome doAction(@NonNull final SessionBase session,
                                  @NonNull final JobAction action) {
        return performRequest((JobContext)session, action);
    }

    @Override
    protected void doPostAction(@NonNull final SessionBase session,
                                @Nullable final Object result,
                                boolean successful,
                                boolean closed_server) {
        onResult((JobContext) session, (String) result, successful, closed_server);
    }

    @Override
    protected boolean isJobComplete(@NonNull final SessionBase session) {
        // The job counts as complete while shouldRun returns true, so true here means no new
        // request is needed.
        return shouldRun((JobContext)session);
    }

    @Override
    protected void onReset(@NonNull final SessionBase session) {
        resetAttempts((JobContext)session);
    }

    @NonNull
    @WorkerThread
    @Override
    protected JobResult createJobResult(@NonNull final SessionBase session) {
        return emptyResult((JobContext)session);
    }

    @Nullable
    protected JobOutcome performRequest(@NonNull final JobContext session,
                           @NonNull final JobAction action)
    {
        final Payload p = PayloadBuilder.build(PayloadType.IpAlternate,
                session.request.getInstanceState(),
                session.sdk.profile().getData(),
                TimeSource.now());

        final SendResult result = session.client.sendPayload(
                session.request.getInstanceState(),
                p,
                session.request.getContext(),
                attempt);

        // When the job was deactivated during the send, the response is discarded and the job
        // aborts.
        if (isJobActive()) {
            if (result.isSuccess()) {

                final JsonValue r = result.getData();
                String ip_address = null;

                // Only a JSON object body can give an address; any other body type, or a missing
                // "ip" key, completes with null.
                if (r.getType() == JsonType.JsonObject) {
                    ip_address = r.asJsonObject().getString("ip", null);
                }

                return JobOutcomes.complete(ip_address);

            } else {
                if (result.isRetryAllowed()) {
                    // A delay of -1 leaves the attempt count unchanged but is still handed to
                    // retryAfter.
                    if (result.getRetryDelayMillis() != -1) { attempt++; }
                    return JobOutcomes.retryAfter(result.getRetryDelayMillis());
                } else {
                    return JobOutcomes.complete(null);
                }
            }

        } else {
            return JobOutcomes.abort();
        }
    }

    protected void onResult(@NonNull final JobContext session,
                            @Nullable final String address,
                            boolean successful,
                            boolean closed_server)
    {
        // Unsuccessful outcomes leave the stored address and lastSuccessTime as they were.
        if (!successful) {
            return;
        }

        // This timestamp is the reference that shouldRun compares with the config update and
        // network change times.
        lastSuccessTime = TimeSource.now();
        session.tracker.dataPointInstance().setIpAddress(address);
        session.tracker.recordTiming(SdkTimingAction.IpAlternateCompleted);
    }

    protected void resetAttempts(@NonNull final JobContext session)
    {
        attempt = 1;
    }

    @NonNull
    protected JobResult emptyResult(@NonNull final JobContext session)
    {
        return JobResults.empty();
    }

    protected boolean shouldRun(@NonNull final JobContext session)
    {
        // Checks run in order: disabled staleness means always complete; then no success yet, or a
        // config update newer than the success, forces a rerun before the network and staleness
        // tests.
        StalenessSettings config = session.sdk.config().getResponse().getStalenessSettings();

        if (!config.isEnabled()) {
            return true;
        }

        if (lastSuccessTime == 0) {
            return false;
        }

        if (session.sdk.config().getUpdatedTimeMillis() > lastSuccessTime) {
            return false;
        }

        // Example: success at 10000, network change at 20000, minimum 60000, now 30000; only 20000
        // ms have passed, so this check is skipped and the staleness test decides.
        if (session.state.getNetworkChangeTimeMillis() > lastSuccessTime) {
            if (TimeSource.now() - lastSuccessTime >= config.getNetworkChangeMinimumMillis()) {
                return false;
            }
        }

        // Example: success at 1000 and staleness 5000; at now 4000, 6000 > 4000 keeps the job
        // complete, while at now 7000 it is stale and must rerun.
        return lastSuccessTime + config.getStalenessMillis() > TimeSource.now();
    }
}

/*
 * Sends entries from the secondary queue as a persistent IO job, in the same way PrimaryQueueJob
 * handles the primary queue, and wakes itself when an entry is added. Each run hands the attempt
 * counter, the context and the secondary queue to PayloadSender.send; the counter rises only when
 * the returned pair's first value is true and drops back to 1 on a job reset. Getting the action
 * result subscribes this job to the secondary queue, so later Add changes call trigger. Framework
 * sessions are cast to JobContext before use.
 */
package app.job;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import payload.PayloadSender;
import payload.QueueListener;
import payload.StorageQueue;
import app.scheduler.SessionBase;
import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.storage.queue.internal.StorageQueueChangedAction;
import com.kochava.core.task.internal.TaskQueue;

import results.ActionResult;
import results.JobResult;
import results.JobResults;

import framework.Job;
import framework.JobContext;
import framework.ModuleRegistry;
import framework.QueueJobDefinition;

import logging.LogManager;
import log.Logger;

import java.util.Arrays;

public final class SecondaryQueueJob
        extends Job
        implements QueueListener {
    public static final @NonNull String taskName = ModuleRegistry.JOB_SECONDARY_QUEUE;
    private static final @NonNull Logger logger = LogManager.getInstance().create("Base", taskName);
    /**
     * Counter handed to each send; it starts at 1, rises by one per send whose pair reports true,
     * and is set back to 1 only in resetCount.
     */
    public int count = 1;

    private SecondaryQueueJob() {
        super(
                "Base",
                ModuleRegistry.GROUP_MAIN,
                taskName,
                "",
                Arrays.asList(ModuleRegistry.QUEUE_JOB_DEPENDENCY),
                JobType.Persistent,
                TaskQueue.IO,
                logger
        );
    }

    public static @NonNull QueueJobDefinition create() {
        return new SecondaryQueueJob();
    }

    @Override
    protected @NonNull ActionResult runJobAction(
            @NonNull final SessionBase session,
            @NonNull final JobAction action
    ) {
        return runJob((JobContext) session, action);
    }

    @Override
    protected void onJobFinishedWithResult(
            @NonNull final SessionBase session,
            final @Nullable Object data,
            final boolean didAttempt,
            final boolean willRetry
    ) {
        onJobFinished((JobContext) session, (Void) data, didAttempt, willRetry);
    }

    @Override
    protected void onJobReset(@NonNull final SessionBase session) {
        resetCount((JobContext) session);
    }

    @Override
    protected @NonNull JobResult getActionResult(@NonNull final SessionBase session) {
        return registerListener((JobContext) session);
    }

    @Override
    protected boolean shouldRun(@NonNull final SessionBase session) {
        return isQueueEmpty((JobContext) session);
    }

    protected @NonNull ActionResult runJob(
            @NonNull final JobContext context,
            @NonNull final JobAction action
    ) {
        // Example: with count at 3, a send returning (true, r) makes count 4 and returns r, while
        // (false, r) keeps count at 3 and still returns r.
        final @NonNull Pair<Boolean, ActionResult> response =
                PayloadSender.send(logger, count, context, context.data.secondaryQueue());
        if (response.first) {
            count++;
        }
        return response.second;
    }

    protected void onJobFinished(
            @NonNull final JobContext context,
            final @Nullable Void data,
            final boolean didAttempt,
            final boolean willRetry
    ) {
    }

    protected void resetCount(@NonNull final JobContext context) {
        count = 1;
    }

    // QueueListener

    @Override
    public void onQueueChanged(
            @NonNull final StorageQueue queue,
            final @NonNull StorageQueueChangedAction action
    ) {
        // Actions other than Add are ignored, so only additions to the secondary queue wake the
        // job.
        if (action == StorageQueueChangedAction.Add) {
            trigger();
        }
    }

    /**
     * Subscribes this job to secondary queue changes before returning the default job result;
     * onQueueChanged is only reached once this has run.
     */
    protected @NonNull JobResult registerListener(@NonNull final JobContext context) {
        context.data.secondaryQueue().addListener(this);
        return JobResults.createDefault();
    }


    /**
     * shouldRun returns this as is: true exactly when the secondary queue has zero entries.
     */
    protected boolean isQueueEmpty(@NonNull final JobContext context) {
        return context.data.secondaryQueue().length() == 0;
    }
}

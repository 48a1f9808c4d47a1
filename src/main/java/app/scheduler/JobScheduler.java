/*
 * Holds four lists of tasks (cancelable tasks, delay policies, standalone tasks and job requests)
 * and starts jobs once their dependencies allow. Before start() is called, submissions are only
 * stored. start() sets running and passes startAll to environment.execute, which attaches every
 * task, resolves readiness and runs eligible jobs. After that, each submission is applied through
 * the environment and followed by the same resolve-then-run pass, which onJobChanged also repeats
 * whenever a job reports a change. Inside this class the lists are read and changed under one
 * lock, and eligibility admits only the first unfinished job per id and per non-empty group.
 */
package app.scheduler;

import androidx.annotation.NonNull;

import com.kochava.core.job.job.internal.JobType;

import app.delay.DelayPolicy;

import standalone.StandaloneTask;

import job.JobListener;
import job.JobRequest;

import cancelable.CancelableTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import runtime.Environment;

public final class JobScheduler implements Scheduler, JobListener
{
    /**
     * Handed to every task on attach; it carries the environment, the session, and this scheduler
     * as the job listener.
     */
    @NonNull public final SchedulerContext context;

    @NonNull public final List<StandaloneTask> standaloneTasks = new ArrayList<>();
    @NonNull public final List<JobRequest> jobs = new ArrayList<>();
    @NonNull public final List<DelayPolicy> queuedTasks = new ArrayList<>();
    @NonNull public final List<CancelableTask> cancelableTasks = new ArrayList<>();

    @NonNull private final Object lock = new Object();
    /**
     * Set once by start() and never cleared.
     */
    private volatile boolean running = false;

    private JobScheduler(@NonNull Environment environment, @NonNull SessionBase session) {
        this.context = new SchedulerContext(environment, session, this);
    }

    public static Scheduler create(@NonNull Environment environment, @NonNull SessionBase session) {
        return new JobScheduler(environment, session);
    }

    private void removeQueuedById(@NonNull String id)
    {
        // Walking backwards lets remove(i) run without shifting unvisited entries, and it removes
        // every entry with the id, not just the first.
        for (int i = queuedTasks.size() - 1; i >= 0; --i) {
            if (id.equals(queuedTasks.get(i).getId())) {
                queuedTasks.remove(i);
            }
        }
    }

    private void removeStandaloneById(@NonNull String id)
    {
        for (int i = standaloneTasks.size() - 1; i >= 0; --i) {
            if (id.equals(standaloneTasks.get(i).getId())) {
                standaloneTasks.remove(i);
            }
        }
    }

    private void removeJobById(@NonNull String id)
    {
        for (int i = jobs.size() - 1; i >= 0; --i) {
            if (id.equals(jobs.get(i).getId())) {
                jobs.remove(i);
            }
        }
    }

    /**
     * Removed matches are returned so the caller can cancel them after releasing the lock.
     */
    @NonNull private List<CancelableTask> takeCancelableById(@NonNull String id)
    {
        List<CancelableTask> canceled = new ArrayList<>();
        for (int i = cancelableTasks.size() - 1; i >= 0; --i) {
            if (id.equals(cancelableTasks.get(i).getId())) {
                canceled.add(cancelableTasks.get(i));
                cancelableTasks.remove(i);
            }
        }
        return canceled;
    }

    private void attachAll()
    {
        synchronized (lock)
        {
            for (CancelableTask task : cancelableTasks) {
                task.attach(context);
            }

            for (DelayPolicy task : queuedTasks) {
                task.attach(context);
            }

            for (StandaloneTask task : standaloneTasks) {
                task.attach(context);
            }

            for (JobRequest job : jobs) {
                job.attach(context);
            }
        }
    }

    private void startAll()
    {
        synchronized (lock)
        {
            if (!running) return;
        }

        // Tasks are attached before readiness is resolved, so each has its context before
        // setSatisfied or start reaches it.
        attachAll();
        resolveReadiness();
        runEligibleJobs();
    }

    private void refreshState()
    {
        synchronized (lock)
        {
            if (!running) return;
        }

        resolveReadiness();
        runEligibleJobs();
    }

    private void runEligibleJobs()
    {
        synchronized (lock)
        {
            // Picks, in list order, the first unfinished job per id and per group. Example:
            // A(group g), B(group g), C(no group), D(no group) yields A, C and D; B waits because
            // g is taken.
            Map<String, Boolean> takenIds = new HashMap<>();
            Map<String, Boolean> takenGroups = new HashMap<>();

            List<JobRequest> eligible = new ArrayList<>();

            for (JobRequest job : jobs)
            {
                if (job.isFinished()) continue;

                String id = job.getId();
                String group = job.getGroup();

                boolean allow = true;

                if ((takenIds.containsKey(id)) || (takenGroups.containsKey(group))) allow = false;
                if (allow) {
                    eligible.add(job);
                    takenIds.put(id, true);

                    // An empty group is never recorded, so ungrouped jobs are limited only by id.
                    if (!group.isEmpty()) takenGroups.put(group, true);
                }
            }

            startReadyJobs(eligible);
        }
    }

    private void resolveReadiness()
    {
        synchronized (lock)
        {
            HashMap<String, Boolean> all = new HashMap<>();
            HashMap<String, Boolean> finished = new HashMap<>();
            List<SchedulerTask> remaining = new ArrayList<>();

            collectDependencyState(all, finished, remaining);

            // Each pass resolves the tasks whose known dependencies already have a finished entry;
            // the cap of 100 passes ends the loop when tasks depend on each other in a cycle,
            // leaving those tasks unresolved.
            int limiter = 0;
            while (remaining.size() > 0 && limiter < 100)
            {
                List<SchedulerTask> ready = collectReadyTasks(all, finished, remaining);
                remaining.removeAll(ready);

                limiter++;
            }
        }
    }

    @NonNull
    private List<SchedulerTask> collectReadyTasks(@NonNull Map<String, Boolean> all,
                                                  @NonNull Map<String, Boolean> finished,
                                                  @NonNull List<SchedulerTask> remaining)
    {
        List<SchedulerTask> ready = new ArrayList<>();

        search:
        for (SchedulerTask task : remaining)
        {
            boolean satisfied = true;

            // Dependency ids that match no known task fall through both branches below and never
            // block the task.
            for (String depId : task.getDependencies())
            {
                if (all.containsKey(depId) && !finished.containsKey(depId)) {
                    // dependency not resolved yet; retry on a later pass
                    continue search;
                }
                else if (all.containsKey(depId) && Boolean.FALSE.equals(finished.get(depId))) {
                    // dependency not finished
                    satisfied = false;
                }
            }

            task.setSatisfied(satisfied);

            // Recording the task's own state lets later tasks in this same pass resolve against
            // it. For example, a job that depends on a standalone task is resolved in the same
            // pass as that task, since standalone tasks are added to remaining first.
            finished.put(task.getId(), task.isFinished());
            ready.add(task);
        }

        return ready;
    }

    @NonNull private Map<String, Boolean> snapshotQueuedStates()
    {
        Map<String, Boolean> queuedDepsOk = new HashMap<>();
        for (DelayPolicy queued : queuedTasks) {
            queuedDepsOk.put(queued.getId(), queued.isFinished());
        }

        return queuedDepsOk;
    }

    @NonNull private Map<String, Boolean> snapshotStandaloneStates()
    {
        Map<String, Boolean> result = new HashMap<>();
        for (SchedulerTask task : standaloneTasks) {
            result.put(task.getId(), task.isFinished());
        }
        return result;
    }

    @NonNull private Map<String, Boolean> snapshotJobStates()
    {
        Map<String, Boolean> result = new HashMap<>();
        for (JobRequest job : jobs)
        {
            if (job.getType() == JobType.Persistent) {
                result.put(job.getId(), job.isFinished());
            } else if (job.getType() == JobType.OneShot) {
                // A one-shot job always reports unfinished here, so anything depending on its id
                // waits while that job stays in the list.
                result.put(job.getId(), false);
            }
        }
        return result;
    }

    private boolean dependenciesMet(@NonNull List<String> dependencies,
                                    @NonNull Map<String, Boolean> queuedDepsOk,
                                    @NonNull Map<String, Boolean> jobDepsOk,
                                    @NonNull Map<String, Boolean> standaloneDepsOk)
    {
        // A dependency blocks only when some map holds false for it; an id missing from all three
        // maps passes. Example: "a" true among queued tasks but false among jobs returns false.
        for (String depId : dependencies)
        {
            Boolean depOk = queuedDepsOk.get(depId);
            if ((depOk != null) && !depOk) return false;

            depOk = jobDepsOk.get(depId);
            if ((depOk != null) && !depOk) return false;

            depOk = standaloneDepsOk.get(depId);
            if ((depOk != null) && !depOk) return false;
        }
        return true;
    }

    // Queued tasks are always satisfied and resolved up front; one-shot jobs count as unfinished.
    private void collectDependencyState(@NonNull Map<String, Boolean> all,
                                        @NonNull Map<String, Boolean> finished,
                                        @NonNull List<SchedulerTask> remaining)
    {
        Iterator<DelayPolicy> queuedIterator = queuedTasks.iterator();
        while (queuedIterator.hasNext()) {
            DelayPolicy queued = queuedIterator.next();
            queued.setSatisfied(true);
            all.put(queued.getId(), true);
            finished.put(queued.getId(), queued.isFinished());
        }

        Iterator<StandaloneTask> standaloneIterator = standaloneTasks.iterator();
        while (standaloneIterator.hasNext()) {
            StandaloneTask task = standaloneIterator.next();
            all.put(task.getId(), true);
            remaining.add(task);
        }

        // One-shot jobs are not added to remaining, so setSatisfied is never called on them here.
        for (JobRequest job : jobs)
        {
            all.put(job.getId(), true);
            if (job.getType() == JobType.OneShot) {
                finished.put(job.getId(), false);
            } else if (job.getType() == JobType.Persistent) {
                remaining.add(job);
            }
        }
    }

    private void addQueuedTask(@NonNull DelayPolicy task)
    {
        synchronized (lock)
        {
            // A queued task replaces any earlier one with the same id; it is attached here only
            // when running, otherwise startAll attaches it later.
            removeQueuedById(task.getId());

            queuedTasks.add(task);

            if (!running) return;
            task.attach(context);
        }

        resolveReadiness();
        runEligibleJobs();
    }

    public void enqueueQueued(@NonNull DelayPolicy queued)
    {
        synchronized (lock)
        {
            if (!running) {
                removeQueuedById(queued.getId());
                queuedTasks.add(queued);
                return;
            }
        }

        // After start, the insertion is repeated through the environment, which also runs the
        // resolve-then-run pass.
        context.environment.execute(() -> addQueuedTask(queued));
    }

    private void addStandaloneTask(@NonNull StandaloneTask task)
    {
        synchronized (lock)
        {
            removeStandaloneById(task.getId());

            standaloneTasks.add(task);

            if (!running) return;
            task.attach(context);
        }

        resolveReadiness();
        runEligibleJobs();
    }

    public void enqueueStandalone(@NonNull StandaloneTask task) {

        synchronized (lock)
        {
            if (!running) {
                removeStandaloneById(task.getId());
                standaloneTasks.add(task);
                return;
            }
        }

        context.environment.execute(() -> addStandaloneTask(task));
    }

    private void addJob(@NonNull JobRequest job)
    {
        // Callers hold the lock. One-shot jobs are appended without de-duplication, so several may
        // share an id; a persistent job replaces every earlier job with its id.
        switch (job.getType())
        {
            case OneShot:
            {
                jobs.add(job);
            }
            break;

            case Persistent:
            {
                removeJobById(job.getId());
                jobs.add(job);
            }
            break;
        }
    }

    private void startReadyJobs(@NonNull List<JobRequest> eligible)
    {
        // Snapshots are taken once, so jobs started in this loop do not change what later jobs in
        // the same loop see.
        Map<String, Boolean> queuedDepsOk = snapshotQueuedStates();
        Map<String, Boolean> jobDepsOk = snapshotJobStates();
        Map<String, Boolean> standaloneDepsOk = snapshotStandaloneStates();

        for (JobRequest job : eligible)
        {
            if (!dependenciesMet(job.getDependencies(), queuedDepsOk, jobDepsOk, standaloneDepsOk)) {
                continue;
            }

            // A delayed job is handed to its delay handling, a ready one is started, and any other
            // is left for a later pass.
            if (job.isDelayed()) { job.handleDelayed(); }
            else if (job.isReady()) { job.start(); }
            else {
                continue;
            }
        }
    }

    private void submitJob(@NonNull JobRequest job)
    {
        synchronized (lock)
        {
            addJob(job);

            if (!running) return;

            job.attach(context);
        }

        resolveReadiness();
        runEligibleJobs();
    }

    public void enqueueJob(@NonNull JobRequest job)
    {
        synchronized (lock)
        {
            if (!running) {
                addJob(job);
                return;
            }
        }

        context.environment.execute(() -> submitJob(job));
    }

    private void resumeCancelable(@NonNull CancelableTask task) {

        synchronized (lock)
        {
            if (!running) return;
            // Skips a task that a later enqueue with the same id removed before this ran.
            if (!cancelableTasks.contains(task)) return;

            task.attach(context);
        }
    }


    public void enqueueCancelable(@NonNull CancelableTask task)
    {
        boolean isRunning;
        List<CancelableTask> toCancel;

        synchronized (lock)
        {
            isRunning = running;
            toCancel = takeCancelableById(task.getId());
            cancelableTasks.add(task);
        }

        // Replaced tasks are cancelled after the lock is released; the new task is already in the
        // list.
        for (CancelableTask finish : toCancel)
        {
            finish.cancel();
        }

        // Before start nothing more happens, since startAll attaches every listed cancelable task.
        if (!isRunning) {
            return;
        }

        context.environment.execute(() -> resumeCancelable(task));
    }

    //
    // Public Implementation
    //

    @Override
    public void refresh()
    {
        context.environment.execute(this::refreshState);
    }

    @Override
    public boolean isEligible(@NonNull JobRequest job) {
        synchronized (lock)
        {
            // Uses the same dependency test as startReadyJobs, without the id, group, delay or
            // readiness checks.
            return dependenciesMet(job.getDependencies(), snapshotQueuedStates(), snapshotJobStates(), snapshotStandaloneStates());
        }
    }

    @Override
    public void submit(@NonNull SchedulerTask task) {
        // The checks run in this order, so a task matching several types is treated as cancelable
        // first, then standalone, then delay policy; a task of none of these types is ignored.
        if (task instanceof CancelableTask) { enqueueCancelable((CancelableTask) task);
        } else if (task instanceof StandaloneTask) { enqueueStandalone((StandaloneTask) task);
        } else if (task instanceof DelayPolicy) { enqueueQueued((DelayPolicy) task);
        } else if (task instanceof JobRequest) { enqueueJob((JobRequest) task);
        }
    }

    //
    // Callbacks from Jobs
    //

    @Override
    public void onJobChanged(@NonNull JobRequest job)
    {

        // Runs on the caller's thread while holding the lock; the nested passes take the same lock
        // again, which Java monitors allow. Any change report for a one-shot job removes it from
        // the list.
        synchronized (lock)
        {
            if (!running) return;

            if (job.getType() == JobType.OneShot) {
                jobs.remove(job);
            }

            resolveReadiness();
            runEligibleJobs();
        }
    }

    @Override
    public void start()
    {
        synchronized (lock)
        {
            // Only the first call schedules startAll; later calls return at once.
            if (running) return;
            running = true;
        }

        context.environment.execute(this::startAll);
    }
}

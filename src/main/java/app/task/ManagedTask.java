/*
 * Runs a TaskAction through the states Pending, Delayed, Queued, Started and Completed, with every
 * transition guarded by the schedule lock. schedule moves a Pending or Completed task to Queued,
 * either at once or after a delay through RequeueRunnable. execute then dispatches a Queued task
 * to the UI handler, the primary handler or the executor. ExecuteRunnable runs the action and
 * posts CompleteRunnable to the primary handler, which marks the task Completed and notifies the
 * listener and callbacks. reset and cancel drop posted runnables and the executor future, and each
 * runnable rechecks the state, so work posted before a reset does nothing.
 */
package app.task;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.task.action.internal.TaskFailedException;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.task.internal.TaskState;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import v5.TaskAction;

/**
 * This orchestrates task scheduling, execution, cancellation, and callback notifications.
 * <p>
 * Use reset to set the internal state to {@link TaskState#Pending} and cancel all current executions.
 * <p>
 * Use cancel set the internal state to {@link TaskState#Completed} and cancel all current executions.
 */
public final class ManagedTask
		implements Task
{
	@NonNull private final Handler primaryHandler;
	@NonNull private final Handler uiHandler;
	@NonNull private final ExecutorService executor;
	@NonNull private final TaskQueue queue;
	@NonNull private final TaskCallbacks callbacks;
	@NonNull private final  TaskAction action;
	@Nullable private final TaskCompletionListener listener;
	@NonNull private final Runnable executeTask;
	@NonNull private final Runnable delayedTask;
	@NonNull private final Runnable completeTask;
	/**
	 * Guards state, future and every transition. Java monitors are reentrant, so the is* checks
	 * can be called while this lock is already held.
	 */
	@NonNull private final Object schedule = new Object();
	/**
	 * Held only around doAction, so two runs of the action never overlap, even when a reset lets a
	 * new execution start before the old one returns.
	 */
	@NonNull private final Object executeLock = new Object();
	// State
	@NonNull private volatile TaskState state = TaskState.Pending;
	/**
	 * Written by ExecuteRunnable outside the schedule lock, hence volatile. It is only reported
	 * once the state is Completed.
	 */
	private volatile boolean succeeded = false;
	/**
	 * Set only for executor-backed queues, so that reset can cancel it.
	 */
	@Nullable private Future future = null;
	
	private void notifyFinished() { callbacks.onTaskFinished(this); }
	
	private void notifyRequeued() { callbacks.onTaskRequeued(this); }
	
	@NonNull
	public static Task create(
			@NonNull final Handler primaryHandler,
			@NonNull final Handler uiHandler,
			@NonNull final ExecutorService executor,
			@NonNull final TaskQueue queue,
			@NonNull final TaskCallbacks callbacks,
			@NonNull final TaskAction action
	)
	{
		return new ManagedTask(
				primaryHandler,
				uiHandler,
				executor,
				queue,
				callbacks,
				action,
				null
		);
	}
	
	@NonNull
	public static Task createWithListener(
			@NonNull final Handler primaryHandler,
			@NonNull final Handler uiHandler,
			@NonNull final ExecutorService executor,
			@NonNull final TaskQueue queue,
			@NonNull final TaskCallbacks callbacks,
			@NonNull final TaskAction action,
			@NonNull final TaskCompletionListener listener
	)
	{
		return new ManagedTask(
				primaryHandler,
				uiHandler,
				executor,
				queue,
				callbacks,
				action,
				listener
		);
	}
	
	/**
	 * Anti-pattern: `this` escape
	 *
	 * @noinspection ThisEscapedInObjectConstruction
	 */
	private ManagedTask(
			@NonNull final Handler primaryHandler,
			@NonNull final Handler uiHandler,
			@NonNull final ExecutorService executor,
			@NonNull final TaskQueue queue,
			@NonNull final TaskCallbacks callbacks,
			@NonNull final TaskAction action,
			@Nullable final TaskCompletionListener listener
	)
	{
		this.primaryHandler = primaryHandler;
		this.uiHandler = uiHandler;
		this.executor = executor;
		this.queue = queue;
		this.callbacks = callbacks;
		this.action = action;
		this.listener = listener;
		
		// Each runnable is wrapped once and kept, because Handler.removeCallbacks in reset matches
		// the exact instance that was posted.
		executeTask = callbacks.wrapRunnable(new ExecuteRunnable());
		delayedTask = callbacks.wrapRunnable(new RequeueRunnable());
		completeTask = callbacks.wrapRunnable(new CompleteRunnable());
	}
	
	private void postFinishNotify() { primaryHandler.post(callbacks.wrapRunnable(this::notifyFinished)); }
	
	private void postRequeueNotify() { primaryHandler.post(callbacks.wrapRunnable(this::notifyRequeued)); }
	
	@Override
	public void start() { schedule(0); }
	
	@Override
	public void schedule(final long durationMillis)
	{
		synchronized(schedule) {
			// Only Pending or Completed tasks can be scheduled, so a Delayed, Queued or Started
			// task ignores the call. A zero or negative delay queues the task at once and
			// announces it through the primary handler.
			if(!isPending() && !isCompleted()) { return; }
			
			this.action.reset();
			
			if(durationMillis <= 0) {
				state = TaskState.Queued;
				postRequeueNotify();
			}
			else {
				state = TaskState.Delayed;
				primaryHandler.postDelayed(delayedTask, durationMillis);
			}
		}
	}
	
	@Override
	public void execute()
	{
		synchronized(schedule) {
			// Only a Queued task starts. Repeated calls do nothing because the first one sets the
			// state to Started.
			if(!isQueued()) { return; }
			
			state = TaskState.Started;
			
			if(queue == TaskQueue.UI) {
				uiHandler.post(executeTask);
			}
			else if(queue == TaskQueue.Primary) {
				primaryHandler.post(executeTask);
			}
			else {
				// Any queue other than UI or Primary goes to the executor, and only this path
				// records a future.
				future = executor.submit(executeTask);
			}
		}
	}
	
	@NonNull
	@Override
	public TaskQueue getQueue() { return queue; }
	
	@Override
	public void cancel()
	{
		synchronized(schedule) {
			// A Completed task ignores cancel, so the finish notification is not posted again.
			if(!isPending() && !isDelayed() && !isQueued() && !isStarted()) { return; }
			
			// The intermediate Pending set by reset is overwritten inside the same lock, so no
			// other thread observes it.
			reset();
			state = TaskState.Completed;
		}
		
		postFinishNotify();
	}
	
	@Override
	public boolean isQueued()
	{
		synchronized(schedule) {
			return state == TaskState.Queued;
		}
	}
	
	@Override
	public boolean isStarted()
	{
		synchronized(schedule) {
			return state == TaskState.Started;
		}
	}
	
	public boolean isCompleted()
	{
		synchronized(schedule) {
			return state == TaskState.Completed;
		}
	}
	
	public boolean isDelayed()
	{
		synchronized(schedule) {
			return state == TaskState.Delayed;
		}
	}
	
	public boolean isPending()
	{
		synchronized(schedule) {
			return state == TaskState.Pending;
		}
	}
	
	public boolean wasSuccessful()
	{
		synchronized(schedule) {
			// Returns false for any task not yet Completed, even if the action has already
			// succeeded.
			if(!isCompleted()) { return false; }
			
			return succeeded;
		}
	}
	
	/**
	 * The task runner, wraps execution of the action, watches for exceptions, and notifies the handler when done
	 */
	private final class ExecuteRunnable
			implements Runnable
	{
		@Override
		public void run()
		{
			// A run posted before a reset or cancel finds the state changed and exits.
			if(!isStarted()) { return; }
			
			try {
				synchronized(executeLock) {
					action.doAction();
					
					// If the task was reset or cancelled while doAction ran, this return skips
					// both recording success and posting completion.
					if(!isStarted()) { return; }
					
					succeeded = true;
				}
			}
			catch(final TaskFailedException ignore) {
				// An expected failure of the action, not reported as an error
				succeeded = false;
			}
			catch(final Throwable t) {
				succeeded = false;
				callbacks.onTaskError(Thread.currentThread(), t);
			}
			
			// Completion is always finalized on the primary handler, whichever queue ran the
			// action.
			primaryHandler.post(completeTask);
		}
	}
	
	/**
	 * Once the delay of a delayed task expires, this runnable moves it to the queued state and calls
	 * {@link TaskCallbacks#onTaskRequeued(Task)}.
	 */
	private final class RequeueRunnable
			implements Runnable
	{
		@Override
		public void run()
		{
			synchronized(schedule) {
				// Only a Delayed task moves to Queued and is reported. The requeue callback itself
				// is made outside the lock.
				if(!isDelayed()) { return; }
				
				state = TaskState.Queued;
			}
			
			callbacks.onTaskRequeued(ManagedTask.this);
		}
	}
	
	/**
	 * This is executed via the primaryHandler to mark a task completed and trigger callbacks.
	 */
	private final class CompleteRunnable
			implements Runnable
	{
		@Override
		public void run()
		{
			final boolean response;
			
			synchronized(schedule) {
				if(!isStarted()) { return; }
				
				// The state must be Completed before wasSuccessful is read, because it returns
				// false in any other state.
				state = TaskState.Completed;
				response = wasSuccessful();
			}
			
			// The listener is called before onTaskFinished, and both calls are made outside the
			// lock.
			if(listener != null) {
				listener.onTaskCompleted(response, ManagedTask.this);
			}
			
			callbacks.onTaskFinished(ManagedTask.this);
		}
	}
	
	/**
	 * Returns the task to Pending from any state and removes every runnable it may have posted on
	 * both handlers. cancel(false) lets an executor run that is already in progress finish, and
	 * that run then sees the changed state and posts no completion.
	 */
	public void reset()
	{
		synchronized(schedule) {
			state = TaskState.Pending;
			succeeded = false;
			
			action.reset();
			
			primaryHandler.removeCallbacks(delayedTask);
			primaryHandler.removeCallbacks(completeTask);
			primaryHandler.removeCallbacks(executeTask);
			uiHandler.removeCallbacks(executeTask);
			
			if(future != null) {
				future.cancel(false);
				future = null;
			}
		}
	}
}

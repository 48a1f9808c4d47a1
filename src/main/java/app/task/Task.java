package app.task;

import androidx.annotation.NonNull;

import com.kochava.core.task.internal.TaskQueue;

/**
 * The basic contract for a scheduled task
 *
 * @noinspection unused
 */
public interface Task
{
	/**
	 * Initiates this task and queues it immediately
	 */
	void start();
	
	/**
	 * Enqueues this task to be executed after the delay expires
	 */
	void schedule(long delayMillis);
	
	/**
	 * Executes the task on the target queue
	 */
	void execute();
	
	/**
	 * The queue this will execute on
	 */
	@NonNull TaskQueue getQueue();
	
	/**
	 * Sets the task state to {@link TaskState#Completed} regardless of the current state
	 */
	void cancel();
	
	/**
	 * Whether the task execution has begun
	 */
	boolean isStarted();
	
	/**
	 * Whether the task has been queued and not yet started
	 */
	boolean isQueued();
}

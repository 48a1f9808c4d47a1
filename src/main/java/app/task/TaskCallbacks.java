/*
 * ManagedTask uses these hooks to wrap each runnable it posts and to report finishing, requeueing
 * and errors.
 */
package app.task;

import androidx.annotation.NonNull;

public interface TaskCallbacks
{
	@NonNull Runnable wrapRunnable(@NonNull final Runnable runnable);
	
	void onTaskFinished(@NonNull final Task task);
	
	void onTaskRequeued(@NonNull final Task task);
	
	void onTaskError(
			final @NonNull Thread thread,
			final @NonNull Throwable throwable
	);
}

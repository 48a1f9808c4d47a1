/*
 * ManagedTask calls this, when given one, as a started task completes, before onTaskFinished.
 */
package app.task;

import androidx.annotation.NonNull;

public interface TaskCompletionListener
{
	void onTaskCompleted(
			final boolean wasSuccessful,
			@NonNull final Task task
	);
}

/*
 * Unit the scheduler tracks by id, dependency ids and finished state; it is attached, marked
 * satisfied, or cancelled.
 */
package app.scheduler;

import androidx.annotation.NonNull;

import java.util.List;

public interface SchedulerTask
{
    boolean isFinished();
    void attach(@NonNull SchedulerContext callbacks);
    void cancel();

    void setSatisfied(boolean satisfied);

    @NonNull String getId();
    @NonNull List<String> getDependencies();
}

/*
 * Contract for accepting tasks, starting once, and re-evaluating task readiness.
 */
package app.scheduler;

import androidx.annotation.NonNull;

public interface Scheduler
{
    void refresh();
    void submit(@NonNull SchedulerTask task);
    void start();
}

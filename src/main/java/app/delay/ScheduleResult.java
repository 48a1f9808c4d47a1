/*
 * Describes a scheduling decision as an enabled flag and a delay value, returned by the jobs'
 * scheduleFor methods.
 */
package app.delay;

public interface ScheduleResult {
    long getDelay();

    boolean isEnabled();
}

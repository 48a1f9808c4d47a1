/*
 * Builds immutable schedule results through three factories; the private constructor keeps every
 * instance to one of these three shapes.
 */
package app.delay;

import androidx.annotation.NonNull;

public final class ScheduledDelay
        implements ScheduleResult {
    private final boolean enabled;
    private final long delay;

    private ScheduledDelay(final boolean enabled, final long delay) {
        this.enabled = enabled;
        this.delay = delay;
    }

    public static @NonNull ScheduleResult createEnabled() {
        return new ScheduledDelay(true, -1);
    }

    public static @NonNull ScheduleResult createDisabled() {
        return new ScheduledDelay(false, -1);
    }

    /**
     * Gives a disabled result that carries the wait, with negative input clamped to zero, so
     * createDelayed(-40) stores 0; the other two factories store -1.
     */
    public static @NonNull ScheduleResult createDelayed(final long delay) {
        return new ScheduledDelay(false, Math.max(0, delay));
    }

    @Override
    public long getDelay() {
        return delay;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}

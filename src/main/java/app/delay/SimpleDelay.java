/*
 * Builds immutable delay results in just two shapes, enabled or disabled, both storing a delay of
 * -1.
 */
package app.delay;

import androidx.annotation.NonNull;

public final class SimpleDelay
        implements DelayResult {
    private final boolean enabled;
    private final long delay;

    private SimpleDelay(final boolean enabled, final long delay) {
        this.enabled = enabled;
        this.delay = delay;
    }

    /**
     * With the constructor private, these two factories are the only source of instances.
     */
    public static @NonNull DelayResult createEnabled() {
        return new SimpleDelay(true, -1);
    }

    public static @NonNull DelayResult createDisabled() {
        return new SimpleDelay(false, -1);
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

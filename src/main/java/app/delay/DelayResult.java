/*
 * Describes a delay decision as an enabled flag and a delay value.
 */
package app.delay;

public interface DelayResult {
    long getDelay();

    boolean isEnabled();
}

/*
 * Base session carrying only a timestamp fixed at construction.
 */
package app.scheduler;

public abstract class SessionBase {
    public final long timestamp;

    public SessionBase(long timestamp)
    {
        this.timestamp = timestamp;
    }
}

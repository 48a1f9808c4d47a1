/*
 * Declares session timing and retry state: start, end and last-active times in milliseconds, a
 * retry count, a tracking flag, and attached payload data.
 */
package app.store;

import app.payload.Payload;

public interface SessionTimer extends Lifecycle {

    void setSessionStart(long timestampMs);

    long getSessionStart();

    void setSessionEnd(long timestampMs);

    long getSessionEnd();

    void setLastActive(long timestampMs);

    long getLastActive();

    void setRetryCount(int retryCount);

    int getRetryCount();

    void setTracking(boolean tracking);

    boolean isTracking();

    void setPayloadData(Payload payloadData);

    Payload getPayloadData();
}

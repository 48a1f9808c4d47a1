/*
 * Declares the mutable state of a running session, set and read in pairs: referrer result,
 * payload, network state, install state, attribution, session data and transport, plus ready,
 * started and paused flags. Created, start and end times are Timestamps, while the last mark and
 * duration are plain milliseconds. isActive, hasConsent, getDelay and getLastTime have no setter
 * here, so callers can only read them. As with every Lifecycle type, initialize is part of the
 * contract.
 */
package app.store;

import app.attribution.Attribution;
import app.job.InstallState;
import app.network.NetworkState;
import app.payload.Payload;
import app.referrer.ReferrerResult;
import app.session.SessionData;
import app.time.Timestamp;
import app.transport.Transport;

public interface SessionState extends Lifecycle {

    void setSession(ReferrerResult session);

    ReferrerResult getSession();

    void setPayload(Payload payload);

    Payload getPayload();

    void setLastMark(long markMs);

    long getLastMark();

    void setNetworkState(NetworkState state);

    NetworkState getNetworkState();

    boolean isReady();

    void setReady(boolean flag);

    void setStarted(boolean flag);

    boolean isStarted();

    void setPaused(boolean flag);

    boolean isPaused();

    void setCreatedTime(Timestamp createdAt);

    Timestamp getCreatedTime();

    void setStartTime(Timestamp startAt);

    Timestamp getStartTime();

    void setEndTime(Timestamp endAt);

    Timestamp getEndTime();

    void setDuration(long durationMs);

    long getDuration();

    boolean isActive();

    boolean hasConsent();

    long getDelay();

    void setInstallState(InstallState state);

    InstallState getInstallState();

    void setAttribution(Attribution attribution);

    Attribution getAttribution();

    void setSessionData(SessionData sessionData);

    SessionData getSessionData();

    void setTransport(Transport transport);

    Transport getTransport();

    Timestamp getLastTime();
}

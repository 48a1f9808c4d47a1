package com.kochava.measurement.base.attribution;

import org.json.JSONObject;

/** Stand-in for the Kochava Measurement SDK's install attribution answer: whether it was retrieved, whether this is the first install, and the raw campaign data (null when there is none). */
public final class AttributionResult {
    private final boolean retrieved;
    private final boolean firstInstall;
    private final JSONObject raw;

    public AttributionResult(boolean retrieved, boolean firstInstall, JSONObject raw) {
        this.retrieved = retrieved;
        this.firstInstall = firstInstall;
        this.raw = raw;
    }

    public boolean isRetrieved() {
        return retrieved;
    }

    public boolean isFirstInstall() {
        return firstInstall;
    }

    public JSONObject getRaw() {
        return raw;
    }
}

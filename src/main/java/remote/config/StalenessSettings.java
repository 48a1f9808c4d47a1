/*
 * Declares the staleness flag, the two durations in milliseconds and the JSON output.
 */
package remote.config;

import json.JsonObject;

public interface StalenessSettings {

    long getStalenessMillis();

    long getNetworkChangeMinimumMillis();

    boolean isEnabled();

    JsonObject toJson();

}

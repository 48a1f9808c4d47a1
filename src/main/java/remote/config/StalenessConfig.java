/*
 * Keeps an enabled flag and two durations in seconds. fromJson reads them with fallbacks that
 * match defaults(), and toJson writes them back unchanged. The millisecond getters convert and
 * clamp on every call, while the stored seconds stay as given.
 */
package remote.config;

import json.JsonObject;
import json.JsonUtils;
import util.TimeSource;

public final class StalenessConfig
        implements StalenessSettings {

    private final boolean enabled;

    private final double staleness;

    private final double networkChangeMinimum;

    public static StalenessSettings defaults() {

        return new StalenessConfig();

    }

    public static StalenessSettings fromJson(final JsonObject json) {

        final boolean enabled = json.getBoolean("enabled", false);

        // The fallback is 120 minutes, that is 7200 seconds; network_change_minimum falls back to
        // 5 minutes, or 300 seconds.
        final double staleness = json.getDouble("staleness", 120.0 * 60.0);

        final double networkChangeMinimum = json.getDouble("network_change_minimum", 5.0 * 60.0);

        return new StalenessConfig(enabled, staleness, networkChangeMinimum);

    }

    @Override
    public long getStalenessMillis() {

        // A converted result below 250 ms, such as one from a zero or negative staleness, is
        // raised to 250, so the getter never returns less than 250.
        return Math.max(TimeSource.secondsToMillis(this.staleness), 250L);

    }

    @Override
    public long getNetworkChangeMinimumMillis() {

        // Clamps at zero, so a negative minimum such as -60 seconds returns 0 rather than a
        // negative delay.
        return Math.max(TimeSource.secondsToMillis(this.networkChangeMinimum), 0L);

    }

    @Override
    public boolean isEnabled() {

        return enabled;

    }

    @Override
    public JsonObject toJson() {

        final JsonObject json = JsonUtils.newObject();
        {

            json.setBoolean("enabled", enabled);

            json.setDouble("staleness", staleness);

            json.setDouble("network_change_minimum", networkChangeMinimum);

        }
        return json;

    }

    private StalenessConfig() {

        this.enabled = false;

        this.staleness = 120.0 * 60.0;

        this.networkChangeMinimum = 5.0 * 60.0;

    }

    private StalenessConfig(boolean enabled, double staleness, double networkChangeMinimum) {

        this.enabled = enabled;

        this.staleness = staleness;

        this.networkChangeMinimum = networkChangeMinimum;

    }

}

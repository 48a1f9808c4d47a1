/*
 * Keeps tracking timings in seconds, URL overrides and a retry schedule. fromJson reads them from
 * JSON keys, and toJson writes the same keys back. The retry schedule is stored as the raw JSON
 * array and is converted only when getRetryWaterfallMillis is called, so toJson writes it out
 * exactly as it was read.
 */
package remote.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import json.JsonArray;
import json.JsonArrayFactory;
import json.JsonObject;
import json.JsonUtils;
import url.UrlOverrides;
import util.JsonArrayConverter;
import util.TimeSource;

public final class TrackingConfig
        implements TrackingSettings {

    private final double trackingWait;

    private final double secondsPerRequest;

    private final List urlOverrides;

    /**
     * Kept unparsed, and may hold non-numeric entries, which are filtered out each time the
     * schedule is read.
     */
    private final JsonArray retryWaterfall;

    public static TrackingSettings defaults() {

        return new TrackingConfig();

    }

    public static TrackingSettings fromJson(final JsonObject json) {

        final double trackingWait = json.getDouble("tracking_wait", 10.0);

        final double secondsPerRequest = json.getDouble("seconds_per_request", 0.0);

        final List urlOverrides = UrlOverrides.fromJsonArray
        (
                json.getJsonArray("url_overrides", true)
        );

        final JsonArray retryWaterfall = json.getJsonArray("retry_waterfall", true);

        return new TrackingConfig
                (
                        trackingWait,
                        secondsPerRequest,
                        urlOverrides,
                        retryWaterfall
                );

    }

    @Override
    public long getSecondsPerRequestMillis() {

        // A negative setting maps to -1 instead of a converted negative value, so -2.5 seconds
        // gives -1, while 0.5 seconds is converted normally.
        return this.secondsPerRequest < 0.0
                ? -1L
                : TimeSource.secondsToMillis(this.secondsPerRequest);

    }

    @Override
    public List getUrlOverrides() {

        return this.urlOverrides;

    }

    @Override
    public long[] getRetryWaterfallMillis() {

        final double[] seconds = getRetryWaterfallSeconds();

        final long[] result = new long[seconds.length];

        // Each step is rounded to the nearest millisecond, so 7.0 gives 7000 and 1.25 gives 1250.
        for (int i = 0; i < result.length; ++i)
            result[i] = Math.round(seconds[i] * 1000.0);

        return result;

    }

    @Override
    public long getTrackingWaitMillis() {

        return TimeSource.secondsToMillis(this.trackingWait);

    }

    @Override
    public JsonObject toJson() {

        final JsonObject json = JsonUtils.newObject();
        {

            json.setDouble("tracking_wait", trackingWait);

            json.setDouble("seconds_per_request", secondsPerRequest);

            json.setJsonArray("url_overrides", UrlOverrides.toJsonArray(urlOverrides));

            json.setJsonArray("retry_waterfall", retryWaterfall);

        }
        return json;

    }

    private double[] getRetryWaterfallSeconds() {

        final List xs = new ArrayList();

        for (int i = 0; i < retryWaterfall.length(); ++i) {

            // Slots for which getDouble returns the null fallback are skipped rather than turned
            // into delays.
            final Double x = retryWaterfall.getDouble(i, null);

            if (x != null) xs.add(x);

        }

        // When no slot yields a number, including with the default empty array, the schedule falls
        // back to 7, 30, 300 and 1800 seconds, which getRetryWaterfallMillis turns into 7000,
        // 30000, 300000 and 1800000.
        if (xs.isEmpty()) return new double[]{7.0, 30.0, 300.0, 1800.0};

        return JsonArrayConverter.toDoubleArray(xs);

    }

    private TrackingConfig() {

        this.trackingWait = 10.0;

        this.secondsPerRequest = 0.0;

        // getUrlOverrides returns this list itself rather than a copy; the default is the shared
        // immutable empty list, so adding to it throws.
        this.urlOverrides = Collections.EMPTY_LIST;

        this.retryWaterfall = JsonArrayFactory.newArray();

    }

    private TrackingConfig
            (
                    double trackingWait,
                    double secondsPerRequest,
                    List urlOverrides,
                    JsonArray retryWaterfall
            ) {

        this.trackingWait = trackingWait;

        this.secondsPerRequest = secondsPerRequest;

        this.urlOverrides = urlOverrides;

        this.retryWaterfall = retryWaterfall;

    }

}

/*
 * Declares the tracking timings in milliseconds, the URL overrides, the retry schedule and the
 * JSON output.
 */
package remote.config;

import java.util.List;
import json.JsonObject;

public interface TrackingSettings {

    long getSecondsPerRequestMillis();

    List getUrlOverrides();

    long[] getRetryWaterfallMillis();

    long getTrackingWaitMillis();

    JsonObject toJson();

}

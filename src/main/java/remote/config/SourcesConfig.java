/*
 * Keeps an enabled flag, a list of source names and an app id. fromJson reads them from "enabled",
 * "sources" and "app_id", and toJson writes them back under the same keys. defaults() gives
 * enabled, the three default sources and an empty app id.
 */
package remote.config;

import json.JsonArray;
import json.JsonObject;
import json.JsonUtils;
import util.JsonArrayConverter;

public final class SourcesConfig
        implements SourcesSettings {

    /**
     * One shared array backs both defaults() and any fromJson call that finds no "sources" array.
     */
    private static final String[] DEFAULT_SOURCES =
            {"facebook", "instagram", "facebooklite"};

    private final boolean enabled;

    private final String[] sources;

    private final String appId;

    public static SourcesSettings defaults() {

        return new SourcesConfig();

    }

    public static SourcesSettings fromJson(final JsonObject json) {

        final boolean enabled = json.getBoolean("enabled", true);

        final JsonArray array = json.getJsonArray("sources", false);

        // Only a null array triggers the fallback; an array that is present is converted as it is,
        // so an explicit list is used even if it has no entries.
        final String[] sources = array != null
                ? JsonArrayConverter.toStringArray(array)
                : DEFAULT_SOURCES;

        final String appId = json.getString("app_id", "");

        return new SourcesConfig(enabled, sources, appId);

    }

    @Override
    public JsonObject toJson() {

        final JsonObject json = JsonUtils.newObject();
        {

            json.setBoolean("enabled", enabled);

            json.setJsonArray("sources", JsonArrayConverter.toJsonArray(sources));

            json.setString("app_id", appId);

        }
        return json;

    }

    private SourcesConfig() {

        this.enabled = true;

        this.sources = DEFAULT_SOURCES;

        this.appId = "";

    }

    private SourcesConfig(boolean enabled, String[] sources, String appId) {

        this.enabled = enabled;

        this.sources = sources;

        this.appId = appId;

    }

}

/*
 * Holds consent rules as arrays in final fields. fromJson reads each list, a flag and nested
 * intelligent-consent settings from named JSON keys, and toJson writes the same keys back, so a
 * config can make a round trip through JSON. defaults() builds an instance with empty lists, the
 * flag off and GdprSettings.createDefault(). The list getters hand out fresh ArrayList copies, so
 * callers can add to or remove from what they receive without altering the stored arrays. Profiles
 * pass through profilesFromJson and profilesToJson, and both skip null entries.
 */
package remote.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import consent.ConsentProfile;
import consent.ConsentProfileFactory;
import json.JsonArray;
import json.JsonArrayFactory;
import json.JsonUtils;
import json.JsonObject;
import util.JsonArrayConverter;

public final class ConsentConfig
        implements ConsentSettings {

    /**
     * Profiles parsed from the "profiles" array; when built by fromJson this array holds no nulls,
     * because profilesFromJson drops them.
     */
    private final ConsentProfile[] profiles;

    private final String[] allowCustomIds;

    private final String[] denyDatapoints;

    private final String[] denyEventNames;

    private final String[] allowEventNames;

    /**
     * Read from "allow_event_names_enabled" with false as the fallback; the defaults also keep it
     * false.
     */
    private final boolean allowEventNamesEnabled;

    private final String[] denyIdentityLinks;

    private final GdprSettingsView intelligentConsent;

    /**
     * Builds a JSON array from the profiles in order, serializing each one through its own toJson
     * and leaving out null slots, so an array of three with one null yields a two-element JSON
     * array.
     */
    private static JsonArray profilesToJson(final ConsentProfile[] profiles) {

        final JsonArray result = JsonArrayFactory.newArray();

        for (final ConsentProfile profile : profiles) {

            if (profile == null) continue;

            result.addJsonObject(profile.toJson(), true);

        }

        return result;

    }

    /**
     * Converts each JSON array slot to a profile through ConsentProfileFactory; slots for which
     * getJsonObject returns null are dropped rather than stored as null, so a five-slot array with
     * two such slots gives a three-element result.
     */
    private static ConsentProfile[] profilesFromJson
            (
                    final JsonArray profiles
            ) {

        final List result = new ArrayList();

        for (int i = 0; i < profiles.length(); ++i) {

            final JsonObject json = profiles.getJsonObject(i, false);

            if (json == null) continue;

            result.add(ConsentProfileFactory.fromJson(json));

        }

        // Passing a zero-length ConsentProfile array makes toArray allocate a ConsentProfile array
        // of the list's size, which is why the cast cannot fail.
        return (ConsentProfile[]) result.toArray(new ConsentProfile[0]);

    }

    public static ConsentSettings defaults() {

        return new ConsentConfig();

    }

    /**
     * Each list is converted in turn, and all eight values go to the private constructor, which
     * stores the arrays as given without copying them.
     */
    public static ConsentSettings fromJson(final JsonObject json) {

        final ConsentProfile[] profiles = profilesFromJson
                (
                        json.getJsonArray("profiles", true)
                );

        final String[] allowCustomIds = JsonArrayConverter.toStringArray
                (
                        json.getJsonArray("allow_custom_ids", true)
                );

        final String[] denyDatapoints = JsonArrayConverter.toStringArray
                (
                        json.getJsonArray("deny_datapoints", true)
                );

        final String[] denyEventNames = JsonArrayConverter.toStringArray
                (
                        json.getJsonArray("deny_event_names", true)
                );

        final String[] allowEventNames = JsonArrayConverter.toStringArray
                (
                        json.getJsonArray("allow_event_names", true)
                );

        final boolean allowEventNamesEnabled = json.getBoolean
                (
                        "allow_event_names_enabled",
                        false
                );

        final String[] denyIdentityLinks = JsonArrayConverter.toStringArray
                (
                        json.getJsonArray("deny_identity_links", true)
                );

        final GdprSettingsView intelligentConsent = GdprSettings.fromJson
                (
                        json.getJsonObject("intelligent_consent", true)
                );

        return new ConsentConfig
                (
                        profiles,
                        allowCustomIds,
                        denyDatapoints,
                        denyEventNames,
                        allowEventNames,
                        allowEventNamesEnabled,
                        denyIdentityLinks,
                        intelligentConsent
                );

    }

    @Override
    public GdprSettingsView getIntelligentConsent() {

        return this.intelligentConsent;

    }

    /**
     * Copies into a new ArrayList because the Arrays.asList view alone would write through to the
     * stored array on set and would throw on add or remove.
     */
    @Override
    public List getDenyIdentityLinks() {

        return new ArrayList(Arrays.asList(this.denyIdentityLinks));

    }

    @Override
    public boolean isAllowEventNamesEnabled() {

        return this.allowEventNamesEnabled;

    }

    @Override
    public List getAllowEventNames() {

        return new ArrayList(Arrays.asList(this.allowEventNames));

    }

    @Override
    public List getAllowCustomIds() {

        return new ArrayList(Arrays.asList(this.allowCustomIds));

    }

    @Override
    public List getDenyDatapoints() {

        return new ArrayList(Arrays.asList(this.denyDatapoints));

    }

    /**
     * Only the list is new; its ConsentProfile elements are the same objects this config holds.
     */
    @Override
    public List getProfiles() {

        return new ArrayList(Arrays.asList(this.profiles));

    }

    @Override
    public List getDenyEventNames() {

        return new ArrayList(Arrays.asList(this.denyEventNames));

    }

    /**
     * Writes exactly the keys that fromJson reads, under the same names; profiles go through
     * profilesToJson, so any null profile is left out of the output.
     */
    @Override
    public JsonObject toJson() {

        final JsonObject json = JsonUtils.newObject();
        {

            json.setJsonArray("profiles", profilesToJson(profiles));

            json.setJsonArray("allow_custom_ids", JsonArrayConverter.toJsonArray(allowCustomIds));

            json.setJsonArray("deny_datapoints", JsonArrayConverter.toJsonArray(denyDatapoints));

            json.setJsonArray("deny_event_names", JsonArrayConverter.toJsonArray(denyEventNames));

            json.setJsonArray("allow_event_names", JsonArrayConverter.toJsonArray(allowEventNames));

            json.setBoolean("allow_event_names_enabled", allowEventNamesEnabled);

            json.setJsonArray("deny_identity_links", JsonArrayConverter.toJsonArray(denyIdentityLinks));

            json.setJsonObject("intelligent_consent", intelligentConsent.toJson());

        }
        return json;

    }

    /**
     * Backs defaults(): every list starts as an empty array rather than null, so each getter
     * returns an empty list on a fresh instance.
     */
    private ConsentConfig() {

        this.profiles = new ConsentProfile[0];

        this.allowCustomIds = new String[0];

        this.denyDatapoints = new String[0];

        this.denyEventNames = new String[0];

        this.allowEventNames = new String[0];

        this.allowEventNamesEnabled = false;

        this.denyIdentityLinks = new String[0];

        this.intelligentConsent = GdprSettings.createDefault();

    }

    private ConsentConfig
            (
                    ConsentProfile[] profiles,
                    String[] allowCustomIds,
                    String[] denyDatapoints,
                    String[] denyEventNames,
                    String[] allowEventNames,
                    boolean allowEventNamesEnabled,
                    String[] denyIdentityLinks,
                    GdprSettingsView intelligentConsent
            ) {

        this.profiles = profiles;

        this.allowCustomIds = allowCustomIds;

        this.denyDatapoints = denyDatapoints;

        this.denyEventNames = denyEventNames;

        this.allowEventNames = allowEventNames;

        this.allowEventNamesEnabled = allowEventNamesEnabled;

        this.denyIdentityLinks = denyIdentityLinks;

        this.intelligentConsent = intelligentConsent;

    }

}

/*
 * Consent rules as ConsentConfig exposes them: name and identifier lists, profiles, one flag,
 * intelligent-consent settings and JSON output.
 */
package remote.config;

import java.util.List;
import json.JsonObject;

public interface ConsentSettings {

    GdprSettingsView getIntelligentConsent();

    List getDenyIdentityLinks();

    boolean isAllowEventNamesEnabled();

    List getAllowEventNames();

    List getAllowCustomIds();

    List getDenyDatapoints();

    List getProfiles();

    List getDenyEventNames();

    JsonObject toJson();

}

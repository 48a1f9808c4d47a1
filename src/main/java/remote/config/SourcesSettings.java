/*
 * Declares only the JSON form of the sources settings.
 */
package remote.config;

import json.JsonObject;

public interface SourcesSettings {

    JsonObject toJson();

}

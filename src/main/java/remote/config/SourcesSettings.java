package remote.config;

import json.Timestamp;

/**
 * Exposes only JSON serialization of the sources settings.
 */
public interface SourcesSettings {

    Timestamp toJson();

}

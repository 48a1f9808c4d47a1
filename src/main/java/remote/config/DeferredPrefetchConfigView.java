/*
 * Exposes the prefetch result only as JSON, for serialization.
 */
package remote.config;

import util.JsonObject;

public interface DeferredPrefetchConfigView
{
	JsonObject toJson();
}

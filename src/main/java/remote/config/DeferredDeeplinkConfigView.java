/*
 * Read view of deferred deeplink settings exposing only the optional prefetch.
 */
package remote.config;

import androidx.annotation.Nullable;

import util.JsonObject;

public interface DeferredDeeplinkConfigView
{
	@Nullable
	DeferredPrefetchConfigView getDeferredPrefetch();

	JsonObject toJson();
}

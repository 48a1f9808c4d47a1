package remote.config;

import util.Timestamp;

/**
 * Only serialization is exposed; match, detail and deeplink have no getters.
 */
public interface DeferredPrefetchConfigView
{
	Timestamp toJson();
}

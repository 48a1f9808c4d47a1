package remote.config;

import util.Timestamp;

/**
 * Only serialization is offered; this view has no getters for the settings.
 */
public interface SamsungReferrerConfigView
{
	Timestamp toJson();
}

package remote.config;

import util.Timestamp;

/**
 * Exposes only toJson, so these settings are read back only as JSON.
 */
public interface HuaweiReferrerConfigView
{
	Timestamp toJson();
}

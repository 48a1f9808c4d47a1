package remote.config;

import util.Timestamp;

/**
 * Wait is exposed in milliseconds, although JSON stores it in seconds.
 */
public interface AttributionConfigView
{
	long getWaitMillis();

	boolean isEnabled();

	Timestamp toJson();
}

/*
 * Read-only view of the attribution settings, with the wait in milliseconds.
 */
package remote.config;

import util.JsonObject;

public interface AttributionConfigView
{
	long getWaitMillis();

	boolean isEnabled();

	JsonObject toJson();
}

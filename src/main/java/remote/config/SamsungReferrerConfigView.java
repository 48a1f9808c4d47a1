/*
 * Exposes the Samsung referrer settings only as JSON.
 */
package remote.config;

import util.JsonObject;

public interface SamsungReferrerConfigView
{
	JsonObject toJson();
}

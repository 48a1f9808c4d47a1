/*
 * Exposes the Huawei referrer settings only in their JSON form.
 */
package remote.config;

import util.JsonObject;

public interface HuaweiReferrerConfigView
{
	JsonObject toJson();
}

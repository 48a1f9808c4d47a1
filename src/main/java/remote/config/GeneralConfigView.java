/*
 * Read view of the general settings: ID overrides, the disabled flag and JSON.
 */
package remote.config;

import androidx.annotation.Nullable;

import util.JsonObject;

public interface GeneralConfigView
{
	@Nullable
	String getAppIdOverride();


	@Nullable
	String getDeviceIdOverride();

	boolean isSdkDisabled();

	JsonObject toJson();
}

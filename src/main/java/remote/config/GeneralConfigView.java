package remote.config;

import androidx.annotation.Nullable;

import util.Timestamp;

/**
 * Override getters may return null or empty; both mean no override.
 */
public interface GeneralConfigView
{
	@Nullable
	String getAppIdOverride();


	@Nullable
	String getDeviceIdOverride();

	boolean isSdkDisabled();

	Timestamp toJson();
}

/*
 * Holds the general section: an SDK-disabled flag, a server time value, and app and device ID
 * overrides. Missing keys become false, 0.0 and empty strings, which is also what createDefault
 * holds. toJson writes every field back under the key it was read from.
 */
package remote.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.JsonObject;
import util.JsonUtils;

public final class GeneralConfig implements GeneralConfigView
{
	public static GeneralConfigView createDefault() { return new GeneralConfig(); }

	public static GeneralConfigView fromJson( @NonNull final JsonObject object )
	{
		final boolean sdkDisabled = object.getBoolean( "sdk_disabled", Boolean.FALSE );
		final double serverTime = object.getDouble( "servertime", 0.0 );
		// An empty override means no override: ConfigFetchJob applies an override only when it is
		// neither null nor empty.
		final String appIdOverride = object.getString( "app_id_override", "" );
		final String deviceIdOverride = object.getString( "device_id_override", "" );
		return new GeneralConfig( sdkDisabled, serverTime, appIdOverride, deviceIdOverride );
	}

	private final boolean sdkDisabled;
	/**
	 * serverTime has no accessor in GeneralConfigView; it is only carried through toJson.
	 */
	private final double serverTime;
	private final String appIdOverride;
	private final String deviceIdOverride;

	private GeneralConfig( final boolean sdkDisabled,
	                       final double serverTime,
	                       @Nullable final String appIdOverride,
	                       @Nullable final String deviceIdOverride )
	{
		this.sdkDisabled = sdkDisabled;
		this.serverTime = serverTime;
		this.appIdOverride = appIdOverride;
		this.deviceIdOverride = deviceIdOverride;
	}

	private GeneralConfig()
	{
		this( false,
		      0.0,
		      "",
		      "" );
	}

	@Override
	@Nullable
	public String getAppIdOverride() { return this.appIdOverride; }

	@Override
	@Nullable
	public String getDeviceIdOverride() { return this.deviceIdOverride; }

	@Override
	public boolean isSdkDisabled() { return this.sdkDisabled; }

	@Override
	public JsonObject toJson()
	{
		final JsonObject object = JsonUtils.create();

		object.putBoolean( "sdk_disabled", this.sdkDisabled );
		object.putDouble( "servertime", this.serverTime );
		object.putString( "app_id_override", this.appIdOverride );
		object.putString( "device_id_override", this.deviceIdOverride );

		return object;
	}
}

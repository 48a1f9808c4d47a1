/*
 * Holds the Samsung referrer section, shaped like the Huawei one: an enabled flag, retries, a
 * retry wait and a timeout, with fallbacks of true, 1, 1.0 and 10.0 shared by fromJson and
 * createDefault. Only toJson reads the fields, writing them under the keys they were parsed from.
 */
package remote.config;

import androidx.annotation.NonNull;

import util.JsonObject;
import util.JsonUtils;

public final class SamsungReferrerConfig implements SamsungReferrerConfigView
{
	public static SamsungReferrerConfigView createDefault() { return new SamsungReferrerConfig(); }

	public static SamsungReferrerConfigView fromJson( @NonNull final JsonObject object )
	{
		final boolean enabled = object.getBoolean( "enabled", Boolean.TRUE );
		// A missing key and createDefault give identical values, so an empty object serializes the
		// same as the default.
		final int retries = object.getInt( "retries", 1 );
		final double retryWait = object.getDouble( "retry_wait", 1.0 );
		final double timeout = object.getDouble( "timeout", 10.0 );
		return new SamsungReferrerConfig( enabled, retries, retryWait, timeout );
	}

	private final boolean enabled;
	private final int retries;
	private final double retryWait;
	private final double timeout;

	private SamsungReferrerConfig( final boolean enabled, final int retries, final double retryWait, final double timeout )
	{
		this.enabled = enabled;
		this.retries = retries;
		this.retryWait = retryWait;
		this.timeout = timeout;
	}

	private SamsungReferrerConfig()
	{
		this( true,
		      1,
		      1.0,
		      10.0 );
	}

	@Override
	public JsonObject toJson()
	{
		final JsonObject object = JsonUtils.create();

		object.putBoolean( "enabled", this.enabled );
		object.putInt( "retries", this.retries );
		object.putDouble( "retry_wait", this.retryWait );
		object.putDouble( "timeout", this.timeout );

		return object;
	}
}

/*
 * Holds the Huawei referrer section: an enabled flag, a retry count, a retry wait and a timeout,
 * parsed with fallbacks of true, 1, 1.0 and 10.0 that match createDefault. The view exposes only
 * toJson, so these values are carried for serialization and written back under the keys they were
 * read from.
 */
package remote.config;

import androidx.annotation.NonNull;

import util.JsonObject;
import util.JsonUtils;

public final class HuaweiReferrerConfig implements HuaweiReferrerConfigView
{
	public static HuaweiReferrerConfigView createDefault() { return new HuaweiReferrerConfig(); }

	public static HuaweiReferrerConfigView fromJson( @NonNull final JsonObject object )
	{
		final boolean enabled = object.getBoolean( "enabled", Boolean.TRUE );
		// retries is read with getInt, while retry_wait and timeout are doubles; toJson writes
		// each back with the same type.
		final int retries = object.getInt( "retries", 1 );
		final double retryWait = object.getDouble( "retry_wait", 1.0 );
		final double timeout = object.getDouble( "timeout", 10.0 );
		return new HuaweiReferrerConfig( enabled, retries, retryWait, timeout );
	}

	private final boolean enabled;
	private final int retries;
	private final double retryWait;
	private final double timeout;

	private HuaweiReferrerConfig( final boolean enabled, final int retries, final double retryWait, final double timeout )
	{
		this.enabled = enabled;
		this.retries = retries;
		this.retryWait = retryWait;
		this.timeout = timeout;
	}

	private HuaweiReferrerConfig()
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

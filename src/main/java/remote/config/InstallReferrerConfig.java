/*
 * Holds the install referrer section: an enabled flag, a retry count, a retry wait and a timeout,
 * parsed with fallbacks of true, 1, 1.0 and 10.0 that match createDefault. Unlike the Huawei and
 * Samsung configs, it exposes its values. The two second-based values are converted to
 * milliseconds on each call, while retries is returned as stored.
 */
package remote.config;

import androidx.annotation.NonNull;

import util.JsonObject;
import util.JsonUtils;
import util.TimeSource;

public final class InstallReferrerConfig implements InstallReferrerConfigView
{
	public static InstallReferrerConfigView createDefault() { return new InstallReferrerConfig(); }

	public static InstallReferrerConfigView fromJson( @NonNull final JsonObject object )
	{
		final boolean enabled = object.getBoolean( "enabled", Boolean.TRUE );
		final int retries = object.getInt( "retries", 1 );
		final double retryWait = object.getDouble( "retry_wait", 1.0 );
		final double timeout = object.getDouble( "timeout", 10.0 );
		return new InstallReferrerConfig( enabled, retries, retryWait, timeout );
	}

	private final boolean enabled;
	private final int retries;
	private final double retryWait;
	private final double timeout;

	private InstallReferrerConfig( final boolean enabled, final int retries, final double retryWait, final double timeout )
	{
		this.enabled = enabled;
		this.retries = retries;
		this.retryWait = retryWait;
		this.timeout = timeout;
	}

	private InstallReferrerConfig()
	{
		this( true,
		      1,
		      1.0,
		      10.0 );
	}

	/**
	 * Converted on each call through TimeSource.secondsToMillis; the field and toJson keep
	 * seconds, so a timeout of 10.0 is written back as 10.0.
	 */
	@Override
	public long getTimeoutMillis() { return TimeSource.secondsToMillis( this.timeout ); }

	@Override
	public int getRetries() { return this.retries; }

	@Override
	public long getRetryWaitMillis() { return TimeSource.secondsToMillis( this.retryWait ); }

	@Override
	public boolean isEnabled() { return this.enabled; }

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

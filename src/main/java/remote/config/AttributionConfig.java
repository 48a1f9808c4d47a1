/*
 * Holds the attribution section of the remote config: an enabled flag and a wait given in seconds.
 * fromJson parses it, toJson writes it back under the same keys, and getWaitMillis exposes the
 * wait in milliseconds.
 */
package remote.config;

import androidx.annotation.NonNull;

import util.JsonObject;
import util.JsonUtils;
import util.TimeSource;

public final class AttributionConfig implements AttributionConfigView
{
	public static AttributionConfigView createDefault() { return new AttributionConfig(); }

	public static AttributionConfigView fromJson( @NonNull final JsonObject object )
	{
		// Missing keys fall back to the same values the no-argument constructor uses, so an empty
		// object gives the same settings as createDefault().
		final boolean enabled = object.getBoolean( "enabled", Boolean.TRUE );
		final double wait = object.getDouble( "wait", 3.0 );
		return new AttributionConfig( enabled, wait );
	}

	private final boolean enabled;
	private final double waitSeconds;

	private AttributionConfig( final boolean enabled, final double waitSeconds )
	{
		this.enabled = enabled;
		this.waitSeconds = waitSeconds;
	}

	private AttributionConfig() { this( true, 3.0 ); }

	@Override
	public long getWaitMillis() { return TimeSource.secondsToMillis( this.waitSeconds ); }

	@Override
	public boolean isEnabled() { return this.enabled; }

	@Override
	public JsonObject toJson()
	{
		final JsonObject object = JsonUtils.create();

		object.putBoolean( "enabled", this.enabled );
		object.putDouble( "wait", this.waitSeconds );

		return object;
	}
}

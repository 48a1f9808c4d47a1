/*
 * Holds the sessions section: an enabled flag, a minimum of 30 seconds and a window of 600 seconds
 * by default, parsed and serialized under the same keys. The getters convert the stored seconds to
 * milliseconds on each call, while toJson keeps the raw seconds.
 */
package remote.config;

import androidx.annotation.NonNull;

import util.JsonObject;
import util.JsonUtils;
import util.TimeSource;

public final class SessionConfig implements SessionConfigView
{
	public static SessionConfigView createDefault() { return new SessionConfig(); }

	public static SessionConfigView fromJson( @NonNull final JsonObject object )
	{
		final boolean enabled = object.getBoolean( "enabled", Boolean.TRUE );
		final double minimum = object.getDouble( "minimum", 30.0 );
		final double window = object.getDouble( "window", 600.0 );
		return new SessionConfig( enabled, minimum, window );
	}

	private final boolean enabled;
	private final double minimum;
	private final double window;

	private SessionConfig( final boolean enabled, final double minimum, final double window )
	{
		this.enabled = enabled;
		this.minimum = minimum;
		this.window = window;
	}

	/**
	 * Matches the fromJson fallbacks, so an empty sessions object and createDefault hold the same
	 * values.
	 */
	private SessionConfig() { this( true, 30.0, 600.0 ); }

	@Override
	public long getWindowMillis() { return TimeSource.secondsToMillis( this.window ); }

	@Override
	public long getMinimumMillis() { return TimeSource.secondsToMillis( this.minimum ); }

	@Override
	public boolean isEnabled() { return this.enabled; }

	@Override
	public JsonObject toJson()
	{
		final JsonObject object = JsonUtils.create();

		object.putBoolean( "enabled", this.enabled );
		object.putDouble( "minimum", this.minimum );
		object.putDouble( "window", this.window );
		return object;
	}
}

/*
 * Holds the init section: a staleness period in seconds, 14400 by default, and an init token,
 * empty by default. getStalenessMillis supplies the window ConfigFetchJob uses to judge whether
 * the stored config is still fresh.
 */
package remote.config;

import androidx.annotation.NonNull;

import util.JsonObject;
import util.JsonUtils;
import util.TimeSource;

public final class InitConfig implements InitConfigView
{
	public static InitConfigView createDefault() { return new InitConfig(); }

	public static InitConfigView fromJson( @NonNull final JsonObject object )
	{
		final double stalenessSeconds = object.getDouble( "staleness", 14400.0 );
		final String initToken = object.getString( "init_token", "" );
		return new InitConfig( stalenessSeconds, initToken );
	}

	private final double stalenessSeconds;
	private final String initToken;

	private InitConfig( final double stalenessSeconds, @NonNull final String initToken )
	{
		this.stalenessSeconds = stalenessSeconds;
		this.initToken = initToken;

	}

	private InitConfig()
	{
		this( 14400.0,
		      "" );
	}
	
	/**
	 * Any converted value below 250 is raised to 250, so the window is never shorter than 250 ms;
	 * toJson keeps the raw seconds.
	 */
	@Override
	public long getStalenessMillis() { return Math.max( TimeSource.secondsToMillis( this.stalenessSeconds ), 250L ); }

	@Override
	public String getInitToken() { return this.initToken; }

	@Override
	public JsonObject toJson()
	{
		final JsonObject object = JsonUtils.create();
		object.putDouble( "staleness", this.stalenessSeconds );
		object.putString( "init_token", this.initToken );
		return object;
	}
}

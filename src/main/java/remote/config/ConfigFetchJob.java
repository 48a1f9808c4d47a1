/*
 * Fetches the remote SDK config as a persistent job on the IO queue and stores the result in the
 * profile. Each framework hook casts the session to JobContext and delegates: onStart resets the
 * attempt counter, shouldExecute asks isFetchDue, execute sends the request, and onComplete passes
 * the ApiResponse to processResponse. The attemptCount field is shared by beginAttempt and
 * sendConfigRequest, so a failed send with a retry delay raises the number reported on the next
 * send. processResponse replaces the stored config, then compares the previous and new configs to
 * reset consent, request an install resend or apply ID overrides.
 */
package remote.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.job.Job;
import app.job.JobContext;
import app.job.JobFactory;
import app.job.ModuleRegistry;
import app.job.result.JobOutcome;
import app.job.result.JobOutcomes;
import app.job.result.JobResult;
import app.job.result.JobResults;
import app.network.ApiResponse;
import app.network.SendResult;
import app.payload.Payload;
import app.payload.PayloadFactory;
import app.scheduler.SessionBase;
import util.StringUtils;
import util.TimeSource;
import util.log.Logger;
import util.log.LogManager;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.measurement.base.datapoint.internal.SdkTimingAction;
import com.kochava.measurement.base.payload.internal.PayloadType;
import com.kochava.measurement.base.privacy.consent.internal.ConsentState;

import java.util.Collections;

public final class ConfigFetchJob
	extends Job
{
	/**
	 * The same tag is passed to the superclass as the job id and to the logger.
	 */
	public static final String JOB_TAG = ModuleRegistry.CONFIG_JOB_ID;
	private static final Logger LOG = LogManager.getInstance().getLogger( "Base", JOB_TAG );

	public static JobFactory create() { return new ConfigFetchJob(); }

	@Override
	protected JobResult execute( final SessionBase session, final JobAction currentAction )
	{
		// The session must be a JobContext; any other SessionBase makes this cast throw
		// ClassCastException.
		return sendConfigRequest( ( JobContext ) session, currentAction );
	}

	@Override
	protected void onComplete( final SessionBase session, @Nullable final Object output, final boolean isTaskSuccess, final boolean isEngineRooted )
	{
		// output must be null or an ApiResponse; the null case is handled at the top of
		// processResponse.
		processResponse( ( JobContext ) session, ( ApiResponse ) output, isTaskSuccess, isEngineRooted );
	}

	@Override
	protected void onStart( final SessionBase session )
	{
		beginAttempt( ( JobContext ) session );
	}

	@Override
	protected JobOutcome prepare( final SessionBase session )
	{
		return createOutcome( ( JobContext ) session );
	}

	@Override
	protected boolean shouldExecute( final SessionBase session )
	{
		return isFetchDue( ( JobContext ) session );
	}

	/**
	 * Attempt number sent with each config request; it starts at 1 and beginAttempt sets it back
	 * to 1 on every start.
	 */
	private int attemptCount;

	private ConfigFetchJob()
	{
		super( "Base",
		       ModuleRegistry.GROUP_ID,
		       JOB_TAG,
		       "",
		       Collections.singletonList( ModuleRegistry.DEPENDENCY_ID ),
		       JobType.Persistent,
		       TaskQueue.IO,
		       LOG );

		this.attemptCount = 1;
	}

	private void applyResponseChanges( @NonNull final JobContext jobCtx,
	                                   @NonNull final SdkConfigView originalConfig,
	                                   @NonNull final SdkConfigView responseConfig )
	{
		// Consent
		if( jobCtx.profile.consent().getState() == ConsentState.DECLINED )
		{
			// Only a declined consent is revisited. When gdpr_applies differs between the stored
			// and the new config, consent is reset, and a change to not applying also records
			// ConsentUnrestricted. Example: stored true and new false resets and records; stored
			// false and new true only resets.
			final boolean gdprApplied = originalConfig.getPrivacy().getGdprSettings().isGdprApplies();
			final boolean gdprApplies = responseConfig.getPrivacy().getGdprSettings().isGdprApplies();

			if( gdprApplied != gdprApplies )
			{
				jobCtx.profile.resetConsent( jobCtx.instance,
				                             jobCtx.dataPoints,
				                             jobCtx.taskManager,
				                             jobCtx.networking,
				                             jobCtx.listener );

				if( !gdprApplies ) { jobCtx.dataPoints.recordTiming( SdkTimingAction.ConsentUnrestricted ); }
			}
		}

		// A resend is requested only for a non-null, non-empty ID that differs from the stored
		// one: stored "a" and new "b" requests it, while a new "a", an empty ID or a null ID does
		// not.
		final String responseResendId = responseConfig.getInstall().getResendId();
		if( !StringUtils.isNullOrEmpty( responseResendId )
			&& !responseResendId.equals( originalConfig.getInstall().getResendId() ) )
		{
			LOG.debug( "Install Resend ID changed" );
			jobCtx.profile.requestInstallResend();
		}

		// Overrides are applied on every response that carries a non-empty value, not only when
		// the value changed; an empty or null value leaves the stored app GUID as it is.
		final String appIdOverride = responseConfig.getGeneral().getAppIdOverride();
		if( !StringUtils.isNullOrEmpty( appIdOverride ) )
		{
			LOG.debug( "Applying App GUID override" );
			jobCtx.profile.main().setAppGuid( appIdOverride );
		}

		// Same rule as the app GUID override, applied to the install ID.
		final String deviceIdOverride = responseConfig.getGeneral().getDeviceIdOverride();
		if( !StringUtils.isNullOrEmpty( deviceIdOverride ) )
		{
			LOG.debug( "Applying Install ID override" );
			jobCtx.profile.main().setInstallId( deviceIdOverride );
		}
	}

	/**
	 * Called from onStart, so every start reports attempt 1 on its first send and records
	 * ConfigStarted.
	 */
	protected void beginAttempt( @NonNull final JobContext jobCtx )
	{
		this.attemptCount = 1;
		jobCtx.dataPoints.recordTiming( SdkTimingAction.ConfigStarted );
	}

	protected JobOutcome createOutcome( @NonNull final JobContext jobCtx )
	{
		return JobOutcomes.none();
	}

	protected boolean isFetchDue( @NonNull final JobContext jobContext )
	{
		final SdkConfigView lastResponse = jobContext.profile.config().getResponse();
		final long lastFetchMillis = jobContext.profile.config().getReceivedTimeMillis();
		final long stalenessMillis = lastResponse.getInitConfig().getStalenessMillis();
		final long currentTimeMillis = TimeSource.now();

		// Example: with a start at 1000, a last fetch at 1500 and a staleness of 250 ms,
		// isInitValid is true and isNotStale stays true until the clock reaches 1750. A fetch
		// stored before this start, such as at 900, makes isInitValid false whatever the
		// staleness.
		final boolean isInitValid = ( lastFetchMillis >= jobContext.instance.getStartTimeMillis() );
		final boolean isNotStale = ( lastFetchMillis + stalenessMillis ) > currentTimeMillis;

		// True while the stored config was fetched since this start and is not yet stale
		return isNotStale && isInitValid;
	}

	@NonNull
	protected JobResult sendConfigRequest( @NonNull final JobContext jobCtx, @NonNull final JobAction action )
	{
		// The payload carries the instance start time, start count, current time, session uptime
		// and active-state details; fill then adds the data points.
		final Payload request = PayloadFactory.create( PayloadType.Config,
		                                               jobCtx.instance.getStartTimeMillis(),
		                                               jobCtx.profile.main().getStartCount(),
		                                               TimeSource.now(),
		                                               jobCtx.session.getUptimeMillis(),
		                                               jobCtx.session.isStateActive(),
		                                               jobCtx.session.getStateActiveCount() );

		request.fill( jobCtx.instance.getContext(), jobCtx.dataPoints );

		// attemptCount is passed here, so a retry after one failed attempt that had a delay sends
		// 2.
		final SendResult responseResult = jobCtx.networking.send( jobCtx.instance.getStartTimeMillis(),
		                                                          request,
		                                                          jobCtx.instance.getContext(),
		                                                          attemptCount );

		// If the job is no longer active, do not continue executing it.
		if( !isActive() ) { return JobResults.cancelled(); }

		// If request was not successful, determine next steps.
		if( !responseResult.isSuccess() )
		{
			// A retry delay of -1 leaves attemptCount unchanged; any other delay raises it for the
			// next send. The delay itself goes into the failed result in both cases.
			if( responseResult.getRetryDelayMillis() != -1L ) { attemptCount += 1; }
			return JobResults.failed( responseResult.getRetryDelayMillis() );
		}

		return JobResults.completed( responseResult );
	}

	protected void processResponse( @NonNull final JobContext jobCtx,
	                                @Nullable final ApiResponse response,
	                                final boolean isTaskSuccess,
	                                final boolean isEngineRooted )
	{
		// With no response, the stored config, its receive time and consent all stay as they were.
		if( response == null )
		{
			LOG.debug( "Completed without response data" );
			return;
		}

		// The previous config must be read before setResponse replaces it; reading it afterwards
		// would make every comparison in applyResponseChanges see equal values.
		final SdkConfigView originalConfig = jobCtx.profile.config().getResponse();
		final SdkConfigView currentConfig = SdkConfig.fromJson( response.getData().asObject() );

		jobCtx.profile.config().setResponse( currentConfig );
		jobCtx.profile.config().setResponseInfo( response.getInfo() );
		// isFetchDue reads this receive time, so this write starts the staleness window for the
		// new config.
		jobCtx.profile.config().setReceivedTimeMillis( TimeSource.now() );
		jobCtx.profile.config().setReceived( true );

		// Apply consent changes and overrides from the new config
		applyResponseChanges( jobCtx, originalConfig, currentConfig );

		// Runs after applyResponseChanges, so any consent reset made there is already in place.
		jobCtx.profile.updateConsent( jobCtx.instance,
		                              jobCtx.dataPoints,
		                              jobCtx.taskManager,
		                              jobCtx.networking,
		                              jobCtx.listener );

		LOG.debug( "Config" );
		LOG.debug( currentConfig.toJson() );

		jobCtx.dataPoints.recordTiming( SdkTimingAction.ConfigCompleted );

		LOG.info( "Intelligent Consent is " +
		          ( ( currentConfig.getPrivacy().getGdprSettings().isGdprEnabled() ) ? "Enabled" : "Disabled" ) +
		          " and " +
		          ( ( currentConfig.getPrivacy().getGdprSettings().isGdprApplies() ) ? "applies" : "does not apply" ) +
		          " to this user" );

		if( currentConfig.getPrivacy().getGdprSettings().isGdprEnabled() )
		{
			LOG.debug( "Intelligent Consent status is " + jobCtx.profile.consent().getState().key );
		}

		LOG.info( "The install " +
		          ( ( jobCtx.profile.install().isSent() ) ? "has already" : "has not yet" ) +
		          " been sent" );
	}
}

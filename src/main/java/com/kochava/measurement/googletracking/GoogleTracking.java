/*
 * Singleton module that, on controller attach, queues one advertising-id tracking job if settings
 * enable it and cancels it otherwise; the job waits in the queue until setController marks the
 * module ready and then flushes it.
 */
package com.kochava.measurement.googletracking;

import android.content.Context;

import androidx.annotation.NonNull;

import logmanager.LogManager;

import controller.Controller;

import logging.Logger;

import trackingapi.GoogleTrackingApi;

import tracking.GoogleTrackingJob;
import tracking.GoogleTrackingSettings;

/**
 * Google module that manages the advertising id api.
 *
 */
public final class GoogleTracking extends com.kochava.measurement.base.modules.internal.Module<Controller> implements GoogleTrackingApi
{
	private static final Logger logger = LogManager.getInstance().getLogger("GoogleTracking", "GoogleTracking");

	private GoogleTracking()
	{
		super(logger);
	}

	@NonNull
	public static GoogleTrackingApi getInstance()
	{
		return InstanceHolder.instance;
	}

	@Override
	protected void onControllerAttached(@NonNull final Context context)
	{
		if (GoogleTrackingSettings.isEnabled())
		{
			enqueue(GoogleTrackingJob.create());
		}
		else
		{
			// This branch runs on every attach while tracking is off, so cancel is repeated each
			// time a controller is set.
			GoogleTrackingSettings.cancel();
		}
	}

	@Override
	protected void onControllerDetached()
	{
	}

	private abstract static class InstanceHolder
	{
		@NonNull
		final static GoogleTracking instance = new GoogleTracking();
	}
}

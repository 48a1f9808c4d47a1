/*
 * Singleton module that, once a controller is attached, queues an install-referrer job and an
 * update job when each is enabled in config, and cancels each disabled one instead. Jobs enqueued
 * during attach wait in the module queue because Module.setController sets ready only after
 * onControllerAttached returns; the following flushQueue then hands them to the controller in
 * order.
 */
package com.kochava.measurement.google;

import android.content.Context;

import androidx.annotation.NonNull;

import referrer.GoogleInstallReferrerConfig;
import app.referrer.GoogleInstallReferrerJob;
import referrer.GoogleReferrerUpdateJob;

import logmanager.LogManager;

import controller.Controller;

import logging.Logger;

import googleapi.GoogleApi;

/**
 * Google module that enqueues its install and update jobs when a controller is attached.
 *
 */
public final class Google extends com.kochava.measurement.base.modules.internal.Module<Controller> implements GoogleApi
{
	private static final Logger logger = LogManager.getInstance().getLogger("Google", "Google");

	private Google()
	{
		super(logger);
	}

	@NonNull
	public static GoogleApi getInstance()
	{
		// The holder class is loaded on first call, so the single instance is created lazily.
		return InstanceHolder.instance;
	}

	@Override
	protected void onControllerAttached(@NonNull final Context context)
	{
		if (GoogleInstallReferrerConfig.isInstallEnabled())
		{
			enqueue(GoogleInstallReferrerJob.create());
		}
		else
		{
			GoogleInstallReferrerConfig.cancelInstall();
		}

		if (GoogleInstallReferrerConfig.isUpdateEnabled())
		{
			enqueue(GoogleReferrerUpdateJob.create());
		}
		else
		{
			GoogleInstallReferrerConfig.cancelUpdate();
		}
	}

	@Override
	protected void onControllerDetached()
	{
	}

	private abstract static class InstanceHolder
	{
		@NonNull
		final static Google instance = new Google();
	}
}

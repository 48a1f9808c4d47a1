package com.kochava.measurement.base.modules.internal;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import events.Event;

import java.util.ArrayDeque;
import java.util.Deque;

import controller.Controller;
import controller.ControllerListener;

import logging.Logger;

/**
 * Abstract module class.
 *
 * @param <T> The Controller type associated with this module.
 */
public abstract class Module<T extends Controller> implements ControllerListener<T>
{
	// MODULE WRAPPER
	@NonNull
	private final Logger logger;

	@NonNull
	protected final Object lock = new Object();

	@NonNull
	public final Deque<Event> queue = new ArrayDeque<>();

	@Nullable
	private T controller;

	private boolean ready = false;

	protected Module(@NonNull final Logger logger)
	{
		this.logger = logger;
	}

	// INTERNAL
	@SuppressLint("WrongThread")
	private void flushQueue()
	{
		// Both callers hold lock, so the controller and ready flag cannot change while the queue
		// drains.
		final Controller cachedController = this.controller;
		// Without an attached, ready controller, events stay queued until setController supplies
		// one.
		if (cachedController == null || !ready)
		{
			return;
		}

		//noinspection InfiniteLoopStatement
		while (true)
		{
			final Event event = queue.poll();
			if (event == null)
			{
				// Queue is empty, stop loop.
				return;
			}

			// A failing event is logged and dropped, and the loop moves on, so one bad event does
			// not block the ones behind it.
			try
			{
				cachedController.process(event);
			}
			catch (final Throwable t)
			{
				logger.error("flushQueue", t);
			}
		}
	}

	/**
	 * Enqueue an Event. If no Controller has been set on this object yet, the Event stays pending until one is set.
	 *
	 * @param event The Event to enqueue.
	 */
	protected final void enqueue(@NonNull final Event event)
	{
		synchronized (lock)
		{
			queue.offer(event);
			flushQueue();
		}
	}

	public final T getController()
	{
		synchronized (lock)
		{
			return controller;
		}
	}

	@Override
	public final void setController(@Nullable final T controller)
	{
		synchronized (lock)
		{
			this.controller = controller;
			if (controller != null)
			{
				// Runs before ready is set, so anything the callback enqueues waits and is drained
				// in order just after. Java monitors are reentrant, so enqueue from the callback
				// does not deadlock.
				onControllerAttached(controller.getContext());
				ready = true;
				flushQueue();
			}
			else
			{
				// Detaching discards pending events; they are never handed to a later controller.
				ready = false;
				onControllerDetached();
				queue.clear();
			}
		}
	}

	protected abstract void onControllerAttached(@NonNull Context context);

	protected abstract void onControllerDetached();
}

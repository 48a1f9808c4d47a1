package com.kochava.measurement.base.log;

import androidx.annotation.NonNull;

/**
 * Constants run from least to most verbose, NONE first and TRACE last.
 */
public enum LogLevel
{
	NONE,

	ERROR,

	WARN,

	INFO,

	DEBUG,

	TRACE;

	/**
	 * Maps an Android log priority to a log level. Unknown priorities map to INFO.
	 *
	 * @param level Received log level.
	 * @return Level.
	 */
	@NonNull
	public static LogLevel fromCode(int level)
	{
		// ASSERT maps to NONE, so getCode and fromCode round-trip for every constant.
		switch (level)
		{
			case android.util.Log.ERROR:
			{
				return ERROR;
			}
			case android.util.Log.WARN:
			{
				return WARN;
			}
			case android.util.Log.INFO:
			{
				return INFO;
			}
			case android.util.Log.DEBUG:
			{
				return DEBUG;
			}
			case android.util.Log.VERBOSE:
			{
				return TRACE;
			}
			case android.util.Log.ASSERT:
			{
				return NONE;
			}
			default:
			{
				return INFO;
			}
		}
	}

	public final int getCode()
	{
		switch (this)
		{
			case ERROR:
			{
				return android.util.Log.ERROR;
			}
			case WARN:
			{
				return android.util.Log.WARN;
			}
			case INFO:
			{
				return android.util.Log.INFO;
			}
			case DEBUG:
			{
				return android.util.Log.DEBUG;
			}
			case TRACE:
			{
				return android.util.Log.VERBOSE;
			}
			case NONE:
			{
				return android.util.Log.ASSERT;
			}
			default:
			{
				return android.util.Log.INFO;
			}
		}
	}

	/**
	 * Returns a formatted name for this log level.
	 *
	 * @return A string representing this level.
	 */
	@NonNull
	@Override
	public final String toString()
	{
		// Built from the Android priority code rather than the constant name, so renaming a
		// constant does not change the printed level.
		return logging.LogFormatter.formatLevel(getCode(), true);
	}
}

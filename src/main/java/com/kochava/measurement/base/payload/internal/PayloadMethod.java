/*
 * Maps lowercase keys to the two request methods; fromKey resolves a key back to its constant.
 */
package com.kochava.measurement.base.payload.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public enum PayloadMethod
{
	Post("post"),
	Get("get");

	@NonNull
	public final String key;

	PayloadMethod(@NonNull final String key)
	{
		this.key = key;
	}

	@NonNull
	public static PayloadMethod fromKey(@Nullable final String method)
	{
		for (final PayloadMethod payloadMethod : PayloadMethod.values())
		{
			if (payloadMethod.key.equals(method))
			{
				return payloadMethod;
			}
		}

		// Null or unmatched keys, including "GET" since equals is case-sensitive, fall back to
		// Post.
		return PayloadMethod.Post;
	}
}

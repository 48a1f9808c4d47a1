/*
 * Contract for an outgoing payload: its type, its data and JSON bodies, its target URL, request
 * building with an attempt limit and retry delays, and a send decision and send action that each
 * take a Context and a k_2 argument.
 */
package app.payload;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.measurement.base.payload.internal.PayloadType;

public interface Payload {

	@NonNull PayloadType getType();

	@NonNull l5.f_2 getData();

	@NonNull l5.f_2 getJson();

	@NonNull Uri getUrl();

	/**
	 * This can return null, so callers must check the result before using it.
	 */
	@Nullable p5.d_2 buildRequest(@NonNull Context context,
								  @NonNull Uri url,
								  int maxAttempts,
								  @NonNull long[] retryDelays);

	boolean shouldSend(@NonNull Context context,
					   @NonNull com.kochava.measurement.base.datapoint.internal.k_2 payloadRequester);

	@Nullable l5.f_2 toJson();

	void send(@NonNull Context context,
			  @NonNull com.kochava.measurement.base.datapoint.internal.k_2 payloadRequester);
}

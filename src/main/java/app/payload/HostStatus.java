/*
 * Records one host's working and failing times, clamped at zero, and judges its health by
 * comparing the two. Instances come from create or fromJson. toJson writes the same keys that
 * fromJson reads, so a round trip keeps all three values. listFromJson and listToJson apply that
 * pair to whole arrays and skip null entries.
 */
package app.payload;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.Contract;

import l5.f_2;

public final class HostStatus
		implements HostStatusInfo {

	private final String host;

	private final long workingTimeMillis;

	private final long failingTimeMillis;

	@NonNull
	@Contract(value = "_, _, _ -> new", pure = true)
	public static HostStatusInfo create(@NonNull final String host,
										final long workingTimeMillis,
										final long failingTimeMillis) {
		return new HostStatus(host, workingTimeMillis, failingTimeMillis);
	}

	@NonNull
	public static HostStatusInfo fromJson(@NonNull final f_2 obj) {
		final String host = obj.k("host", "");
		final long workingTimeMillis = obj.i("working_time_millis", 0L);
		final long failingTimeMillis = obj.i("failing_time_millis", 0L);
		
		return new HostStatus(host,
							  workingTimeMillis,
							  failingTimeMillis);
	}

	@NonNull
	public static List listFromJson(@NonNull final l5.b_2 obj) {
		final List<HostStatusInfo> list = new ArrayList<HostStatusInfo>();
		for (int i = 0; i < obj.length(); i++) {
			final f_2 child = obj.l(i, false);
			// A null child is skipped, so the returned list can be shorter than the array's
			// length.
			if (child != null) {
				list.add(HostStatus.fromJson(child));
			}
		}

		return list;
	}

	@NonNull
	public static l5.b_2 listToJson(@NonNull final List list) {
		final l5.b_2 arr = l5.a_2.c();

		for (final Object obj : list) {
			if (obj == null) {
				continue;
			}

			// Every non-null element must implement HostStatusInfo; any other type throws
			// ClassCastException here.
			final HostStatusInfo dataPoint = (HostStatusInfo)obj;
			final f_2 child = dataPoint.toJson();
			arr.i(child, true);
		}

		return arr;
	}

	@Override
	public long getFailingTimeMillis() {
		return failingTimeMillis;
	}

	@NonNull
	@Override
	public String getHost() {
		return host;
	}

	@Override
	public boolean hasRecordedTime() {
		// Zero also means nothing was recorded, because the constructor turns negative inputs into
		// zero.
		return workingTimeMillis != 0 || failingTimeMillis != 0;
	}

	@Override
	public boolean isHealthy() {
		// A tie counts as healthy once a time exists: working 500 and failing 500 is healthy,
		// while 0 and 0 is not.
		return hasRecordedTime() && workingTimeMillis >= failingTimeMillis;
	}

	@Override
	public long getWorkingTimeMillis() {
		return workingTimeMillis;
	}

	@Override
	public long getMaxTimeMillis() {
		// Working 300 and failing 800 give 800; both values are already non-negative.
		return Math.max(workingTimeMillis, failingTimeMillis);
	}

	@NonNull
	@Override
	public f_2 toJson() {
		final f_2 obj = l5.e_2.B();
		obj.d("host", host);
		obj.a("working_time_millis", workingTimeMillis);
		obj.a("failing_time_millis", failingTimeMillis);
		return obj;
	}

	private HostStatus(@NonNull final String host,
					   final long workingTimeMillis,
					   final long failingTimeMillis) {
		this.host = host;
		// Negative inputs are stored as zero, so -20 becomes 0 and later counts as no recorded
		// time.
		this.workingTimeMillis = Math.max(0, workingTimeMillis);
		this.failingTimeMillis = Math.max(0, failingTimeMillis);
	}
}

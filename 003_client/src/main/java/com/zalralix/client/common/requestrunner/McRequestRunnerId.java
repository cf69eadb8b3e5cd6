/*
 * Identifies request runners by a number drawn from a counter shared by all instances; equalsTS,
 * equals, hashCode and compareTo compare only that number.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MiId;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids are numbered in creation order, so a later runner has a greater id.
 */
final class McRequestRunnerId implements MiId {
	private static final long serialVersionUID = 1L;

	private static final AtomicLong counter = new AtomicLong();

	private final long number;

	McRequestRunnerId() {
		// incrementAndGet is atomic, so ids created on different threads never repeat; the first
		// id is 1.
		this.number = counter.incrementAndGet();
	}

	@Override
	public boolean equalsTS(final MiId other) {
		return other instanceof McRequestRunnerId && ((McRequestRunnerId)other).number == this.number;
	}

	@Override
	@Deprecated
	public boolean equals(final Object o) {
		return o instanceof MiId && equalsTS((MiId)o);
	}

	@Override
	public int hashCode() {
		return Long.hashCode(this.number);
	}

	@Override
	public int compareTo(final MiId other) {
		// other must be a McRequestRunnerId, or the cast throws.
		return Long.compare(this.number, ((McRequestRunnerId)other).number);
	}

	@Override
	public String toString() {
		return "Runner " + this.number;
	}
}

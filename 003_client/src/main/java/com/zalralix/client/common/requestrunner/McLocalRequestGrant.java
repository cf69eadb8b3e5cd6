/*
 * Represents a yes or no answer to whether a request may be carried out locally, with an optional
 * follow-up Runnable. The refusal and the plain acceptance are shared constants. giveGrant builds
 * a new instance that holds a follow-up. combine merges two grants: any refusal wins, and
 * otherwise the follow-ups are kept, or chained so this grant's runs first.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

public final class McLocalRequestGrant implements MiLocalRequestGrant {
	final MiOpt<Runnable> post;
	final boolean grant;

	private McLocalRequestGrant(final boolean grant, final MiOpt<Runnable> post) {
		this.post = post;
		this.grant = grant;
	}

	private static final MiLocalRequestGrant GRANT_REFUSED = new McLocalRequestGrant(false, McOpt.<Runnable> none());

	public static MiLocalRequestGrant refuseGrant() {
		return GRANT_REFUSED;
	}

	private static final MiLocalRequestGrant GRANT_ACCEPT_SIMPLE = new McLocalRequestGrant(true, McOpt.<Runnable> none());

	public static MiLocalRequestGrant giveGrantSimple() {
		return GRANT_ACCEPT_SIMPLE;
	}

	private static final MiLocalRequestGrant GRANT_FORCE = new McForceLocalRequestGrant();

	public static MiLocalRequestGrant forceGiveGrant() {
		return GRANT_FORCE;
	}

	public static MiLocalRequestGrant giveGrant(final Runnable runnable) {
		return new McLocalRequestGrant(true, McOpt.opt(runnable));
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McLocalRequestGrant: ").append(grant).append('[').append(post).append(']');
		return sb.toString();
	}

	@Override
	public boolean canPerformLocally() {
		return grant;
	}

	@Override
	public MiOpt<Runnable> getPost() {
		return post;
	}

	@Override
	public MiLocalRequestGrant combine(final MiLocalRequestGrant otherGrant) {
		// A refusal on either side makes the result the shared refused constant, whatever
		// follow-ups the grants hold.
		if (!canPerformLocally() || !otherGrant.canPerformLocally()) {
			return refuseGrant();
		}
		// When one side has no follow-up, the other grant is returned as it is, with no wrapping;
		// a simple acceptance combined with giveGrant(r) yields that same giveGrant(r) instance.
		if (getPost().isNone()) {
			return otherGrant;
		}
		if (otherGrant.getPost().isNone()) {
			return this;
		}
		final Runnable combinedRunnable = new Runnable() {
			@Override
			public void run() {
				getPost().get().run();
				otherGrant.getPost().get().run();
			}
		};
		return giveGrant(combinedRunnable);
	}

}

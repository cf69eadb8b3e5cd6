/*
 * Decides whether a client version is accepted by checking it against lists of denied and allowed
 * version ranges. explain does the work, and isCompatible only asks whether its answer is ALLOWED.
 * Both lists are copied at construction, so later changes to the caller's lists have no effect.
 */
package com.zalralix.api.version;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.util.ArrayList;
import java.util.List;

/**
 * Allowed and denied ranges; a denied range wins over an allowed one.
 */
public final class McCompatibilityRule implements MiCompatibilityRule {

	private static final long serialVersionUID = 1L;

	private final List<MiVersionRange> allowed;
	private final List<MiVersionRange> denied;

	public McCompatibilityRule(final List<MiVersionRange> allowed, final List<MiVersionRange> denied) {
		this.allowed = new ArrayList<>(allowed);
		this.denied = new ArrayList<>(denied);
	}

	@Override
	public boolean isCompatible(final MiVersion clientVersion) {
		return explain(clientVersion).getType() == MeExplanationType.ALLOWED;
	}

	@Override
	public MiExplanation explain(final MiVersion clientVersion) {
		// With no ranges at all the answer is UNDEFINED, which isCompatible treats as
		// incompatible.
		if(this.allowed.isEmpty() && this.denied.isEmpty()) {
			return explanation(MeExplanationType.UNDEFINED, McOpt.none());
		}
		// Denied ranges are checked first, so a version in both lists is refused. Example: allowed
		// [10.0,11.0) with denied [10.2,10.3) refuses 10.2.5 but accepts 10.1.0.
		for(final MiVersionRange range : this.denied) {
			if(range.contains(clientVersion)) {
				return explanation(MeExplanationType.DENIED, McOpt.opt(range));
			}
		}
		for(final MiVersionRange range : this.allowed) {
			if(range.contains(clientVersion)) {
				return explanation(MeExplanationType.ALLOWED, McOpt.opt(range));
			}
		}
		// Ranges exist, but none contains the version.
		return explanation(MeExplanationType.UNSUPPORTED, McOpt.none());
	}

	private static MiExplanation explanation(final MeExplanationType type, final MiOpt<MiVersionRange> range) {
		return new MiExplanation() {
			@Override
			public MeExplanationType getType() {
				return type;
			}

			@Override
			public MiOpt<MiVersionRange> getVersionRange() {
				return range;
			}
		};
	}

	@Override
	public String toString() {
		return "McCompatibilityRule [allowed=" + this.allowed + ", denied=" + this.denied + "]";
	}
}

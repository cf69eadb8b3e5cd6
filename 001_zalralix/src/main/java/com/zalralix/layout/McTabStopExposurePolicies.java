/*
 * Supplies exposure policies: shared constant instances for always-allow and always-deny, plus
 * and/or combinators. A combinator wraps two policies and asks them for each position and type.
 * Every policy's toString gives readable nested text, which appears in the ruler's toString.
 */
package com.zalralix.layout;

public final class McTabStopExposurePolicies {

	private static final MiTabStopExposurePolicy ALLOW = new MiTabStopExposurePolicy() {
		@Override
		public boolean isExposureAllowed(final int position, final MeTabType type) {
			return true;
		}

		@Override
		public String toString() {
			return "alwaysAllowExposure";
		}
	};

	private static final MiTabStopExposurePolicy DENY = new MiTabStopExposurePolicy() {
		@Override
		public boolean isExposureAllowed(final int position, final MeTabType type) {
			return false;
		}

		@Override
		public String toString() {
			return "alwaysDenyExposure";
		}
	};

	private McTabStopExposurePolicies() {
	}

	public static MiTabStopExposurePolicy alwaysAllowExposure() {
		return ALLOW;
	}

	public static MiTabStopExposurePolicy alwaysDenyExposure() {
		return DENY;
	}

	public static MiTabStopExposurePolicy and(final MiTabStopExposurePolicy first, final MiTabStopExposurePolicy second) {
		return new MiTabStopExposurePolicy() {
			@Override
			public boolean isExposureAllowed(final int position, final MeTabType type) {
				// Short-circuits: second is not asked when first refuses.
				return first.isExposureAllowed(position, type) && second.isExposureAllowed(position, type);
			}

			@Override
			public String toString() {
				return "(" + first + " and " + second + ")";
			}
		};
	}

	public static MiTabStopExposurePolicy or(final MiTabStopExposurePolicy first, final MiTabStopExposurePolicy second) {
		return new MiTabStopExposurePolicy() {
			@Override
			public boolean isExposureAllowed(final int position, final MeTabType type) {
				// Second is asked only when first refuses.
				return first.isExposureAllowed(position, type) || second.isExposureAllowed(position, type);
			}

			@Override
			public String toString() {
				return "(" + first + " or " + second + ")";
			}
		};
	}
}

/*
 * Pairs a target window name with an optional link to open there. The builder starts with an
 * undefined window name. Its link is fixed by the constructor used: the one taking a link wraps
 * it, and the no-argument one leaves it none.
 */
package com.zalralix.api.links;

import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

public final class McWindowLink implements MiWindowLink {

	private static final long serialVersionUID = 1L;

	private final MiKey targetWindowName;
	private final MiOpt<MiLink> link;

	private McWindowLink(final MiKey targetWindowName, final MiOpt<MiLink> link) {
		this.targetWindowName = targetWindowName;
		this.link = link;
	}

	@Override
	public MiKey getTargetWindowName() {
		return this.targetWindowName;
	}

	@Override
	public MiOpt<MiLink> getLink() {
		return this.link;
	}

	@Override
	public String toString() {
		return "McWindowLink [" + this.targetWindowName + ", " + this.link + "]";
	}

	public static final class Builder {
		private MiKey targetWindowName = McKey.undefined();
		private final MiOpt<MiLink> link;

		public Builder(final MiLink link) {
			// The link cannot be changed after construction; only the window name has a setter.
			this.link = McOpt.opt(link);
		}

		/** A window link to no target. */
		public Builder() {
			this.link = McOpt.none();
		}

		public Builder setTargetWindowName(final MiKey windowName) {
			// Passed through McAbstractLink.orUndefined like the other link keys.
			this.targetWindowName = McAbstractLink.orUndefined(windowName);
			return this;
		}

		public MiWindowLink build() {
			return new McWindowLink(this.targetWindowName, this.link);
		}
	}
}

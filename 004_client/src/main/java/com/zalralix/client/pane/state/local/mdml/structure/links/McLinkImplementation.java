/*
 * Records which single kind of target a link uses: a named action, a URL expression or a workspace
 * link expression. The Builder starts with an undefined action key and two empty options. Each
 * setter asserts that neither of the other two kinds is already defined. build then copies the
 * three values into an immutable instance.
 */
package com.zalralix.client.pane.state.local.mdml.structure.links;

import com.zalralix.client.common.action.MiUrlExpression;
import com.zalralix.client.common.action.MiWsLinkExpression;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiBuilder;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;

public final class McLinkImplementation {

	public static class Builder implements MiBuilder<McLinkImplementation> {
		private MiKey actionPtr = McKey.undefined();
		private MiOpt<MiUrlExpression> urlPtr = McOpt.<MiUrlExpression>none();
		private MiOpt<MiWsLinkExpression> linkPtr = McOpt.<MiWsLinkExpression>none();

		/**
		 * Only the other two kinds are checked, so calling the same setter again passes and
		 * replaces the earlier value.
		 */
		public Builder setAction(MiKey action) {
			McAssert.assertFalse(urlPtr.isDefined() || linkPtr.isDefined(), "Can only define one link implementation");
			actionPtr = action;
			return this;
		}

		public Builder setUrl(MiUrlExpression url) {
			McAssert.assertFalse(actionPtr.isDefined() || linkPtr.isDefined(), "Can only define one link implementation");
			this.urlPtr = McOpt.opt(url);
			return this;
		}

		public Builder setLink(MiWsLinkExpression link) {
			McAssert.assertFalse(actionPtr.isDefined() || urlPtr.isDefined(), "Can only define one link implementation");
			this.linkPtr = McOpt.opt(link);
			return this;
		}

		@Override
		public McLinkImplementation build() {
			return new McLinkImplementation(this);
		}

	}

	private final MiKey actionPtr;
	private final MiOpt<MiUrlExpression> urlPtr;
	private final MiOpt<MiWsLinkExpression> linkPtr;

	private McLinkImplementation(Builder builder) {
		this.actionPtr = builder.actionPtr;
		this.urlPtr = builder.urlPtr;
		this.linkPtr = builder.linkPtr;
	}

	public MiKey getAction() {
		return actionPtr;
	}

	public MiOpt<MiUrlExpression> getUrl() {
		return urlPtr;
	}

	public MiOpt<MiWsLinkExpression> getLink() {
		return linkPtr;
	}

}

/*
 * Layout action group holding an ordered list of layout actions under a name and title. Its
 * builder starts with the standard group icon, an undefined model name and the standard grouping
 * behaviour for collapsing and grouping. It collects members through action, and build hands its
 * member list to the group. The group reports itself as a group rather than an action, and has no
 * default action and no disabled flag.
 */
package com.zalralix.client.pane.state.local.mdml.structure.actions;

import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.parsers.mdml.McMdmlDefaultSettings;
import com.zalralix.client.common.action.MiLayoutActions.MiLayoutAction;
import com.zalralix.client.common.action.MiLayoutActions.MiLayoutActionGroup;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

final class McLayoutActionGroup extends McActionsMember implements MiLayoutActionGroup {

	static final class McBuilder extends McActionsMember.McBuilder<McBuilder, MiLayoutActionGroup> {
		private boolean isCollapsible = McMdmlDefaultSettings.STANDARD_GROUPING_BEHAVIOUR.isCollapsible();
		private boolean isGroupable = McMdmlDefaultSettings.STANDARD_GROUPING_BEHAVIOUR.isGroupable();
		/**
		 * Members in the order they were added; the built group keeps this same list object, so
		 * actions added through the builder after build also show up in the group.
		 */
		private final MiList<MiLayoutAction> members;

		McBuilder(final MiKey name, final MiTitleExpression titleExpression) {
			super(name, McKey.undefined(), titleExpression);
			members = McTypeSafe.createArrayList();
			icon(McMdmlDefaultSettings.STANDARD_ACTION_GROUP_ICON);
		}

		McBuilder isCollapsible(final boolean newIsCollapsible) {
			isCollapsible = newIsCollapsible;
			return this;
		}

		McBuilder isGroupable(final boolean newIsGroupable) {
			isGroupable = newIsGroupable;
			return this;
		}

		MiList<MiLayoutAction> getMembers() {
			return members;
		}

		public McBuilder action(final MiLayoutAction action) {
			members.add(action);
			return this;
		}

		/**
		 * True until the first action is added.
		 */
		public boolean isEmpty() {
			return members.isEmpty();
		}

		@Override
		public McLayoutActionGroup build() {
			return new McLayoutActionGroup(this);
		}

		@Override
		protected McBuilder getThis() {
			return this;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("McLayoutActionGroup.McBuilder [");
			sb.append("title=").append(titleExpression);
			sb.append(']');
			return sb.toString();
		}

		@Override
		public boolean isGroupBuilder() {
			return true;
		}
	}

	private final boolean isCollapsible;
	private final boolean isGroupable;
	private final MiList<MiLayoutAction> actions;

	private McLayoutActionGroup(final McBuilder builder) {
		super(builder);
		isCollapsible = builder.isCollapsible;
		isGroupable = builder.isGroupable;
		actions = builder.members;
	}

	public MiKey getDefaultAction() {
		return McKey.undefined();
	}

	public boolean isCollapsible() {
		return isCollapsible;
	}

	public boolean isGroupable() {
		return isGroupable;
	}

	@Override
	public MiList<MiLayoutAction> getLayoutActions() {
		return actions;
	}

	@Override
	public MiOpt<MiLayoutActionGroup> asGroup() {
		return McOpt.opt(this);
	}

	@Override
	public MiOpt<MiLayoutAction> asAction() {
		return McOpt.none();
	}

	public MiOpt<Boolean> isDisabled() {
		return McOpt.none();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McLayoutActionGroup [");
		sb.append("getName()=").append(getName());
		sb.append(", getTitle()=").append(getTitle());
		sb.append(']');
		return sb.toString();
	}

}

package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.action.MeVisualState;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * A group of actions in the order; its children are the actions it holds.
 */
public interface MiActionGroup extends MiAstNode {

	/**
	 * How a group behaves when the action bar runs short of space.
	 */
	enum MeGroupedType {
		NONE(false, false), COLLAPSIBLE(true, false), GROUPABLE(false, true), BOTH(true, true);

		private final boolean collapsible;
		private final boolean groupable;

		MeGroupedType(final boolean collapsible, final boolean groupable) {
			this.collapsible = collapsible;
			this.groupable = groupable;
		}

		public boolean isCollapsible() {
			return this.collapsible;
		}

		public boolean isGroupable() {
			return this.groupable;
		}
	}

	MiKey getName();

	MiTitleExpression getTitleExpression();

	MiTitleExpression getToolTipExpression();

	MiKey getIcon();

	MiOpt<MeVisualState> getAppearance();

	MeGroupedType getGroupedType();
}

/*
 * Models the actions shown in a layout as an ordered list of members, each either a single action
 * or a group of actions, with lookups by name, model name or spec name.
 */
package com.zalralix.client.common.action;

import com.zalralix.api.action.MeVisualState;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.core.runtime.IAdaptable;

public interface MiLayoutActions
{
	/**
	 * Shared view of a layout entry; asGroup and asAction let a caller find out which kind it is
	 * without casting.
	 */
	interface MiMember
	{
		MiKey getName();

		MiKey getModelName();

		MiText getTitle();

		MiTitleExpression getTitleExpression();

		boolean evaluateTitleExpression( MiEvaluationContext evaluationContext );

		MiKey getIcon();

		MiText getToolTip();

		MiTitleExpression getToolTipExpression();

		MiOpt<Boolean> isDisabled();

		MeVisualState getVisualState();

		MiOpt<MiLayoutActionGroup> asGroup();

		MiOpt<MiLayoutAction> asAction();

	}

	interface MiLayoutActionGroup extends MiMember
	{
		MiKey getDefaultAction();

		boolean isCollapsible();

		boolean isGroupable();

		MiList<MiLayoutAction> getLayoutActions();
	}

	interface MiLayoutAction extends MiMember, IAdaptable
	{
		boolean isStandAlone();

		MiPresentableAction getRuntimeAction();

		MiActionSpec getActionSpec();

		void dispose();
	}

	/**
	 * The three lookups search by different keys: the layout action's own name, its model name, or
	 * its spec name.
	 */
	MiOpt<MiLayoutAction> getAction( MiKey actionName );

	MiOpt<MiLayoutAction> getActionByModelName( MiKey actionModelName );

	MiOpt<MiLayoutAction> getActionBySpecName( MiKey actionSpecName );

	MiList<MiMember> getMembers();

	MiList<MiLayoutActionGroup> collapseOrder();

	boolean isActionInLayout( MiKey actionName );

	void dispose();
}

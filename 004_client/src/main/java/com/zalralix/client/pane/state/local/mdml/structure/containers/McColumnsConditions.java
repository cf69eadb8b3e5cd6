/*
 * Creates the if, else-if and else branches of a conditional group of table columns from their
 * JAXB elements. Each branch gets its own style node derived from the parent style, and its column
 * members are built into the branch with that style. Only createIf wraps its branch in a
 * conditional; the else-if and else factories return bare branches.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import jaxb.mdml.structure.XColumnsElse;
import jaxb.mdml.structure.XColumnsElseIf;
import jaxb.mdml.structure.XColumnsIf;

class McColumnsConditions {

	static MiTableMember.MiTableConditional createIf(final XColumnsIf xIf, final MiLayoutContext layoutContext, final McMdmlStyleNode parentStyleNode) {
		final MiOpt<String> conditionStr = McOpt.opt(xIf.getCondition());
		final McMdmlStyleNode myStyleNode = McMdmlStyleNode.create(xIf.getStyle(), xIf.getStyleElement(), parentStyleNode);
		// The branch's default flag comes straight from the element.
		final MiTableMember.MiTableConditional.MiBranch ifBranch = McTableMember.createConditionBranch(myStyleNode, conditionStr, xIf.isDefault());
		// Members are created under the branch's own style node, not the parent's.
		McTableMember.createAndAddTableMembers(ifBranch, layoutContext, myStyleNode, xIf.getColumnsMembers());
		return McTableMember.createCondition(ifBranch);
	}

	static MiTableMember.MiTableConditional.MiBranch createElseIf(final XColumnsElseIf xElseIf, final MiLayoutContext layoutContext,
			final McMdmlStyleNode parentStyleNode) {
		final MiOpt<String> conditionStr = McOpt.opt(xElseIf.getCondition());
		final McMdmlStyleNode myStyleNode = McMdmlStyleNode.create(xElseIf.getStyle(), xElseIf.getStyleElement(), parentStyleNode);
		final MiTableMember.MiTableConditional.MiBranch elseIfBranch = McTableMember.createConditionBranch(myStyleNode, conditionStr, xElseIf.isDefault());
		McTableMember.createAndAddTableMembers(elseIfBranch, layoutContext, myStyleNode, xElseIf.getColumnsMembers());
		return elseIfBranch;
	}

	static MiTableMember.MiTableConditional.MiBranch createElse(final XColumnsElse xElse, final MiLayoutContext layoutContext, final McMdmlStyleNode parentStyleNode) {
		// An else branch has no condition and is always marked as default.
		final MiOpt<String> conditionStr = McOpt.none();
		final McMdmlStyleNode myStyleNode = McMdmlStyleNode.create(xElse.getStyle(), xElse.getStyleElement(), parentStyleNode);
		final MiTableMember.MiTableConditional.MiBranch elseBranch = McTableMember.createConditionBranch(myStyleNode, conditionStr, true);
		McTableMember.createAndAddTableMembers(elseBranch, layoutContext, myStyleNode, xElse.getColumnsMembers());
		return elseBranch;
	}

}

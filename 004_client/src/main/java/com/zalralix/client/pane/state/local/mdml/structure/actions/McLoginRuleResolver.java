/*
 * Walks an MDML actions tree and collects the expressions of report actions whose engine type is
 * the analyzer. Results go into a hash set, so repeated report actions add nothing new.
 */
package com.zalralix.client.pane.state.local.mdml.structure.actions;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.parsers.mdml.ast.MiActions;
import com.zalralix.api.parsers.mdml.ast.MiReportAction;
import com.zalralix.api.parsers.mdml.ast.util.McAstVoidVisitor;
import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.client.pane.state.local.mdml.local.McReportType;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;

public final class McLoginRuleResolver extends McAstVoidVisitor {
	private final MiSet<MiExpression<McDataValue>> loginRules;

	private McLoginRuleResolver() {
		this.loginRules = McTypeSafe.createHashSet();
	}

	public void defaultBehaviour(final MiAstNode node) {
		// Non-report nodes only recurse, so report actions at any depth are visited.
		traverseChildren(node);
	}

	public void visitReportAction(final MiReportAction reportAction) {
		// Add rule for Analyzer action if it does not already exist
		final MiKey engineType = reportAction.getEngineType();
		final McReportType.MeEngine engine = McReportType.create(engineType);
		// Report actions with any other engine add no rules.
		if (engine == McReportType.MeEngine.ANALYZER) {
			this.loginRules.addAll(McReportType.create(engineType).asExpression());
		}
	}

	public static MiSet<MiExpression<McDataValue>> resolveLoginRules(final MiOpt<MiActions> syntaxTree) {
		// A missing tree returns an empty set without visiting anything.
		if (syntaxTree.isNone()) {
			return McTypeSafe.emptySet();
		}
		final McLoginRuleResolver resolver = new McLoginRuleResolver();
		syntaxTree.get().acceptVoid(resolver);
		return resolver.loginRules;
	}
}

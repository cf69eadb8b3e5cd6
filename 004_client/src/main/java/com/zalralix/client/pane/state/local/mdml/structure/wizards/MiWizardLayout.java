/*
 * Contracts for the wizard tree. A wizard is a pane descendant whose children are pages and
 * conditionals, and conditional branches again hold such children, so the tree can nest. Pages
 * expose their titles, form, description, triggers and mandatory flag.
 */
package com.zalralix.client.pane.state.local.mdml.structure.wizards;

import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.client.pane.state.local.mdml.function.MiMdmlFunction;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiConditional;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiPane;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

public interface MiWizardLayout extends MiSyntaxNode.MiBranch<MiWizardLayout.MiWizardDescendant>, MiPane.MiPaneDescendant {

	/**
	 * Marker shared by pages and conditionals, the only node kinds a wizard or branch may hold.
	 */
	public static interface MiWizardDescendant extends MiSyntaxNode {
	}

	MiTitleExpression getWindowTitleExpression();

	/**
	 * A none current page asks for the first reachable page; the result is none when nothing
	 * follows.
	 */
	MiOpt<MiWizardPageLayout> resolveNextPage(MiOpt<MiWizardPageLayout> currentWizardPage, MiEvaluationContext env);

	boolean isMandatory(MiEvaluationContext env);

	MiList<MiKey> getPostTriggers();

	static interface MiWizardConditional extends MiConditional<MiWizardConditional.MiBranch>, MiWizardDescendant {

		static interface MiBranch extends MiConditional.MiSyntaxBranch<MiWizardDescendant> {
		}

	}

	static interface MiWizardPageLayout extends MiWizardDescendant {

		MiTitleExpression getPageTitleExpression();

		MiTitleExpression getFinishTitleExpression();

		MiKey getFormName();

		MiMdmlFunction<McStringDataValue> getDescriptionFunction();

		/**
		 * The defaultMandatory argument is the value passed to the page's mandatory evaluation as
		 * its default.
		 */
		boolean isMandatory(final MiEvaluationContext env, boolean defaultMandatory);

		MiList<MiKey> getPostTriggerNames();

		MiList<MiKey> getPreTriggerNames();
	}

}

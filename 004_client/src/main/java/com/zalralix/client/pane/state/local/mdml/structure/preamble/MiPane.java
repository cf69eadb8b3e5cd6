/*
 * Contract for pane syntax nodes: marker subinterfaces for upper, lower and filter panes, a marker
 * for nodes that may sit below a pane, and lookups by key for wizards, styles and functions, plus
 * the pane's title.
 */
package com.zalralix.client.pane.state.local.mdml.structure.preamble;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.client.pane.state.local.mdml.function.MiMdmlFunction;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.wizards.MiWizardLayout;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleNode;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

public interface MiPane extends MiSyntaxNode.MiBranch<MiPane.MiPaneDescendant> {

	public interface MiUpper extends MiPane {
	}

	public interface MiLower extends MiPane {
	}

	public interface MiFilter extends MiPane {
	}

	/**
	 * Marker type that lets views and other nodes be children of a pane.
	 */
	public interface MiPaneDescendant extends MiSyntaxNode {
	}

	public MiOpt<MiWizardLayout> getWizard(MiKey name);
	public MiOpt<MiMdmlStyleNode> getStyle(MiKey name);
	public <T extends McDataValue>MiOpt<MiMdmlFunction<T>> getFunction(MiKey name);
	public MiTitleExpression getTitleExpression();
}

/*
 * Builds the syntax node for one parsed layout element, keyed by the layout's name, and adds pane
 * children chosen by the pane kind of the layout context. A style node is built from the layout's
 * style attribute and style element, with the global root style as its base. Every pane child
 * receives that style node and the layout's source key. A card layout turns both a plain pane and
 * an upper pane into upper panes, a table layout takes only the lower pane, and a filter layout
 * takes only the filter pane.
 */
package com.zalralix.client.pane.state.local.mdml.structure.preamble;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.expression.McBooleanExpressionUtil;
import com.zalralix.client.pane.state.local.mdml.McMdmlLayoutBuilder;
import com.zalralix.client.pane.state.local.mdml.parser.McMdmlGlobalDefinitions;
import com.zalralix.client.pane.state.local.mdml.structure.McAbstractSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import jaxb.mdml.structure.XLayout;

public final class McLayout extends McAbstractSyntaxNode.McBranch<MiPane> implements MiLayout {

	private final McMdmlStyleNode myStyleNode;

	public McLayout(final XLayout xLayout, final MiLayoutContext<?> layoutContext) {
		super(McKey.key(xLayout.getName()));
		final McMdmlStyleNode rootStyle = McMdmlGlobalDefinitions.get().getRootStyle();
		// Built before any child because every pane constructor below needs it.
		this.myStyleNode = McMdmlStyleNode.create(xLayout.getStyle(), xLayout.getStyleElement(), rootStyle);
		if(layoutContext.getPaneType() == McMdmlLayoutBuilder.MeMdmlPaneKind.CARD) {
			if(xLayout.getPane() != null) {
				// A plain pane element is treated as an upper pane
				this.addSyntaxChild(new McPane.McUpperPane(xLayout.getPane(), layoutContext, this.myStyleNode, McKey.key(xLayout.getSource())));
			}
		}
		// This is deliberately a separate check, not an else branch of the one above, so a card
		// layout holding both a plain pane and an upper pane gets two upper-pane children, the
		// plain one first.
		if(layoutContext.getPaneType() == McMdmlLayoutBuilder.MeMdmlPaneKind.CARD) {
			if(xLayout.getUpperPane() != null) {
				this.addSyntaxChild(new McPane.McUpperPane(xLayout.getUpperPane(), layoutContext, this.myStyleNode, McKey.key(xLayout.getSource())));
			}
		}
		if(layoutContext.getPaneType() == McMdmlLayoutBuilder.MeMdmlPaneKind.TABLE) {
			if(xLayout.getLowerPane() != null) {
				this.addSyntaxChild(new McPane.McLowerPane(xLayout.getLowerPane(), layoutContext, this.myStyleNode, McKey.key(xLayout.getSource())));
			}
		}
		if(layoutContext.getPaneType() == McMdmlLayoutBuilder.MeMdmlPaneKind.FILTER) {
			if(xLayout.getFilterPane() != null) {
				final MiOpt<String> open = McOpt.none();
				final MiOpt<Boolean> frame = McOpt.none();
				final MiOpt<MiExpression<McBooleanDataValue>> metadataExpression = McBooleanExpressionUtil.parseBooleanExpression(xLayout.getMetadata());
				final MiOpt<MiExpression<McBooleanDataValue>> sortableExpression = McOpt.none();
				final MiOpt<MiExpression<McBooleanDataValue>> filterableExpression = McOpt.none();
				// The pushed group state sets only the metadata expression and leaves the other
				// options empty, so the filter pane sees it while it is being built. The pop must
				// follow the child's construction, or later builds on this context would still see
				// this state.
				layoutContext.pushGroupState(open, frame, metadataExpression, sortableExpression, filterableExpression);
				this.addSyntaxChild(new McPane.McFilterPane(xLayout.getFilterPane(), layoutContext, this.myStyleNode, McKey.key(xLayout.getSource())));
				layoutContext.popGroupState();
			}
		}
	}

}

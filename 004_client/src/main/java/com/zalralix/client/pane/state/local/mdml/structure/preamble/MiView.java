/*
 * Contract for the views a pane holds, typed by their syntax, presentation and visible children.
 * Each subinterface fixes these three types for one kind of view, and the table kind adds
 * resolution of row height. The methods resolve a view's layout for the GUI and re-evaluate
 * layout, mandatory fields, visible fields, total styles and login rules against an evaluation
 * context and the pane state.
 */
package com.zalralix.client.pane.state.local.mdml.structure.preamble;

import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiVisibleNode;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiBrowserMember;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormDescendant;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormMember;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiReportMember;
import com.zalralix.client.pane.state.local.mdml.structure.elements.MiGuiElementFactory;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiVariableResolver;
import com.zalralix.ui.style.MeTableRowHeightMode;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiSet;

public interface MiView<
SCHILD extends MiSyntaxNode,
PCHILD extends MiPresentationNode,
VCHILD extends MiVisibleNode
> extends MiVisibleNode.MiBranch<SCHILD, PCHILD, VCHILD>,
		MiSyntaxNode.MiBranch<SCHILD>,
		MiPane.MiPaneDescendant {

	/**
	 * Forms are the only kind whose syntax children are typed form members, with groups as the
	 * visible branches.
	 */
	public interface MiForm extends MiView<MiFormMember, MiFormMember.MiPresentable, MiFormMember.MiGroup>,
			MiFormDescendant.MiVisible,
			MiFormDescendant.MiPresentable.MiBranch<MiFormMember, MiFormMember.MiPresentable> {
	}

	/**
	 * Tables add resolution of row height mode and row height on top of the common contract.
	 */
	public interface MiTable extends MiView<MiSyntaxNode, MiPresentationNode, MiVisibleNode> {
		public MeTableRowHeightMode resolveTableRowHeightMode();

		public int resolveTableRowHeight();
	}

	public interface MiFilter extends MiView<MiSyntaxNode, MiPresentationNode, MiVisibleNode> {
	}

	public interface MiBrowser extends MiView<MiBrowserMember, MiPresentationNode, MiVisibleNode> {
	}

	public interface MiReport extends MiView<MiReportMember, MiPresentationNode, MiVisibleNode> {
	}

	public interface MiEmpty extends MiView<MiSyntaxNode, MiPresentationNode, MiVisibleNode> {
	}

	/**
	 * Kind of this view as one of the MeMdmlViewType values.
	 */
	public MeMdmlViewType getType();
	public MiZalralixPaneState4Gui.MiBasicElementLayout resolveLayout(MiEvaluationContext context, MiPaneStateZalralix paneState, MiGuiElementFactory elementFactory);
	public void reEvaluateLayout(MiEvaluationContext context, MiPaneStateZalralix paneState, MiZalralixPaneModel4State paneModel);
	public void reEvaluateMandatoryness(MiEvaluationContext context, MiPaneStateZalralix paneState, MiZalralixPaneModel4State paneModel);
	/**
	 * Unlike the other re-evaluations, this takes no pane state and returns the keys of the
	 * visible fields.
	 */
	public MiSet<MiKey> reEvaluateVisibleFields(MiEvaluationContext context);
	public void reEvaluateTotalStyles(MiEvaluationContext context, MiPaneStateZalralix paneState);
	public void resolveLoginRules(MiEvaluationContext context, MiPaneStateZalralix paneState);

	public MiPane getPane();
	public MiViewParameters getParameters();
	/**
	 * Builds the arguments of this view as a variable resolver from the given context and pane
	 * state.
	 */
	public MiVariableResolver getViewArguments(MiEvaluationContext context, MiPaneStateZalralix paneState);
	public MiKey getIdentity();

}

/*
 * Abstract branch of the form presentation tree that lays out its children in one row or one
 * column, depending on the child list's layout direction. Layout runs in phases.
 * calculateLayoutProperties stores this branch's effective insets and passes margins, a mesh
 * traverser and baseline-adjusted insets down to every child. createRuler builds this branch's row
 * or column ruler, then the children's rulers from that ruler's child factory. buildLayout asserts
 * that the insets exist, builds each child's layout recursively and wraps them in a container
 * using the ruler and the cached vertical positions, which resetSizes clears.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.client.pane.state.local.mdml.structure.McAbstractPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiVisibleNode;
import com.zalralix.client.pane.state.local.mdml.structure.elements.MiGuiElementFactory;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.McRulerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.McRulerUtil;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.MiRulerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.util.McMeshTraverser;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.layout.McLayoutUtil;
import com.zalralix.layout.McRuler;
import com.zalralix.layout.MiLayoutProblem;
import com.zalralix.layout.MiRulerFactory;
import com.zalralix.layout.MiTabStopExposurePolicy;
import com.zalralix.ui.attributes.MeAnchoringStrategy;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.layout.McInsets;
import com.zalralix.util.layout.McMargins;
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.layout.MiMargins;
import com.zalralix.util.layout.MiPositionalContext;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import jaxb.mdml.structure.XFormScopeProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class McFormDescendantBranch<SCHILD extends MiSyntaxNode, PCHILD extends MiFormDescendant.MiPresentable> extends McAbstractPresentationNode.McBranch<SCHILD, PCHILD>
	implements MiFormDescendant.MiPresentable.MiBranch<SCHILD, PCHILD>,  MiPresentationNode.MiBranch<SCHILD, PCHILD> {
	private static final Logger logger = LoggerFactory.getLogger(McFormDescendantBranch.class);

	private final MiContainerAttributes containerAttrs;
	private final MiRulerAttributes rulerAttributes;
	/**
	 * Cache for getVerticalPositions: none after construction and after each resetSizes, then
	 * filled on the first call.
	 */
	private MiOpt<double[]> verticalPositions = McOpt.none();
	private MiOpt<MiInsets> effectiveInsetsPtr; // Calculated in calculateLayoutProperties and used by buildLayout
	/**
	 * Stays null until createRuler or setRuler runs; buildLayout and the debug output read it
	 * through getRuler.
	 */
	private McRuler ruler;
	/**
	 * Largest baseline among scope-transparent children when they form a horizontal row of more
	 * than one; children with a lower baseline are given extra inset so they reach it.
	 */
	private int maxBaseline = 0;

	public McFormDescendantBranch(XFormScopeProvider xFormScopeProvider,
			MiKey name,
			MiContainerAttributes containerAttrs,
			MiOpt<MiRulerAttributes> parentRulerAttributes,
			MeLayoutDirection fixedLayoutDirection,
			MiPresentationNode.MiChildList<PCHILD> presentationChildren,
			McMdmlStyleNode parentStyleNode, boolean reuseParentNodeIfPossible) {
		// The style node combines this scope's style and style element with the parent's style
		// node.
		super(name, fixedLayoutDirection, presentationChildren, McMdmlStyleNode.create(xFormScopeProvider.getStyle(), xFormScopeProvider.getStyleElement(), parentStyleNode));
		// Ruler attributes are derived from the parent's attributes, if any, plus this scope's
		// ruler element.
		rulerAttributes = McRulerAttributes.createBranchRulerAttributes(parentRulerAttributes, xFormScopeProvider.getRulerElement());
		this.containerAttrs = containerAttrs;
	}

	@Override
	public McRuler getRuler() {
		return ruler;
	}

	protected void setRuler(McRuler ruler) {
		this.ruler = ruler;
	}

	protected MiRulerAttributes getRulerAttributes() {
		return rulerAttributes;
	}

	protected MiContainerAttributes getContainerAttributes() {
		return containerAttrs;
	}

	@Override
	public void calculateLayoutProperties(final MiMargins parentContainerMargins, final McMeshTraverser parentMeshTraverser, MiInsets adjustedInset) {
		MiInsets rawContainerInsets = McInsets.noInsets();
		MiPresentationNode.MiChildList<PCHILD> scopeTransparentChildren = getScopeTransparentPresentationChildren();
		MiPositionalContext positionalContext;
		// A scope branch asks the parent traverser for a context sized by its scope-transparent
		// child count, because a scope's children occupy positions in the parent's mesh.
		if(isScope(getClass())) {
			positionalContext = parentMeshTraverser.getPositionalContext(scopeTransparentChildren.size());
		} else {
			positionalContext = parentMeshTraverser.getPositionalContext();
		}

		// The raw insets start empty, so the effective insets are just the parent margins resolved
		// for this position.
		MiInsets effectiveInsets = rawContainerInsets.add(parentContainerMargins, positionalContext);
		// Baselines are aligned only for a horizontal row with at least two scope-transparent
		// children; for example, child baselines 3 and 10 give maxBaseline 10.
		if(getPresentationChildren().getLayoutDirection() == MeLayoutDirection.HORIZONTAL && scopeTransparentChildren.size() > 1) {
			for(MiPresentationNode node : scopeTransparentChildren) {
				maxBaseline = Math.max(maxBaseline, node.getBaseline());
			}
		}
		// The outer margins come from the effective insets, while the spacing between children is
		// inherited unchanged from the parent.
		MiMargins containerMargins = new McMargins(
				effectiveInsets.getLeft(), effectiveInsets.getRight(), parentContainerMargins.getIntermediateHorizontal(),
				effectiveInsets.getTop(), effectiveInsets.getBottom(), parentContainerMargins.getIntermediateVertical()
				);
		effectiveInsetsPtr = McOpt.opt(effectiveInsets);
		if(logger.isDebugEnabled()) {
			logger.debug("Effective insets of {}: {}", getClass().getSimpleName(), effectiveInsetsPtr);
		}

		final McMeshTraverser meshTraverser;

		// A scope shares the parent's traverser, so its children advance the parent's mesh; any
		// other branch starts a nested traverser in its own direction, sized by its
		// scope-transparent children.
		if(isScope(getClass())) {
			meshTraverser = parentMeshTraverser;
		} else {
			meshTraverser = new McMeshTraverser(parentMeshTraverser, getPresentationChildren().getLayoutDirection(), scopeTransparentChildren.size());
		}

		for(PCHILD child : getPresentationChildren()) {
			McAssert.assertTrue((child instanceof MiFormDescendant), "Should be a form descendant");
			MiFormDescendant formChild = (MiFormDescendant)child;
			// Example: with maxBaseline 10, a child whose baseline is 3 gets adjustedInset.add(0,
			// 0, 7, 0), which pushes it down by the 7-unit difference.
			if(scopeTransparentChildren.containsTS(child) && child.getBaseline() < maxBaseline) {
				int extraTopInset = maxBaseline - child.getBaseline();
				formChild.calculateLayoutProperties(containerMargins, meshTraverser, adjustedInset.add(0, 0, extraTopInset, 0));
			} else {
				formChild.calculateLayoutProperties(containerMargins, meshTraverser, adjustedInset);
			}
			// A scope child is not counted as a step, because it advances this same traverser
			// itself for each of its own children.
			if(!isScope(child.getClass())) {
				meshTraverser.next();
			}
		}
	}

	@Override
	public void createRuler(MiRulerFactory rulerFactory) {
		// This branch's ruler must exist first, since the children's rulers are created from its
		// child factory.
		ruler = createBranchRuler(rulerFactory);
		createChildRulers();
		if(logger.isDebugEnabled()) {
			logger.debug("Ruler of {}: {}", getClass().getSimpleName(), getRuler());
		}
	}

	private void createChildRulers() {
		MiRulerFactory childFactory = ruler.getChildFactory();
		for(PCHILD child : getPresentationChildren()) {
			McAssert.assertTrue(child instanceof MiFormDescendant, "Should be a form descendant");
			MiFormDescendant formChild = (MiFormDescendant)child;
			formChild.createRuler(childFactory);
		}
	}

	/**
	 * Row layout gives a row ruler and column layout a column ruler, both using the exposure
	 * policy built from this branch's ruler attributes; any other direction throws not-supported.
	 */
	private McRuler createBranchRuler(MiRulerFactory rulerFactory) {
		MiTabStopExposurePolicy branchRulerExposurePolicy = McRulerUtil.constructTabStopExposurePolicyForRuler(getRulerAttributes());
		McRuler branchRuler;
		switch (getPresentationChildren().getLayoutDirection()) {
		case HORIZONTAL:
			branchRuler = rulerFactory.createRowLayoutRuler(branchRulerExposurePolicy);
			break;
		case VERTICAL:
			branchRuler = rulerFactory.createColumnLayoutRuler(branchRulerExposurePolicy);
			break;
		default:
			throw McError.createNotSupported();
		}
		return branchRuler;
	}

	/**
	 * True for MiScope itself and for any class that implements it.
	 */
	protected final boolean isScope(Class clazz) {
		return MiScope.class.isAssignableFrom(clazz);
	}

	@Override
	public MiZalralixPaneState4Gui.MiCardElementLayout buildLayout(MiInsets parentContainerEffectiveInsets, MiGuiElementFactory guiElementFactory, MiLayoutProblem layoutProblem) {
		// Precondition: calculateLayoutProperties must already have run on this node; the ruler
		// from createRuler is read below as well.
		McAssert.assertTrue(getEffectiveInsets().isDefined(), "Insets have not been calculated prior to calling buildLayout");

		final MiInsets effectiveInsets = effectiveInsetsPtr.get();
		MiList<MiZalralixPaneState4Gui.MiCardElementLayout> childElements = McTypeSafe.createArrayList();
		boolean makeLastBlockPadding = false;
		for(PCHILD child : getPresentationChildren()) {
			McAssert.assertTrue((child instanceof MiFormDescendant), "Should be a form descendant");
			MiFormDescendant childAsFormDescendant = (MiFormDescendant)child;
			MiZalralixPaneState4Gui.MiCardElementLayout layout = childAsFormDescendant.buildLayout(effectiveInsets, guiElementFactory, layoutProblem);
			// The container pads its last block if any child reports last-column padding.
			makeLastBlockPadding = makeLastBlockPadding || layout.isLastColumnPadding();
			childElements.add(layout);
		}
		// The container takes tab stops and start and span from this branch's ruler, the layout
		// problem's solutions for that ruler, the cached vertical positions, FILL anchoring and
		// both the parent's insets and this branch's insets.
		return guiElementFactory.createContainer(getPresentationChildren().getLayoutDirection(),
				McLayoutUtil.exposedAndConnectedTabStopPositions(getRuler()),
				McLayoutUtil.connectedTabStopPositionsInParentRuler(getRuler()),
				layoutProblem.getSolutionsForRuler(getRuler()),
				getVerticalPositions(),
				getHeight(),
				getMaxWidth(),
				MeAnchoringStrategy.FILL,
				parentContainerEffectiveInsets, effectiveInsetsPtr.get(),
				childElements,
				McLayoutUtil.parentRelativeStartPosition(getRuler()),
				McLayoutUtil.parentRelativeSpan(getRuler()),
				false, makeLastBlockPadding);
	}

	public MiOpt<MiInsets> getEffectiveInsets() {
		return effectiveInsetsPtr;
	}

	protected void setEffectiveInsets(MiOpt<MiInsets> effectiveInsets) {
		this.effectiveInsetsPtr = effectiveInsets;
	}

	@Override
	public void resetSizes() {
		super.resetSizes();
		// Clearing the cache makes the next getVerticalPositions call recompute from the
		// children's current preferred heights.
		verticalPositions = McOpt.none();
	}

	/**
	 * Computes, on first use after a reset, the vertical positions of the child presentation nodes.
	 * @return the vertical positions of the child presentation nodes
	 */
	@Override
	public double[] getVerticalPositions() {
		if(verticalPositions.isNone()) {
			switch(getPresentationChildren().getLayoutDirection()) {
			case HORIZONTAL:
				verticalPositions = McOpt.opt(getVerticalPositionsForHorizonalLayout());
				break;
			case VERTICAL:
				verticalPositions = McOpt.opt(getVerticalPositionsForVerticalLayout());
				break;
			case UNDEFINED:
				throw McError.createNotSupported();
			}
		}
		return verticalPositions.get();
	}

	/**
	 * A container in horizontal layout has a single row, as high as its highest child.
	 */
	private double[] getVerticalPositionsForHorizonalLayout() {
		// Example: preferred heights 20 and 35 give {0, 35}; with no children, the result is {0,
		// 0}.
		double height = 0;
		for(PCHILD child : getPresentationChildren()) {
			height = Math.max(height, child.getHeight().getPreferred());
		}
		double[] theVerticalPositions = new double[] {0, height};
		if(logger.isDebugEnabled()) {
			logger.debug("Vertical positions: {}, {}", 0, height);
		}
		return theVerticalPositions;
	}

	/**
	 * Positions are running sums of preferred heights; for example, heights 20 and 35 give {0, 20,
	 * 55}. n children give n+1 entries, and no children gives {0}.
	 */
	private double[] getVerticalPositionsForVerticalLayout() {
		MiList<Double> verticalRowPositionsList = McTypeSafe.createArrayList();
		double totalHeight = 0;
		verticalRowPositionsList.add(totalHeight);
		for(PCHILD child : getPresentationChildren()) {
			totalHeight = child.getHeight().getPreferred() + totalHeight;
			verticalRowPositionsList.add(totalHeight);
		}
		double[] theVerticalPositions = new double[verticalRowPositionsList.size()];
		int i = 0;
		StringBuilder loggerString = new StringBuilder();
		for (double verticalPosition : verticalRowPositionsList) {
			theVerticalPositions[i] = verticalPosition;
			loggerString.append(verticalPosition).append(" , ");
			i++;
		}
		if(logger.isDebugEnabled()) {
			logger.debug("Vertical positions: {}", loggerString.toString());
		}
		return theVerticalPositions;
	}

	@Override
	public int getMaxWidth() {
		int maxWidth = 0;
		MeLayoutDirection layoutDirection = getPresentationChildren().getLayoutDirection();
		for (MiPresentationNode child : getPresentationChildren()) {
			final int childWidth;
			MiFormDescendant formChild = (MiFormDescendant)child;
			if (child instanceof MiVisibleNode) {
				childWidth = formChild.getMaxWidth() + ((MiVisibleNode)child).getInsets().getTotalHorizontal();
			} else {
				childWidth = formChild.getMaxWidth();
			}
			if (layoutDirection == MeLayoutDirection.VERTICAL) {
				maxWidth = Math.max(maxWidth, childWidth);
			} else {
				maxWidth += childWidth;
			}
		}
		return maxWidth;
	}
	
	@Override
	public int getBaseline() {
		// A branch reports baseline 0, so as a child of a horizontal row it never raises its
		// parent's maxBaseline.
		return 0;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McFormDescendantBranch: ").append(super.toString());
		return sb.toString();
	}
}

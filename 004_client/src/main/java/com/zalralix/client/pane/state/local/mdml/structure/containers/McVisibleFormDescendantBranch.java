/*
 * Gives branch nodes of a form their share of the layout pipeline, run in steps over the same
 * tree. calculateLayoutProperties works out this node's effective insets and pushes margins and a
 * mesh position down to each child. createRuler builds a row or column ruler from the children's
 * layout direction, then asks each child for its ruler through this ruler's child factory.
 * buildLayout, which asserts the insets were computed first, lays out each child and wraps the
 * results in one container from the GUI factory. Vertical row positions are cached between layouts
 * and dropped by resetSizes.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.client.pane.state.local.mdml.structure.McAbstractVisibleNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiVisibleAttributes;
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
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.layout.MiMargins;
import com.zalralix.util.layout.MiPositionalContext;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import jaxb.mdml.structure.XRuler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base Visitable for MDML elements that are form descendants, that implement the ability
 * to participate in the ruler parent-child hierarchy as well as constructing a
 * gui layout structure.
 * @param <SCHILD> syntax child
 * @param <PCHILD> presentation child
 * @param <VCHILD> visible child
 */
public abstract class McVisibleFormDescendantBranch<SCHILD extends MiSyntaxNode, PCHILD extends MiFormDescendant.MiPresentable,
    VCHILD extends MiVisibleNode>
    extends McAbstractVisibleNode.McBranch<SCHILD, PCHILD, VCHILD>
    implements MiFormDescendant.MiPresentable.MiBranch<SCHILD, PCHILD>, MiVisibleNode.MiBranch<SCHILD, PCHILD, VCHILD> {

  private static final Logger logger = LoggerFactory.getLogger(McVisibleFormDescendantBranch.class);

  private final MiVisibleAttributes.MiContainer visibleContainerAttrs;
  private final MiContainerAttributes containerAttrs;
  /**
   * Derived once in the constructor from the parent's ruler attributes and the XRuler; it chooses
   * the tab stop exposure policy of this node's ruler.
   */
  private final MiRulerAttributes rulerAttributes;

  /**
   * Cache for getVerticalPositions; it stays none until first asked for and is cleared again by
   * resetSizes, so changed child heights need a reset.
   */
  private MiOpt<double[]> verticalPositions = McOpt.none();

  public McVisibleFormDescendantBranch(final XRuler xRuler,
      final MiKey name,
      final MiOpt<MiRulerAttributes> parentRulerAttributes,
      final MiContainerAttributes containerAttrs,
      final MiVisibleAttributes.MiContainer visibleContainerAttrs,
      final MeLayoutDirection fixedLayoutDirection,
      final MiPresentationNode.MiChildList<PCHILD> children,
      final McMdmlStyleNode myStyleNode) {
    super(containerAttrs, fixedLayoutDirection, myStyleNode);

    // Tests the runtime type, so a subclass that is a MiGrid gets grid ruler attributes although
    // this constructor lives in the base class.
    final boolean grid = (this instanceof MiFormGroupMember.MiGrid);
    this.rulerAttributes = grid
        ? McRulerAttributes.createGridBranchRulerAttributes(parentRulerAttributes, xRuler)
        : McRulerAttributes.createBranchRulerAttributes(parentRulerAttributes, xRuler);
    this.containerAttrs = containerAttrs;
    this.visibleContainerAttrs = visibleContainerAttrs;
  }

  /**
   * Null until calculateLayoutProperties or setEffectiveInsets sets it; buildLayout hands it to
   * every child as their parent insets.
   */
  private MiOpt<MiInsets> effectiveInsetsPtr;
  /**
   * Null until createRuler or setRuler runs; buildLayout reads tab stops, solutions and span from
   * it.
   */
  private McRuler ruler;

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
  public void calculateLayoutProperties(final MiMargins containerMargins, final McMeshTraverser parentMeshTraverser,
      final MiInsets adjustedInset) {
    // The adjustment from the parent is added to this node's own insets before margins are
    // applied.
    final MiInsets rawContainerInsets = getInsets().add(adjustedInset);
    final MiPresentationNode.MiChildList<PCHILD> nonScopePresentationElements = getScopeTransparentPresentationChildren();
    final MiPositionalContext positionalContext;
    if (isScope(getClass())) {
      // a scope takes its positional context from the number of its scope-transparent children
      positionalContext = parentMeshTraverser.getPositionalContext(nonScopePresentationElements.size());
    } else {
      positionalContext = parentMeshTraverser.getPositionalContext();
    }
    // The raw insets are combined with the container margins according to this node's position in
    // the parent mesh.
    final MiInsets effectiveInsets = rawContainerInsets.add(containerMargins, positionalContext);
    // Children receive this node's own margins added to its effective insets as their container
    // margins.
    final MiMargins propagatetedMargins = getMargins().add(effectiveInsets);
    setEffectiveInsets(McOpt.opt(effectiveInsets));
    if (logger.isDebugEnabled()) {
      logger.debug("Effective insets of {}: {}", getClass().getSimpleName(), effectiveInsets);
    }
    // The child mesh is sized by the scope-transparent children only, the same count a scope uses
    // for its positional context.
    final McMeshTraverser meshTraverser = new McMeshTraverser(getPresentationChildren().getLayoutDirection(), nonScopePresentationElements.size());
    for (final MiPresentationNode child : getPresentationChildren()) {
      final MiFormDescendant formChild = (MiFormDescendant)child;
      formChild.calculateLayoutProperties(propagatetedMargins, meshTraverser, McInsets.noInsets());
      // Scope children do not advance the mesh, so the sibling after a scope gets the same
      // position the scope was given.
      if (!isScope(child.getClass())) {
        meshTraverser.next();
      }
    }
  }

  @Override
  public void createRuler(final MiRulerFactory rulerFactory) {
    // The branch ruler must exist before the children are visited, because createChildRulers takes
    // its child factory from it.
    ruler = createBranchRuler(rulerFactory);
    createChildRulers();
    if (logger.isDebugEnabled()) {
      logger.debug("Ruler of {}: {}", getClass().getSimpleName(), getRuler());
    }
  }

  protected void createChildRulers() {
    final MiRulerFactory childFactory = ruler.getChildFactory();
    for (final MiPresentationNode child : getPresentationChildren()) {
      final MiFormDescendant formChild = (MiFormDescendant)child;
      formChild.createRuler(childFactory);
    }
  }

  private McRuler createBranchRuler(final MiRulerFactory rulerFactory) {
    // HORIZONTAL gives a row ruler and VERTICAL a column ruler, both with the policy from this
    // node's ruler attributes; any other direction throws as not supported.
    final MiTabStopExposurePolicy branchRulerExposurePolicy = McRulerUtil.constructTabStopExposurePolicyForRuler(getRulerAttributes());
    switch (getPresentationChildren().getLayoutDirection()) {
      case HORIZONTAL:
        return rulerFactory.createRowLayoutRuler(branchRulerExposurePolicy);
      case VERTICAL:
        return rulerFactory.createColumnLayoutRuler(branchRulerExposurePolicy);
      default:
        // fall through
    }
    throw McError.createNotSupported();
  }

  /**
   * Classifies by type alone: any class assignable to MiScope counts, whatever its state.
   */
  protected final boolean isScope(final Class clazz) {
    return MiScope.class.isAssignableFrom(clazz);
  }

  @Override
  public MiZalralixPaneState4Gui.MiCardElementLayout buildLayout(final MiInsets parentContainerEffectiveInsets,
      final MiGuiElementFactory guiElementFactory, final MiLayoutProblem layoutProblem) {
    // calculateLayoutProperties must have run first, since the children below are given
    // effectiveInsetsPtr as their parent insets.
    McAssert.assertTrue(getEffectiveInsets().isDefined(), "Insets have not been calculated prior to calling buildLayout");
    final MiList<MiZalralixPaneState4Gui.MiCardElementLayout> childElements = McTypeSafe.createArrayList();
    for (final PCHILD child : getPresentationChildren()) {
      childElements.add(child.buildLayout(effectiveInsetsPtr.get(), guiElementFactory, layoutProblem));
    }
    // The container gets the tab stops this ruler exposes and connects to its parent, the layout
    // problem's solutions for this ruler, the cached vertical positions, FILL anchoring, and both
    // the parent's and this node's insets.
    return guiElementFactory.createContainer(getPresentationChildren().getLayoutDirection(),
        McLayoutUtil.exposedAndConnectedTabStopPositions(getRuler()), McLayoutUtil.connectedTabStopPositionsInParentRuler(getRuler()),
        layoutProblem.getSolutionsForRuler(getRuler()), getVerticalPositions(), getHeight(), getMaxWidth(),
        MeAnchoringStrategy.FILL, parentContainerEffectiveInsets,
        effectiveInsetsPtr.get(),
        childElements, McLayoutUtil.parentRelativeStartPosition(getRuler()), McLayoutUtil.parentRelativeSpan(getRuler()),
        false, false);
  }

  public MiOpt<MiInsets> getEffectiveInsets() {
    return effectiveInsetsPtr;
  }

  protected void setEffectiveInsets(final MiOpt<MiInsets> effectiveInsets) {
    effectiveInsetsPtr = effectiveInsets;
  }

  @Override
  public void resetSizes() {
    super.resetSizes();
    verticalPositions = McOpt.none();
  }

  @Override
  public double[] getVerticalPositions() {
    // Computed on the first call after construction or resetSizes, then reused.
    if (verticalPositions.isNone()) {
      switch (getPresentationChildren().getLayoutDirection()) {
        case HORIZONTAL:
          verticalPositions = McOpt.opt(getVerticalPositionsForHorizonalLayout());
          break;
        case VERTICAL:
          verticalPositions = McOpt.opt(getVerticalPositionsForVerticalLayout());
          break;
        case UNDEFINED:
          throw McError.createNotSupported();
        default:
          break;
      }
    }
    return verticalPositions.get();
  }

  /**
   * Horizontal children share one row, so the result always has two entries: 0 and the tallest
   * preferred child height. Heights 20, 35 and 10 give {0, 35}, and no children give {0, 0}.
   */
  private double[] getVerticalPositionsForHorizonalLayout() {
    double height = 0;
    for (final PCHILD child : getPresentationChildren()) {
      height = Math.max(height, child.getHeight().getPreferred());
    }
    final double[] theVerticalPositions = new double[] { 0, height };
    if (logger.isDebugEnabled()) {
      logger.debug("Vertical positions: {}, {}", 0, height);
    }
    return theVerticalPositions;
  }

  /**
   * Stacks the children top to bottom as running sums of preferred heights, so n children give n +
   * 1 entries. Heights 20, 35 and 10 give {0, 20, 55, 65}, and no children give {0}.
   */
  private double[] getVerticalPositionsForVerticalLayout() {
    // calculate vertical positions
    final MiList<Double> verticalRowPositionsList = McTypeSafe.createArrayList();
    double totalHeight = 0;
    verticalRowPositionsList.add(totalHeight);
    for (final PCHILD child : getPresentationChildren()) {
      totalHeight = totalHeight + child.getHeight().getPreferred();
      verticalRowPositionsList.add(totalHeight);
    }
    int i = 0;
    // Copies the boxed list into a primitive array in order, building the debug text along the
    // way.
    final double[] theVerticalPositions = new double[verticalRowPositionsList.size()];
    final StringBuilder loggerString = new StringBuilder();
    for (final double verticalPosition : verticalRowPositionsList) {
      theVerticalPositions[i] = verticalPosition;
      loggerString.append(verticalPosition).append(" , ");
      i++;
    }
    if (logger.isDebugEnabled()) {
      logger.debug("Vertical positions: {}", loggerString.toString());
    }
    return theVerticalPositions;
  }

  /**
   * Visible children count with their horizontal insets added. VERTICAL takes the widest child,
   * and any other direction sums the widths: a child of 100 with 10 of insets and a child of 80
   * give 110 vertically and 190 otherwise.
   */
  @Override
  public int getMaxWidth() {
    int maxWidth = 0;
    final MeLayoutDirection layoutDirection = getPresentationChildren().getLayoutDirection();
    for (final MiPresentationNode child : getPresentationChildren()) {
      final MiFormDescendant formChild = (MiFormDescendant)child;
      final int childWidth;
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
    // Containers report a baseline of 0 whatever their children hold.
    return 0;
  }

  @Override
  public MiInsets getInsets() {
    // Insets and margins come from the visible container attributes, not from containerAttrs.
    return visibleContainerAttrs.getInsets();
  }

  @Override
  public MiMargins getMargins() {
    return visibleContainerAttrs.getMargins();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("McVisibleFormDescedantBranch: ").append("visibleAtts(").append(visibleContainerAttrs).append(')').append(", ").append(super.toString());
    return sb.toString();
  }

}

/*
 * Turns parsed MDML structure objects into the tree of form group nodes, building each subtree
 * while its container is being constructed. The static createAndAddFormGroupMembers walks a list
 * of parsed members and checks each one's runtime type. It builds the matching column, row, scope,
 * conditional branch, element, grid or grid line and attaches it to the parent, either as a
 * presentation child or as a syntax child. Containers and branches call this method again with
 * their own style node and ruler attributes, so the recursion follows the nesting of the source.
 * One layout context is passed down the whole way and is popped after every column, row or grid.
 * McGrid accepts a narrower set of members, can carry local function and style definitions, and
 * builds its own container layout.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import static com.zalralix.util.McKey.key;
import static com.zalralix.util.McKey.undefined;
import static com.zalralix.util.McOpt.none;
import static com.zalralix.util.McOpt.opt;
import static com.zalralix.util.errorhandling.McAssert.assertDefined;
import static com.zalralix.util.errorhandling.McAssert.assertFalse;
import static com.zalralix.util.errorhandling.McAssert.assertTrue;
import static com.zalralix.util.errorhandling.McAssert.checkIsAllNull;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.parsers.mdml.macros.MiJaxbMacroEnvironment;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiCardElementLayout;
import com.zalralix.client.pane.state.local.mdml.function.McFunctionParseUtil;
import com.zalralix.client.pane.state.local.mdml.function.MiMdmlFunction;
import com.zalralix.client.pane.state.local.mdml.structure.McVisibleAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember.MiColumn;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember.MiElement;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember.MiFormGroupConditional;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember.MiFormGroupScope;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember.MiGrid;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember.MiPresentable;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember.MiRow;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember.MiStructural;
import com.zalralix.client.pane.state.local.mdml.structure.elements.McCustomBlocksElement;
import com.zalralix.client.pane.state.local.mdml.structure.elements.McCustomWidgetElement;
import com.zalralix.client.pane.state.local.mdml.structure.elements.McElementFactory;
import com.zalralix.client.pane.state.local.mdml.structure.elements.McGridLine;
import com.zalralix.client.pane.state.local.mdml.structure.elements.MiGuiElementFactory;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McPaddingBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.McMdmlConfigurator;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.MiRulerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVisitor;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVoidVisitor;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleScope;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleNode;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleScope;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.expression.contexts.McFunctionResolver;
import com.zalralix.expression.contexts.MiFunctionResolver;
import com.zalralix.layout.McLayoutUtil;
import com.zalralix.layout.McTabStopExposurePolicies;
import com.zalralix.layout.MiLayoutProblem;
import com.zalralix.layout.MiRulerFactory;
import com.zalralix.ui.attributes.MeAnchoringStrategy;
import com.zalralix.util.MiEither;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.McFunctions;
import com.zalralix.util.collections.McRichIterable;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jaxb.mdml.structure.XCustomElement;
import jaxb.mdml.structure.XDefine;
import jaxb.mdml.structure.XEmptyLabel;
import jaxb.mdml.structure.XFixedElement;
import jaxb.mdml.structure.XFormGroupMemberScopeProvider;
import jaxb.mdml.structure.XFunction;
import jaxb.mdml.structure.XGrid;
import jaxb.mdml.structure.XGridElse;
import jaxb.mdml.structure.XGridElseIf;
import jaxb.mdml.structure.XGridIf;
import jaxb.mdml.structure.XGridLine;
import jaxb.mdml.structure.XGridScope;
import jaxb.mdml.structure.XGroupColumn;
import jaxb.mdml.structure.XGroupColumnElse;
import jaxb.mdml.structure.XGroupColumnElseIf;
import jaxb.mdml.structure.XGroupColumnIf;
import jaxb.mdml.structure.XGroupColumnScope;
import jaxb.mdml.structure.XGroupElse;
import jaxb.mdml.structure.XGroupElseIf;
import jaxb.mdml.structure.XGroupIf;
import jaxb.mdml.structure.XGroupRow;
import jaxb.mdml.structure.XGroupRowElse;
import jaxb.mdml.structure.XGroupRowElseIf;
import jaxb.mdml.structure.XGroupRowIf;
import jaxb.mdml.structure.XGroupRowScope;
import jaxb.mdml.structure.XGroupScope;
import jaxb.mdml.structure.XInnerScopeProvider;
import jaxb.mdml.structure.XStyleDefinition;
import jaxb.mdml.structure.XWidgetDefinition;
import jaxb.mdml.structure.XWidgetUse;

/**
 * Base for the structural containers (columns and rows). The constructor is private, so only the
 * nested classes below can extend it, and every instance fills its children before its constructor
 * returns.
 */
public abstract class McFormGroupMember extends McFormDescendantBranch<MiFormGroupMember, MiFormGroupMember.MiPresentable> implements MiFormGroupMember {

	/**
	 * The node's own layout direction is fixedChildrenLayoutDirection.flip(), while the child list
	 * is fixed to fixedChildrenLayoutDirection itself. For example, a column passes VERTICAL for
	 * its children and its own direction is whatever VERTICAL.flip() yields.
	 */
	private McFormGroupMember(final XFormGroupMemberScopeProvider xFormGroupMemberScopeProvider, final MiKey name,
			final List<XFormGroupMemberScopeProvider> xFormGroupMemberMembers,
			final MiOpt<MiRulerAttributes> parentRulerAttributes, final MiContainerAttributes containerAttrs,
			final MeLayoutDirection fixedChildrenLayoutDirection, final McMdmlStyleNode parentStyleNode,
			final MiLayoutContext layoutContext, final boolean reuseParentNodeIfPossible) {
		super(xFormGroupMemberScopeProvider, name, containerAttrs, parentRulerAttributes, fixedChildrenLayoutDirection.flip(),
				new McPresentationNodeChildList<MiFormGroupMember.MiPresentable>(new ArrayList<MiFormGroupMember.MiPresentable>(), fixedChildrenLayoutDirection),
				parentStyleNode, reuseParentNodeIfPossible);
		// Children are created only after super has run, because the ruler attributes and the
		// style node that the children inherit are set up there. This node's ruler attributes
		// become the parent ruler attributes of each child.
		final MiOpt<MiRulerAttributes> myRulerAttributesPtr = opt(getRulerAttributes());
		createAndAddFormGroupMembers(this, getMyStyleNode(), xFormGroupMemberMembers, myRulerAttributesPtr, layoutContext);
	}

	/**
	 * Dispatches each parsed member in list order and attaches the result to parent. Columns,
	 * rows, scopes, elements, grids, grid lines and grid scopes become presentation children. Any
	 * If variant is wrapped in a new conditional and added as a syntax child. ElseIf and Else
	 * variants are passed as bare branches to addConditionalBranchSyntaxChild, so only If tags
	 * start a new conditional. A type not handled by this chain throws.
	 */
	public static void createAndAddFormGroupMembers(final MiPresentationNode.MiBranch<MiFormGroupMember, MiFormGroupMember.MiPresentable> parent,
			final McMdmlStyleNode myStyleNode, final List<? extends XFormGroupMemberScopeProvider> formGroupMembers,
			final MiOpt<MiRulerAttributes> parentRulerAttributesPtr, final MiLayoutContext layoutContext) {
		for (final XFormGroupMemberScopeProvider xMember : formGroupMembers) {
			if (xMember instanceof XGroupColumn) {
				final MiFormGroupMember.MiColumn child = createColumn((XGroupColumn) xMember, parentRulerAttributesPtr, myStyleNode,
						layoutContext);
				parent.addPresentationChild(child);
				// A group state is popped right after each column, row or grid is added. Scopes,
				// conditionals and elements pop nothing, so removing or moving this call changes
				// the state that later siblings see.
				layoutContext.popGroupState();
			} else if (xMember instanceof XGroupRow) {
				final MiFormGroupMember.MiRow child = createRow((XGroupRow) xMember, parentRulerAttributesPtr, myStyleNode, layoutContext);
				parent.addPresentationChild(child);
				layoutContext.popGroupState();
			} else if (xMember instanceof XGroupScope) {
				final XGroupScope xGroupScope = (XGroupScope) xMember;
				final MiFormGroupMember.MiFormGroupScope scope = createFormGroupScope(xGroupScope, xGroupScope.getGroupMembers(),
						parentRulerAttributesPtr, myStyleNode, MeLayoutDirection.UNDEFINED, layoutContext);
				parent.addPresentationChild(scope);
			} else if (xMember instanceof XGroupColumnScope) {
				final XGroupColumnScope xGroupColumnScope = (XGroupColumnScope) xMember;
				final MiFormGroupMember.MiFormGroupScope scope = createFormGroupScope(xGroupColumnScope,
						xGroupColumnScope.getGroupColumnMembers(), parentRulerAttributesPtr, myStyleNode, MeLayoutDirection.VERTICAL,
						layoutContext);
				parent.addPresentationChild(scope);
			} else if (xMember instanceof XGroupRowScope) {
				final XGroupRowScope xGroupRowScope = (XGroupRowScope) xMember;
				final MiFormGroupMember.MiFormGroupScope scope = createFormGroupScope(xGroupRowScope, xGroupRowScope.getGroupRowMembers(),
						parentRulerAttributesPtr, myStyleNode, MeLayoutDirection.HORIZONTAL, layoutContext);
				parent.addPresentationChild(scope);
			} else if (xMember instanceof XGroupIf) {
				final XGroupIf xGroupIf = (XGroupIf) xMember;
				// A missing condition attribute becomes none rather than null, and the isDefault
				// flag is read from the tag.
				final MiOpt<String> conditionStr = opt(xGroupIf.getCondition());
				final MiFormGroupMember.MiFormGroupConditional.MiBranch conditionalBranch = createFormGroupConditionalBranch(xGroupIf,
						xGroupIf.getGroupMembers(), conditionStr, xGroupIf.isDefault(), parentRulerAttributesPtr, myStyleNode,
						MeLayoutDirection.UNDEFINED, layoutContext);
				// The If branch is wrapped in a fresh conditional, and that conditional, not the
				// branch, is what the parent stores.
				final MiFormGroupMember.MiFormGroupConditional conditional = createFormGroupConditional(conditionalBranch);
				parent.addSyntaxChild(conditional);
			} else if (xMember instanceof XGroupElseIf) {
				final XGroupElseIf xGroupElseIf = (XGroupElseIf) xMember;
				final MiOpt<String> conditionStr = opt(xGroupElseIf.getCondition());
				final MiFormGroupMember.MiFormGroupConditional.MiBranch conditionalBranch = createFormGroupConditionalBranch(xGroupElseIf,
						xGroupElseIf.getGroupMembers(), conditionStr, xGroupElseIf.isDefault(), parentRulerAttributesPtr, myStyleNode,
						MeLayoutDirection.UNDEFINED, layoutContext);
				parent.addConditionalBranchSyntaxChild(conditionalBranch);
			} else if (xMember instanceof XGroupElse) {
				final XGroupElse xGroupElse = (XGroupElse) xMember;
				// An Else has no condition and is always marked as the default branch. The same
				// holds for the column, row and grid Else variants.
				final MiFormGroupMember.MiFormGroupConditional.MiBranch conditionalBranch = createFormGroupConditionalBranch(xGroupElse,
						xGroupElse.getGroupMembers(), none(), true, parentRulerAttributesPtr, myStyleNode, MeLayoutDirection.UNDEFINED,
						layoutContext);
				parent.addConditionalBranchSyntaxChild(conditionalBranch);
			} else if (xMember instanceof XGroupColumnIf) {
				final XGroupColumnIf xGroupColumnIf = (XGroupColumnIf) xMember;
				final MiOpt<String> conditionStr = opt(xGroupColumnIf.getCondition());
				final MiFormGroupMember.MiFormGroupConditional.MiBranch conditionalBranch = createFormGroupConditionalBranch(xGroupColumnIf,
						xGroupColumnIf.getGroupColumnMembers(), conditionStr, xGroupColumnIf.isDefault(), parentRulerAttributesPtr,
						myStyleNode, MeLayoutDirection.UNDEFINED, layoutContext);
				final MiFormGroupMember.MiFormGroupConditional conditional = createFormGroupConditional(conditionalBranch);
				parent.addSyntaxChild(conditional);
			} else if (xMember instanceof XGroupColumnElseIf) {
				final XGroupColumnElseIf xGroupColumnElseIf = (XGroupColumnElseIf) xMember;
				final MiOpt<String> conditionStr = opt(xGroupColumnElseIf.getCondition());
				final MiFormGroupMember.MiFormGroupConditional.MiBranch conditionalBranch = createFormGroupConditionalBranch(
						xGroupColumnElseIf, xGroupColumnElseIf.getGroupColumnMembers(), conditionStr, xGroupColumnElseIf.isDefault(),
						parentRulerAttributesPtr, myStyleNode, MeLayoutDirection.UNDEFINED, layoutContext);
				parent.addConditionalBranchSyntaxChild(conditionalBranch);
			} else if (xMember instanceof XGroupColumnElse) {
				final XGroupColumnElse xGroupColumnElse = (XGroupColumnElse) xMember;
				final MiFormGroupMember.MiFormGroupConditional.MiBranch conditionalBranch = createFormGroupConditionalBranch(
						xGroupColumnElse, xGroupColumnElse.getGroupColumnMembers(), none(), true, parentRulerAttributesPtr, myStyleNode,
						MeLayoutDirection.UNDEFINED, layoutContext);
				parent.addConditionalBranchSyntaxChild(conditionalBranch);
			} else if (xMember instanceof XGroupRowIf) {
				final XGroupRowIf xGroupRowIf = (XGroupRowIf) xMember;
				final MiOpt<String> conditionStr = opt(xGroupRowIf.getCondition());
				final MiFormGroupMember.MiFormGroupConditional.MiBranch conditionalBranch = createFormGroupConditionalBranch(xGroupRowIf,
						xGroupRowIf.getGroupRowMembers(), conditionStr, xGroupRowIf.isDefault(), parentRulerAttributesPtr, myStyleNode,
						MeLayoutDirection.UNDEFINED, layoutContext);
				final MiFormGroupMember.MiFormGroupConditional conditional = createFormGroupConditional(conditionalBranch);
				// Within a row, an If is accepted only while the parent has no syntax children
				// yet. A second row If, or a row If after any other conditional or syntax child,
				// fails this assertion. Row ElseIf and Else are not checked.
				assertTrue(parent.getSyntaxChildren().size() == 0, "Only on element allowed in a group row");
				parent.addSyntaxChild(conditional);
			} else if (xMember instanceof XGroupRowElseIf) {
				final XGroupRowElseIf xGroupRowElseIf = (XGroupRowElseIf) xMember;
				final MiOpt<String> conditionStr = opt(xGroupRowElseIf.getCondition());
				final MiFormGroupMember.MiFormGroupConditional.MiBranch conditionalBranch = createFormGroupConditionalBranch(
						xGroupRowElseIf, xGroupRowElseIf.getGroupRowMembers(), conditionStr, xGroupRowElseIf.isDefault(),
						parentRulerAttributesPtr, myStyleNode, MeLayoutDirection.UNDEFINED, layoutContext);
				parent.addConditionalBranchSyntaxChild(conditionalBranch);
			} else if (xMember instanceof XGroupRowElse) {
				final XGroupRowElse xGroupRowElse = (XGroupRowElse) xMember;
				final MiFormGroupMember.MiFormGroupConditional.MiBranch conditionalBranch = createFormGroupConditionalBranch(xGroupRowElse,
						xGroupRowElse.getGroupRowMembers(), none(), true, parentRulerAttributesPtr, myStyleNode,
						MeLayoutDirection.UNDEFINED, layoutContext);
				parent.addConditionalBranchSyntaxChild(conditionalBranch);
			} else if (xMember instanceof XFixedElement) {
				// The element factory answers with an Either. On the left it gives zero or more
				// elements, each added as a presentation child. On the right it gives one form
				// group member, added as a syntax child.
				final MiEither<Iterable<MiFormGroupMember.MiElement>, MiFormGroupMember> xMemberPtr = createElements(
						(XFixedElement) xMember, parentRulerAttributesPtr, myStyleNode, layoutContext);
				xMemberPtr.accept(new MiEither.MiVoidVisitor<Iterable<MiFormGroupMember.MiElement>, MiFormGroupMember>() {
					@Override
					public void visitLeft(final Iterable<MiFormGroupMember.MiElement> elements) {
						for (final MiFormGroupMember.MiElement element : elements) {
							parent.addPresentationChild(element);
						}
					}

					@Override
					public void visitRight(final MiFormGroupMember child) {
						parent.addSyntaxChild(child);
					}
				});
			} else if (xMember instanceof XCustomElement) {
				final XCustomElement xCustomElement = (XCustomElement) xMember;
				// The custom element is resolved to a block-based element, a widget-based element
				// or an empty label; see handleCustomElement.
				final MiFormGroupMember.MiElement element = handleCustomElement(xCustomElement, parentRulerAttributesPtr, myStyleNode,
						layoutContext);
				parent.addPresentationChild(element);
			} else if (xMember instanceof XGrid) {
				// A grid gets the same group-state pop as columns and rows.
				final MiFormGroupMember.MiGrid grid = createGrid((XGrid) xMember, parentRulerAttributesPtr, myStyleNode, layoutContext);
				parent.addPresentationChild(grid);
				layoutContext.popGroupState();
			} else if (xMember instanceof XGridLine) {
				final MiFormGroupMember.MiElement gridLine = createGridLine((XGridLine) xMember, parentRulerAttributesPtr, myStyleNode,
						layoutContext);
				parent.addPresentationChild(gridLine);
			} else if (xMember instanceof XGridScope) {
				final MiFormGroupMember.MiFormGroupScope gridScope = createGridScope((XGridScope) xMember, parentRulerAttributesPtr,
						myStyleNode, layoutContext);
				parent.addPresentationChild(gridScope);
			} else if (xMember instanceof XGridIf) {
				final MiFormGroupMember.MiFormGroupConditional.MiBranch conditionalBranch = createGridIfBranch((XGridIf) xMember,
						parentRulerAttributesPtr, myStyleNode, layoutContext);
				final MiFormGroupMember.MiFormGroupConditional conditional = createFormGroupConditional(conditionalBranch);
				parent.addSyntaxChild(conditional);
			} else if (xMember instanceof XGridElseIf) {
				final MiFormGroupMember.MiFormGroupConditional.MiBranch conditionalBranch = createGridElseIfBranch((XGridElseIf) xMember,
						parentRulerAttributesPtr, myStyleNode, layoutContext);
				parent.addConditionalBranchSyntaxChild(conditionalBranch);
			} else if (xMember instanceof XGridElse) {
				final MiFormGroupMember.MiFormGroupConditional.MiBranch conditionalBranch = createGridElseBranch((XGridElse) xMember,
						parentRulerAttributesPtr, myStyleNode, layoutContext);
				parent.addConditionalBranchSyntaxChild(conditionalBranch);
			} else {
				// Reaching this branch means the list held a member type that none of the checks
				// above handle; the error text includes the member itself.
				throw McError.create("Unreachable code: form group member at top level: " + xMember);
			}
		}
	}

	/**
	 * Picks one of three kinds of element from what the tag holds. With element blocks, a
	 * block-based element is built, and source, value, widget and nested widget element must all
	 * be absent. Without blocks and without any widget, an empty label is built. Otherwise it
	 * builds a widget-based element, after the named widget and any ref have been resolved into
	 * the nested widget element.
	 */
	private static MiElement handleCustomElement(final XCustomElement xCustomElement, final MiOpt<MiRulerAttributes> parentRulerAttributesPtr,
			final McMdmlStyleNode myStyleNode, final MiLayoutContext layoutContext) {
		if (!xCustomElement.getElementBlockG().isEmpty()) {
			// Blocks exclude every other content: any of these four being set fails the check.
			checkIsAllNull(xCustomElement.getSource(), xCustomElement.getValue(), xCustomElement.getWidget(),
					xCustomElement.getWidgetElement());
			return createCustomBlockBasedElement(xCustomElement, parentRulerAttributesPtr, myStyleNode, layoutContext);
		} else {
			// Neither a widget attribute nor a nested widget element means an empty label,
			// returned early.
			if (xCustomElement.getWidget() == null && xCustomElement.getWidgetElement() == null) {
				return createEmptyLabel(parentRulerAttributesPtr, myStyleNode, layoutContext);
			} else {
				// A widget attribute and a nested widget element together are rejected, so past
				// this point exactly one of them is present.
				assertFalse(xCustomElement.getWidget() != null && xCustomElement.getWidgetElement() != null,
						"The <Element> tag can not have both a widget attribute and a nested widget element.");
			}
			if (xCustomElement.getWidget() != null) {
				final XWidgetUse xWidgetUse = resolveWidgetDefinition(key(xCustomElement.getWidget()), layoutContext);
				// Writes the resolved use back into the parsed object. From here on the widget
				// attribute case looks like a nested widget element to the rest of this method and
				// to McCustomWidgetElement.
				xCustomElement.setWidgetElement(xWidgetUse);
			}
			final XWidgetUse widgetElement = xCustomElement.getWidgetElement();
			// The widget element in hand (nested or just resolved) is checked for a ref. When one
			// is present it is resolved as well and replaces the element again.
			if (widgetElement.getRef() != null) {
				final XWidgetUse xWidgetUse = resolveWidgetDefinition(key(widgetElement.getRef()), layoutContext);
				xCustomElement.setWidgetElement(xWidgetUse);
			}
			return createCustomWidgetBasedElement(xCustomElement, parentRulerAttributesPtr, myStyleNode, layoutContext);
		}
	}

	/**
	 * Looks the name up in the layout context's macro environment. An unknown name fails
	 * assertDefined with a message naming the widget; otherwise the definition is returned in use
	 * form.
	 */
	private static XWidgetUse resolveWidgetDefinition(final MiKey name, final MiLayoutContext layoutContext) {
		final MiJaxbMacroEnvironment macroEnv = layoutContext.getMacroEnvironment();
		final MiOpt<XWidgetDefinition> widgetDef = macroEnv.findWidget(name);
		assertDefined(widgetDef, "Unable to resolve reference to widget named " + name.asString());
		return convertWidgetFromDefToUse(widgetDef.get());
	}

	/**
	 * Only source, style, style element and the dimension group are copied into a new use; every
	 * other field of the use stays at its default.
	 */
	private static XWidgetUse convertWidgetFromDefToUse(final XWidgetDefinition def) {
		return new XWidgetUse().withSource(def.getSource()).withStyle(def.getStyle()).withStyleElement(def.getStyleElement())
				.withDimensionG(def.getDimensionG());
	}

	/**
	 * Creates a scope with an undefined name, default container attributes and a child list fixed
	 * to the given direction. It then fills that scope with the given members through the
	 * recursive dispatcher, using the scope's own ruler attributes and style node. The scope
	 * returned already holds its whole subtree.
	 */
	private static MiFormGroupMember.MiFormGroupScope createFormGroupScope(final XInnerScopeProvider xScope,
			final List<XFormGroupMemberScopeProvider> formGroupMembers, final MiOpt<MiRulerAttributes> parentRulerAttributesPtr,
			final McMdmlStyleNode parentStyleNode, final MeLayoutDirection fixedLayoutDirection, final MiLayoutContext layoutContext) {
		final McPresentationNodeChildList<MiFormGroupMember.MiPresentable> presentationChildren = new McPresentationNodeChildList<MiFormGroupMember.MiPresentable>(
				new ArrayList<MiFormGroupMember.MiPresentable>(), fixedLayoutDirection);
		final McFormGroupScope scope = new McFormGroupScope(xScope, undefined(), new McContainerAttributes.McBuilder().build(),
				parentRulerAttributesPtr, fixedLayoutDirection, presentationChildren, parentStyleNode);
		final MiOpt<MiRulerAttributes> myRulerAttributesPtr = opt(scope.getRulerAttributes());
		createAndAddFormGroupMembers(scope, scope.getMyStyleNode(), formGroupMembers, myRulerAttributesPtr, layoutContext);
		return scope;
	}

	/**
	 * Builds one conditional branch the same way as a scope: empty child list, default container
	 * attributes, then recursive filling from the branch's own ruler attributes and style node.
	 * Every caller in this class passes UNDEFINED as the direction. An Else passes no condition
	 * and isDefault true.
	 */
	public static MiFormGroupMember.MiFormGroupConditional.MiBranch createFormGroupConditionalBranch(final XInnerScopeProvider xBranch,
			final List<? extends XFormGroupMemberScopeProvider> formGroupMembers, final MiOpt<String> conditionStr, final boolean isDefault,
			final MiOpt<MiRulerAttributes> parentRulerAttributesPtr, final McMdmlStyleNode parentStyleNode,
			final MeLayoutDirection fixedLayoutDirection, final MiLayoutContext layoutContext) {
		final McPresentationNodeChildList<MiFormGroupMember.MiPresentable> presentationChildren = new McPresentationNodeChildList<MiFormGroupMember.MiPresentable>(
				new ArrayList<MiFormGroupMember.MiPresentable>(), fixedLayoutDirection);
		final McFormGroupConditional.McBranch ifBranch = new McFormGroupConditional.McBranch(xBranch,
				new McContainerAttributes.McBuilder().build(), parentRulerAttributesPtr, fixedLayoutDirection, presentationChildren,
				parentStyleNode, conditionStr, isDefault);
		final MiOpt<MiRulerAttributes> myRulerAttributesPtr = opt(ifBranch.getRulerAttributes());
		createAndAddFormGroupMembers(ifBranch, ifBranch.getMyStyleNode(), formGroupMembers, myRulerAttributesPtr, layoutContext);
		return ifBranch;
	}

	/**
	 * Wraps a first branch in a new conditional; later branches reach it only through the parent's
	 * addConditionalBranchSyntaxChild.
	 */
	public static MiFormGroupMember.MiFormGroupConditional createFormGroupConditional(
			final MiFormGroupMember.MiFormGroupConditional.MiBranch ifBranch) {
		return new McFormGroupConditional(ifBranch);
	}

	/**
	 * Container attributes come from the tag's name, open and frame values plus the layout
	 * context, and the tag's name is also used as the node's syntax name.
	 */
	private static MiColumn createColumn(final XGroupColumn xGroupColumn, final MiOpt<MiRulerAttributes> parentRulerAttributes,
			final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
		final List<XFormGroupMemberScopeProvider> xGroupColumnMembers = xGroupColumn.getGroupColumnMembers();
		return new McColumn(xGroupColumn, xGroupColumnMembers, parentRulerAttributes, new McContainerAttributes.McBuilder()
				.name(xGroupColumn.getName()).open(xGroupColumn.getOpen()).frame(xGroupColumn.isFrame()).layoutContext(layoutContext)
				.build(), key(xGroupColumn.getName()), parentStyleNode, layoutContext);
	}

	/**
	 * A single row member, when present, is appended to the list returned by getGroupRowMembers,
	 * so it becomes the last child of the row after the listed members.
	 */
	private static MiRow createRow(final XGroupRow xGroupRow, final MiOpt<MiRulerAttributes> parentRulerAttributes,
			final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
		final List<XFormGroupMemberScopeProvider> xGroupRowMembers = xGroupRow.getGroupRowMembers();
		if (xGroupRow.getGroupRowSingleMember() != null) {
			xGroupRowMembers.add(xGroupRow.getGroupRowSingleMember());
		}
		return new McRow(xGroupRow, xGroupRowMembers, parentRulerAttributes, new McContainerAttributes.McBuilder().name(xGroupRow.getName())
				.open(xGroupRow.getOpen()).frame(xGroupRow.isFrame()).layoutContext(layoutContext).build(), key(xGroupRow.getName()),
				parentStyleNode, layoutContext);
	}

	/**
	 * Delegates to the element factory, whose Either result is unpacked by the caller.
	 */
	private static MiEither<Iterable<MiFormGroupMember.MiElement>, MiFormGroupMember> createElements(final XFixedElement xFixedElement,
			final MiOpt<MiRulerAttributes> parentRulerAttributes, final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
		return McElementFactory.createElement(xFixedElement, parentRulerAttributes, parentStyleNode, layoutContext);
	}

	private static MiElement createCustomBlockBasedElement(final XCustomElement xCustomElement,
			final MiOpt<MiRulerAttributes> parentRulerAttributes, final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
		return McCustomBlocksElement.create(xCustomElement, parentRulerAttributes, parentStyleNode, layoutContext);
	}

	private static MiElement createCustomWidgetBasedElement(final XCustomElement xCustomElement,
			final MiOpt<MiRulerAttributes> parentRulerAttributes, final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
		return new McCustomWidgetElement(xCustomElement, parentRulerAttributes, parentStyleNode, layoutContext);
	}

	/**
	 * Asks the element factory for an XEmptyLabel and flattens its left side with an identity
	 * flatMap. Only the first element is returned. If the factory yields nothing on the left, an
	 * error is thrown instead.
	 */
	private static MiElement createEmptyLabel(final MiOpt<MiRulerAttributes> parentRulerAttributes, final McMdmlStyleNode parentStyleNode,
			final MiLayoutContext layoutContext) {
		final Iterator<MiElement> iterator = McRichIterable
				.wrap(
						McElementFactory.createElement(new XEmptyLabel(), parentRulerAttributes, parentStyleNode, layoutContext)
								.getLeft()).flatMap(McFunctions.<Iterable<MiElement>> identityFunction()).iterator();
		if (iterator.hasNext()) {
			return iterator.next();
		} else {
			throw McError.create("Error creating empty label element");
		}
	}

	/**
	 * A grid has no name or syntax name; only open, frame and the layout context go into its
	 * container attributes. Its children are fixed to VERTICAL.
	 */
	private static MiGrid createGrid(final XGrid xGrid, final MiOpt<MiRulerAttributes> parentRulerAttributes,
			final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
		return new McGrid(xGrid, parentRulerAttributes, new McContainerAttributes.McBuilder().open(xGrid.getOpen()).frame(xGrid.isFrame())
				.layoutContext(layoutContext).build(), undefined(), MeLayoutDirection.VERTICAL, parentStyleNode, layoutContext);
	}

	private static MiElement createGridLine(final XGridLine xGridLine, final MiOpt<MiRulerAttributes> parentRulerAttributes,
			final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
		return new McGridLine(xGridLine, parentRulerAttributes, parentStyleNode, layoutContext);
	}

	/**
	 * Grid scopes are plain form group scopes over the grid members with an UNDEFINED direction.
	 */
	private static MiFormGroupMember.MiFormGroupScope createGridScope(final XGridScope gridScope,
			final MiOpt<MiRulerAttributes> parentRulerAttributesPtr, final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
		final List<XFormGroupMemberScopeProvider> gridMembers = gridScope.getGridMembers();
		final MeLayoutDirection layoutDirection = MeLayoutDirection.UNDEFINED;
		return createFormGroupScope(gridScope, gridMembers, parentRulerAttributesPtr, parentStyleNode, layoutDirection, layoutContext);
	}

	/**
	 * Same as a group If branch but over the grid members: the condition is optional, isDefault
	 * comes from the tag, and the direction is UNDEFINED.
	 */
	private static MiFormGroupMember.MiFormGroupConditional.MiBranch createGridIfBranch(final XGridIf gridIf,
			final MiOpt<MiRulerAttributes> parentRulerAttributesPtr, final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
		final List<XFormGroupMemberScopeProvider> gridMembers = gridIf.getGridMembers();
		final MiOpt<String> conditionPtr = opt(gridIf.getCondition());
		final boolean isDefault = gridIf.isDefault();
		final MeLayoutDirection layoutDirection = MeLayoutDirection.UNDEFINED;
		return createFormGroupConditionalBranch(gridIf, gridMembers, conditionPtr, isDefault, parentRulerAttributesPtr, parentStyleNode,
				layoutDirection, layoutContext);
	}

	/**
	 * Same shape as createGridIfBranch; the caller attaches the result as a bare branch rather
	 * than wrapping it.
	 */
	private static MiFormGroupMember.MiFormGroupConditional.MiBranch createGridElseIfBranch(final XGridElseIf gridElseIf,
			final MiOpt<MiRulerAttributes> parentRulerAttributesPtr, final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
		final List<XFormGroupMemberScopeProvider> gridMembers = gridElseIf.getGridMembers();
		final MiOpt<String> conditionPtr = opt(gridElseIf.getCondition());
		final boolean isDefault = gridElseIf.isDefault();
		final MeLayoutDirection layoutDirection = MeLayoutDirection.UNDEFINED;
		return createFormGroupConditionalBranch(gridElseIf, gridMembers, conditionPtr, isDefault, parentRulerAttributesPtr, parentStyleNode,
				layoutDirection, layoutContext);
	}

	/**
	 * No condition and always the default branch, matching the non-grid Else tags.
	 */
	private static MiFormGroupMember.MiFormGroupConditional.MiBranch createGridElseBranch(final XGridElse gridElse,
			final MiOpt<MiRulerAttributes> parentRulerAttributesPtr, final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
		final List<XFormGroupMemberScopeProvider> gridMembers = gridElse.getGridMembers();
		final MiOpt<String> conditionPtr = none();
		final boolean isDefault = true;
		final MeLayoutDirection layoutDirection = MeLayoutDirection.UNDEFINED;
		return createFormGroupConditionalBranch(gridElse, gridMembers, conditionPtr, isDefault, parentRulerAttributesPtr, parentStyleNode,
				layoutDirection, layoutContext);
	}

	/**
	 * Structural containers always pass false for reuseParentNodeIfPossible, so columns and rows
	 * never ask to reuse the parent's node.
	 */
	private static abstract class McStructural extends McFormGroupMember implements MiStructural {

		public McStructural(final XFormGroupMemberScopeProvider xFormGroupMemberScopeProvider,
				final List<XFormGroupMemberScopeProvider> xFormGroupMemberMembers,
				final MiOpt<MiRulerAttributes> parentRulerAttributes, final MiContainerAttributes containerAttrs,
				final MiKey syntaxNodeName, final MeLayoutDirection fixedChildrenLayoutDirection, final McMdmlStyleNode parentStyleNode,
				final MiLayoutContext layoutContext) {
			super(xFormGroupMemberScopeProvider, syntaxNodeName, xFormGroupMemberMembers, parentRulerAttributes, containerAttrs,
					fixedChildrenLayoutDirection, parentStyleNode, layoutContext, false);
		}

	}

	/**
	 * Column: its children are laid out VERTICAL, and visitors are dispatched to
	 * visitFormGroupColumn.
	 */
	private final static class McColumn extends McStructural implements MiColumn {

		public McColumn(final XGroupColumn xGroupColumn, final List<XFormGroupMemberScopeProvider> xGroupColumnMembers,
				final MiOpt<MiRulerAttributes> parentRulerAttributes, final MiContainerAttributes containerAttrs, final MiKey syntaxNodeName,
				final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
			super(xGroupColumn, xGroupColumnMembers, parentRulerAttributes, containerAttrs, syntaxNodeName, MeLayoutDirection.VERTICAL,
					parentStyleNode, layoutContext);
		}

		@Override
		public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitFormGroupColumn(this);
		}

		@Override
		public void acceptVoid(final MiMdmlVoidVisitor visitor) {
			visitor.visitFormGroupColumn(this);
		}

		/**
		 * The text is a fixed prefix and shows no node state.
		 */
		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("McFormGroupMember.McColumn: ");
			return sb.toString();
		}

	}

	/**
	 * Row: its children are laid out HORIZONTAL, and visitors are dispatched to visitFormGroupRow.
	 */
	private final static class McRow extends McStructural implements MiRow {

		public McRow(final XGroupRow xGroupRow, final List<XFormGroupMemberScopeProvider> xGroupRowMembers,
				final MiOpt<MiRulerAttributes> parentRulerAttributes, final MiContainerAttributes containerAttrs, final MiKey syntaxNodeName,
				final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
			super(xGroupRow, xGroupRowMembers, parentRulerAttributes, containerAttrs, syntaxNodeName, MeLayoutDirection.HORIZONTAL,
					parentStyleNode, layoutContext);
		}

		@Override
		public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitFormGroupRow(this);
		}

		@Override
		public void acceptVoid(final MiMdmlVoidVisitor visitor) {
			visitor.visitFormGroupRow(this);
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("McFormGroupMember.McRow: ");
			return sb.toString();
		}

	}

	/**
	 * Scope node that adds only visitor dispatch. Its children are added by createFormGroupScope
	 * after construction, not inside this constructor.
	 */
	private static class McFormGroupScope extends McScope.McFormPresentationScope<MiFormGroupMember, MiFormGroupMember.MiPresentable> implements
			MiFormGroupScope {

		public McFormGroupScope(final XInnerScopeProvider xScope, final MiKey name, final MiContainerAttributes containerAttrs,
				final MiOpt<MiRulerAttributes> parentRulerAttributes, final MeLayoutDirection fixedLayoutDirection,
				final MiPresentationNode.MiChildList<MiFormGroupMember.MiPresentable> presentationChildren, final McMdmlStyleNode parentStyleNode) {
			super(xScope, name, containerAttrs, parentRulerAttributes, fixedLayoutDirection, presentationChildren, parentStyleNode);
		}

		@Override
		public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitFormGroupScope(this);
		}

		@Override
		public void acceptVoid(final MiMdmlVoidVisitor visitor) {
			visitor.visitFormGroupScope(this);
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("McFormGroupMember.McFormGroupScope: ");
			return sb.toString();
		}
	}

	/**
	 * Conditional node built around its first branch. The ElseIf and Else branches that follow are
	 * attached through the parent while members are being added.
	 */
	private static class McFormGroupConditional extends McConditional<MiFormGroupMember.MiFormGroupConditional.MiBranch> implements
			MiFormGroupConditional {
		public McFormGroupConditional(final MiFormGroupMember.MiFormGroupConditional.MiBranch ifBranch) {
			super(ifBranch);
		}

		@Override
		public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitFormGroupConditional(this);
		}

		@Override
		public void acceptVoid(final MiMdmlVoidVisitor visitor) {
			visitor.visitFormGroupConditional(this);
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("McFormGroupMember.McFormGroupConditional: ");
			return sb.toString();
		}

		/**
		 * One branch of a conditional, always with an undefined name. Its condition is none for
		 * Else tags.
		 */
		private static class McBranch extends McConditional.McFormPresentationBranch<MiFormGroupMember, MiFormGroupMember.MiPresentable> implements
				MiFormGroupMember.MiFormGroupConditional.MiBranch {
			public McBranch(final XInnerScopeProvider xInnerScopeProvider, final MiContainerAttributes containerAttrs,
					final MiOpt<MiRulerAttributes> parentRulerAttributes, final MeLayoutDirection fixedLayoutDirection,
					final MiPresentationNode.MiChildList<MiFormGroupMember.MiPresentable> presentationChildren, final McMdmlStyleNode parentStyleNode,
					final MiOpt<String> conditionStr, final boolean isDefault) {
				super(xInnerScopeProvider, undefined(), containerAttrs, parentRulerAttributes, fixedLayoutDirection, presentationChildren,
						parentStyleNode, conditionStr, isDefault);
			}

			@Override
			public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
				return visitor.visitFormGroupConditionalBranch(this);
			}

			@Override
			public void acceptVoid(final MiMdmlVoidVisitor visitor) {
				visitor.visitFormGroupConditionalBranch(this);
			}

			@Override
			public String toString() {
				final StringBuilder sb = new StringBuilder("McFormGroupMember.McFormGroupConditional.McBranch: ");
				return sb.toString();
			}
		}

	}

	/**
	 * Grid container. Its members are limited to grid lines, grid scopes and grid conditionals,
	 * and its layout is built here instead of inherited.
	 */
	private final static class McGrid extends
			McVisibleFormDescendantBranch<MiFormGroupMember, MiFormGroupMember.MiPresentable, MiFormGroupMember.MiElement> implements MiGrid {

		/**
		 * Field initializers run after the super constructor and before the constructor body. This
		 * scope is therefore the new scope made for this grid's style node in the super call, and
		 * style definitions read below land in it, not in the parent's scope.
		 */
		private final MiMdmlStyleScope styleScope = getMyStyleNode().getStyleScope();
		/**
		 * Functions defined in the grid's own definitions; empty when the grid has none.
		 */
		private final MiFunctionResolver functions;

		public McGrid(final XGrid xGrid, final MiOpt<MiRulerAttributes> parentRulerAttributes, final MiContainerAttributes containerAttrs,
				final MiKey syntaxNodeName, final MeLayoutDirection fixedChildrenLayoutDirection, final McMdmlStyleNode parentStyleNode,
				final MiLayoutContext layoutContext) {
			// The ruler element of the tag is passed as the syntax source. The name is undefined,
			// the title is undefined, and insets and margins come from the configurator's grid
			// properties. The node's own direction is UNDEFINED, and the style node gets a new
			// style scope nested in the parent's scope.
			super(xGrid.getRulerElement(), undefined(),
					parentRulerAttributes, containerAttrs,
					new McVisibleAttributes.McContainer(McTitleExpression.undefined(),
					McMdmlConfigurator.getInstance().getGridInsetsProperty(), McMdmlConfigurator.getInstance().getGridMarginsProperty()),
					MeLayoutDirection.UNDEFINED,
					new McPresentationNodeChildList<MiFormGroupMember.MiPresentable>(new ArrayList<MiFormGroupMember.MiPresentable>(), fixedChildrenLayoutDirection),
					McMdmlStyleNode.createWithScope(xGrid.getStyle(), xGrid.getStyleElement(), parentStyleNode, new McMdmlStyleScope(
							parentStyleNode.getStyleScope())));
			// Definitions are read into this grid's function resolver and style scope before the
			// members are built, so members can refer to them. The same definitions are also bound
			// as macros in the layout context's environment.
			if (xGrid.getDefine() != null) {
				final XDefine xDefine = xGrid.getDefine();
				functions = readDefinitions(xDefine);
				layoutContext.bindMacrosToEnvironment(xDefine);
			} else {
				functions = McFunctionResolver.empty();
			}
			// A grid accepts only lines, scopes and If/ElseIf/Else branches. Anything else throws.
			// The grid's own style node and ruler attributes are used for each member.
			final MiOpt<MiRulerAttributes> myRulerAttributesPtr = opt(getRulerAttributes());
			// Each grid member goes through a helper on this grid instead of the general
			// dispatcher, so columns, rows, elements and nested grids are rejected here.
			for (final XFormGroupMemberScopeProvider gridMember : xGrid.getGridMembers()) {
				if (gridMember instanceof XGridLine) {
					final XGridLine gridLine = (XGridLine) gridMember;
					addGridLine(gridLine, myRulerAttributesPtr, layoutContext);
				} else if (gridMember instanceof XGridScope) {
					final XGridScope gridScope = (XGridScope) gridMember;
					addGridScope(gridScope, myRulerAttributesPtr, layoutContext);
				} else if (gridMember instanceof XGridIf) {
					final XGridIf gridIf = (XGridIf) gridMember;
					addGridIf(gridIf, myRulerAttributesPtr, layoutContext);
				} else if (gridMember instanceof XGridElseIf) {
					final XGridElseIf gridElseIf = (XGridElseIf) gridMember;
					addGridElseIf(gridElseIf, myRulerAttributesPtr, layoutContext);
				} else if (gridMember instanceof XGridElse) {
					final XGridElse gridElse = (XGridElse) gridMember;
					addGridElse(gridElse, myRulerAttributesPtr, layoutContext);
				} else {
					throw McError.create("Unexpected element in grid : " + gridMember);
				}
			}
		}

		@Override
		public MiFunctionResolver getFunctions() {
			return functions;
		}

		/**
		 * Builds a name-to-expression map from the function definitions and adds each style
		 * definition to this grid's style scope. Definitions of any other type are skipped. The
		 * map is returned as a resolver in the default namespace.
		 */
		private MiFunctionResolver readDefinitions(final XDefine xDefine) {
			final MiMap<MiKey, MiEvaluable<? extends McDataValue>> functionBindings = McTypeSafe.createHashMap();
			for (final Object xDefinition : xDefine.getDefinitions()) {
				if (xDefinition instanceof XFunction) {
					final XFunction xFunction = (XFunction) xDefinition;
					final MiMdmlFunction<? extends McDataValue> function = McFunctionParseUtil.readFunction(xFunction);
					final MiKey fName = function.getName();
					final MiEvaluable<? extends McDataValue> fExpr = function.getExpression();
					functionBindings.put(fName, fExpr);
				} else if (xDefinition instanceof XStyleDefinition) {
					final XStyleDefinition xStyleDefinition = (XStyleDefinition) xDefinition;
					final MiMdmlStyleNode styleDef = McMdmlStyleNode.createDefinition(xStyleDefinition, styleScope);
					styleScope.add(styleDef);
				}
			}
			return McFunctionResolver.createWithDefaultNamespace(functionBindings);
		}

		/**
		 * Each helper builds its child with this grid's style node and attaches it to the grid
		 * itself rather than to an outer parent.
		 */
		private void addGridLine(final XGridLine xGridLine, final MiOpt<MiRulerAttributes> parentRulerAttributes,
				final MiLayoutContext layoutContext) {
			final McMdmlStyleNode styleNode = getMyStyleNode();
			final MiFormGroupMember.MiElement gridLine = createGridLine(xGridLine, parentRulerAttributes, styleNode, layoutContext);
			addPresentationChild(gridLine);
		}

		private void addGridScope(final XGridScope xGridScope, final MiOpt<MiRulerAttributes> parentRulerAttributes,
				final MiLayoutContext layoutContext) {
			final McMdmlStyleNode styleNode = getMyStyleNode();
			final MiFormGroupMember.MiFormGroupScope gridScope = createGridScope(xGridScope, parentRulerAttributes, styleNode, layoutContext);
			addPresentationChild(gridScope);
		}

		/**
		 * A grid If starts a new conditional stored as a syntax child of the grid.
		 */
		private void addGridIf(final XGridIf xGridIf, final MiOpt<MiRulerAttributes> parentRulerAttributes, final MiLayoutContext layoutContext) {
			final McMdmlStyleNode styleNode = getMyStyleNode();
			final MiFormGroupMember.MiFormGroupConditional.MiBranch ifBranch = createGridIfBranch(xGridIf, parentRulerAttributes, styleNode,
					layoutContext);
			final MiFormGroupMember.MiFormGroupConditional conditional = createFormGroupConditional(ifBranch);
			addSyntaxChild(conditional);
		}

		/**
		 * A grid ElseIf is handed to addConditionalBranchSyntaxChild unwrapped, like the ElseIf
		 * handling in the dispatcher.
		 */
		private void addGridElseIf(final XGridElseIf xGridElseIf, final MiOpt<MiRulerAttributes> parentRulerAttributes,
				final MiLayoutContext layoutContext) {
			final McMdmlStyleNode styleNode = getMyStyleNode();
			final MiFormGroupMember.MiFormGroupConditional.MiBranch elseIfBranch = createGridElseIfBranch(xGridElseIf, parentRulerAttributes,
					styleNode, layoutContext);
			addConditionalBranchSyntaxChild(elseIfBranch);
		}

		/**
		 * A grid Else is likewise handed over unwrapped, with no condition and marked as default.
		 */
		private void addGridElse(final XGridElse xGridElse, final MiOpt<MiRulerAttributes> parentRulerAttributes,
				final MiLayoutContext layoutContext) {
			final McMdmlStyleNode styleNode = getMyStyleNode();
			final MiFormGroupMember.MiFormGroupConditional.MiBranch elseBranch = createGridElseBranch(xGridElse, parentRulerAttributes,
					styleNode, layoutContext);
			addConditionalBranchSyntaxChild(elseBranch);
		}

		@Override
		public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitGrid(this);
		}

		@Override
		public void acceptVoid(final MiMdmlVoidVisitor visitor) {
			visitor.visitGrid(this);
		}

		/**
		 * Requires the effective insets to have been computed; otherwise the assertion fails.
		 * Every child is built with those insets, and the results are collected in child order.
		 * For element children, the last block becomes padding if any line has fewer than 12
		 * blocks or a padding 12th block. For example, lines of 12 and 10 blocks set it because of
		 * the 10-block line. For any other child, that child's own last-column-padding flag is
		 * ORed in. Once set, the flag stays true.
		 */
		@Override
		public MiCardElementLayout buildLayout(final MiInsets parentContainerEffectiveInsets, final MiGuiElementFactory guiElementFactory,
				final MiLayoutProblem layoutProblem) {
			assertTrue(getEffectiveInsets().isDefined(), "Insets have not been calculated prior to calling buildLayout");
			final MiInsets effectiveInsets = getEffectiveInsets().get();

			boolean makeLastBlockPadding = false;
			final MiList<MiCardElementLayout> childElements = McTypeSafe.createArrayList();
			for (final MiPresentationNode child : getPresentationChildren()) {
				if (child instanceof MiFormGroupMember.MiElement) {
					final MiFormGroupMember.MiElement element = (MiElement) child;
					final MiCardElementLayout layout = element.buildLayout(effectiveInsets, guiElementFactory, layoutProblem);
					childElements.add(layout);
					final MiList<MiBlock> blocks = element.getBlocks();
					// The index 11 is the 12th block. The !makeLastBlockPadding test skips the
					// check once the flag is already true.
					if (!makeLastBlockPadding && (blocks.size() < 12 || blocks.get(11) instanceof McPaddingBlock)) {
						// Make the last block padding when a line has fewer than
						// 12 blocks or its 12th block is already padding
						makeLastBlockPadding = true;
					}
				} else {
					// Any presentation child that is not an element is treated as a form
					// descendant, and its own layout supplies the padding flag.
					final MiFormDescendant childAsFormDescendant = (MiFormDescendant) child;
					final MiCardElementLayout layout = childAsFormDescendant.buildLayout(effectiveInsets, guiElementFactory, layoutProblem);
					makeLastBlockPadding = makeLastBlockPadding || layout.isLastColumnPadding();
					childElements.add(layout);
				}
			}

			// Tab stops, solutions, start position and span all come from this grid's ruler, so
			// createRuler must have run first. Anchoring is always FILL.
			return guiElementFactory.createContainer(getPresentationChildren().getLayoutDirection(),
					McLayoutUtil.exposedAndConnectedTabStopPositions(getRuler()),
					McLayoutUtil.connectedTabStopPositionsInParentRuler(getRuler()),
					layoutProblem.getSolutionsForRuler(getRuler()), getVerticalPositions(), getHeight(), getMaxWidth(),
					MeAnchoringStrategy.FILL, parentContainerEffectiveInsets, effectiveInsets, childElements,
					McLayoutUtil.parentRelativeStartPosition(getRuler()), McLayoutUtil.parentRelativeSpan(getRuler()), false,
					makeLastBlockPadding);
		}

		/**
		 * If any enclose alignment is set, ruler creation falls back to the inherited behaviour.
		 * Otherwise the grid gets a column layout ruler that never exposes its tab stops, and then
		 * creates its children's rulers.
		 */
		@Override
		public void createRuler(final MiRulerFactory rulerFactory) {
			if (isRulerAttributesDefined()) {
				super.createRuler(rulerFactory);
			} else {
				setRuler(rulerFactory.createColumnLayoutRuler(McTabStopExposurePolicies.alwaysDenyExposure()));
				createChildRulers();
			}
		}

		/**
		 * Returns true as soon as at least one of the three enclose alignments is defined, and
		 * false only when all three are undefined.
		 */
		private boolean isRulerAttributesDefined() {
			if (!getRulerAttributes().getEncloseAlignment().isDefined() && !getRulerAttributes().getEncloseLabelAlignment().isDefined()
					&& !getRulerAttributes().getEncloseIntervalAlignment().isDefined()) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("McFormGroupMember.McGrid: ");
			return sb.toString();
		}
	}
}

/*
 * Builds the form part of an MDML presentation tree from parsed JAXB structure elements.
 * createAndAddFormMembers walks a list of parsed members in order and turns each one into a
 * column, row, group, conditional branch or scope node under the given parent. Each container then
 * fills itself by calling back into createAndAddFormMembers, or into the group-member builder for
 * groups, passing its own style node and ruler attributes down. A column, row, group or scope is
 * followed by a popGroupState call on the shared layout context; conditional branches are not.
 * During layout, a group must have its layout group created through createGroup and its effective
 * insets computed before buildLayout is called.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.parsers.mdml.macros.MiJaxbMacroEnvironment;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.client.pane.state.local.MiPaneStateLayoutGroup;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.McVisibleAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.elements.MiGuiElementFactory;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.McMdmlConfigurator;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.MiRulerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVisitor;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVoidVisitor;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.layout.McLayoutProblemConstant;
import com.zalralix.layout.McLayoutUtil;
import com.zalralix.layout.MeTabType;
import com.zalralix.layout.MiLayoutProblem;
import com.zalralix.layout.MiLayoutProblemConstant;
import com.zalralix.layout.MiRulerFactory;
import com.zalralix.ui.attributes.MeAnchoringStrategy;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.layout.MiMargins;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.information.McWidgetInformer;
import com.zalralix.widgets.information.MiWidgetInfo;

import java.util.ArrayList;
import java.util.List;

import jaxb.mdml.structure.XColumn;
import jaxb.mdml.structure.XFormColumnElse;
import jaxb.mdml.structure.XFormColumnElseIf;
import jaxb.mdml.structure.XFormColumnIf;
import jaxb.mdml.structure.XFormColumnScope;
import jaxb.mdml.structure.XFormElse;
import jaxb.mdml.structure.XFormElseIf;
import jaxb.mdml.structure.XFormIf;
import jaxb.mdml.structure.XFormMemberScopeProvider;
import jaxb.mdml.structure.XFormRowElse;
import jaxb.mdml.structure.XFormRowElseIf;
import jaxb.mdml.structure.XFormRowIf;
import jaxb.mdml.structure.XFormRowScope;
import jaxb.mdml.structure.XFormScope;
import jaxb.mdml.structure.XFormScopeProvider;
import jaxb.mdml.structure.XGroup;
import jaxb.mdml.structure.XOuterScopeProvider;
import jaxb.mdml.structure.XRow;

/**
 * Abstract base for structural form containers (columns and rows); its static helpers also build
 * the conditional, scope and group nodes that can appear wherever form members are allowed.
 */
public abstract class McFormMember
		extends McFormDescendantBranch<MiFormMember, MiFormMember.MiPresentable>
		implements MiFormMember.MiPresentable {

	/**
	 * The super call has to run first because it sets up this node's ruler attributes and style
	 * node, and the children created afterwards read both of them.
	 */
	private McFormMember(
			XFormMemberScopeProvider xFormMemberScopeProvider,
			MiLayoutContext layoutContext,
			MiKey name,
			List<XFormMemberScopeProvider> xFormMemberScopeMembers,
			MiOpt<MiRulerAttributes> parentRulerAttributesPtr,
			MiContainerAttributes containerAttrs,
			MeLayoutDirection fixedChildrenLayoutDirection,
			McMdmlStyleNode parentStyleNode,
			boolean reuseParentNodeIfPossible) {
		// The node's own layout direction is the flipped child direction, while the child list
		// keeps the fixed direction that its children are laid out along.
		super(xFormMemberScopeProvider, name, containerAttrs, parentRulerAttributesPtr, fixedChildrenLayoutDirection.flip(), new McPresentationNodeChildList<MiFormMember.MiPresentable>(new ArrayList<MiFormMember.MiPresentable>(), fixedChildrenLayoutDirection), parentStyleNode, reuseParentNodeIfPossible);
		MiOpt<MiRulerAttributes> myRulerAttributesPtr = McOpt.opt(getRulerAttributes());
		createAndAddFormMembers(this, layoutContext, getMyStyleNode(), xFormMemberScopeMembers, myRulerAttributesPtr);
	}

	/**
	 * Keeps document order because each child is appended to the parent as it is met. Columns,
	 * rows, groups and scopes become presentation children, while conditionals become syntax
	 * children. Plain form variants use an UNDEFINED child direction, column variants use VERTICAL
	 * and row variants use HORIZONTAL. An element type not handled here throws, so an empty list
	 * simply adds nothing.
	 */
	public static void createAndAddFormMembers(
			MiPresentationNode.MiBranch<MiFormMember, MiFormMember.MiPresentable> parent,
			MiLayoutContext layoutContext,
			McMdmlStyleNode myStyleNode,
			List<XFormMemberScopeProvider> formMembers,
			MiOpt<MiRulerAttributes> parentRulerAttributesPtr) {
		for (XFormMemberScopeProvider xFormMember : formMembers) {
			if (xFormMember instanceof XColumn) {
				final MiFormMember.MiColumn child = createColumn((XColumn)xFormMember, layoutContext, parentRulerAttributesPtr, myStyleNode);
				parent.addPresentationChild(child);
				// The group state is popped only after the column has been fully built and added,
				// so its children are created while that state is still in place.
				layoutContext.popGroupState();
			}
			else if (xFormMember instanceof XRow) {
				final MiFormMember.MiRow child = createRow((XRow)xFormMember, layoutContext, parentRulerAttributesPtr, myStyleNode);
				parent.addPresentationChild(child);
				layoutContext.popGroupState();
			}
			else if (xFormMember instanceof XGroup) {
				// A group that names a macro by ref is replaced here by the resolved group, with
				// any local overrides applied, before its node is built.
				final XGroup xGroup = handleGroupRef((XGroup)xFormMember, layoutContext);
				final MiFormMember.MiGroup child = createGroup(xGroup, parentRulerAttributesPtr, myStyleNode, layoutContext);
				parent.addPresentationChild(child);
				layoutContext.popGroupState();
			}
			else if (xFormMember instanceof XFormIf) {
				final XFormIf xFormIf = (XFormIf)xFormMember;
				// A missing condition attribute becomes an empty option rather than a null that
				// travels down into the branch.
				final MiOpt<String> conditionStr = McOpt.opt(xFormIf.getCondition());
				final MiFormMember.MiFormConditional.MiBranch conditionalBranch = createFormConditionalBranch(xFormIf, xFormIf.getFormMembers(), conditionStr, xFormIf.isDefault(), layoutContext, parentRulerAttributesPtr, myStyleNode, MeLayoutDirection.UNDEFINED);
				// Only an If starts a new conditional, with this branch as its first branch.
				final MiFormMember.MiFormConditional conditional = createFormConditional(conditionalBranch);
				parent.addSyntaxChild(conditional);
			}
			else if (xFormMember instanceof XFormElseIf) {
				final XFormElseIf xFormElseIf = (XFormElseIf)xFormMember;
				final MiOpt<String> conditionStr = McOpt.opt(xFormElseIf.getCondition());
				final MiFormMember.MiFormConditional.MiBranch conditionalBranch = createFormConditionalBranch(xFormElseIf, xFormElseIf.getFormMembers(), conditionStr, xFormElseIf.isDefault(), layoutContext, parentRulerAttributesPtr, myStyleNode, MeLayoutDirection.UNDEFINED);
				// Unlike an If, an ElseIf creates no new conditional; the bare branch goes to the
				// parent through addConditionalBranchSyntaxChild.
				parent.addConditionalBranchSyntaxChild(conditionalBranch);
			}
			else if (xFormMember instanceof XFormElse) {
				final XFormElse xFormElse = (XFormElse)xFormMember;
				// An Else has no condition and is always passed as the default branch, whatever
				// the element says.
				final MiFormMember.MiFormConditional.MiBranch conditionalBranch = createFormConditionalBranch(xFormElse, xFormElse.getFormMembers(), McOpt.<String>none(), true, layoutContext, parentRulerAttributesPtr, myStyleNode, MeLayoutDirection.UNDEFINED);
				parent.addConditionalBranchSyntaxChild(conditionalBranch);
			}
			else if (xFormMember instanceof XFormColumnIf) {
				final XFormColumnIf xFormColumnIf = (XFormColumnIf)xFormMember;
				final MiOpt<String> conditionStr = McOpt.opt(xFormColumnIf.getCondition());
				// Same as the plain If, except the branch's children are fixed to a vertical
				// layout.
				final MiFormMember.MiFormConditional.MiBranch conditionalBranch = createFormConditionalBranch(xFormColumnIf, xFormColumnIf.getFormColumnMembers(), conditionStr, xFormColumnIf.isDefault(), layoutContext, parentRulerAttributesPtr, myStyleNode, MeLayoutDirection.VERTICAL);
				final MiFormMember.MiFormConditional conditional = createFormConditional(conditionalBranch);
				parent.addSyntaxChild(conditional);
			}
			else if (xFormMember instanceof XFormColumnElseIf) {
				final XFormColumnElseIf xFormColumnElseIf = (XFormColumnElseIf)xFormMember;
				final MiOpt<String> conditionStr = McOpt.opt(xFormColumnElseIf.getCondition());
				final MiFormMember.MiFormConditional.MiBranch conditionalBranch = createFormConditionalBranch(xFormColumnElseIf, xFormColumnElseIf.getFormColumnMembers(), conditionStr, xFormColumnElseIf.isDefault(), layoutContext, parentRulerAttributesPtr, myStyleNode, MeLayoutDirection.VERTICAL);
				parent.addConditionalBranchSyntaxChild(conditionalBranch);
			}
			else if (xFormMember instanceof XFormColumnElse) {
				final XFormColumnElse xFormColumnElse = (XFormColumnElse)xFormMember;
				final MiFormMember.MiFormConditional.MiBranch conditionalBranch = createFormConditionalBranch(xFormColumnElse, xFormColumnElse.getFormColumnMembers(), McOpt.<String>none(), true, layoutContext, parentRulerAttributesPtr, myStyleNode, MeLayoutDirection.VERTICAL);
				parent.addConditionalBranchSyntaxChild(conditionalBranch);
			}
			else if (xFormMember instanceof XFormRowIf) {
				final XFormRowIf xFormRowIf = (XFormRowIf)xFormMember;
				final MiOpt<String> conditionStr = McOpt.opt(xFormRowIf.getCondition());
				// Same as the plain If, except the branch's children are fixed to a horizontal
				// layout.
				final MiFormMember.MiFormConditional.MiBranch conditionalBranch = createFormConditionalBranch(xFormRowIf, xFormRowIf.getFormRowMembers(), conditionStr, xFormRowIf.isDefault(), layoutContext, parentRulerAttributesPtr, myStyleNode, MeLayoutDirection.HORIZONTAL);
				final MiFormMember.MiFormConditional conditional = createFormConditional(conditionalBranch);
				parent.addSyntaxChild(conditional);
			}
			else if (xFormMember instanceof XFormRowElseIf) {
				final XFormRowElseIf xFormRowElseIf = (XFormRowElseIf)xFormMember;
				final MiOpt<String> conditionStr = McOpt.opt(xFormRowElseIf.getCondition());
				final MiFormMember.MiFormConditional.MiBranch conditionalBranch = createFormConditionalBranch(xFormRowElseIf, xFormRowElseIf.getFormRowMembers(), conditionStr, xFormRowElseIf.isDefault(), layoutContext, parentRulerAttributesPtr, myStyleNode, MeLayoutDirection.HORIZONTAL);
				parent.addConditionalBranchSyntaxChild(conditionalBranch);
			}
			else if (xFormMember instanceof XFormRowElse) {
				final XFormRowElse xFormRowElse = (XFormRowElse)xFormMember;
				final MiFormMember.MiFormConditional.MiBranch conditionalBranch = createFormConditionalBranch(xFormRowElse, xFormRowElse.getFormRowMembers(), McOpt.<String>none(), true, layoutContext, parentRulerAttributesPtr, myStyleNode, MeLayoutDirection.HORIZONTAL);
				parent.addConditionalBranchSyntaxChild(conditionalBranch);
			}
			else if (xFormMember instanceof XFormScope) {
				final XFormScope xFormScope = (XFormScope)xFormMember;
				// A scope holds no condition and is added as a presentation child, unlike
				// conditionals, which are added as syntax children.
				final MiFormMember.MiFormScope scope = createFormScope(xFormScope, xFormScope.getFormMembers(), layoutContext, parentRulerAttributesPtr, myStyleNode, MeLayoutDirection.UNDEFINED);
				parent.addPresentationChild(scope);
			}
			else if (xFormMember instanceof XFormColumnScope) {
				final XFormColumnScope xFormColumnScope = (XFormColumnScope)xFormMember;
				final MiFormMember.MiFormScope scope = createFormScope(xFormColumnScope, xFormColumnScope.getFormColumnMembers(), layoutContext, parentRulerAttributesPtr, myStyleNode, MeLayoutDirection.VERTICAL);
				parent.addPresentationChild(scope);
			}
			else if (xFormMember instanceof XFormRowScope) {
				final XFormRowScope xFormRowScope = (XFormRowScope)xFormMember;
				final MiFormMember.MiFormScope scope = createFormScope(xFormRowScope, xFormRowScope.getFormRowMembers(), layoutContext, parentRulerAttributesPtr, myStyleNode, MeLayoutDirection.HORIZONTAL);
				parent.addPresentationChild(scope);
			}
			else {
				// Any element type outside the fifteen handled above ends building with an error.
				throw McError.create("Unreachable code: form member at top level: " + xFormMember);
			}
		}
	}

	/**
	 * When the key made from getRef() is defined, the named group is looked up in the layout
	 * context's macro environment. Overrides go onto the object returned by copyTo(null), not onto
	 * the one held by the macro environment. Name, open, ruler element, title, style and style
	 * element are each taken from the local element only when that element sets them. For example,
	 * a ref to a macro group plus a local title "T" yields the macro's content titled "T". An
	 * unknown name throws, and an element without a ref is returned as it is.
	 */
	private static XGroup handleGroupRef(
			XGroup localInvocation,
			MiLayoutContext layoutContext) {
		final MiKey reference = McKey.key(localInvocation.getRef());
		if (reference.isDefined()) {
			final MiJaxbMacroEnvironment macros = layoutContext.getMacroEnvironment();
			final MiOpt<XGroup> xGroupPtr = macros.findFormGroup(reference);
			if (xGroupPtr.isDefined()) {
				final XGroup copy = (XGroup)xGroupPtr.get().copyTo(null);
				if (localInvocation.getName() != null) {
					copy.setName(localInvocation.getName());
				}
				if (localInvocation.getOpen() != null) {
					copy.setOpen(localInvocation.getOpen());
				}
				if (localInvocation.getRulerElement() != null) {
					copy.setRulerElement((localInvocation.getRulerElement()));
				}
				if (localInvocation.getTitle() != null) {
					copy.setTitle((localInvocation.getTitle()));
				}
				if (localInvocation.getStyle() != null) {
					// Unlike the other overrides, the style is applied through withStyle rather
					// than a setter.
					copy.withStyle(localInvocation.getStyle());
				}
				if (localInvocation.getStyleElement() != null) {
					copy.setStyleElement(localInvocation.getStyleElement());
				}
				return copy;
			} else {
				throw McError.create("Invalid reference to a named <Group> element. Name: " + reference);
			}
		} else {
			return localInvocation;
		}
	}

	/**
	 * Creates an empty child list and a branch with default container attributes, and only then
	 * fills the branch. The children can use the branch's own ruler attributes and style node only
	 * once the branch exists. Unlike createFormScope, this method pops no group state.
	 */
	private static MiFormMember.MiFormConditional.MiBranch createFormConditionalBranch(
			XOuterScopeProvider xBranch,
			List<XFormMemberScopeProvider> formMembers,
			MiOpt<String> conditionStr,
			boolean isDefault,
			MiLayoutContext layoutContext,
			MiOpt<MiRulerAttributes> parentRulerAttributesPtr,
			McMdmlStyleNode parentStyleNode,
			MeLayoutDirection fixedLayoutDirection) {
		McPresentationNodeChildList<MiFormMember.MiPresentable> presentationChildren = new McPresentationNodeChildList<MiFormMember.MiPresentable>(new ArrayList<MiFormMember.MiPresentable>(), fixedLayoutDirection);
		// The branch gets an empty container-attributes builder, so it carries no name, title,
		// open or frame settings of its own.
		McFormConditional.McBranch ifBranch = new McFormConditional.McBranch(xBranch, new McContainerAttributes.McBuilder().build(), parentRulerAttributesPtr, fixedLayoutDirection, presentationChildren, parentStyleNode, conditionStr, isDefault);
		MiOpt<MiRulerAttributes> myRulerAttributesPtr = McOpt.opt(ifBranch.getRulerAttributes());
		createAndAddFormMembers(ifBranch, layoutContext, ifBranch.getMyStyleNode(), formMembers, myRulerAttributesPtr);
		return ifBranch;
	}

	/**
	 * The conditional is seeded with its If branch; later ElseIf and Else branches reach it
	 * through the parent.
	 */
	private static MiFormMember.MiFormConditional createFormConditional(MiFormMember.MiFormConditional.MiBranch ifBranch) {
		return new McFormConditional(ifBranch);
	}

	/**
	 * Mirrors createFormConditionalBranch, without a condition or default flag, and pops the
	 * layout context's group state once all of the scope's members have been built.
	 */
	private static MiFormMember.MiFormScope createFormScope(
			XOuterScopeProvider xScope,
			List<XFormMemberScopeProvider> formMembers,
			MiLayoutContext layoutContext,
			MiOpt<MiRulerAttributes> parentRulerAttributesPtr,
			McMdmlStyleNode parentStyleNode,
			MeLayoutDirection fixedLayoutDirection) {
		McPresentationNodeChildList<MiFormMember.MiPresentable> presentationChildren = new McPresentationNodeChildList<MiFormMember.MiPresentable>(new ArrayList<MiFormMember.MiPresentable>(), fixedLayoutDirection);
		McFormScope scope = new McFormScope(xScope, new McContainerAttributes.McBuilder().build(), parentRulerAttributesPtr, fixedLayoutDirection, presentationChildren, parentStyleNode);
		MiOpt<MiRulerAttributes> myRulerAttributesPtr = McOpt.opt(scope.getRulerAttributes());
		createAndAddFormMembers(scope, layoutContext, scope.getMyStyleNode(), formMembers, myRulerAttributesPtr);
		layoutContext.popGroupState();
		return scope;
	}

	/**
	 * Takes the column's name, open and frame settings from the element into its container
	 * attributes, and uses the same name as the node's key; the layout context is passed both to
	 * the attributes builder and to the column for building its members.
	 */
	private static MiFormMember.MiColumn createColumn(
			XColumn xColumn,
			MiLayoutContext layoutContext,
			MiOpt<MiRulerAttributes> parentRulerAttributes,
			McMdmlStyleNode parentStyleNode) {
		final List<XFormMemberScopeProvider> xFormColumnMembers = xColumn.getFormColumnMembers();
		return new McColumn(xColumn, layoutContext, xFormColumnMembers, parentRulerAttributes, new McContainerAttributes.McBuilder().name(xColumn.getName()).open(xColumn.getOpen()).frame(xColumn.isFrame()).layoutContext(layoutContext).build(), McKey.key(xColumn.getName()), parentStyleNode);
	}

	/**
	 * Same as createColumn, but for a row, whose members are read from getFormRowMembers.
	 */
	private static MiFormMember.MiRow createRow(
			XRow xRow,
			MiLayoutContext layoutContext,
			MiOpt<MiRulerAttributes> parentRulerAttributes,
			McMdmlStyleNode parentStyleNode) {
		final List<XFormMemberScopeProvider> xFormRowMembers = xRow.getFormRowMembers();
		return new McRow(xRow, layoutContext, xFormRowMembers, parentRulerAttributes, new McContainerAttributes.McBuilder().name(xRow.getName()).open(xRow.getOpen()).frame(xRow.isFrame()).layoutContext(layoutContext).build(), McKey.key(xRow.getName()), parentStyleNode);
	}

	/**
	 * Decides whether the group is untitled, picks its key and builds its container attributes
	 * from the element's title, open and frame settings.
	 */
	private static MiFormMember.MiGroup createGroup(
			XGroup xGroup,
			MiOpt<MiRulerAttributes> parentRulerAttributes,
			McMdmlStyleNode parentStyleNode,
			MiLayoutContext layoutContext) {
		// Both a null and an empty title count as untitled; the group constructor passes this flag
		// to choose its margins.
		final boolean untitled = (xGroup.getTitle() == null || xGroup.getTitle().length() == 0);
		// A group without a name gets a key of "#" followed by a fresh McIdentifier string, so two
		// unnamed sibling groups never share one literal key.
		final MiKey groupName = (xGroup.getName() != null) ? McKey.key(xGroup.getName()) : McKey.key("#" + new McIdentifier().asString());
		return new McGroup(xGroup, untitled, parentRulerAttributes, new McContainerAttributes.McBuilder().name(groupName).titleExpression(new McTitleExpression(xGroup.getTitle())).open(xGroup.getOpen()).frame(xGroup.isFrame()).layoutContext(layoutContext).build(), groupName, parentStyleNode, layoutContext);
	}

	/**
	 * Common parent of columns and rows; it always passes false for reuseParentNodeIfPossible, so
	 * these containers never ask to reuse a parent node.
	 */
	private static abstract class McStructural
			extends McFormMember
			implements MiFormMember.MiStructural {

		private McStructural(
				XFormMemberScopeProvider xFormMemberScopeProvider,
				MiLayoutContext layoutContext,
				List<XFormMemberScopeProvider> xFormMemberScopeMembers,
				MiOpt<MiRulerAttributes> parentRulerAttributes,
				MiContainerAttributes containerAttrs,
				MiKey syntaxNodeName,
				MeLayoutDirection fixedChildrenLayoutDirection,
				McMdmlStyleNode parentStyleNode) {
			super(xFormMemberScopeProvider, layoutContext, syntaxNodeName, xFormMemberScopeMembers, parentRulerAttributes, containerAttrs, fixedChildrenLayoutDirection, parentStyleNode, false);
		}
	}

	/**
	 * Column container whose children are fixed to a vertical layout.
	 */
	private static final class McColumn
			extends McFormMember.McStructural
			implements MiFormMember.MiColumn {

		public McColumn(
				XColumn xColumn,
				MiLayoutContext layoutContext,
				List<XFormMemberScopeProvider> xColumnMembers,
				MiOpt<MiRulerAttributes> parentRulerAttributes,
				MiContainerAttributes containerAttrs,
				MiKey syntaxNodeName,
				McMdmlStyleNode parentStyleNode) {
			super((XFormMemberScopeProvider)xColumn, layoutContext, xColumnMembers, parentRulerAttributes, containerAttrs, syntaxNodeName, MeLayoutDirection.VERTICAL, parentStyleNode);
		}

		/**
		 * Dispatches to the visitor's column case, so a visitor tells columns apart by this call
		 * and not by casting.
		 */
		@Override
		public <RETURN> RETURN accept(MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitColumn(this);
		}

		@Override
		public void acceptVoid(MiMdmlVoidVisitor visitor) {
			visitor.visitColumn(this);
		}

		/**
		 * Prints only the type label and no state.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("McFormMember.McColumn: ");
			return sb.toString();
		}
	}

	/**
	 * Row container whose children are fixed to a horizontal layout.
	 */
	private static final class McRow
			extends McFormMember.McStructural
			implements MiFormMember.MiRow {

		public McRow(
				XRow xRow,
				MiLayoutContext layoutContext,
				List<XFormMemberScopeProvider> xRowMembers,
				MiOpt<MiRulerAttributes> parentRulerAttributes,
				MiContainerAttributes containerAttrs,
				MiKey syntaxNodeName,
				McMdmlStyleNode parentStyleNode) {
			super((XFormMemberScopeProvider)xRow, layoutContext, xRowMembers, parentRulerAttributes, containerAttrs, syntaxNodeName, MeLayoutDirection.HORIZONTAL, parentStyleNode);
		}

		@Override
		public <RETURN> RETURN accept(MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitRow(this);
		}

		@Override
		public void acceptVoid(MiMdmlVoidVisitor visitor) {
			visitor.visitRow(this);
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("McFormMember.McRow: ");
			return sb.toString();
		}
	}

	/**
	 * Wraps a chain of form branches; only the first branch is passed at construction, from an If
	 * element.
	 */
	private static class McFormConditional
			extends McConditional<MiFormMember.MiFormConditional.MiBranch>
			implements MiFormMember.MiFormConditional {

		public McFormConditional(MiFormMember.MiFormConditional.MiBranch ifBranch) {
			super(ifBranch);
		}

		@Override
		public <RETURN> RETURN accept(MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitFormConditional(this);
		}

		@Override
		public void acceptVoid(MiMdmlVoidVisitor visitor) {
			visitor.visitFormConditional(this);
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("McFormMember.McFormConditional: ");
			return sb.toString();
		}

		/**
		 * A single If, ElseIf or Else branch that carries its optional condition string and
		 * default flag along with its presentation children.
		 */
		private static class McBranch
				extends McConditional.McFormPresentationBranch<MiFormMember, MiFormMember.MiPresentable>
				implements MiFormMember.MiFormConditional.MiBranch {

			public McBranch(
					XOuterScopeProvider xOuterScopeProvider,
					MiContainerAttributes containerAttrs,
					MiOpt<MiRulerAttributes> parentRulerAttributes,
					MeLayoutDirection fixedLayoutDirection,
					MiPresentationNode.MiChildList<MiFormMember.MiPresentable> presentationChildren,
					McMdmlStyleNode parentStyleNode,
					MiOpt<String> conditionStr,
					boolean isDefault) {
				// Branches have no name of their own, so they are keyed with an undefined key.
				super(xOuterScopeProvider, McKey.undefined(), containerAttrs, parentRulerAttributes, fixedLayoutDirection, presentationChildren, parentStyleNode, conditionStr, isDefault);
			}

			@Override
			public <RETURN> RETURN accept(MiMdmlVisitor<RETURN> visitor) {
				return visitor.visitFormConditionalBranch(this);
			}

			@Override
			public void acceptVoid(MiMdmlVoidVisitor visitor) {
				visitor.visitFormConditionalBranch(this);
			}

			@Override
			public String toString() {
				StringBuilder sb = new StringBuilder();
				sb.append("McFormMember.McFormConditional.McBranch: ");
				return sb.toString();
			}
		}
	}

	/**
	 * Scope node that groups form members under one scope provider, with an undefined key and
	 * default container attributes.
	 */
	private static class McFormScope
			extends McScope.McFormPresentationScope<MiFormMember, MiFormMember.MiPresentable>
			implements MiFormMember.MiFormScope {

		public McFormScope(
				XFormScopeProvider xFormScopeProvider,
				MiContainerAttributes containerAttrs,
				MiOpt<MiRulerAttributes> parentRulerAttributes,
				MeLayoutDirection fixedLayoutDirection,
				MiPresentationNode.MiChildList<MiFormMember.MiPresentable> presentationChildren,
				McMdmlStyleNode parentStyleNode) {
			super(xFormScopeProvider, McKey.undefined(), containerAttrs, parentRulerAttributes, fixedLayoutDirection, presentationChildren, parentStyleNode);
		}

		@Override
		public <RETURN> RETURN accept(MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitFormScope(this);
		}

		@Override
		public void acceptVoid(MiMdmlVoidVisitor visitor) {
			visitor.visitFormScope(this);
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("McFormMember.McFormScope: ");
			return sb.toString();
		}
	}

	/*
	 * Branch: form group creates form group members
	 */
	private static final class McGroup
			extends McVisibleFormDescendantBranch<MiFormGroupMember, MiFormGroupMember.MiPresentable, MiFormDescendant.MiVisible>
			implements MiFormMember.MiGroup {

		/**
		 * Group widget information fetched lazily from McWidgetInformer on first use and then
		 * shared by the title width and baseline calculations.
		 */
		private MiOpt<MiWidgetInfo> widgetInfoPtr = McOpt.none();
		/**
		 * Set by createGroup; buildLayout asserts it is non-null, so createGroup must run first.
		 */
		private MiPaneStateLayoutGroup layoutGroup;

		/**
		 * The element's ruler element is what is passed up to the superclass. Title, insets and
		 * margins go into the visible attributes, and the margins depend on whether the group is
		 * untitled. The group's own style node combines its style and style element under the
		 * parent's node. Group members are created only after super, since they need this group's
		 * ruler attributes and style node.
		 */
		public McGroup(
				XGroup xGroup,
				boolean untitled,
				MiOpt<MiRulerAttributes> parentRulerAttributesPtr,
				MiContainerAttributes containerAttrs,
				MiKey syntaxNodeName,
				McMdmlStyleNode parentStyleNode,
				MiLayoutContext layoutContext) {
			super(xGroup.getRulerElement(), syntaxNodeName, parentRulerAttributesPtr, containerAttrs, new McVisibleAttributes.McContainer(new McTitleExpression(xGroup.getTitle()), McMdmlConfigurator.getInstance().getGroupInsetsProperty(), McMdmlConfigurator.getInstance().getGroupMarginsProperty(untitled)), MeLayoutDirection.UNDEFINED, new McPresentationNodeChildList<MiFormGroupMember.MiPresentable>(new ArrayList<MiFormGroupMember.MiPresentable>(), MeLayoutDirection.UNDEFINED), McMdmlStyleNode.create(xGroup.getStyle(), xGroup.getStyleElement(), parentStyleNode));
			final MiOpt<MiRulerAttributes> myRulerAttributesPtr = McOpt.opt(getRulerAttributes());
			McFormGroupMember.createAndAddFormGroupMembers(this, getMyStyleNode(), xGroup.getGroupMembers(), myRulerAttributesPtr, layoutContext);
		}

		/**
		 * Resolves the style against env first, so that the widget style passed to the group
		 * builder comes from this evaluation context.
		 */
		@Override
		public void createGroup(
				MiPaneStateZalralix.MiGroupBuilder groupBuilder,
				MiEvaluationContext env) {
			resolveStyle(env);
			this.layoutGroup = groupBuilder.createLayoutGroup(getName(), getStyle().getWidgetStyle(), getTitleExpression());
		}

		/**
		 * Needs effective insets and the layout group from createGroup, both checked by
		 * assertions. Each child is laid out with this group's effective insets as its parent
		 * insets. The child layouts are then passed to the factory together with the ruler's tab
		 * stops and solutions, the evaluated title and the child layout direction.
		 */
		@Override
		public MiZalralixPaneState4Gui.MiCardElementLayout buildLayout(
				MiInsets parentContainerEffectiveInsets,
				MiGuiElementFactory guiElementFactory,
				MiLayoutProblem layoutProblem) {
			McAssert.assertTrue(getEffectiveInsets().isDefined(), "Insets have not been calculated prior to calling buildLayout");
			final MiList<MiZalralixPaneState4Gui.MiCardElementLayout> childElements = McTypeSafe.createArrayList();
			for (MiFormGroupMember.MiPresentable child : getPresentationChildren()) {
				childElements.add(child.buildLayout(getEffectiveInsets().get(), guiElementFactory, layoutProblem));
			}

			McAssert.assertNotNull(this.layoutGroup, "A corresponding layout group must be resolved at this point");
			return guiElementFactory.createGroup(
							this.layoutGroup,
							McLayoutUtil.exposedAndConnectedTabStopPositions(getRuler()),
							McLayoutUtil.connectedTabStopPositionsInParentRuler(getRuler()),
							layoutProblem.getSolutionsForRuler(getRuler()),
							getVerticalPositions(),
							childElements,
							parentContainerEffectiveInsets,
							getEffectiveInsets().get(),
							McLayoutUtil.parentRelativeStartPosition(getRuler()),
							McLayoutUtil.parentRelativeSpan(getRuler()),
							getHeight(),
							getMaxWidth(),
							getAnchoringStrategy(),
							getTitleExpression().evaluate(),
							getPresentationChildren().getLayoutDirection());
		}

		/**
		 * The anchoring strategy is read from the configurator on each call and is not stored.
		 */
		private MeAnchoringStrategy getAnchoringStrategy() {
			return McMdmlConfigurator.getInstance().getGroupAnchoringStrategy();
		}

		/**
		 * Adds the left and right margins to the inherited width. With a horizontal child layout
		 * it also adds one intermediate gap between each pair of neighbours. For example, a base
		 * of 200, margins of 5 and 5, three horizontal children and a gap of 4 give 200 + 10 + 8 =
		 * 218. A single child, or a non-horizontal layout, adds no gaps.
		 */
		@Override
		public int getMaxWidth() {
			int maxWidth = super.getMaxWidth();
			final MiMargins margins = getMargins();
			maxWidth += margins.getLeft() + margins.getRight();
			final MiPresentationNode.MiChildList<MiFormGroupMember.MiPresentable> children = getPresentationChildren();
			if ((children.getLayoutDirection() == MeLayoutDirection.HORIZONTAL) && (children.size() > 1)) {
				maxWidth += (children.size() - 1) * margins.getIntermediateHorizontal();
			}
			return maxWidth;
		}

		@Override
		public void createRuler(MiRulerFactory rulerFactory) {
			// The inherited ruler must exist before getRuler().getChildFactory() can be used
			// below.
			super.createRuler(rulerFactory);
			final double maxWidth = getGroupTitleWidth();

			// The width constant is created from 0.0, 26.0 and the title width; 26.0 is also the
			// fallback width when there is no title.
			final MiLayoutProblemConstant width = McLayoutProblemConstant.create(0.0, 26.0, maxWidth);
			final MiRulerFactory childFactory = getRuler().getChildFactory();
			final MiRulerFactory.MiComponentRulerBuilder invisibleBlock = childFactory.createComponentRuler().block(width, 12, MeTabType.START_END, true);
			// The block is built directly in the group's child ruler, next to the rulers of the
			// group's members.
			invisibleBlock.build();
		}

		/**
		 * With a title defined, returns the group widget's width for the title's length, for
		 * example getWidth(7) for a seven-character title. Without a title it returns the same
		 * 26.0 used in createRuler.
		 */
		private double getGroupTitleWidth() {
			final MiText groupTitle = getTitleExpression().evaluate();
			if (groupTitle.isDefined()) {
				if (widgetInfoPtr.isNone()) {
					final MiWidgetInfo widgetInfo = McWidgetInformer.getInstance().getGroupWidgetInfo();
					widgetInfoPtr = McOpt.opt(widgetInfo);
				}
				return widgetInfoPtr.get().getWidth(groupTitle.length());
			} else {
				return 26.0;
			}
		}

		/**
		 * Loads the widget information lazily in the same way as getGroupTitleWidth, so whichever
		 * of the two runs first does the fetch.
		 */
		@Override
		public int getBaseline() {
			if (widgetInfoPtr.isNone()) {
				final MiWidgetInfo widgetInfo = McWidgetInformer.getInstance().getGroupWidgetInfo();
				widgetInfoPtr = McOpt.opt(widgetInfo);
			}
			return widgetInfoPtr.get().getBaseline();
		}

		/**
		 * Resolves in the GROUP context and stores the result in the inherited lastResolvedStyle
		 * before returning it.
		 */
		@Override
		public MiStyle resolveStyle(MiEvaluationContext env) {
			lastResolvedStyle = getMyStyleNode().resolveStyle(MiMdmlStyleNode.MeContext.GROUP, env);
			return lastResolvedStyle;
		}

		@Override
		public <RETURN> RETURN accept(MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitFormGroup(this);
		}

		@Override
		public void acceptVoid(MiMdmlVoidVisitor visitor) {
			visitor.visitFormGroup(this);
		}

		/**
		 * Adds each part only when it is present, so a group built but not yet given a layout
		 * group prints no layoutGroup entry.
		 */
		@Override
		public String toString() {
			final StringBuilder builder = new StringBuilder();
			builder.append("McGroup [");
			if (layoutGroup != null) {
				builder.append("layoutGroup=").append(layoutGroup).append(", ");
			}
			if (getTitleExpression().isDefined()) {
				builder.append("getTitleExpression()=").append(getTitleExpression()).append(", ");
			}
			if (getName() != null) {
				builder.append("getName()=").append(getName());
			}
			builder.append("]");
			return builder.toString();
		}

	}
}

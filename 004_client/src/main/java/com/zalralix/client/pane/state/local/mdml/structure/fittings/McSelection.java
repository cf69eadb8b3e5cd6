/*
 * Builds the client-side tree for a selection element read from XML: a horizontally laid out
 * branch node whose children are options, nested scopes and if/else-if/else branches. The
 * constructor parses the selection's permanent restriction once, then walks the XML members
 * recursively, turning each into a node and attaching it to the current parent. One running
 * counter numbers options across the whole nesting, and it decides both the default option and any
 * generated option names. The nested scope, conditional and branch classes only add visitor
 * dispatch and a fixed horizontal layout to their base types.
 */
package com.zalralix.client.pane.state.local.mdml.structure.fittings;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.expression.McBooleanExpressionUtil;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.client.pane.state.local.mdml.structure.McAbstractVisibleNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiVisibleNode;
import com.zalralix.client.pane.state.local.mdml.structure.containers.McConditional;
import com.zalralix.client.pane.state.local.mdml.structure.containers.McContainerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.containers.McScope;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MeLayoutDirection;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVisitor;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVoidVisitor;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import java.util.List;

import jaxb.mdml.structure.XFilterScopeProvider;
import jaxb.mdml.structure.XOption;
import jaxb.mdml.structure.XSelection;
import jaxb.mdml.structure.XSelectionElse;
import jaxb.mdml.structure.XSelectionElseIf;
import jaxb.mdml.structure.XSelectionIf;
import jaxb.mdml.structure.XSelectionScope;

public class McSelection extends McAbstractVisibleNode.McBranch<MiSyntaxNode, MiPresentationNode, MiVisibleNode> implements MiSelection {
	/**
	 * Scope node inside a selection; it has no key of its own, always lays its children out
	 * horizontally and carries its own style node.
	 */
	private static class McSelectionScope extends McScope.McPresentationScope<MiSyntaxNode, MiPresentationNode> implements MiSelection.MiSelectionScope {
		public McSelectionScope(final McMdmlStyleNode myStyleNode) {
			super(McKey.undefined(), MeLayoutDirection.HORIZONTAL, myStyleNode);
		}

		@Override
		public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitSelectionScope(this);
		}

		@Override
		public void acceptVoid(final MiMdmlVoidVisitor visitor) {
			visitor.visitSelectionScope(this);
		}

		@Override
		public String toString() {
			return "McSelectionScope []";
		}
	}

	/**
	 * Conditional node created from its if branch; else-if and else branches are not passed here
	 * but are handed to the parent while members are built.
	 */
	private static class McSelectionConditional extends McConditional<MiSelection.MiSelectionConditional.MiBranch> implements MiSelection.MiSelectionConditional {
		public McSelectionConditional(final MiSelection.MiSelectionConditional.MiBranch ifBranch) {
			super(ifBranch);
		}

		@Override
		public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitSelectionConditional(this);
		}

		@Override
		public void acceptVoid(final MiMdmlVoidVisitor visitor) {
			visitor.visitSelectionConditional(this);
		}

		@Override
		public String toString() {
			return "McSelectionConditional []";
		}

		/**
		 * Branch holding a condition string and its options, laid out horizontally; every branch
		 * built in this file passes false for isDefault, including the else branch.
		 */
		private static class McBranch extends McConditional.McPresentationBranch<MiSyntaxNode, MiPresentationNode> implements MiSelection.MiSelectionConditional.MiBranch {
			public McBranch(final McMdmlStyleNode myStyleNode, final MiOpt<String> conditionStr, final boolean isDefault) {
				super(MeLayoutDirection.HORIZONTAL, myStyleNode, conditionStr, isDefault);
			}

			@Override
			public <RETURN> RETURN accept(MiMdmlVisitor<RETURN> visitor) {
				return visitor.visitSelectionConditionalBranch(this);
			}

			@Override
			public void acceptVoid(MiMdmlVoidVisitor visitor) {
				visitor.visitSelectionConditionalBranch(this);
			}

			@Override
			public String toString() {
				return "McBranch []";
			}
		}
	}

	/**
	 * Parsed once in the constructor and returned unchanged by getPermanentRestriction; a parse
	 * failure stops construction rather than leaving this field unset.
	 */
	private final MiExpression<McBooleanDataValue> permanentRestrictionExpression;

	public McSelection(final XSelection xSelection, final MiLayoutContext<?> layoutContext, final McMdmlStyleNode parentStyleNode) {
		super(new McContainerAttributes.McBuilder()
				.name(xSelection.getName()) // the selection get its name from XML
				.titleExpression(new McTitleExpression(xSelection.getTitle()))
				.build(),
				MeLayoutDirection.HORIZONTAL, // selections layout relative to themselves always horizontal
				McMdmlStyleNode.create(xSelection.getStyle(), xSelection.getStyleElement(), parentStyleNode));
		// The restriction is parsed before members are built, so a bad restriction fails before
		// any option nodes are created.
		this.permanentRestrictionExpression = getPermanentRestriction(xSelection);
		// Starts the option counter at 0 with this node as parent and its style as the parent
		// style; the default attribute becomes a key that is compared with each option in
		// isOptionDefault, and the returned count is not kept.
		createAndAddSelectionMembers(McKey.key(xSelection.getDefault()), 0, this, xSelection.getOptions(), layoutContext, getMyStyleNode());
	}

	/**
	 * The restriction child element wins when it exists and has a non-null value; otherwise the
	 * restriction attribute is used. Any parser error is rethrown as an McError with the parser
	 * message prefixed and the original exception kept as the cause.
	 */
	private MiExpression<McBooleanDataValue> getPermanentRestriction(final XSelection xSelection) {
		final String restriction;
		if (xSelection.getRestrictionElement() != null && xSelection.getRestrictionElement().getValue() != null) {
			restriction = xSelection.getRestrictionElement().getValue();
		} else {
			restriction = xSelection.getRestriction();
		}
		try {
			return McExpressionParser.parser(restriction, McBooleanDataValue.class).parse();
		} catch (final McParserException e) {
			throw McError.create("Parse error in permanent restriction of selection: " + e.getMessage(), e);
		}
	}

	/**
	 * Walks members in document order and returns the option counter after the last one, so the
	 * recursive calls for scopes and branches continue numbering where the caller stopped. Only
	 * options advance the counter. Example: option A, then a scope holding B and C, then an if
	 * holding D gives positions 0, 1, 2 and 3; an unnamed C becomes option_2, and with no default
	 * set only A is default.
	 */
	private static int createAndAddSelectionMembers(final MiKey defaultOptionName, final int index, final MiPresentationNode.MiBranch<MiSyntaxNode, MiPresentationNode> parent,
			final List<XFilterScopeProvider> children, final MiLayoutContext<?> layoutContext, final McMdmlStyleNode parentStyleNode) {
		int i = index;
		for (final XFilterScopeProvider member : children) {
			if (member instanceof XOption) {
				final XOption xOption = (XOption) member;
				// The default is decided before ensureOptionName runs, so a named default is
				// compared with the name as written in XML, not a generated one; the
				// post-increment hands this option's position to ensureOptionName before
				// advancing.
				final boolean defaultOption = isOptionDefault(xOption, i, defaultOptionName);
				ensureOptionName(xOption, i++);
				final MiOption option = new McOption(xOption, defaultOption, layoutContext, parentStyleNode);
				parent.addPresentationChild(option);
			} else if (member instanceof XSelectionScope) {
				final XSelectionScope _scope = (XSelectionScope) member;
				final MiOpt<String> open = McOpt.none();
				final MiOpt<Boolean> frame = McOpt.none();
				// Only the metadata flag is taken from the XML scope; open, frame, sortable and
				// filterable all stay empty in the pushed group state.
				final MiOpt<MiExpression<McBooleanDataValue>> metadataExpression = McBooleanExpressionUtil.parseBooleanExpression(_scope.getMetadata());
				final MiOpt<MiExpression<McBooleanDataValue>> sortableExpression = McOpt.none();
				final MiOpt<MiExpression<McBooleanDataValue>> filterableExpression = McOpt.none();
				// Pushed before the scope's options are built and popped after the scope is
				// attached, so the nested options are built while this group state is on the
				// layout context.
				layoutContext.pushGroupState(open, frame, metadataExpression, sortableExpression, filterableExpression);
				final McMdmlStyleNode myStyleNode = McMdmlStyleNode.create(_scope.getStyle(), _scope.getStyleElement(), parentStyleNode);
				final McSelectionScope scope = new McSelectionScope(myStyleNode);
				// Children take the scope's own style node as their parent style, so styles
				// cascade through the nesting.
				i = createAndAddSelectionMembers(defaultOptionName, i, scope, _scope.getOptions(), layoutContext, myStyleNode);
				parent.addSyntaxChild(scope);
				layoutContext.popGroupState();
			} else if (member instanceof XSelectionIf) {
				final XSelectionIf _if = (XSelectionIf) member;
				// Make an MiOpt object on the basis of the if condition
				final MiOpt<String> condition = McOpt.opt(_if.getCondition());
				final McMdmlStyleNode myStyleNode = McMdmlStyleNode.create(_if.getStyle(), _if.getStyleElement(), parentStyleNode);
				// An if opens a new conditional: its branch is filled with options first, then
				// wrapped and added to the parent as a syntax child.
				final McSelectionConditional.McBranch branch = new McSelectionConditional.McBranch(myStyleNode, condition, false);
				i = createAndAddSelectionMembers(defaultOptionName, i, branch, _if.getOptions(), layoutContext, myStyleNode);
				final McSelectionConditional conditional = new McSelectionConditional(branch);
				parent.addSyntaxChild(conditional);
			} else if (member instanceof XSelectionElseIf) {
				final XSelectionElseIf _elseIf = (XSelectionElseIf) member;
				// Make an MiOpt object on the basis of the elseIf condition
				final MiOpt<String> condition = McOpt.opt(_elseIf.getCondition());
				final McMdmlStyleNode myStyleNode = McMdmlStyleNode.create(_elseIf.getStyle(), _elseIf.getStyleElement(), parentStyleNode);
				final McSelectionConditional.McBranch branch = new McSelectionConditional.McBranch(myStyleNode, condition, false);
				i = createAndAddSelectionMembers(defaultOptionName, i, branch, _elseIf.getOptions(), layoutContext, myStyleNode);
				// An else-if creates no conditional of its own; its branch goes to the parent
				// through addConditionalBranchSyntaxChild.
				parent.addConditionalBranchSyntaxChild(branch);
			} else if (member instanceof XSelectionElse) {
				// An else is modelled as one more branch whose condition text is the constant
				// true, and it is added the same way as an else-if.
				final XSelectionElse _else = (XSelectionElse) member;
				// Gives a MiOpt-object with a true value
				final MiOpt<String> condition = McOpt.opt("true");
				final McMdmlStyleNode myStyleNode = McMdmlStyleNode.create(_else.getStyle(), _else.getStyleElement(), parentStyleNode);
				final McSelectionConditional.McBranch branch = new McSelectionConditional.McBranch(myStyleNode, condition, false);
				i = createAndAddSelectionMembers(defaultOptionName, i, branch, _else.getOptions(), layoutContext, myStyleNode);
				parent.addConditionalBranchSyntaxChild(branch);
			} else {
				// Any other member kind stops the build, and the error names the offending member.
				throw McError.create("Unsupported type: " + member);
			}
		}
		return i;
	}

	/**
	 * With no default key, only the option at overall position 0 is default, even when it sits
	 * inside a scope or branch. Otherwise each option whose name isLike the key is marked, so more
	 * than one option can be marked.
	 */
	private static boolean isOptionDefault(final XOption xOption, final int optionPosition, final MiKey defaultOptionName) {
		if (defaultOptionName.isUndefined()) {
			final boolean isFirstOption = (optionPosition == 0);
			return isFirstOption;
		} else {
			final String optionName = xOption.getName();
			return defaultOptionName.isLike(optionName);
		}
	}

	/**
	 * Fills in a missing name on the XML object itself, so any later read of this XOption's name
	 * returns the generated one.
	 */
	private static void ensureOptionName(final XOption xOption, final int i) {
		if (xOption.getName() == null) {
			xOption.setName("option_" + i); // gives it a name like option_0
		}
	}

	@Override
	public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
		return visitor.visitSelection(this);
	}

	@Override
	public void acceptVoid(final MiMdmlVoidVisitor visitor) {
		visitor.visitSelection(this);
	}

	@Override
	public MiExpression<McBooleanDataValue> getPermanentRestriction() {
		return this.permanentRestrictionExpression;
	}

	/**
	 * Prefixes the base class's text with the selection label.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McSelection: ").append(super.toString());
		return sb.toString();
	}
}

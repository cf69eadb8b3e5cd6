/*
 * Selects one of several ordered branches: the first branch in child order whose condition is
 * absent or evaluates to true. resolveBranch stores that choice in lastResolvedBranch, which
 * getBranch later returns, while evaluateBranch makes the same choice without storing it. If a
 * condition throws during selection, the expression's default value decides, and with no default
 * an McError is raised. Three nested branch kinds (syntax, presentation and form presentation)
 * each parse an optional condition string at construction with FALSE as its default. They share
 * one static helper that falls back first to the expression's default and then to a value the
 * caller supplies.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.client.pane.state.local.mdml.structure.McAbstractSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.MiRulerAttributes;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McInvalidKeyException;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import java.util.Iterator;

import jaxb.mdml.structure.XFormScopeProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * A piece of syntax that has a number of conditionally enabled branches.
 */
public class McConditional<BRANCH extends MiConditional.MiSyntaxBranch<?>>
		extends McAbstractSyntaxNode.McBranch<BRANCH> implements MiConditional<BRANCH> {

	private static final Logger logger = LoggerFactory.getLogger(McConditional.class);

	/**
	 * Stays none until resolveBranch runs, and is reset to none whenever no branch matches, so
	 * getBranch reports only the outcome of the latest resolveBranch call.
	 */
	private MiOpt<BRANCH> lastResolvedBranch = McOpt.none();

	/**
	 * The first branch passed here becomes the first child, so it is tested before any branch
	 * added later through addBranch.
	 */
	public McConditional(final BRANCH ifBranch) {
		super(McKey.undefined());
		this.addSyntaxChild(ifBranch);
	}

	@Override
	public final MiOpt<BRANCH> resolveBranch(final MiEvaluationContext env) {
		// Same selection as evaluateBranch, but it also records the result for getBranch.
		return this.internalResolveBranch(env, true);
	}

	@Override
	public final MiOpt<BRANCH> evaluateBranch(final MiEvaluationContext env) {
		// Leaves lastResolvedBranch untouched, so this can probe the current choice without
		// changing what getBranch returns.
		return this.internalResolveBranch(env, false);
	}

	/**
	 * Example: with children [A whose condition is false, B whose condition is true, C with no
	 * condition], A is evaluated and skipped, and B is returned before C is looked at. A branch
	 * without a condition matches at once, so branches after it are never reached.
	 */
	private final MiOpt<BRANCH> internalResolveBranch(final MiEvaluationContext env, final boolean updateLastResolved) {
		for (final BRANCH branch:this.getSyntaxChildren()) {
			final MiOpt<MiEvaluable<McBooleanDataValue>> conditionPtr = branch.getCondition();
			// The isNone check comes first, so a branch without a condition is chosen without
			// evaluating anything.
			if (conditionPtr.isNone() || this.evaluateCondition(conditionPtr.get(), env)) {
				if (updateLastResolved) {
					this.lastResolvedBranch = McOpt.opt(branch);
				}
				return McOpt.opt(branch);
			}
		}
		// Clearing here keeps getBranch from returning a branch chosen under an earlier context
		// once nothing matches.
		if (updateLastResolved) {
			this.lastResolvedBranch = McOpt.none();
		}
		return McOpt.none();
	}

	@Override
	public final MiOpt<BRANCH> getBranch() {
		// Returns the stored result only; it does no evaluation of its own.
		return this.lastResolvedBranch;
	}

	@Override
	public final void addBranch(final BRANCH branch) {
		// Appends at the end, so the new branch is tested after every branch already present.
		this.getSyntaxChildren().add(branch);
	}

	/**
	 * Both catch blocks pass false for logStackTrace, so a failed condition is logged only at
	 * debug level without its stack trace. Any exception, not only McInvalidKeyException, goes to
	 * the default-value fallback.
	 */
	private boolean evaluateCondition(final MiEvaluable<McBooleanDataValue> expression, final MiEvaluationContext env)  {
		try {
			final McBooleanDataValue value = expression.eval(env);
			return value.booleanValue();
		} catch (final McInvalidKeyException ike) {
			return this.determineExceptionalReturnValue(expression, ike, false);
		} catch (final Exception e) {
			return this.determineExceptionalReturnValue(expression, e, false);
		}
	}

	/**
	 * Decides the outcome of a condition that threw: the expression's own default value if it has
	 * one, otherwise an McError that wraps the original exception.
	 */
	private boolean determineExceptionalReturnValue(final MiEvaluable<McBooleanDataValue> expression, final Exception e,
			final boolean logStackTrace) {
		if (logStackTrace) {
			if (logger.isErrorEnabled()) {
				logger.error("Failed to evaluate condition: [" + e.getMessage() + "]", e);
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("Failed to evaluate condition: [" + e.getMessage() + "]");
			}
		}
		// The branch constructors below parse conditions with FALSE given to defaultValue, so for
		// those conditions a failed evaluation normally makes the branch not match rather than
		// raise an error.
		final MiOpt<McBooleanDataValue> defaultValuePtr = expression.getDefaultValue();
		if (defaultValuePtr.isDefined()) {
			return defaultValuePtr.get().booleanValue();
		} else {
			// Reached only when the expression carries no default value; the exception then
			// propagates out of resolveBranch or evaluateBranch.
			throw McError.create("Failed to evaluate condition and no default value is defined", e);
		}
	}

	/**********************************************************************************************************************************************/
	/*** Syntax branching structures ***/
	/**********************************************************************************************************************************************/
	public static class McSyntaxBranch<SCHILD extends MiSyntaxNode> extends McScope<SCHILD>
			implements MiConditional.MiSyntaxBranch<SCHILD> {

		/**
		 * None means the branch has no condition; branch selection then treats it as an
		 * unconditional match.
		 */
		private final MiOpt<MiEvaluable<McBooleanDataValue>> conditionPtr;
		/**
		 * Only exposed through getDefault; the branch selection in the enclosing class does not
		 * read it.
		 */
		private final boolean isDefault;

		/**
		 * Parses the condition once, at construction. A parse failure becomes an McError whose
		 * message carries the expression text.
		 */
		public McSyntaxBranch(final MiOpt<String> conditionStr, final boolean isDefault) {
			super(McKey.undefined());
			if (conditionStr.isDefined()) {
				final String conditionExpr = conditionStr.get();
				try {
					// Gives the parsed expression a false fallback, used when it fails at
					// evaluation time.
					final McBooleanDataValue defaultValue = McBooleanDataValue.FALSE;
					final MiEvaluable<McBooleanDataValue> expression = McExpressionParser.parser(conditionExpr, McBooleanDataValue.class)
							.defaultValue(defaultValue).parse();
					this.conditionPtr = McOpt.opt(expression);
				} catch (final McParserException e) {
					throw McError.create("Syntax error in conditional expression: " + conditionStr.get(), e);
				}
			} else {
				this.conditionPtr = McOpt.none();
			}
			this.isDefault = isDefault;
		}

		@Override
		public MiOpt<MiEvaluable<McBooleanDataValue>> getCondition() {
			return this.conditionPtr;
		}

		@Override
		public boolean getDefault() {
			return this.isDefault;
		}

		@Override
		public boolean evaluate(final MiEvaluationContext env, final boolean defaultDefaultValue) {
			// Unlike branch selection, a missing condition here yields the caller's
			// defaultDefaultValue instead of counting as true.
			return McConditional.evaluateCondition(this.conditionPtr, env, defaultDefaultValue);
		}
	}

	/**
	 * Evaluates with two fallbacks. On McEvaluatorException it logs at error level without the
	 * stack trace and returns the expression's default if it has one, otherwise
	 * defaultDefaultValue. Example: a failing condition parsed with default FALSE returns false
	 * even when defaultDefaultValue is true. Exceptions of other types are not caught here and
	 * propagate to the caller.
	 */
	private static boolean evaluateCondition(
			final MiOpt<MiEvaluable<McBooleanDataValue>> conditionPtr, final MiEvaluationContext env, final boolean defaultDefaultValue) {
		if (conditionPtr.isDefined()) {
			try {
				return conditionPtr.get().eval(env).booleanValue();
			} catch (final McEvaluatorException e) {
				if (logger.isErrorEnabled()) {
					logger.error("Error evaluation expression: " + e.getMessage());
				}
				if (conditionPtr.get().getDefaultValue().isDefined()) {
					return conditionPtr.get().getDefaultValue().get().booleanValue();
				} else {
					return defaultDefaultValue;
				}
			}
		} else {
			// An absent condition yields the caller's fallback, not true.
			return defaultDefaultValue;
		}
	}

	/**********************************************************************************************************************************************/
	/*** Presentation branching structures ***/
	/**********************************************************************************************************************************************/

	public  static class McPresentationBranch<SCHILD extends MiSyntaxNode, PCHILD extends MiPresentationNode>
			extends McScope.McPresentationScope<SCHILD, PCHILD> implements MiConditional.MiPresentationBranch<SCHILD, PCHILD> {

		private final MiOpt<MiEvaluable<McBooleanDataValue>> conditionPtr;
		private final boolean isDefault;

		/**
		 * Condition parsing matches McSyntaxBranch: an optional expression with FALSE as its
		 * default, and parse errors reported as McError.
		 */
		public McPresentationBranch(final MeLayoutDirection layoutDirection, final McMdmlStyleNode myStyleNode, final MiOpt<String> conditionStr,
				final boolean isDefault) {
			super(McKey.undefined(), layoutDirection, myStyleNode);
			if (conditionStr.isDefined()) {
				final String conditionExpr = conditionStr.get();
				try {
					final McBooleanDataValue defaultValue = McBooleanDataValue.FALSE;
					final MiEvaluable<McBooleanDataValue> expression = McExpressionParser.parser(conditionExpr, McBooleanDataValue.class)
							.defaultValue(defaultValue).parse();
					this.conditionPtr = McOpt.opt(expression);
				} catch (final McParserException e) {
					throw McError.create("Syntax error in conditional expression: " + conditionStr.get(), e);
				}
			} else {
				this.conditionPtr = McOpt.none();
			}
			this.isDefault = isDefault;
		}

		@Override
		public MiOpt<MiEvaluable<McBooleanDataValue>> getCondition() {
			return this.conditionPtr;
		}

		@Override
		public boolean getDefault() {
			return this.isDefault;
		}

		@Override
		public boolean evaluate(final MiEvaluationContext env, final boolean defaultDefaultValue) {
			// Shares the static helper, so a failed or missing condition resolves the same way as
			// in the other branch kinds.
			return McConditional.evaluateCondition(this.conditionPtr, env, defaultDefaultValue);
		}
	}

	public static class McFormPresentationBranch<SCHILD extends MiSyntaxNode, PCHILD extends MiFormDescendant.MiPresentable>
			extends McScope.McFormPresentationScope<SCHILD, PCHILD> implements MiConditional.MiFormPresentationBranch<SCHILD, PCHILD> {

		private final MiOpt<MiEvaluable<McBooleanDataValue>> conditionPtr;
		private final boolean isDefault;

		/**
		 * The scope arguments go to the superclass first, because Java requires the super call
		 * before the condition is parsed.
		 */
		public McFormPresentationBranch(final XFormScopeProvider xFormScopeProvider, final MiKey name,
				final MiContainerAttributes containerAttrs, final MiOpt<MiRulerAttributes> parentRulerAttributes,
				final MeLayoutDirection fixedLayoutDirection, final MiPresentationNode.MiChildList<PCHILD> presentationChildren,
				final McMdmlStyleNode parentStyleNode, final MiOpt<String> conditionStr, final boolean isDefault) {
			super(xFormScopeProvider, name, containerAttrs, parentRulerAttributes, fixedLayoutDirection,
					presentationChildren, parentStyleNode);
			if (conditionStr.isDefined()) {
				final String conditionExpr = conditionStr.get();
				try {
					final McBooleanDataValue defaultValue = McBooleanDataValue.FALSE;
					final MiEvaluable<McBooleanDataValue> expression = McExpressionParser.parser(conditionExpr, McBooleanDataValue.class)
							.defaultValue(defaultValue).parse();
					this.conditionPtr = McOpt.opt(expression);
				} catch (final McParserException e) {
					throw McError.create("Syntax error in conditional expression: " + conditionStr.get(), e);
				}
			} else {
				this.conditionPtr = McOpt.none();
			}
			this.isDefault = isDefault;
		}

		@Override
		public MiOpt<MiEvaluable<McBooleanDataValue>> getCondition() {
			return this.conditionPtr;
		}

		@Override
		public boolean getDefault() {
			return this.isDefault;
		}

		@Override
		public boolean evaluate(final MiEvaluationContext env, final boolean defaultDefaultValue) {
			// Same delegation as the other branch kinds, with the same fallback order for
			// failures.
			return McConditional.evaluateCondition(this.conditionPtr, env, defaultDefaultValue);
		}

	}

}

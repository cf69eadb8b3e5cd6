/*
 * Builds a layout's action bar from an <Actions> XML element and turns it into runtime layout
 * actions on demand. The constructor uses either the local element or a named element from the
 * macro environment and adds default refresh and revert actions to it. It then parses the element
 * once into a syntax tree and registers that tree's login rules with the layout context. Each
 * later resolve call builds fresh layout actions from the stored tree, caches them and disposes
 * the previously cached ones.
 */
package com.zalralix.client.pane.state.local.mdml.structure.actions;

import com.zalralix.api.parsers.mdml.McMdmlParser;
import com.zalralix.api.parsers.mdml.ast.MiActions;
import com.zalralix.api.parsers.mdml.macros.MiJaxbMacroEnvironment;
import com.zalralix.client.common.action.MiLayoutActions;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import jaxb.mdml.structure.XActions;
import jaxb.mdml.structure.XGeneralActionScopeProvider;
import jaxb.mdml.structure.XRefresh;
import jaxb.mdml.structure.XRevert;

public final class McActionBar implements MiActionBar {

	public static MiActionBar create(final XActions xActions, final MiLayoutContext<?> layoutContext) {
		return new McActionBar(xActions, layoutContext);
	}

	private final MiOpt<MiActions> syntaxTree;
	/**
	 * Holds the most recently resolved layout actions and stays none until resolve has run once.
	 */
	private MiOpt<MiLayoutActions> cache;

	private McActionBar(final XActions xActions, final MiLayoutContext<?> layoutContext) {
		// If they are not specified explicitel we need to make an empty instance, so that refresh and revert actions aregenerated
		XActions xLocalActions = xActions != null ? xActions : new XActions();

		// If the element carries no usable reference, the key is undefined and the else branch
		// parses the local element.
		final MiKey reference = McKey.key(xLocalActions.getRef());
		if (reference.isDefined()) {
			final MiJaxbMacroEnvironment macros = layoutContext.getMacroEnvironment();
			MiOpt<XActions> xActionsPtr = macros.findActions(reference);
			// A referencing element may not define override actions of its own. This check runs
			// before the lookup result is examined, so it also fails for an unknown name.
			if (!xLocalActions.getOverrideActions().isEmpty()) {
				throw McError.create("<Actions> element that includes refernce cannot redefine actions: " + reference);
			}
			if (xActionsPtr.isDefined()) {
				final XActions xActionsIncluded = xActionsPtr.get();
				// The defaults are added to the element returned by the lookup before it is
				// parsed, so the parsed tree includes refresh and revert.
				addRefreshRevertActions(xActionsIncluded);
				syntaxTree = McMdmlParser.INSTANCE.generateSyntaxTree(xActionsIncluded, layoutContext.getMacroEnvironment());
			} else {
				throw McError.create("Invalid reference to a named <Actions> element. Name: " + reference);
			}
		} else { // normal case
			addRefreshRevertActions(xLocalActions);
			syntaxTree = McMdmlParser.INSTANCE.generateSyntaxTree(xLocalActions, layoutContext.getMacroEnvironment());
		}
		// Login rules are registered only here, once per action bar, and are not registered again
		// on resolve.
		layoutContext.addLoginRules(McLoginRuleResolver.resolveLoginRules(syntaxTree));
		cache = McOpt.none();

	}

	/**
	 * Adds an XRefresh and an XRevert to the override actions unless one of that type is already
	 * present. For example, a list that holds only an XRefresh gets just an XRevert added.
	 */
	private void addRefreshRevertActions(XActions xLocalActions) {
		boolean addRefresh = true;
		boolean addRevert = true;
		for (XGeneralActionScopeProvider action : xLocalActions.getOverrideActions()) {
			if (action instanceof XRefresh) {
				addRefresh = false;
			}
			if (action instanceof XRevert) {
				addRevert = false;
			}
		}

		if (addRefresh) {
			xLocalActions.withOverrideActions(new XRefresh());
		}
		if (addRevert) {
			xLocalActions.withOverrideActions(new XRevert());
		}
	}

	@Override
	public MiOpt<MiLayoutActions> cache() {
		return cache;
	}

	@Override
	public boolean resolve(MiEvaluationContext env, MiPaneStateZalralix paneState) {
		// A new resolver is built on every call, so the tree is evaluated again against the given
		// context and pane state.
		final MiLayoutActionsResolver resolver = McLayoutActionsResolver.create(env, paneState, syntaxTree);
		final MiOpt<MiLayoutActions> old = cache;
		cache = McOpt.opt(resolver.getLayoutActions());
		// The previous actions are disposed only after the new ones replace them, so the cache
		// never holds disposed actions.
		if (old.isDefined()) {
			old.get().dispose();
		}
		return true;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McActionBar [");
		sb.append("syntaxTree=").append(syntaxTree);
		sb.append(", cache=").append(cache);
		sb.append(']');
		return sb.toString();
	}

}

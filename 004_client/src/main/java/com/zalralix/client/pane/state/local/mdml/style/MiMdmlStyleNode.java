/*
 * Defines style nodes that resolve to a concrete style for a given MDML context, and the fixed
 * tree of those contexts. Each context knows its parent and a precomputed chain running from the
 * root down to itself.
 */
package com.zalralix.client.pane.state.local.mdml.style;

import com.zalralix.client.common.scope.MiScope;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

public interface MiMdmlStyleNode extends MiSyntaxNode, MiScope.MiElement {

	public boolean isStatic();

	MiStyle resolveStyle(MeContext mdmlContext, MiEvaluationContext env);

	/**
	 * List the MDML contexts, each with its parent context.
	 */
	enum MeContext {

		GENERAL(null),
		TABLE(GENERAL),
		LABEL(GENERAL),
		GRID_LABEL(LABEL),

		FIELD(GENERAL),
		LINK_LABEL(FIELD),
		SEPARATOR(GENERAL),
		GROUP(GENERAL),
		AMOUNT_FIELD(FIELD),
		BOOLEAN_FIELD(FIELD),
		DATE_FIELD(FIELD),
		CALENDAR_FIELD(DATE_FIELD),
		INTEGER_FIELD(FIELD),
		POPUP_FIELD(FIELD),
		REAL_FIELD(FIELD),
		STRING_FIELD(FIELD),
		MULTILINE_STRING_FIELD(STRING_FIELD),
		TIME_FIELD(FIELD),
		CHART_FIELD(FIELD),
		TOTAL(GENERAL);

		/**
		 * Starting capacity of the chain list; the deepest chains, CALENDAR_FIELD and
		 * MULTILINE_STRING_FIELD, have four entries.
		 */
		private final static int TYPICAL_SIZE = 4;

		/**
		 * None for GENERAL, the single root.
		 */
		private final MiOpt<MeContext> parentContextPtr;

		private final MiList<MeContext> hierarchy;

		private MeContext(final MeContext parentContext) {
			// This must be set before the hierarchy is built, because contextsAsList reads this
			// constant's parent first.
			parentContextPtr = McOpt.opt(parentContext);
			hierarchy = contextsAsList(this, McTypeSafe.<MeContext>createArrayList(TYPICAL_SIZE));
		}

		MiOpt<MeContext> getParentContext() {
			return parentContextPtr;
		}

		/**
		 * For CALENDAR_FIELD this is [GENERAL, FIELD, DATE_FIELD, CALENDAR_FIELD].
		 */
		MiList<MeContext> getHierarchy() {
			return hierarchy;
		}

		/**
		 * Adds start, then recurses into each parent, which gives child-first order until the
		 * reverse. Every parent already exists here, since each one is declared above its
		 * children.
		 */
		private static MiList<MeContext> contextsAsList(final MeContext start, final MiList<MeContext> contexts) {
			contexts.add(start);
			final MiOpt<MeContext> parentContext = start.getParentContext();
			if(parentContext.isDefined()) { // Collect contexts up to the root (done only once per context)
				return contextsAsList(parentContext.get(), contexts);
			} else {
				contexts.reverse(); // Reverse the list, so we get a list with the root context in the head
				return contexts;
			}
		}
	}
}

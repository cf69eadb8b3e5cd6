/*
 * Base for client actions that keep an id, a title expression and the last title evaluated from
 * it. The constructor evaluates the title once without a context. Later evaluateTitleExpression
 * calls re-evaluate it in a context and replace the cached title, which getTitle and toString
 * return. Subclasses supply execute, which the default executeInContext calls.
 */
package com.zalralix.client.common.action;

import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McObserved;

public abstract class McAbstractAction extends McObserved implements MiAction {

	private final String id;
	private final MiTitleExpression titleExpression;
	private boolean ignoreWaitingState = false;
	/**
	 * Cached title; it is package-visible, starts empty and is overwritten by the constructor's
	 * first evaluation.
	 */
	MiText lastEvaluatedTitle = McText.empty();

	public McAbstractAction(final MiTitleExpression titleExpression, final String id) {
		this.titleExpression = titleExpression;
		this.id = id;
		this.lastEvaluatedTitle = titleExpression.evaluate();
	}

	public McAbstractAction(final MiTitleExpression titleExpression) {
		// Actions built this way get an empty id.
		this(titleExpression, "");
	}

	@Override
	public void dispose() {}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public MiTitleExpression getTitleExpression() {
		return this.titleExpression;
	}

	@Override
	public boolean evaluateTitleExpression(final MiEvaluationContext evaluationContext) {
		final MiText newlyEvaluatedTitle = this.titleExpression.evaluate(evaluationContext);
		// Returns true only when the new title differs under equalsTS, so callers can skip a
		// refresh when nothing changed; an equal result leaves the cached title untouched.
		final boolean isTitleChanged = !newlyEvaluatedTitle.equalsTS(this.lastEvaluatedTitle);
		if (isTitleChanged) {
			this.lastEvaluatedTitle = newlyEvaluatedTitle;
		}
		return isTitleChanged;
	}

	@Override
	public MiText getTitle() {
		return this.lastEvaluatedTitle;
	}

	@Override
	public boolean getIgnoreWaitingState() {
		return this.ignoreWaitingState;
	}

	@Override
	public void setIgnoreWaitingState(final boolean ignoreWaitingState) {
		this.ignoreWaitingState = ignoreWaitingState;
	}

	@Override
	public String toString() {
		return this.lastEvaluatedTitle.asString();
	}

	@Override
	public void enabledChanged() {
		// no op
	}

	@Override
	public MiOpt<MiUrlAction> asUrlAction() {
		return McOpt.none();
	}

	@Override
	public void executeInContext(final MiPaneModel4State executingPaneModel, final MiRequestRunner.MiBuilderPane builderPane) {
		// The pane model and builder are ignored here; subclasses that need them override this
		// method.
		this.execute();
	}

}

/*
 * Holds a layout group's widget style and its evaluated title, and tells one optional GUI callback
 * when either changes. The title is evaluated once at creation and again on each
 * evaluateTitleExpression call. Listeners hear about the title only when it really changes, while
 * every applyWidgetStyle call notifies them.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McAssert;

final class McPaneStateLayoutGroup implements MiPaneStateLayoutGroup {

	private MiWidgetStyle widgetStyle;
	private final MiTitleExpression titleExpression;
	private MiText lastEvaluatedTitle;
	/**
	 * Single slot: registering a callback replaces any earlier one, and while it is none, no
	 * change is reported.
	 */
	private MiOpt<MiZalralixPaneState4Gui.MiGroupElementLayout.MiCallback> callback;

	private McPaneStateLayoutGroup(final MiTitleExpression titleExpression) {
		this.lastEvaluatedTitle = McText.empty();
		this.widgetStyle = McWidgetStyle.emptyWidgetStyle();
		this.titleExpression = titleExpression;
		// The initial title is computed with evaluate and no evaluation context.
		this.lastEvaluatedTitle = titleExpression.evaluate();
		this.callback = McOpt.none();
	}

	static McPaneStateLayoutGroup create(final MiTitleExpression titleExpression) {
		return new McPaneStateLayoutGroup(titleExpression);
	}

	@Override
	public void applyWidgetStyle(final MiWidgetStyle newWidgetStyle) {
		this.widgetStyle = newWidgetStyle;
		// No comparison is made, so the callback hears about the change even when the new style
		// equals the old one.
		if(this.callback.isDefined()) {
			this.callback.get().widgetStyleChanged();
		}
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		return this.widgetStyle;
	}

	@Override
	public boolean evaluateTitleExpression(final MiEvaluationContext evaluationContext) {
		final MiText newlyEvaluatedTitle = this.titleExpression.evaluate(evaluationContext);
		// Compared with equalsTS; an equal title keeps the stored one, skips the callback and
		// makes the method return false.
		final boolean isTitleChanged = !newlyEvaluatedTitle.equalsTS(this.lastEvaluatedTitle);
		if(isTitleChanged) {
			this.lastEvaluatedTitle = newlyEvaluatedTitle;
			if(this.callback.isDefined()) {
				this.callback.get().titleChanged();
			}
		}
		return isTitleChanged;
	}

	@Override
	public MiText getTitle() {
		return this.lastEvaluatedTitle;
	}

	@Override
	public void registerCallback(final MiZalralixPaneState4Gui.MiGroupElementLayout.MiCallback guiCallback) {
		// Rejects null so the slot holds either none or a real callback.
		McAssert.assertNotNull(guiCallback, "cannot register a null callback");
		this.callback = McOpt.opt(guiCallback);
	}

	@Override
	public void removeCallback() {
		this.callback = McOpt.none();
	}

}

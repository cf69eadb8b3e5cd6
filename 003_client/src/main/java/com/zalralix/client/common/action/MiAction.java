package com.zalralix.client.common.action;

import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McSimpleChangeId;
import com.zalralix.util.listener.MiObserved;

/**
 * An executable client action. Observers are told of changes with the change ids ENABLED_CHANGED
 * and TITLE_CHANGED.
 */
public interface MiAction extends MiObserved
{
	/**
	 * These literal strings are only change-id labels, so they are marked as not to be translated.
	 */
	static final McSimpleChangeId ENABLED_CHANGED = new McSimpleChangeId( "Enable changed" ); //$NON-NLS-1$
	static final McSimpleChangeId TITLE_CHANGED = new McSimpleChangeId( "Title changed" ); //$NON-NLS-1$

	MiTitleExpression getTitleExpression();

	boolean evaluateTitleExpression( MiEvaluationContext evaluationContext );

	MiText getTitle();

	String getId();

	void execute();

	boolean isEnabled();

	void enabledChanged();

	boolean getIgnoreWaitingState();

	void setIgnoreWaitingState( boolean flag );

	MiOpt<MiUrlAction> asUrlAction();

	void dispose(); // Used so implementations may unregister themselves from Client Contexts etc.

	/**
	 * Returns false unless an implementation overrides it to take over wizard handling itself.
	 */
	default boolean isWizardHandledInternally()
	{
		return false;
	}

	/**
	 * Must be non-blocking
	 * Execute the action, creating requests using the specified builder pane.
	 * <p>
	 * The model pane will NOT be updated before or after execution.
	 * @param modelPane The pane this action is being executed on
	 * @param paneBuilder The builder used to creating any necessary requests.
	 * @throws OperationCanceledException in case of canceled by user
	 */
	void executeInContext( MiPaneModel4State modelPane, MiRequestRunner.MiBuilderPane paneBuilder );
}

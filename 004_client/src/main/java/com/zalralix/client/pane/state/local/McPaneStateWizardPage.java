package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.client.pane.state.local.mdml.function.MiMdmlFunction;
import com.zalralix.client.pane.state.local.mdml.structure.triggers.MiTriggerResult;
import com.zalralix.client.pane.state.local.mdml.structure.wizards.MiWizardLayout;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

/**
 * This class represents the runtime information build up based on the wizard page layout. This is going to be an interface between the wizard (pane button) and
 * the pane model.
 */
final class McPaneStateWizardPage implements MiPaneState4Workspace.MiWizardPage, IAdaptable {

	private final McPaneStateWizard paneStateWizard;
	private final McPaneStateZalralix paneState;

	// readonly
	private final MiWizardLayout.MiWizardPageLayout wizardPageLayout;

	private final MiList<MiPaneFieldState> fieldsInPage = McTypeSafe.createArrayList();

	McPaneStateWizardPage(final McPaneStateWizard paneStateWizard,
			final McPaneStateZalralix paneState,
			final MiWizardLayout.MiWizardPageLayout wizardPageLayout) {
		super();
		this.paneStateWizard = paneStateWizard;
		this.wizardPageLayout = wizardPageLayout;
		this.paneState = paneState;
	}

	@Override
	public boolean canFlipToNextPage() {
		// Moving forward needs an idle pane, at least one row, a complete page and a next page in
		// the layout.
		if(paneState.isWaiting() || paneState.getRowCount() <= 0 || !isPageComplete() || !getNextPageLayout().isDefined()) {
			return false;
		}
		return true;
	}

	MiOpt<MiWizardLayout.MiWizardPageLayout> getNextPageLayout() {
		return paneState.getNextWizardPage(McOpt.opt(wizardPageLayout), paneStateWizard.getWizardName());
	}

	@Override
	public boolean canFlipToPreviousPage() {
		// The history includes the current page, so going back needs at least two entries.
		if(paneState.isWaiting() || paneStateWizard.getNoOfPagesInHistory() <= 1) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isPageComplete() {
		return paneState.isWizardPageComplete();
	}

	/**
	 * Executes the given page triggers. If it returns true we can flip to next page.
	 */
	boolean executePageTriggers(final MiList<MiKey> triggers) {
		// Triggers run in list order and stop at the first failure that names an error field. A
		// failure without an error field does not stop the loop.
		for(final MiKey trigger : triggers) {
			final MiTriggerResult result = paneState.executeTrigger(trigger);
			if(!result.isSuccessful() && result.getErrorField().isDefined()) {
				// something went wrong and we need to put the focus in the field for which the error occured. And we can not
				// flip to next page.
				paneState.requestFocusToField(result.getErrorField().get());
				return false;
			} else if(result.isSuccessful()) {
				// Only successful triggers add refresh flags to the pane model.
				paneState.getPaneModel().addRefreshFlags(result.getRefreshFlags());
			}
		}
		return true;
	}

	/**
	 * the pre-trigger-names need to be loaded and if they are defined they will be put in the "to execute list"
	 */
	void loadInitTriggers() {
		// Pre-triggers are only queued as deferred triggers here, not run; undefined names are
		// skipped.
		for(final MiKey triggerName : getPreTriggerNames()) {
			if(triggerName.isDefined()) {
				paneState.addDeferredTrigger(triggerName);
			}
		}
	}

	MiList<MiKey> getPreTriggerNames() {
		return wizardPageLayout.getPreTriggerNames();
	}


	@SuppressWarnings("deprecation")
	MiList<MiKey> getPostTriggerNames() {
		return wizardPageLayout.getPostTriggerNames();
	}

	boolean isMandatory(final MiEvaluationContext env, final boolean defaultMandatory) {
		return wizardPageLayout.isMandatory(env, defaultMandatory);
	}

	void performLayout() {
		// Cleared first so repeated layouts do not duplicate fields.
		fieldsInPage.clear();
		// layout time
		fieldsInPage.addAll(paneState.rebuildWizardLayout(wizardPageLayout.getFormName()));
		// and update the fields mandatory status
		MiSet<MiKey> mandatoryFields = McTypeSafe.hashSet();
		// Mandatory status is checked with no row given, and the set is stored under this page's
		// layout name.
		for(MiPaneFieldState field : fieldsInPage) {
			if(field.isMandatory(McOpt.none())) {
				mandatoryFields.add(field.getModelName());
			}
		}
		paneStateWizard.addMandatoryFields(wizardPageLayout.getName(), mandatoryFields);
	}

	@Override
	public MiPaneState4Workspace getPane() {
		return paneState;
	}

	@Override
	public MiText getPageTitle() {
		return wizardPageLayout.getPageTitleExpression().evaluate(paneState.getDynamicEvaluationContext());
	}

	/**
	 * Returns the text on the "finish" button in the wizard
	 */
	@Override
	public MiText getFinishTitle() {
		return wizardPageLayout.getFinishTitleExpression().evaluate(paneState.getDynamicEvaluationContext());
	}


	@Override
	public MiText getPageDescription() {
		final MiMdmlFunction<McStringDataValue> descriptionFunction = wizardPageLayout.getDescriptionFunction();
		final MiEvaluationContext context = paneState.getDynamicEvaluationContext();
		try {
			return McText.text(descriptionFunction.getExpression().eval(context).stringValue());
		} catch(McEvaluatorException e) {
			// Evaluation failures are rethrown as unchecked errors, so callers get no partial
			// description.
			throw McError.create("Unable to evaluate description function", e);
		}
	}

	/**
	 * checks if the field (model name) associated with this object is visible in the page, that is {@link #fieldsInPage}.
	 */
	boolean isFieldInPage(final MiKey fieldName) {
		// Reflects the fields from the last performLayout; before that the list is empty.
		return paneState.isFieldInList(fieldName, fieldsInPage);
	}

	@Override
	public void putFocusInFirstOpenField() {
		final MiOpt<MiPaneFieldState> ptr = findFirstOpenFieldInPage();
		if(ptr.isDefined()) {
			paneState.requestFocusToField(ptr.get());
		}
	}

	private MiOpt<MiPaneFieldState> findFirstOpenFieldInPage() {
		// Fields are checked in layout order, using the current row to decide whether each is
		// closed.
		for(final MiPaneFieldState fieldState : fieldsInPage) {
			final boolean fieldIsClosed = fieldState.isClosed(paneState.getCurrentRow());
			if(!fieldIsClosed) {
				return McOpt.<MiPaneFieldState> opt(fieldState);
			}
		}
		// all closed, focus on first
		return findFirstField();
	}

	/**
	 * Empty page gives none, and putFocusInFirstOpenField then does nothing.
	 */
	private MiOpt<MiPaneFieldState> findFirstField() {
		if(!fieldsInPage.isEmpty()) {
			return McOpt.<MiPaneFieldState> opt(fieldsInPage.get(0));
		}
		return McOpt.<MiPaneFieldState> none();
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") final Class adapter) {
		// if we asked for a wizard page adapter, just return this page
		if(adapter.equals(MiPaneState4Workspace.MiWizardPage.class)) {
			return this;
		}

		// else try using the adapter manager
		final Object o = Platform.getAdapterManager().getAdapter(this, adapter);
		if(o != null) {
			return o;
		}
		return null;
	}

	public MiKey getLayoutName() {
		return wizardPageLayout.getName();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McPaneStateWizardPage [");
		sb.append("[wizardPageLayout=").append(wizardPageLayout).append(']');
		return sb.toString();
	}

}

/*
 * Turns a declared action into a presentable action bound to one pane state. createAction looks
 * the model name up as a standard pane action and passes each kind to a private helper. Model
 * names that are not standard pane actions, or that reach the default case, become either a report
 * action or a general application action. Helpers needing table or card behaviour adapt the shared
 * pane state to McPaneStateCommonTable or McPaneStateCard, and the print helpers adapt the action
 * spec instead. Any failed adaptation throws McError rather than falling back.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.parsers.mdml.MeMdmlActions;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.client.common.action.MiActionFactory;
import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.action.MiActionSpec.MiPrintActionSpec;
import com.zalralix.client.common.action.MiActionSpec.MiPrintThisActionSpec;
import com.zalralix.client.common.action.MiPresentableAction;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

final class McActionFactory implements MiActionFactory {

	/**
	 * The pane state every created action works on; helpers also adapt this object to a table or
	 * card type when an action needs one.
	 */
	private final McPaneStateZalralix paneState;

	McActionFactory(McPaneStateZalralix paneState) {
		this.paneState = paneState;
	}

	@Override
	public MiPresentableAction createAction(MiKey actionName, MiKey actionModelName, MiActionSpec actionSpec, MiActionProperties actionProperties) {

		// Empty when the model name is not a standard pane action; the switch is then skipped and
		// the report/application check below decides.
		MiOpt<MeStandardPaneAction> paneAction = MeStandardPaneAction.getPaneAction(actionModelName);
		if (paneAction.isDefined()) {
			switch (paneAction.get()) {
			// INSERT passes both the action name and the model name because the card variant needs
			// both; every other standard case below hands the model name to the helper as its
			// first key.
			case INSERT:
				return createInsertAction(actionName, actionModelName, actionSpec, actionProperties);
			case ADD:
				return createTableAddAction(actionModelName, actionSpec, actionProperties);
			// UPDATE and CREATE build the same submit action type; only the model name passed in
			// tells them apart.
			case UPDATE:
				return createSubmitAction(actionModelName, actionSpec, actionProperties);
			case CREATE:
				return createSubmitAction(actionModelName, actionSpec, actionProperties);
			case REFRESH:
				return createRefreshAction(actionModelName, actionSpec, actionProperties);
			// LINK and REVERT are both refused here with McError, so those actions have to be
			// built without going through this factory.
			case LINK:
				throw McError.create("Revert actions should not be instantiated through the Action Factory.");
			case DELETE:
				return createDeleteAction(actionModelName, actionSpec, actionProperties);
			case PRINTTHIS:
				return createPrintThisAction(actionModelName, actionSpec, actionProperties);
			case PRINT:
				return createPrintAction(actionModelName, actionSpec, actionProperties);
			case INDENT:
				return createIndentAction(actionModelName, actionSpec, actionProperties);
			case OUTDENT:
				return createOutdentAction(actionModelName, actionSpec, actionProperties);
			case REVERT:
				throw McError.create("Revert actions should not be instantiated through the Action Factory.");
			case MOVE_UP:
				return createMoveUpAction(actionModelName, actionSpec, actionProperties);
			case MOVE_DOWN:
				return createMoveDownAction(actionModelName, actionSpec, actionProperties);
			// Any other standard pane action leaves the switch and is treated like a non-standard
			// name by the check below.
			default:
				// Fall through...
				break;
			}
		}
		// A model name matching RUNREPORT becomes a report action; every other name, including
		// unknown ones, becomes an application action, so non-throwing paths always produce a new
		// action.
		if (MeMdmlActions.RUNREPORT.hasModelName(actionModelName)) {
			return createReportAction(actionName, actionModelName, actionSpec, actionProperties);
		} else {
			return createApplicationAction(actionName, actionModelName, actionSpec, actionProperties);
		}
	}

	/**
	 * Refresh, submit and delete use the pane state as it is, without adapting it, so they can be
	 * built for any pane type.
	 */
	private MiPresentableAction createRefreshAction(MiKey actionName, MiActionSpec actionSpec, MiActionProperties actionProperties) {
		return new McPaneStateRefreshAction(actionName, actionSpec, this.paneState, actionProperties);
	}

	private MiPresentableAction createSubmitAction(MiKey actionName, MiActionSpec actionSpec, MiActionProperties actionProperties) {
		return new McPaneStateSubmitAction(actionName, actionSpec, this.paneState, actionProperties);
	}

	/**
	 * Chooses by pane type: INSERT on a CARD pane yields McPaneStateCardInitCardAction, while any
	 * other pane type gets McPaneStateTableInsertAction and must adapt to McPaneStateCommonTable
	 * or the call throws.
	 */
	private MiPresentableAction createInsertAction(MiKey actionName, MiKey actionModelName, MiActionSpec actionSpec, MiActionProperties actionProperties) {
		if (this.paneState.isPaneType(MePaneType.CARD)) {
			return createCardInsertAction(actionName, actionModelName, actionSpec, actionProperties);
		} else {
			return createTableInsertAction(actionModelName, actionSpec, actionProperties);
		}
	}

	private MiPresentableAction createTableAddAction(MiKey actionName, MiActionSpec actionSpec, MiActionProperties actionProperties) {
		// getAdapter gives an empty MiOpt when the pane state cannot be viewed as a table, so ADD
		// on a non-table pane ends in McError instead of producing an action.
		MiOpt<McPaneStateCommonTable> paneStateTable = McTypeSafeAdapter.getAdapter(McPaneStateCommonTable.class, this.paneState);
		if (paneStateTable.isDefined()) {
			return new McPaneStateTableAddAction<McPaneStateCommonTable>(actionName, actionSpec, paneStateTable.get(), actionProperties);
		} else {
			throw McError.create("Could not cast a: " + this.paneState + " to a: " + McPaneStateCommonTable.class.getName());
		}
	}

	private MiPresentableAction createTableInsertAction(MiKey actionName, MiActionSpec actionSpec, MiActionProperties actionProperties) {
		MiOpt<McPaneStateCommonTable> paneStateTable = McTypeSafeAdapter.getAdapter(McPaneStateCommonTable.class, this.paneState);
		if (paneStateTable.isDefined()) {
			return new McPaneStateTableInsertAction<McPaneStateCommonTable>(actionName, actionSpec, paneStateTable.get(), actionProperties);
		} else {
			throw McError.create("Could not cast a: " + this.paneState + " to a: " + McPaneStateCommonTable.class.getName());
		}
	}

	/**
	 * Unlike the table helpers, this keeps both the action name and the model name for the card
	 * init action; failing to adapt to McPaneStateCard throws McError.
	 */
	private MiPresentableAction createCardInsertAction(MiKey actionName, MiKey actionModelName, MiActionSpec actionSpec, MiActionProperties actionProperties) {
		MiOpt<McPaneStateCard> paneStateCard = McTypeSafeAdapter.getAdapter(McPaneStateCard.class, this.paneState);
		if (paneStateCard.isDefined()) {
			return new McPaneStateCardInitCardAction(actionName, actionModelName, actionSpec, paneStateCard.get(), actionProperties);
		} else {
			throw McError.create("Could not cast a: " + this.paneState + " to a: " + McPaneStateCard.class.getName());
		}
	}

	private MiPresentableAction createDeleteAction(MiKey actionName, MiActionSpec actionSpec, MiActionProperties actionProperties) {
		return new McPaneStateDeleteAction(actionName, actionSpec, this.paneState, actionProperties);
	}

	/**
	 * Move up, move down, indent and outdent all need the table view of the pane state, obtained
	 * the same way as for add, and throw McError naming the pane state when it is missing.
	 */
	private MiPresentableAction createMoveUpAction(MiKey actionName, MiActionSpec actionSpec, MiActionProperties actionProperties) {
		MiOpt<McPaneStateCommonTable> paneStateTable = McTypeSafeAdapter.getAdapter(McPaneStateCommonTable.class, this.paneState);
		if (paneStateTable.isDefined()) {
			return new McPaneStateMoveUpAction(actionName, actionSpec, paneStateTable.get(), actionProperties);
		} else {
			throw McError.create("Could not cast a: " + this.paneState + " to a: " + McPaneStateCommonTable.class.getName());
		}
	}

	private MiPresentableAction createMoveDownAction(MiKey actionName, MiActionSpec actionSpec, MiActionProperties actionProperties) {
		MiOpt<McPaneStateCommonTable> paneStateTable = McTypeSafeAdapter.getAdapter(McPaneStateCommonTable.class, this.paneState);
		if (paneStateTable.isDefined()) {
			return new McPaneStateMoveDownAction(actionName, actionSpec, paneStateTable.get(), actionProperties);
		} else {
			throw McError.create("Could not cast a: " + this.paneState + " to a: " + McPaneStateCommonTable.class.getName());
		}
	}

	private MiPresentableAction createIndentAction(MiKey actionName, MiActionSpec actionSpec, MiActionProperties actionProperties) {
		MiOpt<McPaneStateCommonTable> paneStateTable = McTypeSafeAdapter.getAdapter(McPaneStateCommonTable.class, this.paneState);
		if (paneStateTable.isDefined()) {
			return new McPaneStateIndentAction(actionName, actionSpec, paneStateTable.get(), actionProperties);
		} else {
			throw McError.create("Could not cast a: " + this.paneState + " to a: " + McPaneStateCommonTable.class.getName());
		}
	}

	private MiPresentableAction createOutdentAction(MiKey actionName, MiActionSpec actionSpec, MiActionProperties actionProperties) {
		MiOpt<McPaneStateCommonTable> paneStateTable = McTypeSafeAdapter.getAdapter(McPaneStateCommonTable.class, this.paneState);
		if (paneStateTable.isDefined()) {
			return new McPaneStateOutdentAction(actionName, actionSpec, paneStateTable.get(), actionProperties);
		} else {
			throw McError.create("Could not cast a: " + this.paneState + " to a: " + McPaneStateCommonTable.class.getName());
		}
	}

	/**
	 * Here the action spec, not the pane state, is adapted: PRINTTHIS needs an
	 * MiPrintThisActionSpec, and the error message names the spec's runtime class.
	 */
	private MiPresentableAction createPrintThisAction(MiKey actionName, MiActionSpec actionSpec, MiActionProperties actionProperties) {
		MiOpt<MiPrintThisActionSpec> printThisActionSpec = McTypeSafeAdapter.getAdapter(MiPrintThisActionSpec.class, actionSpec);
		if (printThisActionSpec.isDefined()) {
			return new McPaneStatePrintThisAction(actionName, printThisActionSpec.get(), this.paneState, actionProperties);
		} else {
			throw McError.create("Could not cast a: " + actionSpec.getClass().getName() + " to a: " + MiPrintThisActionSpec.class.getName());
		}
	}

	/**
	 * Same pattern as print-this but requires MiPrintActionSpec; the action still receives the
	 * unadapted pane state.
	 */
	private MiPresentableAction createPrintAction(MiKey actionName, MiActionSpec actionSpec, MiActionProperties actionProperties) {
		MiOpt<MiPrintActionSpec> printActionSpec = McTypeSafeAdapter.getAdapter(MiPrintActionSpec.class, actionSpec);
		if (printActionSpec.isDefined()) {
			return new McPaneStatePrintAction(actionName, printActionSpec.get(), this.paneState, actionProperties);
		} else {
			throw McError.create("Could not cast a: " + actionSpec.getClass().getName() + " to a: " + MiPrintActionSpec.class.getName());
		}
	}

	/**
	 * Reached only for model names matching RUNREPORT; the report action receives both names along
	 * with the pane state.
	 */
	private MiPresentableAction createReportAction(MiKey actionName, MiKey actionModelName, MiActionSpec actionSpec, MiActionProperties actionProperties) {
		return new McPaneStateReportAction(actionName, actionModelName, actionSpec, this.paneState, actionProperties);
	}

	private MiPresentableAction createApplicationAction(MiKey actionName, MiKey actionModelName, MiActionSpec actionSpec, MiActionProperties actionProperties) {
		return new McPaneStateApplicationAction(actionName, actionModelName, actionSpec, this.paneState, actionProperties);
	}
}

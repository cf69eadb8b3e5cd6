/*
 * Works out which actions a pane offers in its current mode and which of them are included in its
 * layout. The constructor fills `available` with the standard actions the mode allows plus the
 * application actions. It fills `grossAvailable` with every standard action that has a spec,
 * whatever the mode, plus the same application actions. Inclusion is then decided by each spec's
 * availability. Two tracks run side by side. The net track keeps default-included model names in
 * `includedSources` and renamed copies placed by layout specs in `included`. The gross track
 * collects actions in `grossIncluded`. `addIfAvailable` is called per layout spec,
 * `computeIncludedActions` merges both kinds of inclusion and sorts them, and `exclude` removes
 * model names from every list.
 */
package com.zalralix.client.pane.state.local.mdml.structure.actions;

import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.parsers.mdml.McMdmlDefaultSettings;
import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import jaxb.mdsl.structure.XeAvailability;

final class McAvailableActions
{
	/**
	 * A model name containing this separator is treated as an external action whose spec is
	 * requested from the pane model.
	 */
	private static final String QUALIFIER = ".";

	private final MiPaneStateZalralix paneState;

	private final MiSet<MiKey> excludedSources = McTypeSafe.createHashSet();
	/**
	 * Model names included by default that no layout spec has placed yet. `addIfAvailable` removes
	 * a name once a copy for it is created.
	 */
	private final MiSet<MiKey> includedSources = McTypeSafe.createHashSet();

	private final MiList<McAvailableAction> available = McTypeSafe.createArrayList();
	/**
	 * Renamed copies created by `addIfAvailable`, each carrying the properties of the layout spec
	 * that placed it.
	 */
	private final MiList<McAvailableAction> included = McTypeSafe.createArrayList();

	/**
	 * Standard actions are separate instances from those in `available`. Application actions are
	 * the same instances in both lists.
	 */
	private final MiList<McAvailableAction> grossAvailable = McTypeSafe.createArrayList();
	private final MiList<McAvailableAction> grossIncluded = McTypeSafe.createArrayList();

	private static int APP_ACTION_INDEX = McMdmlDefaultSettings.APP_ACTION_INDEX;

	McAvailableActions(MiPaneStateZalralix paneState, boolean all)
	{
		// The order matters: both available lists must be filled before
		// `initializeIncludedActions` decides what is included.
		this.paneState = paneState;
		initializeStandardActions();
		initializeApplicationActions();
		initializeIncludedActions(all);
	}

	void exclude(MiSet<MiKey> sources)
	{
		// Recording the names also stops `addIfAvailable` from resolving an external action with
		// an excluded model name later on.
		this.excludedSources.addAll(sources);
		includedSources.removeAllTS(sources);
		removeExcludedAction(grossAvailable, sources);
		removeExcludedAction(grossIncluded, sources);
		removeExcludedAction(available, sources);
		removeExcludedAction(included, sources);
	}

	private static void removeExcludedAction(MiList<McAvailableAction> actions, MiSet<MiKey> sources)
	{
		Iterator<McAvailableAction> iterator = actions.iterator();
		while(iterator.hasNext()) {
			if(sources.containsTS(iterator.next().getModelName())) {
				iterator.remove();
			}
		}
	}

	MiList<McAvailableAction> computeIncludedActions()
	{
		// Starts from a copy of `included` so that sorting does not reorder the stored list. It
		// then adds the first available action for each model name still included by default.
		MiList<McAvailableAction> result = McTypeSafe.createArrayList(included);
		for(MiKey modelName : includedSources) {
			MiOpt<McAvailableAction> findAvailableAction = findAvailableAction(modelName);
			// Iterating an option runs the body zero times or once.
			for(McAvailableAction availableAction : findAvailableAction) {
				result.add(availableAction);
			}
		}
		Collections.sort(result, actionComparator());
		return result;
	}

	private MiOpt<McAvailableAction> findAvailableAction(MiKey modelName)
	{
		for(McAvailableAction availableAction : available) {
			if(availableAction.hasModelName(modelName)) { return McOpt.opt(availableAction); }
		}
		return McOpt.none();
	}

	MiList<McAvailableAction> getGrossIncludedActions()
	{
		// Returns the live list, so callers see later additions and exclusions.
		return grossIncluded;
	}

	/**
	 * Might add a Link-action.
	 *
	 * @param actionLayoutSpec
	 * @return
	 */
	MiOpt<McAvailableAction> addIfAvailable(MiBaseAction actionLayoutSpec)
	{
		MiKey stateName = actionLayoutSpec.getName();
		MiKey modelName = actionLayoutSpec.getModelName();
		// Every gross action with a matching model name takes the layout spec's properties and is
		// appended to `grossIncluded`, even if it was already included by default.
		for(McAvailableAction action : grossAvailable) {
			if(action.hasModelName(modelName)) {
				addLayoutSpec(action, actionLayoutSpec);
				grossIncluded.add(action);
			}
		}
		// Only the first available match is used. The properties go onto a copy under the layout's
		// name, and the model name leaves `includedSources` so `computeIncludedActions` does not
		// add the original as well.
		for(McAvailableAction action : available) {
			MiKey availableModelName = action.getModelName();
			if(availableModelName.equalsTS(modelName)) {
				McAvailableAction copy = new McAvailableAction(stateName, action);
				addLayoutSpec(copy, actionLayoutSpec);
				included.add(copy);
				includedSources.removeTS(modelName);
				return McOpt.opt(copy);
			}
		}
		// An external action must have a qualified model name such as "Order.approve", must not be
		// excluded, and the pane must not be in INIT mode. Whether the layout spec defines a
		// disabled expression is passed to the spec lookup.
		if(modelName.asCanonical().contains(QUALIFIER) && !excludedSources.containsTS(modelName) && paneState.getPaneMode() != MePaneState.INIT) {
			MiOpt<MiActionSpec> externalSpecOpt = paneState.getPaneModel().getActionSpec(modelName, actionLayoutSpec.getDisabledExpression().isDefined());
			if(externalSpecOpt.isDefined()) {
				McAvailableAction externalAction = new McAvailableAction(paneState, modelName, externalSpecOpt.get());
				addLayoutSpec(externalAction, actionLayoutSpec);
				// Adding the external action to `available` means a later layout spec with the
				// same model name is handled by the loop above and only copied.
				available.add(externalAction);
				McAvailableAction copy = new McAvailableAction(stateName, externalAction);
				included.add(copy);
				return McOpt.opt(copy);
			}
			else {
				return McOpt.none();
			}
		}
		else {
			// LINK gets no spec from the pane's actions at start-up, so outside INIT mode one is
			// built on demand with a non-standard spec and then treated like an external action.
			if(modelName.equalsTS(MeStandardPaneAction.LINK.getModelName()) && paneState.getPaneMode() != MePaneState.INIT) {
				MiActionSpec linkSpec = new McNonStandardActionSpec.McBuilder(modelName).build();
				McAvailableAction linkAction = new McAvailableAction(paneState, modelName, linkSpec);
				addLayoutSpec(linkAction, actionLayoutSpec);
				available.add(linkAction);
				McAvailableAction copy = new McAvailableAction(stateName, linkAction);
				included.add(copy);
				return McOpt.opt(copy);
			}
			else {
				return McOpt.none();
			}
		}
	}

	private void addLayoutSpec(McAvailableAction action, MiBaseAction actionLayoutSpec)
	{
		// The layout spec is wrapped as the action's properties, replacing any it had before.
		McActionProperties actionProperites = new McActionProperties(actionLayoutSpec);
		action.setActionProperties(actionProperites);
	}

	private void initializeStandardActions()
	{
		// EMPTY mode offers REFRESH, plus INSERT for card panes. INIT offers CREATE and REVERT.
		// EXIST offers every standard action except CREATE, and also skips REVERT for filter
		// panes. Any other mode offers none, and each action is added only if the pane's actions
		// hold a spec for it.
		switch(paneState.getPaneMode()) {
		case EMPTY:
			addAvailableAction(MeStandardPaneAction.REFRESH);
			if(paneState.isPaneType(MePaneType.CARD)) {
				addAvailableAction(MeStandardPaneAction.INSERT);
			}
			break;
		case INIT:
			addAvailableAction(MeStandardPaneAction.CREATE);
			addAvailableAction(MeStandardPaneAction.REVERT);
			break;
		case EXIST:
			for(MeStandardPaneAction action : MeStandardPaneAction.values()) {
				if(action == MeStandardPaneAction.CREATE) {
					continue;
				}
				if(action == MeStandardPaneAction.REVERT && paneState.isPaneType(MePaneType.FILTER)) {
					continue;
				}
				addAvailableAction(action);
			}
			break;
		default:
			break;
		}
		for(MeStandardPaneAction action : MeStandardPaneAction.values()) {
			grossAvailable.addAll(getAvailableStandardAction(action));
		}
	}

	private void initializeApplicationActions()
	{
		// Outside EXIST mode, only enabled application actions are offered. Standard specs are
		// skipped here because the step above already handled them.
		boolean inExist = paneState.getPaneMode() == MePaneState.EXIST;
		for(MiActionSpec actionSpec : paneState.getActions().getActionSpecs().values()) {
			if(!actionSpec.isStandardAction() && (inExist || actionSpec.isEnabled())) {
				McAvailableAction availableAction = addAvailableAction(actionSpec.getModelName(), actionSpec);
				grossAvailable.add(availableAction);
			}
		}
	}

	private boolean doIncludeAction(boolean all, McAvailableAction action)
	{
		// ALWAYS is always included, and DEFAULT only when `all` is true. For example, with `all`
		// false a DEFAULT action is left out, and any other availability is never included.
		if(action.getAvailability() == XeAvailability.ALWAYS) { return true; }
		if(!all || action.getAvailability() != XeAvailability.DEFAULT) { return false; }
		return true;
	}

	private void initializeIncludedActions(boolean all)
	{
		// The net track stores model names so that copies placed later by layout specs can replace
		// the default inclusion, while the gross track stores the actions themselves.
		for(McAvailableAction action : available) {
			if(doIncludeAction(all, action)) {
				includedSources.add(action.getModelName());
			}
		}
		for(McAvailableAction action : grossAvailable) {
			if(doIncludeAction(all, action)) {
				grossIncluded.add(action);
			}
		}
	}

	private void addAvailableAction(MeStandardPaneAction stdAction)
	{
		available.addAll(getAvailableStandardAction(stdAction));
	}

	private MiOpt<McAvailableAction> getAvailableStandardAction(MeStandardPaneAction stdAction)
	{
		MiMap<MiKey, MiActionSpec> actionSpecs = paneState.getActions().getActionSpecs();
		// Returns inside the loop, so the result holds at most one action, or none when no spec
		// exists under that model name.
		for(MiActionSpec spec : actionSpecs.getOptTS(stdAction.getModelName())) {
			return McOpt.opt(new McAvailableAction(paneState, stdAction, spec));
		}
		return McOpt.none();
	}

	private McAvailableAction addAvailableAction(MiKey modelName, MiActionSpec spec)
	{
		McAvailableAction availableAction = new McAvailableAction(paneState, modelName, spec);
		available.add(availableAction);
		return availableAction;
	}

	private Comparator<McAvailableAction> actionComparator()
	{
		// A fresh comparator is built per sort, numbering the pane's non-standard specs from 1 in
		// the iteration order of the spec map.
		return new Comparator<McAvailableAction>() {
			private final MiMap<MiKey, Integer> actionToIndex = McTypeSafe.createHashMap();
			{
				int index = 1;
				for(MiActionSpec spec : paneState.getActions().getActionSpecs().values()) {
					if(!spec.isStandardAction()) {
						actionToIndex.put(spec.getModelName(), index++);
					}
				}
			}

			@Override
			public int compare(McAvailableAction one, McAvailableAction two)
			{
				// Model names missing from the standard order get `APP_ACTION_INDEX` as their
				// rank.
				int indexOfOne = McMdmlDefaultSettings.STANDARD_ICRUD_ACTION_ORDER.indexOfElseTS(one.getModelName(), APP_ACTION_INDEX);
				int indexOfTwo = McMdmlDefaultSettings.STANDARD_ICRUD_ACTION_ORDER.indexOfElseTS(two.getModelName(), APP_ACTION_INDEX);
				// Only when both are application actions are they ranked by spec order. A mixed
				// pair compares the standard index directly against `APP_ACTION_INDEX`.
				if(indexOfOne == APP_ACTION_INDEX && indexOfTwo == APP_ACTION_INDEX) {
					indexOfOne = actionToIndex.getElseTS(one.getModelName(), -1);
					indexOfTwo = actionToIndex.getElseTS(two.getModelName(), -1);
				}
				return compareIndexes(indexOfOne, indexOfTwo);
			}

			// Negative indexes sort after everything else. For example, (-1, 3) returns 1, so the
			// first action goes last, and equal indexes return 0.
			private int compareIndexes(int indexOfOne, int indexOfTwo)
			{
				if(indexOfOne == indexOfTwo) { return 0; }
				if(indexOfOne < 0) { return 1; }
				if(indexOfTwo < 0) { return -1; }
				if(indexOfOne < indexOfTwo) { return -1; }
				return 1;
			}
		};
	}
}

/*
 * Holds, for each state id, the list of runnable shells run in that state. The constructor fills
 * every listed state with a placeholder: most placeholders are empty shells built with their own
 * state id and a following id, SELECTOR gets a default selector, and YES_REQUEST and NO_REQUEST
 * start with empty lists. add and addList store lists as given, while update appends to an
 * existing list only when it holds a non-empty shell and otherwise replaces it. get looks up a
 * shell by the state's id and index.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MeStateId;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnableList;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnableShell;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiState;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

final class McRequestRunnerStateMap {

	private final MiMap<MeStateId, MiRunnableList> map;

	McRequestRunnerStateMap() {
		this.map = McTypeSafe.createHashMap();
		map.put(MeStateId.PRE_GUI, createEmptyRunnableList(MeStateId.PRE_GUI, MeStateId.END));
		map.put(MeStateId.SELECTOR, this.createEmptySelector());
		map.put(MeStateId.YES_REQUEST, this.createEmptyRunnableList());
		map.put(MeStateId.NO_REQUEST, this.createEmptyRunnableList());
		map.put(MeStateId.WRAP, createEmptyRunnableList(MeStateId.WRAP, MeStateId.SEND_REQUEST));
		map.put(MeStateId.SEND_REQUEST, createEmptyRunnableList(MeStateId.SEND_REQUEST, MeStateId.HANDLE_RESPONSE));
		map.put(MeStateId.HANDLE_RESPONSE, createEmptyRunnableList(MeStateId.HANDLE_RESPONSE, MeStateId.POST_GUI));
		map.put(MeStateId.POST_GUI, createEmptyRunnableList(MeStateId.POST_GUI, MeStateId.FINALIZE));
		map.put(MeStateId.POST_CANCEL_GUI, createEmptyRunnableList(MeStateId.POST_CANCEL_GUI, MeStateId.FINALIZE));
		map.put(MeStateId.FINALIZE, createEmptyRunnableList(MeStateId.FINALIZE, MeStateId.END));
	}

	private MiRunnableList createEmptyRunnableList() {
		return new McRunnableList();
	}

	private MiRunnableList createEmptyRunnableList(MeStateId thisStateId, MeStateId nextStateId) {
		MiRunnableList list = new McRunnableList();
		list.add(new McEmptyRunnableShell(thisStateId, nextStateId, list));
		return list;
	}

	private MiRunnableList createEmptySelector() {
		MiRunnableList list = new McRunnableList();
		// The default selector answers YES, so the yes branch is taken unless another selector is
		// added.
		list.add(new McSelectorRunnableShell(new McPreconditionDefault(), new McSelectorDefault(), list, new McPreTriggerDefault()));
		return list;
	}

	/**
	 * The given list becomes the state's entry and replaces any earlier list, including a
	 * placeholder.
	 */
	void add(MeStateId state, MiRunnableShell code, MiRunnableList list) {
		list.add(code);
		map.put(state, list);
	}

	MiRunnableList getList(MeStateId state) {
		return map.getTS(state);
	}

	/**
	 * Appends to any existing list, even one that still holds only a placeholder shell; otherwise
	 * the given list itself is stored.
	 */
	void addList(MeStateId stateId, MiRunnableList list) {
		if (this.hasList(stateId)) {
			this.getList(stateId).addList(list);
		}
		else {
			map.put(stateId, list);
		}
	}

	/**
	 * Example: if WRAP still holds only its empty placeholder, isUndefined is true and WRAP now
	 * maps to the new list, dropping the placeholder; if WRAP already held real code, the new
	 * shell is appended after it.
	 */
	void update(MeStateId stateId, MiRunnableShell code, MiRunnableList list) {
		list.add(code);
		boolean wasUpdated = false;
		if (this.hasList(stateId)) {
			MiRunnableList currentList = getList(stateId);
			if (!currentList.isUndefined()) {
				currentList.addList(list);
				wasUpdated = true;
			}
		}

		if (!wasUpdated) {
			map.put(stateId, list);
		}
	}

	private boolean hasList(MeStateId state) {
		return map.containsKeyTS(state);
	}

	/**
	 * The index is used as given and must lie inside the state's list.
	 */
	MiRunnableShell get(MiState state) {
		MeStateId stateId = state.getStateId();
		int index = state.getIndex();
		return getList(stateId).get(index);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (MeStateId stateId : MeStateId.values()) {
			if (isStateForToString(stateId)) {
				builder.append(stateId).append(": ");
				if (map.containsKeyTS(stateId)) {
					builder.append(map.getTS(stateId)).append('\n');
				}
				else {
					builder.append("EMPTY").append('\n');
				}
			}
		}
		return builder.toString();
	}

	/**
	 * SEND_REQUEST, HANDLE_RESPONSE and END are left out of toString.
	 */
	private static boolean isStateForToString(MeStateId stateId) {
		if (stateId != MeStateId.SEND_REQUEST && stateId != MeStateId.HANDLE_RESPONSE && stateId != MeStateId.END)
		{
			return true;
		}
		return false;
	}

}

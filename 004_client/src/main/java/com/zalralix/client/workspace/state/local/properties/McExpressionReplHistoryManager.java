/*
 * Records entered expressions in order and walks a cursor back and forth over them.
 */
package com.zalralix.client.workspace.state.local.properties;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

final class McExpressionReplHistoryManager {

	private final MiList<String> history = McTypeSafe.<String> createArrayList(); //the history of previously entered expressions
	private int pointer = 0; //the currently selected index in the history

	public void add(String expression) {
		history.add(expression);
		// Parks the cursor one past the newest entry, so the next getPrev returns that entry.
		pointer = history.size();
	}

	public MiOpt<String> getPrev() {
		int nextPointer = pointer - 1;
		return getIfInRange(nextPointer);
	}

	public MiOpt<String> getNext() {
		int nextPointer = pointer + 1;
		return getIfInRange(nextPointer);
	}

	/**
	 * The cursor moves only on success: after adding "a" and "b" it is 2, so getPrev gives "b",
	 * then "a", then none with the cursor kept at 0.
	 */
	private MiOpt<String> getIfInRange(int nextPointer) {
		if (inRange(nextPointer)) {
			this.pointer = nextPointer;
			return get();
		} else {
			return McOpt.none();
		}
	}

	private MiOpt<String> get() {
		return McOpt.opt(history.get(pointer));
	}

	private boolean inRange(int index) {
		return (index >= 0 && (index < history.size()));
	}

}

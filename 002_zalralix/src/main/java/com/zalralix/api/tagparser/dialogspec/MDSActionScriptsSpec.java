/*
 * Holds action scripts in the order the parser adds them; getActionScript indexes that list and
 * throws IndexOutOfBoundsException outside 0 to count-1.
 */
package com.zalralix.api.tagparser.dialogspec;

import java.util.ArrayList;
import java.util.List;

/** The actions of a dialog, in order. */
public class MDSActionScriptsSpec {
	private final List<MDSActionScript> scripts = new ArrayList<>();

	void add(final MDSActionScript script) {
		this.scripts.add(script);
	}

	public int getActionScriptCount() {
		return this.scripts.size();
	}

	public MDSActionScript getActionScript(final int index) {
		return this.scripts.get(index);
	}
}

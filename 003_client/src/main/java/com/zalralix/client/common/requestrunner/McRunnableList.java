/*
 * List of runnable shells for one state; it counts as undefined when every shell is empty.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnableList;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnableShell;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.McTypeSafeList;

final class McRunnableList extends McTypeSafeList<MiRunnableShell> implements MiRunnableList {

	private static final long serialVersionUID = 1L;

	McRunnableList() {
		super(McTypeSafe.createArrayList());
	}

	@Override
	public boolean isUndefined() {
		// An empty list also counts as undefined, because the loop finds no non-empty shell.
		for (MiRunnableShell runnableShell : this) {
			if (!runnableShell.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void addList(MiRunnableList otherList) {
		// Each shell taken from the other list is repointed to this list, so it reports this list
		// as its owner afterwards.
		for (MiRunnableShell runnable : otherList) {
			this.add(runnable);
			runnable.setList(this);
		}
	}

}

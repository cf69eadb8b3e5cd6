/*
 * Gives runnable shells a reference to their owning list, replaceable through setList, and reports
 * them as non-empty. isLastElementInList asserts that the list holds this shell, then compares the
 * shell's index with the list's last index.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.util.errorhandling.McAssert;

/**
 * <code>McAbstractBaseRunnableShell</code> provides a base implementation for a runnable shell that knows the list it belongs to.
 */
abstract class McAbstractBaseRunnableShell implements MiRequestRunner.MiRunnableShell {

	private MiRequestRunner.MiRunnableList runnableList;

	McAbstractBaseRunnableShell(MiRequestRunner.MiRunnableList list) {
		this.runnableList = list;
	}

	@Override
	public void setList(MiRequestRunner.MiRunnableList list) {
		this.runnableList = list;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	boolean isLastElementInList() {
		McAssert.assertTrue(this.runnableList.containsTS(this), "The list should contain this element.");
		// With a list of three shells, only the shell at index 2 returns true.
		if (this.runnableList.indexOfTS(this) == this.runnableList.size() - 1) {
			return true;
		}
		return false;
	}
}

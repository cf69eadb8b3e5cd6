/*
 * Makes a command mergeable only within a window that opens at construction and closes after
 * MERGE_DELAY or when setNonmergeable is called. Inside the window, merge defers to mergeCommand;
 * outside it, merge returns none.
 */
package com.zalralix.client.common.undomanager.command;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

public abstract class McTimePeriodMergeableUndoableCommand extends McAbstractUndoableCommand {
	
	public static final long MERGE_DELAY = 500L; //1/2 sec.
	private final Timer timer = new Timer();
	
	public McTimePeriodMergeableUndoableCommand() {
		timer.start(MERGE_DELAY);
	}
	
	@Override
	public void setNonmergeable() {
		timer.stop();
	}
	
	@Override
	final public @Deprecated MiOpt<MiUndoableCommand> merge(final MiUndoableCommand newCommand) {
		if(timer.isStopped()) {
			return McOpt.none();
		} else {
			return mergeCommand(newCommand);
		}
	}
	
	protected abstract MiOpt<MiUndoableCommand> mergeCommand(final MiUndoableCommand newCommand);
	
	private static class Timer {
		private Long stopTime = null; // null --> stopped, non-null --> stop time
		
		public void start(long mergeDelay) {
			stopTime = System.currentTimeMillis() + mergeDelay;
		}
		
		public void stop() {
			stopTime = null;
		}
		
		public boolean isStopped() {
			// The comparison is strict: built at 1000 ms, the stop time is 1500, so a merge at
			// 1500 still reaches mergeCommand and one at 1501 does not.
			if(stopTime == null || (System.currentTimeMillis() > stopTime)) {
				return true;
			} else {
				return false;
			}
		}
	}
}

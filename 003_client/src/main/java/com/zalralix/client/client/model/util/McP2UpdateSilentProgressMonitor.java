/*
 * Progress monitor that shows nothing and logs each task, task name and subtask name through
 * McP2UpdateSilentLogger. The work count given to beginTask is ignored, and all other calls keep
 * NullProgressMonitor's behavior.
 */
package com.zalralix.client.client.model.util;

import org.eclipse.core.runtime.NullProgressMonitor;

public class McP2UpdateSilentProgressMonitor extends NullProgressMonitor {

	@Override
	public void beginTask(final String name, final int totalWork) {
		McP2UpdateSilentLogger.logSilentInfo(name);
	}

	@Override
	public void setTaskName(final String name) {
		McP2UpdateSilentLogger.logSilentInfo(name);
	}

	@Override
	public void subTask(final String name) {
		McP2UpdateSilentLogger.logSilentInfo(name);
	}

}

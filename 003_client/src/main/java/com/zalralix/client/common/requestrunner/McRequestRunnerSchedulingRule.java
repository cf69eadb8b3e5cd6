/*
 * Eclipse scheduling rule under which any two jobs using an instance of this class conflict, so
 * they run one at a time.
 */
package com.zalralix.client.common.requestrunner;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

final class McRequestRunnerSchedulingRule implements ISchedulingRule {

	@Override
	public boolean contains(ISchedulingRule rule) {
		if (rule == this) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isConflicting(ISchedulingRule otherRule) {
		return otherRule instanceof McRequestRunnerSchedulingRule;
	}

}

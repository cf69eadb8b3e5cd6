/*
 * Immutable set of job settings (a description, a progress-visualization mode and an optional
 * workspace identifier) that configures Eclipse jobs. The constructor asserts that the description
 * is a defined display string. applyToJob copies the values onto a job.
 */
package com.zalralix.client.common.job;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McAssert;

import org.eclipse.core.runtime.jobs.Job;

public class McJobAttributes implements MiJobAttributes {

	private final MeProgressVisualization progressVisualization;
	private final MiText description;
	final MiOpt<MiIdentifier> workspaceId;

	public McJobAttributes(final MiText description, final MeProgressVisualization progressVisualization, final MiOpt<MiIdentifier> workspaceId) {
		McAssert.assertDisplayStringDefined(description);
		this.description = description;
		this.progressVisualization = progressVisualization;
		this.workspaceId = workspaceId;
	}

	@Override
	public MeProgressVisualization getProgressVisualization() {
		return this.progressVisualization;
	}

	@Override
	public MiText getDescription() {
		return this.description;
	}


	@Override
	public Job applyToJob(final Job job) {
		// The mode sets two job flags. NONE marks the job as a system job, FULL as a user job, and
		// any other mode clears both. The same job is returned, so calls can be chained.
		job.setName(this.description.asString());
		job.setSystem(this.progressVisualization == MeProgressVisualization.NONE);
		job.setUser(this.progressVisualization == MeProgressVisualization.FULL);

		return job;
	}

	@Override
	public MiOpt<MiIdentifier> getWorkspaceId() {
		return this.workspaceId;
	}

}

/*
 * Contract for job settings: a progress mode, a description, an optional workspace identifier, and
 * a step that writes them onto an Eclipse Job.
 */
package com.zalralix.client.common.job;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

import org.eclipse.core.runtime.jobs.Job;

public interface MiJobAttributes {
	public MeProgressVisualization getProgressVisualization();

	public MiText getDescription();

	public Job applyToJob(Job job);

	public MiOpt<MiIdentifier> getWorkspaceId();
}

/*
 * Forms the shared base of request runners as an Eclipse Job; the constructor sets long-running
 * priority, a scheduling rule and a job-change listener. Nearly all state lives in one
 * McRequestRunnerContent object: ids, state lists, delay, predecessor, overwriter and cancel-out
 * links, outdated and cancelable flags and extra properties. The methods here read or write that
 * object, and updateContent swaps it whole, so every later call acts on the new one. Progress
 * visualization comes from whether the job is a system or user job.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.client.common.job.MeProgressVisualization;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MeProperty;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MeStateId;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiBuilderBase;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCarrierBase;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiContent;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCreatorBase;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiId;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiIdList;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiInspectorBase;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRequestRegistrator;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnableList;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnableShell;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiState;
import com.zalralix.util.MiOpt;

import org.eclipse.core.runtime.jobs.Job;

abstract class McAbstractRequestRunner extends Job implements MiBuilderBase, MiCarrierBase,
		MiInspectorBase, MiCreatorBase {

	/**
	 * Replaced whole by updateContent; references taken earlier through getContent still point to
	 * the old instance.
	 */
	private McRequestRunnerContent content;

	McAbstractRequestRunner(String name) {
		super(name);
		// Job.LONG places these runners behind shorter-priority jobs in the Eclipse job queue.
		this.setPriority(Job.LONG);
		// Each runner gets a fresh rule; McRequestRunnerSchedulingRule decides how it conflicts
		// with others.
		this.setRule(new McRequestRunnerSchedulingRule());
		this.addJobChangeListener(new McRequestRunnerJobChangeListener());
		this.content = new McRequestRunnerContent();
	}

	/**
	 * Only ever tightens: a non-cancelable argument makes this runner non-cancelable, but a
	 * cancelable argument never restores cancelability.
	 */
	void merge(MiRequestRunner.MiInspectorBase rInspector) {
		if (!rInspector.isCancelable()) {
			this.makeNonCancelable();
		}
	}

	public MiRequestRunner.MiRunnableList getState(MeStateId state) {
		return this.content.getState(state);
	}

	public MiId getId() {
		return this.content.getId();
	}

	public MiIdList getInternalIds() {
		return this.content.getInternalIds();
	}

	public long getDelay() {
		return this.content.getDelay();
	}

	public boolean isOverwriter() {
		return this.content.isOverwriter();
	}

	public boolean isSuccessor() {
		return this.content.isSuccessor();
	}

	boolean cancelsOutOtherRunner() {
		return this.content.cancelsOutOtherRunner();
	}

	public MiOpt<MiId> getOperandId() {
		return this.content.getOperandId();
	}

	public MiContent getContent() {
		return this.content;
	}

	public MeProgressVisualization getProgressVisualization() {
		// System is checked first, so a job flagged both system and user shows no progress; a job
		// that is neither gets SUBTLE.
		if (this.isSystem()) {
			return MeProgressVisualization.NONE;
		} else if (this.isUser()) {
			return MeProgressVisualization.FULL;
		}
		return MeProgressVisualization.SUBTLE;
	}

	void updateContent(McRequestRunnerContent newcontent) {
		this.content = newcontent;
	}

	void updateRequestRegistrator(MiRequestRegistrator r) {
		this.content.setRequestRegistrator(r);
	}

	MiRequestRegistrator getRequestRegistrator() {
		return this.content.getRequestRegistrator();
	}

	void addList(MeStateId state, MiRunnableShell code, MiRunnableList list) {
		this.content.addList(state, code, list);
	}

	void addListToState(MeStateId stateId, MiRunnableList list) {
		this.content.addListToState(stateId, list);
	};

	void updateList(MeStateId stateId, MiRunnableShell code, MiRunnableList list) {
		this.content.updateList(stateId, code, list);
	}

	void replaceListInState(MeStateId stateId, MiRunnableList targetList, MiRunnableList list) {
		// Replaces only when the target list is undefined and the new list is defined; otherwise
		// the call does nothing.
		if (targetList.isUndefined() && !list.isUndefined()) {
			// Clears the state before adding, so the new list does not sit beside lists added
			// earlier.
			this.clearListInState(stateId);
			this.addListToState(stateId, list);
		}
	}

	boolean containsId(MiId id) {
		return this.content.containsId(id);
	}

	void clearListInState(MeStateId state) {
		this.content.clearListInState(state);
	}

	void setTimerDelay(long delay) {
		this.content.setTimerDelay(delay);
	}

	MiRunnableShell getRunnableShell(MiState state) {
		return this.content.getRunnableShell(state);
	}

	void addOtherIdList(MiIdList otherList) {
		this.content.addIdList(otherList);
	}

	void setPredecessor(MiId id) {
		this.content.setPredecessor(id);
	}

	void resetIsSuccessor() {
		this.content.resetIsSuccessor();
	}

	void resetIsOverwriter() {
		this.content.resetIsOverwriter();
	}

	void setOverwriter(MiId id) {
		this.content.setOverwriter(id);
	}

	void setRunnerToCancelOut(MiId id) {
		this.content.setRunnerToCancelOut(id);
	}

	void resetCancelOut() {
		this.content.resetCancelOut();
	}

	/**
	 * Public, while resetOutdated is package-private, so outside code can mark a runner outdated
	 * but only this package can clear the mark.
	 */
	public void makeOutdated() {
		this.content.setOutdatedState(true);
	}

	void resetOutdated() {
		this.content.setOutdatedState(false);
	}

	boolean isOutdated() {
		return this.content.isOutdated();
	}

	@Override
	public boolean isCancelable() {
		return this.content.isCancelable();
	}

	public void makeNonCancelable() {
		this.content.makeNonCancelable();
	}

	public void cancelDelayInPredecessor() {
		this.content.makeCancelDelayInPredecessor();
	}

	public boolean isDelayCanceler() {
		return this.content.isDelayCanceler();
	}

	public MiOpt<?> getProperty(MeProperty property) {
		return this.content.getProperty(property);
	}

	void addRunnerProperty(MeProperty property, MiOpt<?> value) {
		this.content.addProperty(property, value);
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		// The job name comes first, then the content's own text, so the output spans several
		// lines.
		builder.append("Name: ").append(this.getName()).append('\n');
		builder.append(this.content.toString());
		return builder.toString();
	}
}

/*
 * Holds the mutable setup of one request runner: its ids, a start delay, its relation to another
 * runner, runnable lists per state, a request registrator, properties and an outdated flag. The id
 * list starts with one fresh id, and ids merged in from other runners are appended after it. The
 * overwriter, successor and cancel-out flags share a single operandId slot, so each setter
 * replaces the operand another one stored and each reset clears it. Lists for the send-request,
 * handle-response and end states cannot be fetched through getState, which throws for them
 * instead.
 */
package com.zalralix.client.common.requestrunner;

import static com.zalralix.util.McOpt.none;
import static com.zalralix.util.McOpt.opt;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MeProperty;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MeStateId;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiId;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiIdList;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiPropertyMap;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRequestRegistrator;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnableList;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnableShell;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiState;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

final class McRequestRunnerContent implements MiRequestRunner.MiContent {

	private final MiRequestRunner.MiIdList idList;
	/**
	 * Volatile so that a delay set on one thread is seen by a reader on another thread.
	 */
	private volatile long delay;
	private boolean isOverwriter;
	private boolean isSuccessor;
	private boolean cancelsOut;
	private MiOpt<MiId> operandId;
	private boolean isCancelable;
	private boolean cancelsDelayInPredecessor;
	private final McRequestRunnerStateMap stateMap;
	private MiRequestRegistrator requestRegistrator;
	private final MiPropertyMap propertyMap = new McPropertyMap();
	/**
	 * Written only by setOutdatedState and read only by isOutdated; no other method in this class
	 * consults it.
	 */
	private boolean isRunnerOutDated = false;

	McRequestRunnerContent() {
		// The id list constructor adds this new id first, which makes it the value getId returns.
		this.idList = new McRequestRunnerIdList(new McRequestRunnerId());
		this.delay = 0;
		this.isOverwriter = false;
		this.isSuccessor = false;
		this.operandId = none();
		// Runners start cancelable, and makeNonCancelable offers no way back within this class.
		this.isCancelable = true;
		this.cancelsOut = false;
		this.cancelsDelayInPredecessor = false;
		this.stateMap = new McRequestRunnerStateMap();
		this.requestRegistrator = new McRequestRegistrator();
	}

	long getDelay() {
		return this.delay;
	}

	MiIdList getInternalIds() {
		return this.idList;
	}

	MiOpt<MiId> getOperandId() {
		return this.operandId;
	}

	boolean isOverwriter() {
		return this.isOverwriter;
	}

	boolean isSuccessor() {
		return this.isSuccessor;
	}

	boolean cancelsOutOtherRunner() {
		return this.cancelsOut;
	}

	/**
	 * Sets the flag and the operand together; a later setPredecessor or setRunnerToCancelOut
	 * replaces this operand while isOverwriter stays true.
	 */
	void setOverwriter(final MiId id) {
		this.isOverwriter = true;
		this.operandId = opt(id);
	}

	void setPredecessor(final MiId id) {
		this.isSuccessor = true;
		this.operandId = opt(id);
	}

	/**
	 * Also clears the shared operand, so calling this after setOverwriter leaves isOverwriter true
	 * with no operand.
	 */
	void resetIsSuccessor() {
		this.isSuccessor = false;
		this.operandId = none();
	}

	void resetIsOverwriter() {
		this.isOverwriter = false;
		this.operandId = none();
	}

	void setRunnerToCancelOut(final MiId id) {
		this.cancelsOut = true;
		this.operandId = opt(id);
	}

	void resetCancelOut() {
		this.cancelsOut = false;
		this.operandId = none();
	}

	void makeCancelDelayInPredecessor() {
		this.cancelsDelayInPredecessor = true;
	}

	boolean isDelayCanceler() {
		return this.cancelsDelayInPredecessor;
	}

	/**
	 * Each allowed state maps to the list of the same id. SEND_REQUEST, HANDLE_RESPONSE and END
	 * throw because their lists are not open to change, and an enum value with no case here also
	 * throws.
	 */
	MiRunnableList getState(final MeStateId state) {
		switch (state) {
		case PRE_GUI:
			return this.stateMap.getList(MeStateId.PRE_GUI);
		case SELECTOR:
			return this.stateMap.getList(MeStateId.SELECTOR);
		case YES_REQUEST:
			return this.stateMap.getList(MeStateId.YES_REQUEST);
		case NO_REQUEST:
			return this.stateMap.getList(MeStateId.NO_REQUEST);
		case WRAP:
			return this.stateMap.getList(MeStateId.WRAP);
		case SEND_REQUEST:
			throw McError.create("The send request state should not be changed.");
		case HANDLE_RESPONSE:
			throw McError.create("The handle response state should not be changed.");
		case POST_GUI:
			return this.stateMap.getList(MeStateId.POST_GUI);
		case POST_CANCEL_GUI:
			return this.stateMap.getList(MeStateId.POST_CANCEL_GUI);
		case FINALIZE:
			return this.stateMap.getList(MeStateId.FINALIZE);
		case END:
			throw McError.create("The End state should not be changed.");
		default:
			throw McError.create("Case missing: " + state);
		}
	}

	/**
	 * addIdList only appends, so index 0 stays the id created in the constructor.
	 */
	MiId getId() {
		return this.idList.get(0);
	}

	/**
	 * Appends the ids not yet present and keeps their order; duplicates within otherList are
	 * skipped too, because each add is visible to the next check. Example: ids [A] merged with [B,
	 * A, B] become [A, B].
	 */
	void addIdList(final MiIdList otherList) {
		for (final MiId otherId : otherList) {
			if (!this.idList.containsTS(otherId)) {
				this.idList.add(otherId);
			}
		}
	}

	boolean containsId(final MiId id) {
		return this.idList.containsTS(id);
	}

	void addList(final MeStateId state, final MiRunnableShell originRunnable, final MiRunnableList list) {
		this.stateMap.add(state, originRunnable, list);
	}

	void setTimerDelay(final long delay) {
		this.delay = delay;
	}

	void addListToState(final MeStateId stateId, final MiRunnableList list) {
		this.stateMap.addList(stateId, list);
	}

	void updateList(final MeStateId stateId, final MiRunnableShell originRunnable, final MiRunnableList newRunnableList) {
		this.stateMap.update(stateId, originRunnable, newRunnableList);
	}

	void clearListInState(final MeStateId state) {
		this.stateMap.getList(state).clear();
	}

	MiRunnableShell getRunnableShell(final MiState state) {
		return this.stateMap.get(state);
	}

	void setRequestRegistrator(final MiRequestRegistrator r) {
		this.requestRegistrator = r;
	}

	MiRequestRegistrator getRequestRegistrator() {
		return this.requestRegistrator;
	}

	@Override
	public Object getAdapter(final Class adapter) {
		if (adapter == McRequestRunnerContent.class) {
			return this;
		} else {
			return null;
		}
	}

	void setOutdatedState(final boolean outdated) {
		this.isRunnerOutDated = outdated;
	}

	boolean isOutdated() {
		return this.isRunnerOutDated;
	}

	boolean isCancelable() {
		return this.isCancelable;
	}

	void makeNonCancelable() {
		this.isCancelable = false;
	}

	/**
	 * An absent property comes back as an empty option rather than null.
	 */
	MiOpt<?> getProperty(final MeProperty property) {
		return this.propertyMap.getElseTS(property, McOpt.<Object> none());
	}

	void addProperty(final MeProperty property, final MiOpt<?> value) {
		this.propertyMap.putTS(property, value);
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("Id: ").append(this.idList).append("\n");
		builder.append(this.stateMap.toString());
		builder.append("isOverwriter: ").append(isOverwriter()).append("\n");
		builder.append("isSuccessor: ").append(isSuccessor()).append("\n");
		builder.append("isCanceler: ").append(this.cancelsOut).append("\n");
		builder.append("Operand id: ").append(this.operandId).append("\n");
		builder.append("isCancelable: ").append(this.isCancelable).append("\n");
		builder.append("Delay: ").append(this.delay).append("\n");
		return builder.toString();
	}
}

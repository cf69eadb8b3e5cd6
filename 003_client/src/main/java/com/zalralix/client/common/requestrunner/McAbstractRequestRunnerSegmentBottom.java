/*
 * Builds a request runner step by step: each builder call wraps user code in a runnable shell,
 * registers it under a state such as PRE_GUI, SELECTOR, YES_REQUEST, WRAP, POST_GUI or FINALIZE
 * together with the state it hands over to, and returns the builder so calls can be chained. The
 * same object also serves as inspector and carrier through the abstract getThis methods. Runners
 * form a chain through nextRunner. merge folds another builder's states, delay, ids, chain and
 * properties into this one, after which both share one request registrator that records whether
 * the request was created.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.api.common.request.MiRequest;
import com.zalralix.client.common.job.MeProgressVisualization;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MeProperty;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MeStateId;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiBuilderOriginSegmentBase;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCarrierOriginSegmentBase;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiContent;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCreatorOriginSegmentBase;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiId;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiInspectorSegmentBase;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiPreTrigger;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiPrecondition;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRequestRegistrator;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnable;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnableFinalize;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnableList;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiSelector;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.errorhandling.McAssert;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

abstract class McAbstractRequestRunnerSegmentBottom<
BU extends MiBuilderOriginSegmentBase<IN, CR, CA, BU, RE>, // BUILDER ORIGIN SEGMENT BASE
CA extends MiCarrierOriginSegmentBase<IN, RE, CA>, // CARRIER ORIGIN SEGMENT BASE
IN extends MiInspectorSegmentBase<CR>, // INSPECTOR SEGMENT BASE
CR extends MiCreatorOriginSegmentBase<RE>,
RE extends MiRequest>
		extends
		McAbstractRequestRunner
		implements MiBuilderOriginSegmentBase<IN, CR, CA, BU, RE>,
		MiInspectorSegmentBase<CR>,
		MiCarrierOriginSegmentBase<IN, RE, CA> {

	/**
	 * Next builder in the chain; none until add, setNextRunner or a merge supplies one.
	 */
	private MiOpt<BU> nextRunner;
	/**
	 * The created request; none until setRequest is called.
	 */
	private MiOpt<MiWrap<RE>> request;
	/**
	 * Builder credited with generating the request; it starts as this builder and is overwritten
	 * on the other builder when this one absorbs it in merge.
	 */
	private BU requestGenerator;

	McAbstractRequestRunnerSegmentBottom() {
		this("");
	}

	McAbstractRequestRunnerSegmentBottom(String name) {
		super(name);
		this.nextRunner = McOpt.none();
		this.request = McOpt.none();
		// Calls the subclass's getThisBuilder() while the object is still under construction,
		// before any subclass field initialisers have run, so that method must not depend on them.
		this.requestGenerator = getThisBuilder();
	}

	abstract BU getThisBuilder();

	abstract IN getThisInspector();

	abstract CA getThisCarrier();

	protected BU getRequestGeneratorRunner() {
		return this.requestGenerator;
	}

	@Override
	public void setRequestGeneratorRunner(BU aRequestGenerator) {
		this.requestGenerator = aRequestGenerator;
	}

	public BU createPreGui(MiRunnable code) {
		// Each builder may set PRE_GUI once; a second call fails this assertion.
		assertStateNotAlreadySet(MeStateId.PRE_GUI);
		assertOverwriteAndSuccessorNotSet();
		// an empty list is created for the state, but it could be emptied
		// afterwards in case a merge of runner, which has code at this state, is
		// done.
		final MiRunnableList list = new McRunnableList();
		// The shell hands over to END once the last runnable in the PRE_GUI list has run.
		this.updateList(MeStateId.PRE_GUI, new McRunnableShell(code, MeStateId.PRE_GUI, MeStateId.END, list), list);
		return getThisBuilder();
	}

	public BU setDelay(long time) {
		assertOverwriteAndSuccessorNotSet();
		this.setTimerDelay(time);
		return getThisBuilder();
	}

	public BU createSelector(MiPrecondition preCondition, MiSelector userSelection) {
		// Every createSelector overload funnels into internalCreateSelector, filling any part not
		// passed with McPreconditionDefault, McSelectorDefault or McPreTriggerDefault.
		return internalCreateSelector(preCondition, userSelection, new McPreTriggerDefault());
	}

	private BU internalCreateSelector(MiPrecondition preCondition, MiSelector userSelection, MiPreTrigger preTrigger) {
		assertOverwriteAndSuccessorNotSet();
		final MiRunnableList list = new McRunnableList();
		// Unlike PRE_GUI, there is no check that SELECTOR is still undefined, and the shell is
		// registered with addList rather than updateList.
		addList(MeStateId.SELECTOR, new McSelectorRunnableShell(preCondition, userSelection, list, preTrigger), list);
		return getThisBuilder();
	}

	public BU createSelector(MiPrecondition preCondition) {
		return internalCreateSelector(preCondition, new McSelectorDefault(), new McPreTriggerDefault());
	}

	public BU createSelector(MiSelector userSelection) {
		return internalCreateSelector(new McPreconditionDefault(), userSelection, new McPreTriggerDefault());
	}

	public BU createSelector(MiPreTrigger preTrigger) {
		return internalCreateSelector(new McPreconditionDefault(), new McSelectorDefault(), preTrigger);
	}

	public BU createSelector(MiSelector userSelection, MiPreTrigger preTrigger) {
		return internalCreateSelector(new McPreconditionDefault(), userSelection, preTrigger);
	}

	public BU createYesRequestCreator(CR requestCreator) {
		assertOverwriteAndSuccessorNotSet();
		final MiRunnableList list = new McRunnableList();
		// The shell gets this runner as well as the creator; a yes-creator carries no extra
		// action, hence none.
		final McRequestCreatorRunnableShell<BU, CA, IN, CR, RE> runnableShell =
				new McRequestCreatorRunnableShell<BU, CA, IN, CR, RE>(requestCreator, this, list, McOpt.<MiRunnable> none());
		this.addList(MeStateId.YES_REQUEST, runnableShell, list);
		return getThisBuilder();
	}

	public BU createNoRequestCreator(CR requestCreator, MiRunnable action) {
		assertOverwriteAndSuccessorNotSet();
		final MiRunnableList list = new McRunnableList();
		final McRequestCreatorRunnableShell<BU, CA, IN, CR, RE> runnableShell =
				new McRequestCreatorRunnableShell<BU, CA, IN, CR, RE>(requestCreator, this, list, McOpt.opt(action));
		this.addList(MeStateId.NO_REQUEST, runnableShell, list);
		return getThisBuilder();
	}

	public BU addWrap(MiRunnable code) {
		final MiRunnableList list = new McRunnableList();
		// Neither the successor/overwriter check nor the already-set check is applied here; after
		// WRAP the list hands over to SEND_REQUEST.
		updateList(MeStateId.WRAP, new McRunnableShell(code, MeStateId.WRAP, MeStateId.SEND_REQUEST, list), list);
		return getThisBuilder();
	}

	public BU createPostGui(MiRunnable code) {
		assertStateNotAlreadySet(MeStateId.POST_GUI);
		assertOverwriteAndSuccessorNotSet();
		final MiRunnableList list = new McRunnableList();
		// After POST_GUI the flow continues in FINALIZE, as it does after POST_CANCEL_GUI below.
		updateList(MeStateId.POST_GUI, new McRunnableShell(code, MeStateId.POST_GUI, MeStateId.FINALIZE, list), list);
		return getThisBuilder();
	}

	public BU createPostGuiCancel(MiRunnable code) {
		assertStateNotAlreadySet(MeStateId.POST_CANCEL_GUI);
		assertOverwriteAndSuccessorNotSet();
		final MiRunnableList list = new McRunnableList();
		updateList(MeStateId.POST_CANCEL_GUI, new McRunnableShell(code, MeStateId.POST_CANCEL_GUI, MeStateId.FINALIZE, list), list);
		return getThisBuilder();
	}

	public BU createFinalize(MiRunnableFinalize code) {
		// Finalize code may be added even to a successor or overwriter, since only the already-set
		// check is made; FINALIZE leads to END.
		assertStateNotAlreadySet(MeStateId.FINALIZE);
		final MiRunnableList list = new McRunnableList();
		updateList(MeStateId.FINALIZE, new McFinalizeRunnableShell(code, MeStateId.FINALIZE, MeStateId.END, list), list);
		return getThisBuilder();
	}

	public BU setProgressVisualization(MeProgressVisualization progress) {
		// Maps the enum onto two flags: NONE gives system true and user false, FULL gives user
		// true and system false, and any other value leaves both false.
		this.setSystem(progress == MeProgressVisualization.NONE);
		this.setUser(progress == MeProgressVisualization.FULL);
		return getThisBuilder();
	}

	/**
	 * overwrite, succeed and cancelsOut each record a relation to another runner's id and pass the
	 * same assertion as the calls that add code.
	 */
	public BU overwrite(MiId id) {
		assertOverwriteAndSuccessorNotSet();
		this.setOverwriter(id);
		return getThisBuilder();
	}

	public BU succeed(MiId id) {
		assertOverwriteAndSuccessorNotSet();
		this.setPredecessor(id);
		return getThisBuilder();
	}

	public BU cancelsOut(MiId id) {
		assertOverwriteAndSuccessorNotSet();
		this.setRunnerToCancelOut(id);
		return getThisBuilder();
	}

	public void setContent(MiContent content) {
		// Only the McRequestRunnerContent view of the content is stored.
		updateContent(content.getAdapter(McRequestRunnerContent.class));
	}

	@Override
	public void setRequestRegistrator(MiRequestRegistrator requestRegistrator) {
		updateRequestRegistrator(requestRegistrator);
	}

	boolean hasRequestBeenCreated() {
		// Answers from the registrator, which merge shares between merged runners, so the flag
		// reflects a request created through either of them.
		return this.getRequestRegistrator().isRequestCreated();
	}

	private void assertOverwriteAndSuccessorNotSet() {
		// Stops a runner marked as successor or overwriter from accepting changes; most builder
		// methods call this first.
		McAssert.assertFalse(isSuccessor(),
				"A runner cannot be modified when it is a successor.");
		McAssert.assertFalse(isOverwriter(),
				"A runner cannot be modified when it is an overwriter.");
	}

	private void assertStateNotAlreadySet(MeStateId stateId) {
		// A state counts as set as soon as its list is no longer undefined.
		McAssert.assertTrue(getState(stateId).isUndefined(),
				"The state " + stateId + " is already set.");
	}

	@Override
	public IN getInspector() {
		return getThisInspector();
	}

	public MiOpt<MiWrap<RE>> getRequest() {
		return this.request;
	}

	public void merge(BU rBuilder) {
		// Order matters: lists are moved first, then the delay, ids, registrator, next runner and
		// generator are merged, and properties are checked last, so a property conflict fails only
		// after everything else has been merged.
		super.merge(rBuilder);
		for (final MeStateId stateId : MeStateId.values()) {
			// For each mergeable state rBuilder's list is appended here and then cleared in
			// rBuilder, so that code runs in this runner; WRAP is replaced instead and rBuilder
			// keeps its copy, while SEND_REQUEST, HANDLE_RESPONSE and END are left alone.
			mergeState(rBuilder, stateId);
			clearStateAfterMerge(rBuilder, stateId);
		}
		mergeDelay(rBuilder);
		addIdList(rBuilder);
		updateRequestRegistrator(rBuilder);
		updateNextRunnerAfterMerge(rBuilder);
		updateRequestGeneratorRunner(rBuilder);
		mergeProperties(rBuilder);
	}

	private void mergeState(BU rBuilder, MeStateId stateId) {
		if (isMergeableState(stateId)) {
			mergeRunnableLists(rBuilder, stateId);
		} else if (isReplacebleState(stateId)) {
			replaceRunnableLists(rBuilder, stateId);
		}
	}

	void mergeRunnableLists(BU rBuilder, MeStateId stateId) {
		final MiRunnableList rRunnableList = rBuilder.getInspector().getState(stateId);
		addListToState(stateId, rRunnableList);
	}

	private void replaceRunnableLists(BU rBuilder, MeStateId stateId) {
		final MiRunnableList rRunnableList = rBuilder.getInspector().getState(stateId);
		final MiRunnableList thisRunnableList = this.getInspector().getState(stateId);
		replaceListInState(stateId, thisRunnableList, rRunnableList);
	}

	private static boolean isMergeableState(MeStateId stateId) {
		// True for every state except WRAP, SEND_REQUEST, HANDLE_RESPONSE and END.
		if (stateId != MeStateId.WRAP &&
				stateId != MeStateId.SEND_REQUEST &&
				stateId != MeStateId.HANDLE_RESPONSE &&
				stateId != MeStateId.END) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isReplacebleState(MeStateId stateId) {
		// Only WRAP is replaced rather than appended during a merge.
		if (stateId == MeStateId.WRAP) {
			return true;
		} else {
			return false;
		}
	}

	private void clearStateAfterMerge(BU rBuilder, MeStateId stateId) {
		// Only mergeable states are cleared, because their lists were just appended to this
		// runner.
		if (isMergeableState(stateId)) {
			rBuilder.clearState(stateId);
		}
	}

	@Override
	public void clearState(MeStateId state) {
		this.clearListInState(state);
	}

	private void mergeDelay(BU rBuilder) {
		// The larger delay wins, e.g. 100 here and 250 in rBuilder give 250.
		this.setTimerDelay(Math.max(getDelay(), rBuilder.getInspector().getDelay()));
	}

	public void addIdList(BU rBuilder) {
		addOtherIdList(rBuilder.getInspector().getInternalIds());
	}

	private void updateRequestRegistrator(BU rBuilder) {
		// rBuilder adopts this runner's registrator, not the other way round, so both report the
		// same request-created flag.
		rBuilder.setRequestRegistrator(this.getRequestRegistrator());
	}

	/**
	 * If both runners have a next runner, rBuilder's next runner is appended at the tail of this
	 * runner's next-runner chain. Otherwise this runner simply adopts it.
	 */
	private void updateNextRunnerAfterMerge(BU rBuilder) {
		final MiOpt<BU> rBuilderNextRunner = rBuilder.getNextRunner();
		if (rBuilderNextRunner.isDefined()) {
			if (this.nextRunner.isDefined()) {
				BU tail = this.nextRunner.get();
				// Walks to the last builder whose next runner is none.
				while (tail.getNextRunner().isDefined()) {
					tail = tail.getNextRunner().get();
				}
				((MiBuilderOriginSegmentBase) tail).setNextRunner(rBuilderNextRunner.get());
			} else {
				this.nextRunner = McOpt.opt(rBuilderNextRunner.get());
			}
		}
	}

	private void updateRequestGeneratorRunner(BU rBuilder) {
		// From now on rBuilder names this builder as the one that generates the request.
		rBuilder.setRequestGeneratorRunner(getThisBuilder());
	}

	private void mergeProperties(BU rBuilder) {
		for (final MeProperty property : MeProperty.values()) {
			mergeProperty(rBuilder, property);
		}
	}

	private void mergeProperty(BU rBuilder, MeProperty property) {
		final MiOpt<?> thisValue = this.getProperty(property);
		final MiOpt<?> otherValue = rBuilder.getProperty(property);
		// A defined value here must equal rBuilder's or face none there: A with A or A with none
		// pass, A with B fails the assertion; if only rBuilder has a value it is copied here, and
		// two nones change nothing.
		if (thisValue.isDefined()) {
			McAssert.assertTrue(thisValue.equals(otherValue) || otherValue.isNone(),
					"Merged runners have different properties.");
		} else if (otherValue.isDefined()) {
			this.addProperty(property, otherValue);
		}
	}

	@Override
	public void setRequest(MiWrap<RE> wrappedRequest) {
		// Storing the request and notifying the registrator go together, because
		// hasRequestBeenCreated reads only the registrator.
		this.request = McOpt.opt(wrappedRequest);
		this.getRequestRegistrator().requestCreated();
	}

	@Override
	public void add(BU rBuilder) {
		// Only PRE_GUI is merged into this runner; the added runner is chained as the next runner.
		this.mergeState(rBuilder, MeStateId.PRE_GUI);
		rBuilder.clearState(MeStateId.PRE_GUI);
		// The first added runner becomes the direct successor; later ones are passed down
		// recursively and end up at the tail, with rBuilder's PRE_GUI already cleared here before
		// each deeper call.
		if (this.nextRunner.isNone()) {
			this.nextRunner = McOpt.opt(rBuilder);
		} else {
			this.nextRunner.get().add(rBuilder);
		}
	}

	@Override
	public MiOpt<BU> getNextRunner() {
		return this.nextRunner;
	}

	public MiOpt<CA> getNextCarrier() {
		if (this.nextRunner.isDefined()) {
			// Builds the next runner's carrier anew on each call; no carrier is cached.
			return McOpt.opt(this.nextRunner.get().build());
		} else {
			return McOpt.none();
		}
	}

	@Override
	public void setNextRunner(BU builder) {
		this.nextRunner = McOpt.opt(builder);
	}

	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		// Matches only this exact class by identity; subclasses and every other class get null.
		if (adapter == McAbstractRequestRunnerSegmentBottom.class) {
			return this;
		}
		return null;
	}

	protected IStatus run(IProgressMonitor monitor) {
		// Does no work and reports OK.
		return Status.OK_STATUS;
	}

	@Override
	public CA build() {
		// Returns the carrier view from getThisCarrier.
		return getThisCarrier();
	}

	public void addProperty(MeProperty property, MiOpt<?> value) {
		// Also used by mergeProperty to copy a property from a merged runner.
		this.addRunnerProperty(property, value);
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append(super.toString());
		builder.append("Request: " + this.request.toString());
		builder.append("\nNext runner:\n" + this.nextRunner);
		return builder.toString();
	}
}

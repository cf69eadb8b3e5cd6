/*
 * Keeps the workspace's pending request runners in insertion order, with every package-visible
 * method holding the instance lock. Adding a runner also appends its chain of next runners right
 * after it, marking each as a next runner. Queries scan from the newest entry backwards:
 * getLastAddedRunner skips next runners, and getEditablePaneId returns the pane of the newest
 * UPDATE_CARD or UPDATE_ROW runner, but only while no next runner is pending. Adds and removes are
 * logged at debug level with the resulting size.
 */
package com.zalralix.client.workspace.model.local.model;

import static com.zalralix.util.McOpt.none;
import static com.zalralix.util.McOpt.opt;

import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiBuilderWorkspace;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McRequestRunnerList {
	private	static final Logger logger = LoggerFactory.getLogger(McRequestRunnerList.class);

	private final MiList<MiBuilderWorkspace> requestRunners = McTypeSafe.createArrayList();

	synchronized boolean isEmpty() {
		return requestRunners.isEmpty();
	}

	/**
	 * True as soon as any pending runner reports being a waiting-state runner; an empty list gives
	 * false.
	 */
	synchronized boolean hasWaitingStateRunner() {
		if (isEmpty()) {
			return false;
		} else {
			for (MiBuilderWorkspace runner : requestRunners) {
				if (runner.isWaitingStateRunner()) {
					return true;
				}
			}
			return false;
		}
	}

	synchronized int size() {
		return requestRunners.size();
	}

	synchronized MiBuilderWorkspace get(final int i) {
		return requestRunners.get(i);
	}

	/**
	 * Scans in insertion order and returns the first runner whose request id is defined and equal;
	 * runners without a request id never match.
	 */
	synchronized MiOpt<MiBuilderWorkspace> getRunnerFromRequestId(final MiIdentifier wsRequestId) {
		for (MiBuilderWorkspace runner : requestRunners) {
			MiOpt<MiIdentifier> wsRequestIdOfRunner = runner.getWsRequestId();
			if (wsRequestIdOfRunner.isDefined() && wsRequestIdOfRunner.get().equalsTS(wsRequestId)) {
				return McOpt.opt(runner);
			}
		}

		return McOpt.none();
	}

	synchronized void clear() {
		requestRunners.clear();
	}

	synchronized void remove(final MiBuilderWorkspace builder) {
		requestRunners.removeTS(builder);
		if (logger.isDebugEnabled()) {
			// Logs the size after removal, so it shows how many runners are still pending.
			logger.debug("{} removed. Request = {}. Pending request runners size = {}.", builder.getId(), builder.getRequestType(), requestRunners.size());
		}
	}

	synchronized MiOpt<MiBuilderWorkspace> getLastAddedRunner() {
		if (!requestRunners.isEmpty()) {
			return findLastNonNextRunner();
		}
		return none();
	}

	/**
	 * Not synchronized itself; its only caller already holds the lock. Example: with [A, B, C]
	 * where B and C were added as A's next-runner chain, it returns A.
	 */
	private MiOpt<MiBuilderWorkspace> findLastNonNextRunner() {
		for (int i = requestRunners.size() - 1; i >= 0; i--) {
			MiBuilderWorkspace runner = requestRunners.get(i);
			if (!runner.isNextRunner()) {
				return opt(runner);
			}
		}
		return none();
	}

	/**
	 * Example: a single pending UPDATE_ROW runner for pane P gives P; once that runner's next
	 * runner is also pending the result is none, and with no update runner at all it is none too.
	 */
	synchronized MiOpt<MiIdentifier> getEditablePaneId() {
		if (requestRunners.isEmpty()) {
			return none();
		} else if (hasNextRunner()) {
			return none();
		}

		return getUpdateRunnerId();
	}

	private boolean hasNextRunner() {
		for (int i = requestRunners.size() - 1; i >= 0; i--) {
			MiBuilderWorkspace associatedRunner = requestRunners.get(i);
			if (associatedRunner.isNextRunner()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The newest update runner wins when several are pending, since the scan runs from the end.
	 */
	private MiOpt<MiIdentifier> getUpdateRunnerId() {
		for (int i = requestRunners.size() - 1; i >= 0; i--) {
			MiBuilderWorkspace runner = requestRunners.get(i);
			if (isUpdateRequest(runner)) {
				return opt(runner.getWsPaneId());
			}
		}
		return none();
	}

	private static boolean isUpdateRequest(final MiBuilderWorkspace runner) {
		if (runner.getRequestType() == MeRequestType.UPDATE_CARD || runner.getRequestType() == MeRequestType.UPDATE_ROW) {
			return true;
		}
		return false;
	}

	/**
	 * The recursion appends the whole chain in order, e.g. A whose next is B whose next is C adds
	 * A, B, C and marks B and C; it stops at a runner with no next runner, and the nested
	 * synchronized call is allowed because Java monitors are reentrant.
	 */
	synchronized void addToPendingRunners(final MiBuilderWorkspace builderWorkspace) {
		requestRunners.add(builderWorkspace);
		if (logger.isDebugEnabled()) {
			logger.debug("{} added. Request = {}. Pending request runners size = {}.", builderWorkspace.getId(), builderWorkspace.getRequestType(), requestRunners.size());
		}

		if (builderWorkspace.getNextRunner().isDefined()) {
			final MiBuilderWorkspace nextRunner = builderWorkspace.getNextRunner().get();
			nextRunner.markAsNextRunner();
			addToPendingRunners(nextRunner);
		}
	}

	@Override
	public String toString() {
		return requestRunners.toString();
	}
}

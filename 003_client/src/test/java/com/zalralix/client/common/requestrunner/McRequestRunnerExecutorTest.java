/*
 * Tests a request runner executor and the chaining of client runners, using workers made as
 * dynamic proxies that add their name to a shared list when run and call a given callback when
 * executed. The first test pauses the executor, queues three workers, removes the middle one and
 * checks that the other two run in submission order once it resumes. The second submits a worker
 * from inside another worker's execute callback and checks that it runs second and leaves the
 * queue empty. The third checks where the successors of a merged runner chain end up.
 */
package com.zalralix.client.common.requestrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MiWorker;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class McRequestRunnerExecutorTest {

	/**
	 * JUnit's default lifecycle builds a new test instance for each test method, so every test
	 * gets its own executor and its own record of run workers.
	 */
	private final McRequestRunnerExecutor executor = new McRequestRunnerExecutor(null, null, null);
	/**
	 * A copy-on-write list, because workers may be run off the test thread while the test thread
	 * reads the list in its assertions.
	 */
	private final List<String> ran = new CopyOnWriteArrayList<>();

	@AfterEach
	void stop() {
		this.executor.shutdownNow();
	}

	/** A worker that records its name when it runs and calls onExecute when it is executed. */
	private MiWorker worker(final String name, final Runnable onExecute) {
		// equals and hashCode work by identity, so removeWorker and waitForRunnerToFinish match
		// exactly the instance that was submitted. toString gives the name for readable failures,
		// and any other interface method returns null.
		return (MiWorker)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { MiWorker.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "run":
				this.ran.add(name);
				return null;
			case "goExecute":
				onExecute.run();
				return null;
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			case "toString":
				return name;
			default:
				return null;
			}
		});
	}

	@Test
	void queuedRunnersRunOneAtATimeInOrderAndARemovedOneNeverRuns() {
		final MiWorker first = worker("first", () -> {});
		final MiWorker second = worker("second", () -> {});
		final MiWorker third = worker("third", () -> {});
		// Pausing first keeps all three workers queued, so the second one can still be removed
		// before anything has started.
		this.executor.pause();
		this.executor.submitRunner(first);
		this.executor.submitRunner(second);
		this.executor.submitRunner(third);

		// The first removal hands back the very instance that was queued; a second removal of the
		// same worker finds nothing and returns none.
		assertSame(second, this.executor.removeWorker(second).get());
		assertTrue(this.executor.removeWorker(second).isNone());

		this.executor.resume();
		// Waiting on the last worker is enough, since the assertion expects the workers to run one
		// at a time in queue order.
		this.executor.waitForRunnerToFinish(third);
		assertEquals(Arrays.asList("first", "third"), this.ran);
	}

	@Test
	void aRunnerStartedDuringAnothersPreGuiRunsAfterIt() {
		final MiWorker child = worker("child", () -> {});
		// The parent's execute callback submits the child while the parent itself is being
		// executed; the assertions expect the child to run after the parent and the queue to be
		// empty at the end.
		final MiWorker parent = worker("parent", () -> this.executor.executeRunner(child));
		this.executor.executeRunner(parent);

		this.executor.waitForRunnerToFinish(child);
		assertEquals(Arrays.asList("parent", "child"), this.ran);
		assertEquals(Collections.emptyList(), this.executor.getQueueAsList());
	}

	@Test
	void aMergedRunnerKeepsEverySuccessorOfBothChains() {
		final McRequestRunnerClient runner = new McRequestRunnerClient();
		final McRequestRunnerClient next = new McRequestRunnerClient();
		final McRequestRunnerClient afterNext = new McRequestRunnerClient();
		runner.add(next);
		runner.add(afterNext);
		final McRequestRunnerClient merged = new McRequestRunnerClient();
		final McRequestRunnerClient mergedNext = new McRequestRunnerClient();
		merged.add(mergedNext);

		// Before merging, the chains are runner → next → afterNext and merged → mergedNext.
		// Afterwards mergedNext must follow afterNext, so no successor from either chain is lost.
		runner.merge(merged);
		assertSame(next, runner.getNextRunner().get());
		assertSame(afterNext, next.getNextRunner().get());
		assertSame(mergedNext, afterNext.getNextRunner().get());
	}
}

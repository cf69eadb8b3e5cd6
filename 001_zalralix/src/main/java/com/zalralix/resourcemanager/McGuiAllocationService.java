/*
 * Builds SWT GUI through initializers and counts an estimate of its native handles against a fixed
 * budget. allocate builds plain GUI, whose count drops when its widget root is disposed.
 * allocateSuspendable wraps a composite in a resource kept in an insertion-ordered set, which
 * reserve walks from the oldest entry, suspending hidden resources until the new handles fit. A
 * suspended resource is rebuilt by its get(). The counter and the set are guarded by the service's
 * monitor, while building and suspending run outside it.
 */
package com.zalralix.resourcemanager;

import com.zalralix.resourcemanager.initializers.McCompositeInitializer;
import com.zalralix.resourcemanager.initializers.McGuiInitializer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates GUI and keeps an estimate of the operating system handles it holds. When a reservation
 * would go over the budget, hidden suspendable GUI is suspended, least recently used first.
 */
public final class McGuiAllocationService {

	/**
	 * The factory uses this value when no budget is configured.
	 */
	static final int DEFAULT_HANDLE_BUDGET = 9000;

	private static final Logger logger = LoggerFactory.getLogger(McGuiAllocationService.class);

	private final int budget;
	private int handlesInUse;
	/** Live suspendable resources, least recently used first. */
	private final Set<McSuspendableResource<?>> suspendables = new LinkedHashSet<>();

	McGuiAllocationService(final int budget) {
		this.budget = budget;
	}

	public synchronized int getHandlesInUse() {
		return this.handlesInUse;
	}

	/**
	 * Builds the GUI now and returns its root; the handles count until a widget root is disposed.
	 */
	public <R> R allocate(final McGuiInitializer<R> initializer) {
		final int size = initializer.getEstimatedSize();
		// Room is made before any widget exists, so the new GUI never competes with what is being
		// suspended for it.
		reserve(size);
		final R root = initializer.createRoot();
		initializer.createRest(root);
		// Only a widget root is counted, because only a widget reports its disposal to take the
		// count back; a root of another type reserves room but adds nothing to the count.
		if (root instanceof Widget) {
			count(size);
			((Widget) root).addDisposeListener(event -> count(-size));
		}
		return root;
	}

	public <R extends Composite> MiSuspendableGuiResource<R> allocateSuspendable(final McCompositeInitializer<R> initializer) {
		final McSuspendableResource<R> resource = new McSuspendableResource<>(initializer);
		resource.create();
		return resource;
	}

	/**
	 * Makes room for the handles about to be created.
	 */
	public void reserve(final int handles) {
		final List<McSuspendableResource<?>> candidates;
		synchronized (this) {
			// Example: with a budget of 9000, 8800 in use and 300 wanted, 9100 is over the budget,
			// so hidden resources get suspended.
			if (this.handlesInUse + handles <= this.budget) {
				return;
			}
			// The copy lets suspend() remove entries from the set while the loop runs, and lets
			// the suspending happen without holding the lock.
			candidates = new ArrayList<>(this.suspendables);
		}
		for (final McSuspendableResource<?> candidate : candidates) {
			// Checked again before each candidate, so the loop stops as soon as enough has been
			// freed. Visible candidates are skipped.
			if (getHandlesInUse() + handles <= this.budget) {
				return;
			}
			if (candidate.isHidden()) {
				candidate.suspend();
			}
		}
		// A reservation never fails: over the budget it only warns, and the caller builds the GUI
		// anyway.
		if (getHandlesInUse() + handles > this.budget) {
			logger.warn("GUI handle budget exceeded: {} in use, {} more wanted, budget {}", getHandlesInUse(), handles, this.budget);
		}
	}

	/**
	 * The operating system ran out of handles: frees what can be freed.
	 */
	public void reportExhaustion() {
		logger.error("Operating system handles exhausted, about {} in use by the client GUI", getHandlesInUse());
		final List<McSuspendableResource<?>> candidates;
		synchronized (this) {
			candidates = new ArrayList<>(this.suspendables);
		}
		// Unlike reserve, this suspends every hidden candidate, whatever the count.
		for (final McSuspendableResource<?> candidate : candidates) {
			if (candidate.isHidden()) {
				candidate.suspend();
			}
		}
	}

	private synchronized void count(final int handles) {
		this.handlesInUse += handles;
	}

	/**
	 * A resource is live (in the set and counted), suspended (freed, out of the set, rebuilt by
	 * get), or released (freed for good). Membership in the set marks that its handles are still
	 * counted.
	 */
	private final class McSuspendableResource<R extends Composite> implements MiSuspendableGuiResource<R> {
		private final McCompositeInitializer<R> initializer;
		private R root;
		private int size;
		private boolean suspended;
		private boolean reallocating;
		private boolean released;

		private McSuspendableResource(final McCompositeInitializer<R> initializer) {
			this.initializer = initializer;
		}

		private void create() {
			this.size = this.initializer.getEstimatedSize();
			// Runs on the first build and on every rebuild after a suspension.
			reserve(this.size);
			this.root = this.initializer.createRoot();
			this.initializer.createRest(this.root);
			count(this.size);
			// If the root is disposed from outside, disposed() takes its handles back once. When
			// free() disposes it, the resource has already left the set, so nothing is counted
			// twice.
			this.root.addDisposeListener(event -> {
				if (event.widget == this.root) {
					disposed();
				}
			});
			this.suspended = false;
			touch();
		}

		private void disposed() {
			final boolean live;
			synchronized (McGuiAllocationService.this) {
				// The result of remove tells whether the handles are still counted.
				live = McGuiAllocationService.this.suspendables.remove(this);
			}
			if (live) {
				count(-this.size);
				this.released = true;
			}
		}

		private void touch() {
			synchronized (McGuiAllocationService.this) {
				// Removing and adding again moves the resource to the end of the set, which makes
				// it the most recently used.
				McGuiAllocationService.this.suspendables.remove(this);
				McGuiAllocationService.this.suspendables.add(this);
			}
		}

		private boolean isHidden() {
			// Only a live root that exists and is not shown may be suspended.
			return !this.suspended && !this.released && this.root != null && !this.root.isDisposed() && !this.root.isVisible();
		}

		@Override
		public R get() {
			if (this.suspended && !this.released) {
				// The flag lets code see that a rebuild is under way while create() runs, and the
				// finally block clears it even if building throws. A released resource is never
				// rebuilt and returns its old root.
				this.reallocating = true;
				try {
					create();
				} finally {
					this.reallocating = false;
				}
			} else {
				touch();
			}
			return this.root;
		}

		@Override
		public boolean isSuspended() {
			return this.suspended;
		}

		@Override
		public boolean isReallocating() {
			return this.reallocating;
		}

		@Override
		public void suspend() {
			if (!this.suspended && !this.released) {
				free();
				this.suspended = true;
			}
		}

		@Override
		public void release() {
			if (!this.released) {
				// A suspended resource was already freed, so it is not freed a second time.
				if (!this.suspended) {
					free();
				}
				this.released = true;
			}
		}

		private void free() {
			synchronized (McGuiAllocationService.this) {
				// The resource leaves the set before its root is disposed, so the dispose listener
				// finds it gone.
				McGuiAllocationService.this.suspendables.remove(this);
			}
			this.initializer.release(this.root);
			count(-this.size);
		}
	}
}

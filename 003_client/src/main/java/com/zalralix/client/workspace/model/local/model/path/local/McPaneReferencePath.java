/*
 * Holds a non-empty sequence of pane reference path components and answers queries on it: the list
 * itself, its last component and the path made of all components but the last. The public factory
 * passes the given list through McTypeSafe.unmodifiableListCopy before the private constructor
 * checks that it is not empty. Parent paths are built lazily on a sub-list through the private
 * constructor, which skips that copy. The hash is computed once in the constructor, and equality
 * compares components pairwise with equalsTS against any MiPaneReferencePath.
 */
package com.zalralix.client.workspace.model.local.model.path.local;

import com.zalralix.client.pane.model.MiPaneModel4Workspace.MiPaneReferencePath;
import com.zalralix.client.pane.model.MiPaneModel4Workspace.MiPaneReferencePathComponent;
import com.zalralix.util.McLazyReference;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiLazyReference;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiReference.MiInitializer;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.Iterator;

public final class McPaneReferencePath implements MiPaneReferencePath {

	/**
	 * Builds the value held by butLastRef. It reads the enclosing path field, which the
	 * constructor assigns before it creates the lazy reference.
	 */
	private final class McButLastInitializer implements MiInitializer<MiOpt<MiPaneReferencePath>> {
		@Override
		public MiOpt<MiPaneReferencePath> initialize() {
			final int lastIndex = path.size() - 1;
			// A one-component path has no parent, so the result is none. With three components,
			// lastIndex is 2 and the sub-list holds indices 0 and 1.
			if (lastIndex == 0) {
				return McOpt.none();
			} else {
				// Because lastIndex is at least 1 here, the sub-list is non-empty and passes the
				// constructor's assertion.
				final MiList<MiPaneReferencePathComponent> butLast = path.subListTS(0, lastIndex);
				final MiPaneReferencePath butLastPath = new McPaneReferencePath(butLast);
				return McOpt.opt(butLastPath);
			}
		}

	}

	public static MiPaneReferencePath create(final MiList<MiPaneReferencePathComponent> path) {
		final MiList<MiPaneReferencePathComponent> copy = McTypeSafe.unmodifiableListCopy(path);
		return new McPaneReferencePath(copy);
	}

	private final MiList<MiPaneReferencePathComponent> path;

	private McPaneReferencePath(final MiList<MiPaneReferencePathComponent> path) {
		// Precondition: a path has at least one component, so getLastComponent and the but-last
		// initializer can index size() - 1 safely.
		McAssert.assertNotEmpty(path, "path components must not be null or empty");
		this.path = path;
		butLastRef = McLazyReference.create(new McButLastInitializer());
		// The hash is cached because the list is never reassigned. This relies on the list's
		// contents not changing after construction.
		hashCode = computeHashCode(path);
	}

	private static int computeHashCode(final MiList<MiPaneReferencePathComponent> path) {
		// Offsets the list hash by 31; for example, a list hash of 10 gives 41.
		return 31 + path.hashCode();
	}

	@Override
	public MiList<MiPaneReferencePathComponent> toList() {
		return path;
	}

	@Override
	public MiPaneReferencePathComponent getLastComponent() {
		final int lastIndex = path.size() - 1;
		return path.get(lastIndex);
	}

	private final MiLazyReference<MiOpt<MiPaneReferencePath>> butLastRef;

	@Override
	public MiOpt<MiPaneReferencePath> getButLast() {
		return butLastRef.get();
	}

	private final int hashCode;

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Accepts any MiPaneReferencePath implementation, not only this class, and compares it by
		// its component list.
		if (!(obj instanceof MiPaneReferencePath)) {
			return false;
		}
		final MiPaneReferencePath that = (MiPaneReferencePath)obj;
		return equalsTS(that);
	}

	@Override
	public boolean equalsTS(final MiPaneReferencePath that) {
		final MiList<MiPaneReferencePathComponent> thatPath = that.toList();
		// Paths of different lengths are never equal, so this returns early before any components
		// are compared.
		if (path.size() != thatPath.size()) {
			return false;
		}
		final Iterator<MiPaneReferencePathComponent> thisIter = path.iterator();
		final Iterator<MiPaneReferencePathComponent> thatIter = thatPath.iterator();
		while (thisIter.hasNext() && thatIter.hasNext()) {
			if (!thisIter.next().equalsTS(thatIter.next())) {
				return false;
			}
		}
		// The sizes are already equal, so this only returns false if the two iterators yield
		// different counts.
		final boolean bothAtEnd = !thisIter.hasNext() && !thatIter.hasNext();
		return bothAtEnd;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		final Iterator<MiPaneReferencePathComponent> components = path.iterator();
		// Joins components with dots; components a, b and c print as "a.b.c".
		if (components.hasNext()) {
			sb.append(components.next());
			while (components.hasNext()) {
				sb.append('.');
				sb.append(components.next());
			}
		}
		return sb.toString();
	}

}

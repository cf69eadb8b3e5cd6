package com.zalralix.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list of weak references; references whose referent was collected are dropped when an entry
 * is added.
 */
public final class McWeakReferenceList<T> implements Iterable<MiWeakReference<T>> {

	private final List<MiWeakReference<T>> references = new ArrayList<>();

	public void add(final MiWeakReference<T> reference) {
		this.references.removeIf(entry -> entry.get().isNone());
		this.references.add(reference);
	}

	public void addAll(final Iterable<? extends MiWeakReference<T>> references) {
		for (final MiWeakReference<T> reference : references) {
			add(reference);
		}
	}

	public boolean containsTS(final MiWeakReference<T> reference) {
		for (final MiWeakReference<T> entry : this.references) {
			if (entry.equalsTS(reference)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes every entry that refers to the referent of the given reference.
	 */
	public void removeTS(final MiWeakReference<T> reference) {
		this.references.removeIf(entry -> entry.equalsTS(reference));
	}

	@Override
	public Iterator<MiWeakReference<T>> iterator() {
		return this.references.iterator();
	}
}

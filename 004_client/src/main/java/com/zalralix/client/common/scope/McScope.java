/*
 * Nested symbol tables. Each scope maps element names to elements and, when a lookup misses, asks
 * its optional parent, so an inner scope's entries shadow same-named entries further out. Elements
 * are keyed by their own getName, and adding one whose name is already present replaces it in this
 * scope only.
 */
package com.zalralix.client.common.scope;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import java.util.Iterator;

public abstract class McScope<T extends MiScope.MiElement> implements MiScope<T> {
	private final MiMap<MiKey, T> symbolTable = McTypeSafe.createHashMap();

	private final MiOpt<MiScope<T>> parentScope;

	public McScope() {
		this.parentScope = McOpt.none();
	}

	public McScope(final MiScope<T> parentScope) {
		// A parent must be given explicitly here; the no-argument constructor is the only way to
		// create a root scope.
		if (parentScope == null) {
			throw McError.create("Parent scope cannot be null");
		}
		this.parentScope = McOpt.opt(parentScope);
	}

	@Override
	public MiOpt<T> get(final MiKey name) {
		// This scope is checked first, then the parent chain recursively. For example, if a name
		// exists in both the child and the parent, the child's element is returned.
		final MiOpt<T> valuePtr = symbolTable.getOptTS(name);
		if (valuePtr.isDefined()) {
			return valuePtr;
		}
		else if (parentScope.isDefined()) {
			return parentScope.get().get(name);
		}
		return McOpt.none();
	}

	@Override
	public void add(final T element) {
		if (element == null) {
			throw McError.create("Cannot add null as an element in a scope");
		}
		symbolTable.put(element.getName(), element);
	}

	@Override
	public MiOpt<MiScope<T>> getParentScope() {
		return parentScope;
	}

	@Override
	public boolean isEmpty() {
		return symbolTable.isEmpty();
	}

	@Override
	public String toString() {
		final StringBuilder buf = new StringBuilder("McScope [");
		if (parentScope.isDefined()) {
			buf.append("ParentScope[").append(parentScope.get().toString()).append(']');
		}
		final Iterator<MiKey> iterator = symbolTable.keySet().iterator();
		while (iterator.hasNext()) {
			buf.append(iterator.next());
			if (iterator.hasNext()) {
				buf.append(',');
			}
		}
		buf.append(']');
		return buf.toString();
	}
}

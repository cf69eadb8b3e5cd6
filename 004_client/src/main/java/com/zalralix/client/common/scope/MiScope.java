/*
 * Contract for a chain of scopes holding named elements: lookup by name, adding elements and
 * reaching the enclosing scope.
 */
package com.zalralix.client.common.scope;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

public interface MiScope<T extends MiScope.MiElement> {
	public interface MiElement {
		MiKey getName();
	}

	MiOpt<MiScope<T>> getParentScope();

	MiOpt<T> get(MiKey name);

	void add(T element);

	boolean isEmpty();
}

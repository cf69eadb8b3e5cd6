/*
 * Wraps Eclipse's Adapters.adapt in an optional result, turning a null or undefined input and a
 * missing adapter into none.
 */
package com.zalralix.eclipse.core;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import org.eclipse.core.runtime.Adapters;

/**
 * Adapts through the Eclipse adapter mechanism and gives none where no adapter exists.
 */
public final class McTypeSafeAdapter {

	private McTypeSafeAdapter() {
	}

	public static <T> MiOpt<T> getAdapter(final Class<T> adapterType, final Object adaptable) {
		if (adaptable == null) {
			return McOpt.none();
		}
		// The true flag allows a plug-in to be activated to supply the adapter.
		return McOpt.opt(Adapters.adapt(adaptable, adapterType, true));
	}

	public static <T> MiOpt<T> getAdapter(final Class<T> adapterType, final MiOpt<?> adaptable) {
		return adaptable.isDefined() ? getAdapter(adapterType, (Object) adaptable.get()) : McOpt.<T> none();
	}
}

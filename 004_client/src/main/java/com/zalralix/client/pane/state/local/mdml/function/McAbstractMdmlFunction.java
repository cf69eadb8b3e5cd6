/*
 * Base for MDML functions that pairs the syntax node's name with a list of parameter names and
 * bases equality and hashing on those two together.
 */
package com.zalralix.client.pane.state.local.mdml.function;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.client.pane.state.local.mdml.structure.McAbstractSyntaxNode;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/**
 * Named MDML function with its parameter names; subclasses supply the expression.
 */
public abstract class McAbstractMdmlFunction<T extends McDataValue> extends McAbstractSyntaxNode implements MiMdmlFunction<T> {

	private final MiList<MiKey> parameters;

	/**
	 * A function without parameters gets an empty list, so this constructor never leaves the
	 * parameters null.
	 */
	protected McAbstractMdmlFunction(final MiKey name) {
		this(name, McTypeSafe.<MiKey> emptyList());
	}

	protected McAbstractMdmlFunction(final MiKey name, final MiList<MiKey> parameters) {
		super(name);
		this.parameters = parameters;
	}

	@Override
	public MiList<MiKey> getParameters() {
		return this.parameters;
	}

	@Override
	public int hashCode() {
		// Equal name and parameters give equal hashes, as equals requires; the class is not mixed
		// in, so two subclasses with the same name and parameters share a hash.
		return 31 * getName().hashCode() + this.parameters.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// The classes must match exactly, so two different function subclasses with the same name
		// and parameters are not equal.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final McAbstractMdmlFunction<?> other = (McAbstractMdmlFunction<?>) obj;
		return getName().equals(other.getName()) && this.parameters.equals(other.parameters);
	}
}

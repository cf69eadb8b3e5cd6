package com.zalralix.expression.contexts;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * Gives values for variable names; an empty result leaves the name to the next resolver of the
 * context.
 */
public interface MiVariableResolver {

	MiLookupResult resolveVariable(MiKey variableIdentifier);

	/**
	 * A value, nothing, or another name to look up in its place.
	 */
	interface MiLookupResult {

		MiOpt<McDataValue> getValue();

		MiOpt<MiKey> getSubstitution();
	}
}

package com.zalralix.widgets.criteriaselector;

/**
 * A comparison a criterion can use, with the number of values it takes.
 */
public interface MOperator {
	int getNumberOfArguments();

	/** @return the operator's id, e.g. "=" or "between" */
	String getId();

	String getTitle();
}

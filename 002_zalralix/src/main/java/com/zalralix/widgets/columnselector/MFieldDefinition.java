package com.zalralix.widgets.columnselector;

/**
 * The definition of a field the report can show or select on.
 */
public interface MFieldDefinition {
	String getFieldName();

	String getName();

	String getRelationName();

	String getTitle();

	/** @return the field type, e.g. "STRING" */
	String getType();

	boolean isMandatory();

	boolean isClonable();

	String getDescription();
}

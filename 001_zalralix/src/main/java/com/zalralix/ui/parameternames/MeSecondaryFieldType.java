package com.zalralix.ui.parameternames;

/**
 * The roles a secondary field plays for the field it belongs to.
 */
public enum MeSecondaryFieldType {
	/** The label field shown beside a boolean field. */
	BOOLEAN_FIELD,
	/** The field of a combo block's second part. */
	COMBO_BLOCK,
	/** The field whose value selects a calendar's selection period. */
	SELECTION_SOURCE,
	TABLE_COLUMN_HEADER,
	TITLE_PROVIDER_FIELD
}

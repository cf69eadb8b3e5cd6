package com.zalralix.api.parsers.mdml.references;

import com.zalralix.util.collections.MiPredicate;

/**
 * Where a field reference was found and what it looks like.
 */
public enum MeReferenceAnnotations {
	/**
	 * A variable of an expression.
	 */
	FROM_EXPRESSION,
	/**
	 * The source attribute of a field element.
	 */
	FROM_FIELD_ATTRIBUTE,
	/**
	 * Inside an option of a filter selection.
	 */
	FROM_FILTER_OPTION,
	/**
	 * A qualified name such as Parent.Name, which refers to a field of another pane.
	 */
	IS_DOTTED;

	public MiPredicate<MiAnnotatedReference> getPredicate() {
		return reference -> reference.hasAnnotation(this);
	}
}

package com.zalralix.widgets.columnselector;

import com.zalralix.widgets.criteriaselector.MOperator;

/**
 * A node of the field tree the column and criterion selectors show: a group, a separator, or a
 * field (possibly a value field).
 */
public interface MTreeNode {
	String getTitle();

	String getDescription();

	String getName();

	String getUnqualifiedName();

	boolean hasChildren();

	boolean isGroup();

	boolean isField();

	boolean isLeaf();

	boolean isSeperator();

	boolean isValue();

	boolean isSubstituted();

	MOperator[] getOperators();

	/** @return this node or the first node below it with that name, or null */
	MTreeNode getNode(String name);

	MFieldDefinition getFieldDefinition();
}

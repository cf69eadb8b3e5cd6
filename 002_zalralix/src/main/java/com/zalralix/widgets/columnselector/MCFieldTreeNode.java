/*
 * A Swing tree node that backs the report field tree and the search tree model. Its flags mark it
 * as a group, a separator, or a field, and a field carries the server's field definition and its
 * operators. toString returns the title, so tree views and the search filter match on the title.
 * Because cloning copies fields, a filtered copy keeps the title, flags and definition but not the
 * children. getNode and getFieldDefinition turn the qualified field id into lookups, the
 * unqualified name and the relation part.
 */
package com.zalralix.widgets.columnselector;

import com.zalralix.widgets.MCSearchTreeModel;
import com.zalralix.widgets.criteriaselector.MOperator;
import com.zalralix.ws.mswsr.FielddefType;
import com.zalralix.ws.mswsr.ValuetypeType;

/**
 * A node of the field tree built from the server's field groups: a group, a separator, or a field
 * with its definition.
 */
public class MCFieldTreeNode extends MCSearchTreeModel.MCClonableTreeNode implements MTreeNode {
	private static final long serialVersionUID = 1L;

	private final String title;
	private final String description;
	private final boolean group;
	private final boolean seperator;
	private final FielddefType fieldDef;
	private final MOperator[] operators;
	/**
	 * The only mutable state. It is set solely through setSubstituted and is not copied into the
	 * field definition view.
	 */
	private boolean substituted;

	/**
	 * No user object is passed to the superclass; the title field stands in for it through
	 * toString.
	 */
	public MCFieldTreeNode(String title, String description, boolean group, boolean seperator, FielddefType fieldDef, MOperator[] operators) {
		this.title = title;
		this.description = description;
		this.group = group;
		this.seperator = seperator;
		this.fieldDef = fieldDef;
		this.operators = operators;
	}

	/** "ORDERS.CUSTOMER.NAME" gives "NAME"; an id without a dot is returned as it is. */
	public static String unqualifyFieldId(String qualifiedFieldId) {
		// Uses the last dot, so only the final segment is kept, and an id ending in a dot gives
		// "".
		final int dot = qualifiedFieldId.lastIndexOf('.');
		return dot < 0 ? qualifiedFieldId : qualifiedFieldId.substring(dot + 1);
	}

	public FielddefType getFielddef() {
		return fieldDef;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getDescription() {
		return description;
	}

	/** @return the qualified field id of a field, else the title */
	@Override
	public String getName() {
		// Groups and separators usually have no definition and so are named by their title.
		return fieldDef != null ? fieldDef.getQualifiedfieldid() : title;
	}

	@Override
	public String getUnqualifiedName() {
		return unqualifyFieldId(getName());
	}

	@Override
	public boolean hasChildren() {
		return getChildCount() > 0;
	}

	@Override
	public boolean isGroup() {
		return group;
	}

	@Override
	public boolean isField() {
		// A node counts as a field even without a definition if it is neither a group nor a
		// separator.
		return !group && !seperator;
	}

	@Override
	public boolean isLeaf() {
		// The answer comes from the current children, so an empty group shows as a leaf.
		return !hasChildren();
	}

	@Override
	public boolean isSeperator() {
		return seperator;
	}

	@Override
	public boolean isValue() {
		// Only a definition whose value type is "value" counts. The column model uses this flag to
		// refuse subtotals.
		return fieldDef != null && fieldDef.getValueType() == ValuetypeType.value;
	}

	@Override
	public boolean isSubstituted() {
		return substituted;
	}

	public void setSubstituted(boolean substituted) {
		this.substituted = substituted;
	}

	@Override
	public MOperator[] getOperators() {
		return operators;
	}

	@Override
	public MTreeNode getNode(String name) {
		// Searches depth-first, checking this node before its children. The first match wins, so a
		// group titled like a field id would shadow that field.
		if (name.equals(getName())) return this;
		for (int i = 0; i < getChildCount(); i++) {
			final MTreeNode node = ((MTreeNode)getChildAt(i)).getNode(name);
			if (node != null) return node;
		}
		return null;
	}

	@Override
	public MFieldDefinition getFieldDefinition() {
		if (fieldDef == null) {
			return null;
		}
		// Each call returns a new view that reads fieldDef live, so it is never a stored snapshot.
		return new MFieldDefinition() {
			@Override
			public String getFieldName() {
				return unqualifyFieldId(fieldDef.getQualifiedfieldid());
			}

			@Override
			public String getName() {
				return fieldDef.getQualifiedfieldid();
			}

			@Override
			public String getRelationName() {
				final String id = fieldDef.getQualifiedfieldid();
				final int dot = id.lastIndexOf('.');
				// Everything before the last dot: "ORDERS.CUSTOMER.NAME" gives "ORDERS.CUSTOMER",
				// and an id without a dot gives "".
				return dot < 0 ? "" : id.substring(0, dot);
			}

			@Override
			public String getTitle() {
				return fieldDef.getTitle();
			}

			@Override
			public String getType() {
				return fieldDef.getType();
			}

			@Override
			public boolean isMandatory() {
				return fieldDef.isMandatory();
			}

			@Override
			public boolean isClonable() {
				// Every field built by this class reports itself as clonable.
				return true;
			}

			@Override
			public String getDescription() {
				return fieldDef.getDescription();
			}
		};
	}

	@Override
	public String toString() {
		return title;
	}
}

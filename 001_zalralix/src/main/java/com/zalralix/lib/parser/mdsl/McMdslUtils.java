/*
 * Reads JAXB-bound MDSL elements. The list getters merge the define section's entries ahead of the
 * pane's, skipping whichever of the two is null. The single-element getters wrap a child element
 * that may be absent into an MiOpt. getFieldType maps a field's declared type to a data type.
 */
package com.zalralix.lib.parser.mdsl;

import com.zalralix.api.data.type.McAmountDataType;
import com.zalralix.api.data.type.McBooleanDataType;
import com.zalralix.api.data.type.McDateDataType;
import com.zalralix.api.data.type.McIntegerDataType;
import com.zalralix.api.data.type.McPopupDataType;
import com.zalralix.api.data.type.McRealDataType;
import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.api.data.type.McTimeDataType;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.List;

import jaxb.mdsl.structure.XAdd;
import jaxb.mdsl.structure.XBaseFilter;
import jaxb.mdsl.structure.XBasePane;
import jaxb.mdsl.structure.XContainer;
import jaxb.mdsl.structure.XCreateBase;
import jaxb.mdsl.structure.XDefine;
import jaxb.mdsl.structure.XDown;
import jaxb.mdsl.structure.XField;
import jaxb.mdsl.structure.XIndent;
import jaxb.mdsl.structure.XInsert;
import jaxb.mdsl.structure.XMove;
import jaxb.mdsl.structure.XOutdent;
import jaxb.mdsl.structure.XReferenceKey;
import jaxb.mdsl.structure.XUp;

/**
 * Reads fields, keys and actions from an MDSL container. Definitions under define come before
 * those of the pane.
 */
public final class McMdslUtils {

	private McMdslUtils() {
	}

	/**
	 * Returns an empty list when both are null; entries present in both define and pane are kept
	 * twice.
	 */
	public static MiList<XField> getFields(final XBasePane pane, final XDefine define) {
		final MiList<XField> fields = McTypeSafe.createArrayList();
		if (define != null) {
			fields.addAll(define.getField());
		}
		if (pane != null) {
			fields.addAll(pane.getField());
		}
		return fields;
	}

	public static MiList<XReferenceKey> getForeignKeys(final XBasePane pane, final XDefine define) {
		final MiList<XReferenceKey> keys = McTypeSafe.createArrayList();
		if (define != null) {
			// Foreign keys, search keys and switches stay mixed in the one list, in document
			// order.
			keys.addAll(define.getForeignKeyOrSearchKeyOrForeignKeySwitch());
		}
		if (pane != null) {
			keys.addAll(pane.getForeignKeyOrSearchKeyOrForeignKeySwitch());
		}
		return keys;
	}

	/**
	 * The names of the foreign keys the field is a search field of.
	 */
	public static List<MiKey> getReferences(final XField field) {
		final List<MiKey> references = McTypeSafe.createArrayList();
		// Each reference name becomes a key, in document order; a field with no references gives
		// an empty list.
		for (final String reference : field.getReferences()) {
			references.add(McKey.key(reference));
		}
		return references;
	}

	/**
	 * Strings keep the field's maximum length; enum fields are popups of the enumeration named by
	 * the sub type.
	 */
	public static MiDataType getFieldType(final XField field, final MiOpt<Integer> maxLength) {
		// A field without a declared type is treated as a string.
		if (field.getType() == null) {
			return McStringDataType.get(maxLength);
		}
		switch (field.getType()) {
		case STRING:
			return McStringDataType.get(maxLength);
		case INTEGER:
			return McIntegerDataType.get();
		case REAL:
			return McRealDataType.get();
		case AMOUNT:
			return McAmountDataType.get();
		case DATE:
			return McDateDataType.get();
		case TIME:
			return McTimeDataType.get();
		case BOOLEAN:
			return McBooleanDataType.get();
		case ENUM:
			// The sub type names the enumeration, and the popup is keyed by that name.
			return McPopupDataType.get(McKey.key(field.getSubType()));
		default:
			// Reached only by a type constant not listed above; the error names the field.
			throw McError.create("Unknown field type " + field.getType() + " of field " + field.getName());
		}
	}

	public static MiOpt<XBaseFilter> getFilter(final XContainer container) {
		// A container without a filter gives an empty option.
		return McOpt.opt(container.getFilter());
	}

	public static MiOpt<XAdd> getAdd(final XCreateBase create) {
		return McOpt.opt(create.getAdd());
	}

	public static MiOpt<XInsert> getInsert(final XCreateBase create) {
		return McOpt.opt(create.getInsert());
	}

	public static MiOpt<XUp> getUp(final XMove move) {
		return McOpt.opt(move.getUp());
	}

	public static MiOpt<XDown> getDown(final XMove move) {
		return McOpt.opt(move.getDown());
	}

	public static MiOpt<XIndent> getIndent(final XMove move) {
		return McOpt.opt(move.getIndent());
	}

	public static MiOpt<XOutdent> getOutdent(final XMove move) {
		return McOpt.opt(move.getOutdent());
	}
}

/*
 * Models a key set read from XML as a tree of XmlElement nodes: one key definition holding field
 * definitions, and one key values block holding key values, each with its own field values.
 * Parsing code builds the tree top-down through the create methods. Each create method constructs
 * a child with the calling node as parent and records it in that node. isWellFormed then checks
 * that both blocks exist and that every key value has as many field values as there are field
 * definitions, keeping the reason for a failure in the error message.
 */
package com.zalralix.api.favorites;

import com.zalralix.util.MParserException;
import com.zalralix.util.xml.XmlElement;
import com.zalralix.util.xml.XmlStringAttribute;

import java.util.ArrayList;
import java.util.List;

final class MCKeySet extends XmlElement implements MKeySet {

	public MCKeySet(XmlElement parent, String declaredName) {
		super(parent, declaredName);
	}

	@Override
	public boolean isWellFormed() {
		// Reset on every call so a message from an earlier check does not carry over; before the
		// first call getErrorMessages returns null.
		errorMsg = "";

		// Both blocks stay null until their create method runs, so an element absent from the
		// input is caught here.
		if (keyDefinition == null || keyValues == null) {
			errorMsg = errorMsg + "Error in specification from server : Key definition and/or Key values not found\n";
			return false;
		}

		final int keyDefsCount = keyDefinition.getKeyDefsCount();
		final int keyValueCount = keyValues.getKeyValueCount();
		// Stops at the first mismatch; e.g. 3 field definitions and a key with 2 field values
		// gives "A key with 2 value(s) was found - 3 value(s) were expected".
		for (int i = 0; i < keyValueCount; i++) {
			if (keyValues.getKeyValue(i).getFieldValueCount() != keyDefsCount) {
				errorMsg = errorMsg + "Error in specification from server : A key with "
						+ keyValues.getKeyValue(i).getFieldValueCount()
						+ " value(s) was found - "
						+ keyDefsCount
						+ " value(s) were expected\n";
				return false;
			}
		}

		// A values block with no key values passes whatever the definition count, since the loop
		// has nothing to compare.
		return true;
	}

	// ////////////////////////////////
	// Private
	// ////////////////////////////////

	private final XmlStringAttribute dialogNameAttr = new XmlStringAttribute(this, "dialogName", true);

	private CKeyDefinition keyDefinition = null;
	private CKeyValues keyValues = null;
	private String errorMsg;

	// ////////////////////////////////
	// MKeySet
	// ////////////////////////////////

	@Override
	public String getErrorMessages() {
		return errorMsg;
	}

	@Override
	public String getDialogName() {
		return dialogNameAttr.getValue();
	}

	public CKeyDefinition createKeyDefinition() {
		// Calling this again replaces the held definition with a fresh empty one, and
		// getKeyDefinition then returns only the new one.
		keyDefinition = new CKeyDefinition(this, "KeyDefinition");
		return keyDefinition;
	}

	public CKeyValues createKeyValues() {
		// As with the definition, a second call replaces the values block that getKeyValues
		// returns.
		keyValues = new CKeyValues(this, "KeyValues");
		return keyValues;
	}

	@Override
	public MKeySet.KeyDefinition getKeyDefinition() {
		return keyDefinition;
	}

	@Override
	public MKeySet.KeyValues getKeyValues() {
		return keyValues;
	}

	// ////////////////////////////////
	// Inner Classes
	// ////////////////////////////////

	static final class CKeyValues extends XmlElement implements MKeySet.KeyValues {

		protected CKeyValues(XmlElement parent, String declaredName) {
			super(parent, declaredName);
		}

		@Override
		public int getKeyValueCount() {
			return keyValues.size();
		}

		@Override
		public MKeySet.KeyValues.KeyValue getKeyValue(int index) {
			return keyValues.get(index);
		}

		public CKeyValue createKeyValue() {
			final CKeyValue keyValue = new CKeyValue(this, "KeyValue");
			// Creation order is the index order used by getKeyValue.
			keyValues.add(keyValue);
			return keyValue;
		}

		private final List<CKeyValue> keyValues = new ArrayList<CKeyValue>();

		final static class CKeyValue extends XmlElement implements MKeySet.KeyValues.KeyValue {

			protected CKeyValue(XmlElement parent, String declaredName) {
				super(parent, declaredName);
			}

			@Override
			public int getFieldValueCount() {
				return fieldValues.size();
			}

			@Override
			public MKeySet.KeyValues.KeyValue.FieldValue getFieldValue(int index) {
				return fieldValues.get(index);
			}

			public CFieldValue createFieldValue() {
				final CFieldValue fieldValue = new CFieldValue(this, "FieldValue");
				// Field values are indexed in creation order, which is the count isWellFormed
				// compares against the field definitions.
				fieldValues.add(fieldValue);
				return fieldValue;
			}

			private final List<CFieldValue> fieldValues = new ArrayList<CFieldValue>();

			final static class CFieldValue extends XmlElement implements MKeySet.KeyValues.KeyValue.FieldValue {

				protected CFieldValue(XmlElement parent, String declaredName) {
					super(parent, declaredName);
				}

				@Override
				public String getValue() {
					return valueAttr.getValue();
				}

				// ////////////////////////////////
				// Private
				// ////////////////////////////////

				private final XmlStringAttribute valueAttr = new XmlStringAttribute(this, "value", true);
			}
		}
	}

	static final class CKeyDefinition extends XmlElement implements MKeySet.KeyDefinition {

		protected CKeyDefinition(XmlElement parent, String declaredName) {
			super(parent, declaredName);
		}

		@Override
		public int getKeyDefsCount() {
			return keyDefs.size();
		}

		@Override
		public MKeySet.KeyDefinition.FieldDefinition getKeyDef(int index) {
			return keyDefs.get(index);
		}

		@Override
		public int getKeyDefIndex(String fieldname) throws MParserException {
			for (int i = 0; i < keyDefs.size(); i++) {
				// Names match case-insensitively and the first match wins, so with duplicate names
				// the lower index is returned; e.g. "ID" finds a definition named "id".
				if (keyDefs.get(i).getFieldName().equalsIgnoreCase(fieldname))
					return i;
			}

			// An unknown name raises MParserException rather than returning a sentinel index, so
			// callers must handle the exception.
			throw new MParserException("Field definition for field " + fieldname + " not found");
		}

		// ////////////////////////////////
		// Private
		// ////////////////////////////////

		private final List<CFieldDefinition> keyDefs = new ArrayList<CFieldDefinition>();

		public CFieldDefinition createFieldDefinition() {
			final CFieldDefinition fieldDefinition = new CFieldDefinition(this, "FieldDefinition");
			keyDefs.add(fieldDefinition);
			return fieldDefinition;
		}

		final static class CFieldDefinition extends XmlElement implements MKeySet.KeyDefinition.FieldDefinition {

			protected CFieldDefinition(XmlElement parent, String declaredName) {
				super(parent, declaredName);
			}

			@Override
			public String getFieldName() {
				return fieldNameAttr.getValue();
			}

			@Override
			public String getType() {
				return typeAttr.getValue();
			}

			// ////////////////////////////////
			// Private
			// ////////////////////////////////

			private final XmlStringAttribute fieldNameAttr = new XmlStringAttribute(this, "FieldName", true);
			private final XmlStringAttribute typeAttr = new XmlStringAttribute(this, "type", true);
		}
	}
}

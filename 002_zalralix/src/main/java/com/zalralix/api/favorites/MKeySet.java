package com.zalralix.api.favorites;

import com.zalralix.util.MParserException;

/** The keys of records a favorite refers to: which fields make the key, and their values. */
public interface MKeySet {
	boolean isWellFormed();

	String getErrorMessages();

	String getDialogName();

	KeyDefinition getKeyDefinition();

	KeyValues getKeyValues();

	/** The fields that make the key. */
	interface KeyDefinition {
		int getKeyDefsCount();

		FieldDefinition getKeyDef(int index);

		int getKeyDefIndex(String fieldname) throws MParserException;

		interface FieldDefinition {
			String getFieldName();

			String getType();
		}
	}

	/** The keys, each with one value per key field. */
	interface KeyValues {
		int getKeyValueCount();

		KeyValue getKeyValue(int index);

		interface KeyValue {
			int getFieldValueCount();

			FieldValue getFieldValue(int index);

			interface FieldValue {
				String getValue();
			}
		}
	}
}

/*
 * Describes one named enumeration field type: an ordered list of literal strings plus an optional
 * version. It converts between those literals, GUI combo indexes, kernel strings and enum data
 * values. A type can exist before its literals are known (literals null), and parsing code later
 * fills or replaces them through updateLiterals or addLiteral. Reading counts, values or indexes
 * before that throws MInternalError. Each literal change notifies the registered
 * GuiIntAndStringChangeListener objects, and GUI indexes are shifted by one so that index 0 stands
 * for the empty value.
 */
package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.MEnumType;
import com.zalralix.api.dialogdata.datavalue.MDataValue;
import com.zalralix.api.dialogdata.datavalue.MDataValueFormatException;
import com.zalralix.api.dialogdata.datavalue.MEmptyEnumDataValue;
import com.zalralix.api.dialogdata.datavalue.MEnumDataValue;
import com.zalralix.api.dialogdata.datavalue.MIntegerDataValue;
import com.zalralix.api.dialogdata.datavalue.MNotYetCreatedEnumDataValue;
import com.zalralix.api.dialogdata.datavalue.MProperEnumDataValue;
import com.zalralix.api.preferences.MPreferences;
import com.zalralix.client.local.MText;
import com.zalralix.util.MInternalError;
import com.zalralix.util.MJEventUtil;
import com.zalralix.util.MListenerSupport;
import com.zalralix.util.MStringList;
import com.zalralix.widgets.models.MEnumerationField;
import com.zalralix.widgets.models.MFieldValue;
import com.zalralix.widgets.models.values.MEnumerationFieldValue;
import com.zalralix.widgets.models.values.MStringFieldValue;

public final class MEnumFieldTypeTagValue extends MFieldTypeTagValue implements MEnumType {

	/**
	 * Cached empty value for this type, created on the first call to getEmptyInstance and then
	 * reused, so all callers on one type instance get the same object; NOT_YET_CREATED is cached
	 * the same way.
	 */
	private MEmptyEnumDataValue EMPTY;

	public MEmptyEnumDataValue getEmptyInstance() {
		if(EMPTY == null) {
			EMPTY = MEmptyEnumDataValue.create(this);
		}
		return EMPTY;
	}

	private MNotYetCreatedEnumDataValue NOT_YET_CREATED;

	public MNotYetCreatedEnumDataValue getNotYetCreatedInstance() {
		if(NOT_YET_CREATED == null) {
			NOT_YET_CREATED = MNotYetCreatedEnumDataValue.create(this);
		}
		return NOT_YET_CREATED;
	}

	@Override
	public MDataValue createEmptyDataValue() {
		return getEmptyInstance();
	}

	public MDataValue createDefaultDataValue() {
		return MEnumDataValue.createDefault(this);
	}

	@Override
	public MDataValue parseAppCallString(final String value, final MText text) throws MDataValueFormatException {
		return MEnumDataValue.parseAppCallString(value, this, text);
	}

	@Override
	public MDataValue parseSearchResultString(final String value, final MText text) throws MDataValueFormatException {
		return MEnumDataValue.parseSearchResultString(value, this, text);
	}

	@Override
	public MDataValue parseGUIString(final String value, final MPreferences preferences, final boolean strict) throws MDataValueFormatException {
		return MEnumDataValue.parseGUIString(value, this, preferences, strict);
	}

	/**
	 * Uses the integer directly as the 0-based literal position, without the GUI shift that
	 * createAPIDataValue applies.
	 */
	public MEnumDataValue convert(final MIntegerDataValue value) {
		return MProperEnumDataValue.create(value.integerValue(), this);
	}

	// version and literals are non final because the enumeration type must be created empty
	// and then updated by parsing
	private final String name;
	private Long version;
	/**
	 * Null means the type is not yet initialized; isInitialized, getValueCount, getValue, getIndex
	 * and addLiteral all test for this.
	 */
	private MStringList literals;

	MEnumFieldTypeTagValue(final String name, final long version, final MStringList literals) {
		this.name = name;
		this.version = version;
		this.literals = literals;
	}

	/**
	 * Creates an initialized type without a version; the given list object itself is kept, not
	 * copied.
	 */
	MEnumFieldTypeTagValue(final String name, final MStringList literals) {
		this.name = name;
		this.version = null;
		this.literals = literals;
	}

	MEnumFieldTypeTagValue(final String name) {
		this.name = name;
		this.version = null;
		this.literals = null;
	}

	public void updateLiterals(final MStringList literals) {
		updateLiterals(null, literals);
	}

	public void updateLiterals(final Long version, final MStringList literals) {
		updateLiterals(version, literals, true);
	}

	/**
	 * Copies the new literals into the existing list, creating it only if the type was
	 * uninitialized, so the list object held by this type stays the same across updates. The
	 * version is overwritten even when null, as the one-argument overload does. With async false
	 * no listener is notified; with true the notification is handed to MJEventUtil.invokeWhenIdle
	 * instead of being fired inside this call.
	 */
	public void updateLiterals(final Long version, final MStringList literals, final boolean async) {
		this.version = version;
		if(this.literals == null) {
			this.literals = new MStringList();
		}
		this.literals.clear();
		for(final String lit : literals) {
			this.literals.add(lit);
		}
		if(async) {
			MJEventUtil.invokeWhenIdle(new Runnable() {
				@Override
				public void run() {
					listeners.fireChanged();
				}
			});
		}
	}

	/**
	 * Appends one literal and always schedules a listener notification; on an uninitialized type
	 * it throws MInternalError instead of creating the list.
	 */
	public void addLiteral(final String literal) {
		if(this.literals != null) {
			this.literals.add(literal);
			MJEventUtil.invokeWhenIdle(new Runnable() {
				@Override
				public void run() {
					listeners.fireChanged();
				}
			});
		} else {
			throw new MInternalError("Unnable to add '" + literal + "' to unitialized enumeration type '" + this.name + "'");
		}
	}

	/** @return the name of this enumeration type */
	public String getName() {
		return this.name;
	}

	public Long getVersion() {
		return this.version;
	}

	public int getValueCount() {
		if(this.literals != null) {
			return this.literals.size();
		} else {
			throw new MInternalError("Cannot get size of unitialized enumeration type '" + this.name + "'");
		}
	}

	/**
	 * @require index >= 0 && index < getValueCount();
	 */
	public String getValue(final int index) {
		if(this.literals != null) {
			return this.literals.get(index);
		} else {
			throw new MInternalError("Cannot get value at:" + index + " of unitialized enumeration type '" + this.name + "'");
		}
	}

	/**
	 * Returns the 0-based position from MStringList.indexOf, not the shifted GUI index used by
	 * getLiteral and createAPIDataValue.
	 */
	public int getIndex(final String value) {
		if(this.literals != null) {
			return this.literals.indexOf(value);
		} else {
			throw new MInternalError("Cannot index of value :'" + value + "' of unitialized enumeration type '" + this.name + "'");
		}
	}

	public boolean isInitialized() {
		return this.literals != null;
	}

	@Override
	public boolean equals(final Object o) {
		// Two types are equal when their names match exactly and their literal lists match element
		// by element; versions are ignored. Because getValueCount throws on an uninitialized type,
		// comparing two same-named types throws MInternalError unless both are initialized.
		if(o instanceof MEnumFieldTypeTagValue) {
			final MEnumFieldTypeTagValue obj = (MEnumFieldTypeTagValue) o;
			if(!getName().equals(obj.getName())) {
				return false;
			} else {
				final int count = this.getValueCount();
				if(count != obj.getValueCount()) {
					return false;
				} else {
					for(int index = 0; index < count; index++) {
						if(!this.getValue(index).equals(obj.getValue(index))) {
							return false;
						}
					}
					return true;
				}
			}
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Uses only the name, which stays consistent with equals because equal types always share
		// a name.
		return this.name.hashCode();
	}

	/**
	 * @ensure &result != null; // non null -ness
	 * @ensure !&result.equals("") // non empty -ness
	 */
	@Override
	public String getPrintName() {
		return this.name;
	}

	@Override
	public String toString() {
		// Like equals, this reads the literal count and so throws on an uninitialized type.
		String result = "  Type: " + this.name + "\n";
		for(int i = 0; i < this.getValueCount(); i++) {
			result += ("    " + this.getValue(i) + "\n");
		}
		return result;
	}

	// ---- implementation of MEnumType interface
	public String getTypeName() {
		return getName();
	}

	public int getLiteralCount() {
		// Adds one for the empty literal at index 0: with literals red and green the count is 3.
		return getValueCount() + 1;
	}

	public String getLiteral(final int index) {
		// Index 0 maps to the empty string and index n to literal n-1, so with red and green
		// getLiteral(2) returns green.
		if(index == 0) {
			return "";
		} else {
			return getValue(index - 1);
		}
	}

	/**
	 * @require index >= 0 && index < 1 + getValueCount()
	 * @ensure &result != null
	 */
	public MEnumDataValue createAPIDataValue(final int index) {
		// Index 0 gives the shared empty instance; any other index is shifted down by one, so
		// index 2 with red and green creates a proper value for position 1, green.
		if(index == 0) {
			return getEmptyInstance();
		}
		return MProperEnumDataValue.create(index - 1, this);
	}
	// ---- end of implementation of MEnumType interface

	private final MListenerSupport listeners = new MListenerSupport(new MListenerSupport.Fire() {
		public void changed(final Object listener) {
			((MEnumerationField.GuiIntAndStringChangeListener) listener).guiIntAndStringChanged();
		}
	});

	public void addGuiIntAndStringChangeListener(final MEnumerationField.GuiIntAndStringChangeListener listener) {
		this.listeners.addListener(listener);
	}

	public void removeGuiIntAndStringChangeListener(final MEnumerationField.GuiIntAndStringChangeListener listener) {
		this.listeners.removeListener(listener);
	}

	public MStringFieldValue createEmptyStringFieldValue() {
		return getEmptyInstance();
	}

	public MFieldValue fromKernelString(final String value, final MText text) throws MDataValueFormatException {
		return parseAppCallString(value, text);
	}

	public MStringFieldValue fromGUIString(final String value, final MPreferences preferences) throws MDataValueFormatException {
		return parseGUIString(value, preferences, false);
	}

	/**
	 * Takes the shifted GUI index, whereas fromKernelInt passes its index unshifted as a 0-based
	 * literal position.
	 */
	public MEnumerationFieldValue fromGUIInt(final int i) {
		return createAPIDataValue(i);
	}

	public int getGUIIntCount() {
		return getLiteralCount();
	}

	public String toGUIString(final int i) {
		return getLiteral(i);
	}

	public MEnumerationFieldValue fromGUIStringToEnumerationFieldValue(final String guiString, final MPreferences preferences) throws MDataValueFormatException {
		return MEnumDataValue.parseGUIString(guiString, this, preferences, false);
	}

	public MEnumerationFieldValue fromKernelStringToEnumerationFieldValue(final String kernelString, final MText text) throws MDataValueFormatException {
		return MEnumDataValue.parseAppCallString(kernelString, this, text);
	}

	public MEnumerationFieldValue fromKernelInt(final int i) {
		return MProperEnumDataValue.create(i, this);
	}

	@Override
	public boolean isEmptyGUIString(final String str, final MPreferences preferences) {
		// Only null or a single space counts as empty here; unlike the superclass, an empty string
		// or other blank text is not treated as empty.
		return str == null || " ".equals(str);
	}

	@Override
	public void accept(final MDSFieldTypeTagValueVisitor v) {
		v.visit(this);
	}
}

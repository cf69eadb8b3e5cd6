package com.zalralix.client.common.preferences;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A client preference with a key, a default, allowed values and an optional field editor.
 * getEditor stays empty until createEditor has been called, so callers must check isDefined before
 * using it.
 */
public interface MiClientPreferenceOption<ValueType, EditorType extends FieldEditor> {

	/**
	 * @return the fully qualified name of this preference option
	 */
	MiKey getName();

	/**
	 * @return the default value for the preference
	 */

	ValueType getDefaultValue();

	/**
	 * @return the allowed values for this preference
	 */
	ValueType[] getValues();

	/**
	 * Creates the field editor for this client preference option
	 *
	 * @param parent
	 * @return optional field editor
	 */
	MiOpt<EditorType> createEditor(Composite parent);

	/**
	 * @return the editor for this client preference option, if it has been
	 *         created
	 */
	MiOpt<EditorType> getEditor();

	/**
	 * @return true if the editor for this client preference is created
	 */
	boolean hasEditor();

	/**
	 * @return true if this client preference option has a valid value
	 */
	boolean hasValidValue();

	/**
	 * Enable or disable the preference editor.
	 */
	void setEditorEnabled(final boolean enabled, final Composite parent);

	/**
	 * Initializes the preference store for this option.
	 */
	void initializePreferenceStore();
}

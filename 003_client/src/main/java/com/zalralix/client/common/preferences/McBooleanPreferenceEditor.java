/*
 * Wraps one boolean preference whose checkbox editor exists only after setVisibility is called
 * with visible set to true. Reads go through McCachePreferencePage, while writes go into the
 * shared preference store and reload the checkbox when it is shown. Editability is fixed when
 * setVisibility runs, and a read-only editor ignores later setEnabled calls.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.client.McClientApplication;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import org.eclipse.jface.preference.BooleanFieldEditor;

final class McBooleanPreferenceEditor {

	private final String name, label;
	private MiOpt<BooleanFieldEditor> fieldEditor;
	private boolean visible;
	private static final McPreferenceStore preferenceStore = McClientApplication.getPreferenceStore();
	private boolean readonly;
	private McFieldEditorPreferencePage.MiCallback callback;

	/**
	 * Starts hidden and read-only with no field editor, so get and setEnabled need a prior visible
	 * setVisibility call.
	 */
	McBooleanPreferenceEditor(final String name, final String label) {
		this.name = name;
		this.label = label;
		this.visible = false;
		this.readonly = true;
		this.fieldEditor = McOpt.none();
	}

	McBooleanPreferenceEditor(final String name) {
		this(name, "");
	}

	void setVisibility(final McFieldEditorPreferencePage.MiCallback aCallback, final boolean isVisible, final boolean isEditable) {
		this.callback = aCallback;
		this.visible = isVisible;
		this.readonly = !isEditable;
		// Only a visible preference gets an editor, which is registered with the page callback and
		// then loaded from the store; a hidden one keeps none.
		if(visible) {
			this.fieldEditor = McOpt.opt(new BooleanFieldEditor(name, label, callback.getParent()));
			callback.addField(fieldEditor.get());
			fieldEditor.get().load();
			if(!isEditable) {
				fieldEditor.get().setEnabled(false, callback.getParent());
			}
		}
	}

	boolean getBoolean() {
		return McCachePreferencePage.getBoolean(name);
	}

	void setBoolean(final boolean value) {
		preferenceStore.get().setValue(name, value);
		// Reloads so a shown checkbox reflects the value just written; a hidden preference only
		// updates the store.
		if(visible) {
			fieldEditor.get().load();
		}
	}

	BooleanFieldEditor get() {
		return fieldEditor.get();
	}

	void setEnabled(final boolean isEnabled) {
		// A read-only editor stays disabled regardless of the argument.
		if(!readonly) {
			fieldEditor.get().setEnabled(isEnabled, callback.getParent());
		}
	}

}

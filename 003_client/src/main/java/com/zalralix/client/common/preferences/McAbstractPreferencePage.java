/*
 * Base for workbench preference pages that all use one client preference store, set as each page's
 * store at construction. On init, each option from getPreferenceOptions prepares its store
 * entries. Subclasses add editors through createFieldEditor. OK runs a subclass hook, then the
 * field editors, then a save of the store. setEnabled can lock the Apply and Defaults buttons.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.client.McClientApplication;
import com.zalralix.util.MiOpt;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class McAbstractPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Static, so every subclass page reads and writes the same store, fetched once when the class
	 * loads.
	 */
	protected static final McPreferenceStore preferenceStore = McClientApplication.getPreferenceStore();

	private IWorkbench currentWorkbench;
	private boolean isEnabled = true;

	protected McAbstractPreferencePage() {
		this(0);
	}

	protected McAbstractPreferencePage(final int style) {
		super(style);
		super.setPreferenceStore(preferenceStore.get());
	}

	@Override
	public void init(final IWorkbench currentWorkbench) {
		this.currentWorkbench = currentWorkbench;
		for (final MiClientPreferenceOption<?, ?> option : getPreferenceOptions()) {
			option.initializePreferenceStore();
		}
	}

	/**
	 * Returns an empty array by default, so init prepares nothing unless a subclass overrides
	 * this.
	 */
	protected MiClientPreferenceOption<?, ?>[] getPreferenceOptions() {
		return new MiClientPreferenceOption<?, ?>[0];
	}

	protected IWorkbench getCurrentWorkbench() {
		return this.currentWorkbench;
	}

	@Override
	@Deprecated
	public boolean performOk() {
		// The steps stop at the first false: subclass hook, field editor storage, then the shared
		// store save. The result is true only when all three succeed.
		if (doPerformOk()) {
			if (super.performOk()) {
				return preferenceStore.trySave();
			}
		}
		return false;
	}

	protected boolean doPerformOk() {
		return true;
	}

	protected static boolean save() {
		return preferenceStore.trySave();
	}

	@Override
	protected void updateApplyButton() {
		super.updateApplyButton();
		final Button button = super.getApplyButton();
		// After the superclass sets Apply from the page's validity, a disabled page forces it off
		// again. Defaults gets the same check.
		if ((button != null) && button.isEnabled() && !this.isEnabled) {
			button.setEnabled(false);
		}
		final Button defaults = getDefaultsButton();
		if ((defaults != null) && defaults.isEnabled() && !this.isEnabled) {
			defaults.setEnabled(false);
		}
	}

	protected void createFieldEditor(final MiClientPreferenceOption<?, ?> preference, final Composite fieldEditorParent) {
		final MiOpt<? extends FieldEditor> editorFieldOpt = preference.createEditor(fieldEditorParent);
		// An option that yields no editor adds no field. Otherwise the editor loads its stored
		// value before being registered.
		if (editorFieldOpt.isDefined()) {
			editorFieldOpt.get().load();
			addField(editorFieldOpt.get());
		}
	}

	protected void performDefault(final MiClientPreferenceOption<?, ?> preference) {
		if (preference.getEditor().isDefined()) {
			preference.getEditor().get().loadDefault();
		}
	}

	@Override
	public void createControl(final Composite parent) {
		super.createControl(parent);
		updateApplyButton();
		// Applies here a setEnabled call made before the control existed.
		getControl().setEnabled(this.isEnabled);
	}

	public void setEnabled(final boolean enabled) {
		this.isEnabled = enabled;
		updateApplyButton();
	}
}

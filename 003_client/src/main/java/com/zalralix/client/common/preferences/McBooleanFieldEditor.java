/*
 * Checkbox field editor that tracks whether its checkbox widget currently exists, tells an
 * optional listener after each load, and never reports itself as showing the default value.
 */
package com.zalralix.client.common.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class McBooleanFieldEditor extends BooleanFieldEditor {

	private final Composite parent;
	private MiLoadListener listener;
	private boolean active;
	private Button activeButton;

	public McBooleanFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
		this.parent = parent;
	}

	/**
	 * Passes the parent kept from construction, so callers can reach the checkbox without a
	 * parent; the call also marks the editor active.
	 */
	public Button getCheckbox() {
		return getChangeControl(parent);
	}

	protected void setLoadListener(MiLoadListener loadListener) {
		this.listener = loadListener;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * The listener runs after the superclass load, so it sees the checkbox already holding the
	 * stored value.
	 */
	@Override
	protected void doLoad() {
		super.doLoad();
		if (listener != null) {
			listener.loaded();
		}
	}

	/**
	 * Every request marks the editor active. A dispose listener is added only when a different
	 * button appears, so each widget gets one listener, and disposing it resets the active state.
	 */
	@Override
	protected Button getChangeControl(Composite parent2) {
		final Button button = super.getChangeControl(parent2);
		active = true;
		if (activeButton != button) {
			activeButton = button;
			activeButton.addDisposeListener(e -> {
				active = false;
				activeButton = null;
			});
		}
		return button;
	}

	// The editor never reports that it presents the default value after loading the default.
	@Override
	protected void doLoadDefault() {
		super.doLoadDefault();
		setPresentsDefaultValue(false);
	}

	public interface MiLoadListener {
		public void loaded();
	}
}

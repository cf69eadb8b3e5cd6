package com.zalralix.client.action;

import com.zalralix.client.local.JMTextMethod;
import com.zalralix.client.local.MTextFactory;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * A menu action whose work is done by the action the active window sets into it; without one it
 * is disabled. Its texts come from MText by key.
 */
public abstract class MJWrappedAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private Action wrappedAction;
	private Object localizedName;
	private final PropertyChangeListener enabledListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("enabled".equals(evt.getPropertyName())) {
				setEnabled(wrappedAction != null && wrappedAction.isEnabled());
			}
		}
	};

	protected MJWrappedAction(String textKey) {
		setTextMethod(new JMTextMethod(textKey));
		setEnabled(false);
	}

	public void setTextMethod(JMTextMethod textMethod) {
		localizedName = textMethod.getText(MTextFactory.getLocalizingMTextForErrorHandling());
		putValue(Action.NAME, localizedName);
	}

	public void setToolTipTextMethod(JMTextMethod textMethod) {
		putValue(Action.SHORT_DESCRIPTION, textMethod.getText(MTextFactory.getLocalizingMTextForErrorHandling()));
	}

	public void setWrappedAction(Action wrappedAction) {
		if (this.wrappedAction != null) {
			this.wrappedAction.removePropertyChangeListener(enabledListener);
		}
		this.wrappedAction = wrappedAction;
		if (wrappedAction != null) {
			wrappedAction.addPropertyChangeListener(enabledListener);
		}
		// A window that names the action for its content (e.g. "New Customer") names the item.
		Object name = wrappedAction != null ? wrappedAction.getValue(Action.NAME) : null;
		putValue(Action.NAME, name != null ? name : localizedName);
		setEnabled(wrappedAction != null && wrappedAction.isEnabled());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (wrappedAction != null && wrappedAction.isEnabled()) {
			wrappedAction.actionPerformed(e);
		}
	}
}

/*
 * Extends the SWT browser so its URL and navigation state can be observed as bean properties named
 * url, backEnabled and forwardEnabled. A location listener registered in the constructor reads the
 * current values on every location change, fires the three events through a PropertyChangeSupport,
 * and remembers the values for the next comparison.
 */
package com.zalralix.client.about;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.widgets.Composite;

public class McObservableBrowser extends Browser {

	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	public McObservableBrowser(Composite parent, int style) {
		super(parent, style);

		addLocationListener(new LocationListener() {

			// Read once the superclass constructor has created the widget, so the first event
			// compares against the starting state.
			private String oldURL = getUrl();
			private boolean oldBackEnabled = isBackEnabled();
			private boolean oldForwardEnabled = isForwardEnabled();

			private void firePropertyChangeListeners() {
				final String newURL = McObservableBrowser.this.getUrl();
				final boolean newBackEnabled = McObservableBrowser.this.isBackEnabled();
				final boolean newForwardEnabled = McObservableBrowser.this.isForwardEnabled();
				// PropertyChangeSupport skips an event when old and new values are equal and
				// non-null, so unchanged values produce no event.
				firePropertyChange("url", oldURL, newURL);
				firePropertyChange("backEnabled", oldBackEnabled, newBackEnabled);
				firePropertyChange("forwardEnabled", oldForwardEnabled, newForwardEnabled);
				oldURL = newURL;
				oldBackEnabled = newBackEnabled;
				oldForwardEnabled = newForwardEnabled;
			}

			@Override
			public void changing(LocationEvent le) {
				firePropertyChangeListeners();
			}

			@Override
			public void changed(LocationEvent le) {
				firePropertyChangeListeners();
			}
		});
	}

	@Override
	protected void checkSubclass() {
		// NOP
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}


	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McObservableBrowser: ").append(super.toString());
		return sb.toString();
	}
}

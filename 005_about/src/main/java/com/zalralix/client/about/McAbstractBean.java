/*
 * Gives subclasses bound-property support by handing listener registration and change events to a
 * single PropertyChangeSupport whose source is the bean itself.
 */
package com.zalralix.client.about;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A bean with bound properties: subclasses fire their changes, listeners (JFace beans binding among them) observe them.
 */
public abstract class McAbstractBean {

	/**
	 * Created per instance with this as the source, so every PropertyChangeEvent names the
	 * subclass object.
	 */
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Listeners added with a property name hear only that property, while those added without one
	 * hear every change.
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * PropertyChangeSupport sends no event when the old and new values are equal and non-null, so
	 * setters can call this without checking first.
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
}

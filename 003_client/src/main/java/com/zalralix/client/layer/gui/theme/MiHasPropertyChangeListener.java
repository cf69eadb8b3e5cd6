/*
 * Declares registering and removing JFace property-change listeners on the implementing object.
 */
package com.zalralix.client.layer.gui.theme;

import org.eclipse.jface.util.IPropertyChangeListener;

public interface MiHasPropertyChangeListener {

	void addPropertyChangeListener(IPropertyChangeListener listener);

	void removePropertyChangeListener(IPropertyChangeListener listener);

}

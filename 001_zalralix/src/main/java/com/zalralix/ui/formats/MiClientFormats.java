package com.zalralix.ui.formats;

import org.eclipse.jface.util.IPropertyChangeListener;

/**
 * The user's formats; listeners hear of each change of a format preference.
 */
public interface MiClientFormats {

	void addPropertyChangeListener(IPropertyChangeListener listener);

	void removePropertyChangeListener(IPropertyChangeListener listener);

	void dispose();
}

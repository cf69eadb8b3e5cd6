/*
 * Supplies one workbench part's title image as an icon and tells its observers when the part
 * reports a title change, so anything showing the icon can refresh. The image is read from the
 * part on every call rather than cached.
 */
package com.zalralix.client.client.gui.local.minpanel;

import com.zalralix.client.layer.gui.MiIconProvider;
import com.zalralix.util.listener.McSimpleObserved;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPart;

public class McDefaultWorkbenchPartIconProvider extends McSimpleObserved implements MiIconProvider {

	/********************/
	/*** Constructors ***/
	/********************/

	private final IWorkbenchPart part;

	public McDefaultWorkbenchPartIconProvider(final IWorkbenchPart part) {
		this.part = part;
		this.part.addPropertyListener(new IPropertyListener() {
			@Override
			public void propertyChanged(final Object source, final int propId) {
				// Only title changes are forwarded; every other property id is ignored.
				if(propId == IWorkbenchPart.PROP_TITLE) {
					McDefaultWorkbenchPartIconProvider.this.fireChanged();
				}
			}
		});
	}

	/***********************/
	/*** Methods: public ***/
	/***********************/

	// implements MiIconProvider
	@Override
	public Image getIcon() {
		return this.part.getTitleImage();
	}

}

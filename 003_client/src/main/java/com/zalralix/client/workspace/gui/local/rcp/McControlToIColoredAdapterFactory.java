/*
 * Adapts SWT controls to the Nebula color effect interface so an animation can read and set a
 * control's background. getAdapter returns a new wrapper only when that interface is requested for
 * a Control, and null otherwise. The wrapper reports a null color once the control is disposed.
 */
package com.zalralix.client.workspace.gui.local.rcp;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.nebula.animation.effects.SetColorEffect;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

public class McControlToIColoredAdapterFactory implements IAdapterFactory
{
	private static final Class<?>[] TYPES = { SetColorEffect.IColoredObject.class };

	@Override
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType)
	{
		SetColorEffect.IColoredObject coloredObject = null;
		// Identity comparison with the single registered type, so any other requested type gets
		// null.
		if (adapterType == TYPES[0] && adaptableObject instanceof Control) {
			final Control adaptableControl = (Control) adaptableObject;
			coloredObject = new SetColorEffect.IColoredObject() {

				@Override
				public Color getColor()
				{
					return isDisposed() ? null : adaptableControl.getBackground();
				}

				@Override
				public void setColor(Color c)
				{
					adaptableControl.setBackground(c);

				}

				@Override
				public boolean isDisposed()
				{
					return adaptableControl.isDisposed();
				}
			};
		}
		return coloredObject;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class[] getAdapterList()
	{
		// A copy is returned so callers cannot change the registered type array.
		return TYPES.clone();
	}
}

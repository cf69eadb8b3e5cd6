/*
 * Adapts tab item panels to two RGB accessor interfaces, one for the top area start color and one
 * for the bottom, so an RGB animation effect can drive either gradient start. The two marker
 * interfaces add no methods; they only let getAdapter pick which color the wrapper reads and
 * writes. Each setter stores the color and then redraws the tab control so the change shows at
 * once. Any other object or requested type gets null.
 */
package com.zalralix.client.workspace.gui.local.rcp;

import com.zalralix.eclipse.ui.animation.effects.McSetRgbEffect;
import com.zalralix.widgets.tabs.PTabItemPanel;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.swt.graphics.RGB;

public class McHasRgbAdapterFactory implements IAdapterFactory
{
	private static final Class<?>[] TYPES = new Class<?>[] { MiHasTopAreaStartRGB.class, MiHasBottomAreaStartRGB.class };

	public interface MiHasTopAreaStartRGB extends McSetRgbEffect.MiHasRGB
	{
		// marker interface
	}

	public interface MiHasBottomAreaStartRGB extends McSetRgbEffect.MiHasRGB
	{
		// marker interface
	}

	@Override
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType)
	{
		if (adaptableObject instanceof PTabItemPanel) {
			final PTabItemPanel tabItemPanel = (PTabItemPanel) adaptableObject;
			if (adapterType == MiHasTopAreaStartRGB.class) {
				return new MiHasTopAreaStartRGB() {

					@Override
					public void setRgb(RGB rgb)
					{
						tabItemPanel.setTopAreaStart(rgb);
						tabItemPanel.redrawTabControl();
					}

					@Override
					public RGB getRgb()
					{
						return tabItemPanel.getTopAreaStart();
					}
				};
			} else if (adapterType == MiHasBottomAreaStartRGB.class) {
				return new MiHasBottomAreaStartRGB() {

					@Override
					public void setRgb(RGB rgb)
					{
						tabItemPanel.setBottomAreaStart(rgb);
						tabItemPanel.redrawTabControl();
					}

					@Override
					public RGB getRgb()
					{
						return tabItemPanel.getBottomAreaStart();
					}
				};
			}
		}

		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class[] getAdapterList()
	{
		// Returns the shared array itself rather than a copy.
		return TYPES;
	}

}

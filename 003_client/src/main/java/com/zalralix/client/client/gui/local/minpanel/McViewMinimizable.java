/*
 * Treats a workbench view, plus any parts added to it, as one minimizable unit. Minimizing and
 * visibility act on the main part only, while getRectangle covers the screen bounds of all the
 * parts' controls. Each part contributes an icon provider, and its changes are re-fired as this
 * object's own change event.
 */
package com.zalralix.client.client.gui.local.minpanel;

import com.zalralix.client.client.gui.local.MiPartMinimizeService;
import com.zalralix.client.layer.gui.McWorkbenchViewUtils;
import com.zalralix.client.layer.gui.MiIconProvider;
import com.zalralix.util.listener.McSimpleObserved;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.util.McUtils;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IWorkbenchPart;

class McViewMinimizable extends McSimpleObserved implements MiMinimizable {

	private final IWorkbenchPart mainPart;
	// TODO: Maybe record the icon explicitly
	private final MiList<MiIconProvider> iconProviders = McTypeSafe.createArrayList();
	/**
	 * Holds only the added parts; the main part is kept separately and never appears here.
	 */
	private final MiList<IWorkbenchPart> addParts = McTypeSafe.createArrayList();

	McViewMinimizable(final IWorkbenchPart part) {
		mainPart = part;
		addIconProvider(getIconProvider(mainPart));
	}

	@Override
	public MiList<Image> getIcons() {
		MiList<Image> images = McTypeSafe.createArrayList();
		for(MiIconProvider iconProvider : iconProviders) {
			images.add(iconProvider.getIcon());
		}
		return images;
	}

	@Override
	public void minimize(final boolean minimize) {
		McWorkbenchViewUtils.minimize(mainPart, minimize);
	}

	@Override
	public boolean isVisible() {
		return McWorkbenchViewUtils.isVisible(mainPart);
	}

	/**
	 * Uses the part's own icon provider adapter when it offers one, otherwise a default provider
	 * built for that part.
	 */
	private MiIconProvider getIconProvider(final IWorkbenchPart part) {
		MiIconProvider provider = part.getAdapter(MiIconProvider.class);
		if(provider == null) {
			provider = new McDefaultWorkbenchPartIconProvider(part);
		}
		return provider;
	}

	private void addIconProvider(final MiIconProvider provider) {
		provider.addListener(new MiListener() {
			@Override
			public void changed() {
				McViewMinimizable.this.fireChanged();
			}
		});
		iconProviders.add(provider);
	}

	/**
	 * Appends the part and its icon provider in matching order, keeping the one-position offset
	 * that removeWorkbenchPart relies on.
	 */
	void addWorkbenchPart(final IWorkbenchPart part) {
		addParts.add(part);
		MiIconProvider provider = getIconProvider(part);
		addIconProvider(provider);
	}

	/**
	 * A part that is not present is ignored; if a part was added twice, only its first entry is
	 * removed.
	 */
	void removeWorkbenchPart(final IWorkbenchPart part) {
		final int index = addParts.indexOfTS(part);
		if(index >= 0) {
			addParts.remove(index);
			// Icon 0 is the main part's, so an added part's icon is one further on.
			iconProviders.remove(index + 1);
		}
	}

	@Override
	public Rectangle getRectangle() {
		// Starts from the main part's display bounds and grows the rectangle to include each added
		// part's control, giving the smallest box around all of them.
		MiPartMinimizeService service = mainPart.getSite().getWorkbenchWindow().getService(MiPartMinimizeService.class);
		Rectangle rect = McUtils.getDisplayBounds(service.getControl(mainPart).get());
		for (IWorkbenchPart part : addParts) {
			rect.add(McUtils.getDisplayBounds(service.getControl(part).get()));
		}
		return rect;
	}
}

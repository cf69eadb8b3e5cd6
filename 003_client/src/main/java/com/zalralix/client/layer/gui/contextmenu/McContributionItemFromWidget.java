package com.zalralix.client.layer.gui.contextmenu;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.MiMenuContributingWidget;
import com.zalralix.widgets.MiMenuContributingWidget.MiMenuItem;

import java.util.Collection;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Contains methods for contributing to context menu from widgets.
 *
 * When the method {@link #setSource(MiMenuContributingWidget, Point)} has been called,
 * the context menu will contain the contributions from the widget.
 *
 */
public class McContributionItemFromWidget extends ContributionItem {

	/**
	 * This static state is shared by all instances. setSource replaces it, and fill clears it
	 * after use, so each menu sees only the widget and point set for it.
	 */
	private static MiOpt<MiMenuContributingWidget> lastWidget = McOpt.none();
	private static MiOpt<Point> lastPoint = McOpt.none();

	@Override
	public void fill(Menu aMenu, int aIndex) {
		// If a widget has been registered via setSource, add its contributions for the stored position
		if( lastWidget.isDefined() ) {
			// Relies on lastPoint being defined whenever lastWidget is. setSource sets both in the
			// same call.
			final Collection<? extends MiMenuItem> items = lastWidget.get().getMenuContributions(lastPoint.get());
			for(MiMenuItem item: items) {
				createMenuItem(aMenu, item);
			}
		}
		lastWidget = McOpt.none();
		lastPoint = McOpt.none();

	}

	private static MenuItem createMenuItem(final Menu aMenu, final MiMenuItem aItem) {
		final MenuItem menuItem = new MenuItem(aMenu, SWT.PUSH);
		menuItem.setText(aItem.getTitle().asString());
		if( aItem.getIcon().isDefined() ) {
			menuItem.setImage(aItem.getIcon().get());
		}
		menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				aItem.runAction();
			}
		});
		// Items are always enabled, and aItem.runAction() receives every selection.
		menuItem.setEnabled(true);
		return menuItem;
	}

	/**
	 * This method remember which MiMenuContributingWidget, as well as the point, inside that widget, in which we right clicked.
	 */

	public static void setSource(MiMenuContributingWidget aWidget, Point aPoint) {
		lastWidget = McOpt.opt(aWidget);
		lastPoint = McOpt.opt(aPoint);
	}

}

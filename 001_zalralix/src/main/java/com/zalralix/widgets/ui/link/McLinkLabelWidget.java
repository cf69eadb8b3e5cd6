/*
 * Shows a link model's title in a single-line, read-only text field. The field takes the link
 * colour and a hand cursor only when the model enables links and finds at least one. A release of
 * the left mouse button then activates the model's link. Gaining and losing focus switch the
 * model's link context on and off, and a running workbench tracks the field's focus.
 */
package com.zalralix.widgets.ui.link;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.swt.IFocusService;

import com.zalralix.widgets.MiWidget;
import com.zalralix.widgets.models.MiLinkWidgetModel;
import com.zalralix.widgets.ui.McTextWidget;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;
import com.zalralix.widgets.util.McStyleManager;

/** A field shown as a link: its title, in the link colour; a click activates it. */
public class McLinkLabelWidget extends McTextWidget {

	private final MiLinkWidgetModel model;

	protected McLinkLabelWidget(final Composite parent, final MiLinkWidgetModel model) {
		super(parent, SWT.SINGLE | SWT.READ_ONLY, model, true);
		this.model = model;
		addListener(SWT.MouseUp, event -> {
			// Uses the same test as refreshValue, so a click acts only on a field that is drawn as
			// a link.
			if (event.button == 1 && this.model.isLinkEnabled() && !this.model.getLinks(true, false).isEmpty()) {
				this.model.linkActivated();
			}
		});
		// the workbench hands the focused link to the Activate Link command only when it tracks its focus
		if (PlatformUI.isWorkbenchRunning()) {
			// hashCode is part of the id so that each label registers under its own name.
			PlatformUI.getWorkbench().getService(IFocusService.class).addFocusTracker(this, "link-" + hashCode());
		}
		addListener(SWT.FocusIn, event -> this.model.enableLinkContext());
		addListener(SWT.FocusOut, event -> this.model.disableLinkContext());
		refreshValue();
	}

	public static MiWidget createLinkLabelCardField(final Composite parent, final MiLinkWidgetModel model) {
		return new McLinkLabelWidget(parent, model);
	}

	@Override
	protected String getDisplayText() {
		// The model field is still null if the superclass constructor calls this method, hence the
		// empty text. The constructor's closing refreshValue then shows the title.
		return this.model == null ? "" : this.model.getTitle().asString();
	}

	@Override
	protected void refreshValue() {
		super.refreshValue();
		if (this.model != null) {
			final boolean isLink = this.model.isLinkEnabled() && !this.model.getLinks(true, false).isEmpty();
			// A null colour or cursor gives the control back its default, so a field that stops
			// being a link loses the link look.
			setForeground(isLink ? McStyleManager.getInstance().getColor(MiWidgetsTheme.MeColor.LINK_FOREGROUND) : null);
			setCursor(isLink ? getDisplay().getSystemCursor(SWT.CURSOR_HAND) : null);
			// An empty tooltip is set as null, which removes the tooltip instead of showing an
			// empty one.
			setToolTipText(this.model.getTooltip().isEmpty() ? null : this.model.getTooltip().asString());
		}
	}
}

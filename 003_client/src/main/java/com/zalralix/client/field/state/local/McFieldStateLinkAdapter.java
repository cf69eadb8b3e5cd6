/*
 * Turns a field state into a link widget model, built on the text adapter. The title is the string
 * form of the current valid model value. The icon and its position come from the icon provider for
 * the current sorted row, with SWT.LEFT as the position when none is given. getLinks returns a
 * single link carrying that title only when the field state reports a link for the row. Activating
 * the link passes the row back to the field state.
 */
package com.zalralix.client.field.state.local;

import org.eclipse.swt.SWT;

import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.ui.contexts.McContextService;
import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.ui.resources.MiIcon;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MiLinkWidgetModel;
import com.zalralix.widgets.ui.link.McGeneralLink;
import com.zalralix.widgets.ui.link.McLink;

public class McFieldStateLinkAdapter<T> extends McFieldStateTextAdapter<T> implements MiLinkWidgetModel {

	private final MiIconProvider iconProvider;

	public McFieldStateLinkAdapter(
		final MiFieldState4Gui<T> fieldState,
		final MiIconProvider iconProvider,
		final MiFieldState4Gui.MiModelValueFetcher<T> valueFetcher) {
		super(fieldState, valueFetcher);
		this.iconProvider = iconProvider;
	}

	public MiText getTitle() {
		// Reads getValidValue without first checking that the model value is valid.
		return McText.text(getModelValue().getValidValue().toString());
	}

	public MiOpt<MiIcon> getIcon() {
		MiOpt<Integer> sortedRowIndex = getSortedRowIndex();
		final MiKey iconName = this.iconProvider.getIcon(sortedRowIndex);
		// An undefined icon key means no icon, so no resource is created for it.
		if (iconName.isDefined()) {

			McResourceFactory resourceFactory = McResourceFactory.getInstance();
			MiIcon icon = resourceFactory.createIcon(iconName);
			return McOpt.opt(icon);
		}
		return McOpt.none();
	}

	public int getIconPosition() {
		MiOpt<Integer> iconPoition = this.iconProvider.getIconPosition(getSortedRowIndex());
		if (iconPoition.isDefined()) {
			return iconPoition.get();
		}
		// When the provider gives no position for the row, the icon is placed on the left.
		return SWT.LEFT;
	}

	@Override
	public void linkActivated() {
		getFieldState().linkActivated(getSortedRowIndex());
	}

	@Override
	public boolean isClosed() {
		// Always reports closed, whatever the field state says.
		return true;
	}

	@Override
	public MiList<McLink> getLinks(final boolean useFormatting, final boolean isEditMode) {
		if (!getFieldState().isLinkDefined(getSortedRowIndex())) {
			return McTypeSafe.emptyList(); // no links if this isn't a link
		}
		final MiList<McLink> links = McTypeSafe.createArrayList(1);
		// The link text is the same title that getTitle returns.
		links.add(new McGeneralLink(this, getTitle().asString()));
		return links;
	}

	@Override
	public boolean isWaiting() {
		return getFieldState().isWaiting();
	}

	public MiText getTooltip() {
		return McText.undefined();
	}

	public void enableLinkContext() {
		// enableLinkContext and disableLinkContext use the same context id string, so a change to
		// one must be matched in the other.
		McContextService.getInstance().activateContext("com.zalralix.ui.contexts.InLink");
	}

	public void disableLinkContext() {
		McContextService.getInstance().deactivateContext("com.zalralix.ui.contexts.InLink");
	}
}

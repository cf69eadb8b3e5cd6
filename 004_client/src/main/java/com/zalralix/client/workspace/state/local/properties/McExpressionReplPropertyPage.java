/*
 * Hosts the expression console as a property page. Its contents are built in createContents, and
 * visibility changes and disposal are forwarded to them while they exist.
 */
package com.zalralix.client.workspace.state.local.properties;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

public class McExpressionReplPropertyPage extends PropertyPage {

	/**
	 * None before createContents and after dispose, so the overrides skip forwarding in those
	 * states.
	 */
	private MiOpt<McExpressionReplPropertyPageContents> pageContentsPtr = McOpt.none();

	@Override
	public void dispose() {
		if(pageContentsPtr.isDefined()) {
			McExpressionReplPropertyPageContents pageContents = pageContentsPtr.get();
			pageContents.dispose();
			pageContentsPtr = McOpt.none();
		}
		super.dispose();
	}

	@Override
	public void setVisible(boolean visible) {
		if(pageContentsPtr.isDefined()) {
			McExpressionReplPropertyPageContents pageContents = pageContentsPtr.get();
			pageContents.visibilityChanged(visible);
		}
		super.setVisible(visible);
	}

	@Override
	protected Control createContents(Composite parent) {
		// Removes the standard default and apply buttons, then builds the contents from the page's
		// element.
		noDefaultAndApplyButton();
		McExpressionReplPropertyPageContents pageContents = new McExpressionReplPropertyPageContents(parent, getElement());
		pageContentsPtr = McOpt.opt(pageContents);
		return pageContents.getContents();
	}

}

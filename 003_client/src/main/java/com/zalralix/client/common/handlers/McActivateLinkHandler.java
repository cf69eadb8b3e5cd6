/*
 * Activates the link in the focused text widget. It acts only when the focus control is a
 * McTextWidget whose model is a MiLinkWidgetModel with its link enabled; then linkActivated is
 * called. Any other focus has no effect, and execute returns null in every case.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.widgets.models.MiLinkWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.ui.McTextWidget;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISources;
import org.eclipse.ui.handlers.HandlerUtil;

public class McActivateLinkHandler extends AbstractHandler {

	public McActivateLinkHandler() {}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		Object focusControl = HandlerUtil.getVariable(event, ISources.ACTIVE_FOCUS_CONTROL_NAME);
		if ((focusControl instanceof Control) && focusControl instanceof McTextWidget) {
			McTextWidget linkLabelControl = (McTextWidget)focusControl;
			MiTextWidgetModel model = linkLabelControl.getModel();
			if (model instanceof MiLinkWidgetModel) {
				MiLinkWidgetModel linkModel = (MiLinkWidgetModel)model;
				if (linkModel.isLinkEnabled()) {
					linkModel.linkActivated();
				}
			}
		}
		return null;
	}

}

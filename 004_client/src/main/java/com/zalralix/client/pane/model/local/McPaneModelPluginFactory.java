/*
 * Base for plugin factories that answer title, dialog layout and dynamic foreign-key questions
 * about a pane. Title and foreign-key answers come from a spec facade that the subclass creates on
 * first use. The facade is then cached, so later calls reuse it whatever pane name and response
 * they pass.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.model.MiPaneModelPluginFactory;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

public abstract class McPaneModelPluginFactory implements MiPaneModelPluginFactory {

	/**
	 * Stays none until the first getSpecFacade call, then holds the facade for the life of the
	 * factory.
	 */
	private MiOpt<McPaneModelSpecFacade> optSpecFacade = McOpt.none();

	abstract McPaneModelSpecFacade createSpecFacade(MiContainerPaneName paneName, MiOpt<MiPaneModel4Workspace.MiSpecResponse> paneResponse);

	/**
	 * The first call creates the facade through the subclass hook and stores it; later calls
	 * return the stored facade and ignore their arguments.
	 */
	protected McPaneModelSpecFacade getSpecFacade(final MiContainerPaneName paneName, final MiOpt<MiPaneModel4Workspace.MiSpecResponse> paneResponse) {
		if (this.optSpecFacade.isNone()) {
			final McPaneModelSpecFacade specFacade = this.createSpecFacade(paneName, paneResponse);
			this.optSpecFacade = McOpt.opt(specFacade);
			return specFacade;
		} else {
			return this.optSpecFacade.get();
		}
	}

	@Override
	public MiOpt<MiDialogLayout> getDialogLayout(final MiContainerPaneName paneName, final MiOpt<MiPaneModel4Workspace.MiSpecResponse> paneResponse) {
		// Reads the layout straight from the response without the facade, so paneResponse must be
		// defined here.
		return McOpt.opt(paneResponse.get().getDialogLayout());
	}

	@Override
	public MiText getTitle(final MiContainerPaneName paneName, final MiOpt<MiPaneModel4Workspace.MiSpecResponse> paneResponse) {
		return this.getSpecFacade(paneName, paneResponse).getTitle();
	}

	@Override
	public boolean isForeignKeyDynamic(final MiContainerPaneName paneName, final MiOpt<MiPaneModel4Workspace.MiSpecResponse> paneResponse, final MiKey fkName) {
		return this.getSpecFacade(paneName, paneResponse).isForeignKeyDynamic(fkName);
	}
}

/*
 * Describes an action's definition: model name, title, enabled flag, optional executing pane,
 * availability and icon, on top of the named-action and adaptable contracts.
 */
package com.zalralix.client.common.action;

import com.zalralix.api.action.MiNamedAction;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

import jaxb.mdsl.structure.XeAvailability;

import org.eclipse.core.runtime.IAdaptable;

public interface MiActionSpec extends MiNamedAction, IAdaptable
{
	MiKey getModelName();

	MiText getTitle();

	boolean isEnabled();

	MiOpt<MiPaneModel4State> getExecutingPaneModel();

	boolean isStandardAction();

	XeAvailability getAvailability();

	MiKey getIconName();

	/**
	 * Adds no members, so a print-this spec is told apart from other specs by its type alone.
	 */
	interface MiPrintThisActionSpec extends MiActionSpec
	{
	}

	interface MiPrintActionSpec extends MiActionSpec
	{
		MiContainerPaneName getPrintName();

		MiLayoutName getLayoutName();
	}

}

package com.zalralix.client.pane.model.local;

import static org.junit.jupiter.api.Assertions.assertTrue;

import jaxb.mdsl.structure.XAction;

import org.junit.jupiter.api.Test;

class McPaneActionFacadeTest {

	/** An application action without an icon names none (its menu item then takes the standard action icon, not the folder icons/). */
	@Test
	void anApplicationActionWithoutIconNamesNone() {
		final XAction action = new XAction();
		action.setName("close");
		assertTrue(new McPaneActionFacade.McApplicationActionFacade(action).getIconName().isUndefined());
	}
}

package com.zalralix.ui.resources;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.action.MeActionIcons;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.parsers.mdml.McMdmlDefaultSettings;
import com.zalralix.util.MiKey;
import com.zalralix.util.icons.MeGeneralIconsProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class McResourceFactoryTest {

	/** Each icon that the client names (general, standard actions on cards and tables, application actions) has an image in icons/. */
	@Test
	void everyIconTheClientNamesHasAnImage() {
		final List<MiKey> names = new ArrayList<>(List.of(McMdmlDefaultSettings.STANDARD_ACTION_ICON, McMdmlDefaultSettings.STANDARD_ACTION_GROUP_ICON));
		for(final MeGeneralIconsProvider icon : MeGeneralIconsProvider.values()) {
			names.add(icon.get());
		}
		for(final MeStandardPaneAction action : MeStandardPaneAction.values()) {
			names.add(MeActionIcons.getIcon(action.getModelName(), false));
			names.add(MeActionIcons.getIcon(action.getModelName(), true));
		}
		for(final MiKey name : names) {
			assertTrue(McResourceFactory.getInstance().createIcon(name).isDefined(), name.asString());
		}
	}
}

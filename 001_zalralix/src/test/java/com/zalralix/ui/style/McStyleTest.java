package com.zalralix.ui.style;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.zalralix.ui.attributes.MeAnchoringStrategy;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

class McStyleTest {

	@Test
	void appliedStyleOverridesOnlyWhatItSets() {
		final MiStyle parent = McStyle.McBuilder.newInstance().setBold(true).setJustify(MeTextJustification.RIGHT).tableRowHeight(4)
				.anchoringStrategy(MeAnchoringStrategy.LEFT).build();
		final MiStyle child = McStyle.McBuilder.newInstance().setStandardJustify().setStandardTableRowHeight().setItalic(true).build();

		final MiStyle resolved = McStyle.McBuilder.of(parent).apply(child).build();

		assertEquals(Boolean.TRUE, resolved.getWidgetStyle().getBold().get());
		assertEquals(Boolean.TRUE, resolved.getWidgetStyle().getItalic().get());
		assertTrue(resolved.getWidgetStyle().getJustify().isNone());
		assertTrue(resolved.getTableRowHeight().isNone());
		assertTrue(resolved.isStandardTableRowHeight());
		assertFalse(resolved.isStandardTableRowHeightMode());
		assertEquals(MeAnchoringStrategy.LEFT, resolved.getAnchoringStrategy().get());
		assertEquals(McStyle.McBuilder.of(resolved).build(), resolved);
		assertNotEquals(parent, resolved);
		assertEquals(McWidgetStyle.emptyWidgetStyle(), McStyle.emptyStyle().getWidgetStyle());
		assertTrue(McWidgetStyle.McBuilder.of(McWidgetStyle.emptyWidgetStyle()).setHasBorder(true).build().hasBorder());
	}

	@Test
	void switchStyleFallsBackToTheDefaultCase() {
		final MiWidgetStyle bold = McStyle.McBuilder.newInstance().setBold(true).build().getWidgetStyle();
		final MiMap<MiKey, MiText> tips = McTypeSafe.createHashMap();
		final MiMap<MiKey, MiWidgetStyle> styles = McTypeSafe.createHashMap();
		tips.put(McKey.key("h"), McText.text("holiday"));
		styles.put(McKey.key("h"), bold);
		final McSwitchStyle noDefault = new McSwitchStyle(MeSwitchStyle.CALENDAR, McKey.key("days"), McOpt.none(), tips, styles);
		assertEquals(bold, noDefault.resolveWidgetStyle(McKey.key("h")));
		assertThrows(McError.class, () -> noDefault.resolveWidgetStyle(McKey.key("x")));

		styles.put(McKey.undefined(), McWidgetStyle.emptyWidgetStyle());
		assertEquals(McWidgetStyle.emptyWidgetStyle(), noDefault.resolveWidgetStyle(McKey.key("x")));
		assertEquals(noDefault, McComplexWidgetStyle.create(McStyle.McBuilder.newInstance().addSwitchStyle(noDefault).build())
				.getSwitchStyle(MeSwitchStyle.CALENDAR).get());
	}

	@Test
	void anchoringIsReadFromConfigurationValues() {
		assertEquals(MeAnchoringStrategy.FILL, MeAnchoringStrategy.fromString("Both"));
		assertEquals(MeAnchoringStrategy.CENTER, MeAnchoringStrategy.fromString(" center "));
		assertThrows(McError.class, () -> MeAnchoringStrategy.fromString("middle"));
	}
}

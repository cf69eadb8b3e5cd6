package com.zalralix.util.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.zalralix.util.McKey;
import com.zalralix.util.text.internal.MiPropertyText;

class McTextFactoryTest {

	private enum McTestText implements MiPropertyText {
		INSTANCE
	}

	private static final MiTextFactory.MiLocalize TEXTS = McTextFactory.property(McTestText.INSTANCE, "com.zalralix.util.text.testtexts");

	private final Locale defaultLocale = Locale.getDefault();

	@AfterEach
	void restoreLocale() {
		Locale.setDefault(this.defaultLocale);
	}

	@Test
	void termsComeFromTheClientLanguageWithDefaultFileAsFallback() {
		Locale.setDefault(new Locale("da", "DK"));
		assertEquals("Gem Ordre?", TEXTS.term("Save", "Ordre").asString());
		assertEquals("Cancel", TEXTS.term("Cancel").asString());
		Locale.setDefault(Locale.ENGLISH);
		assertEquals("Save Order?", TEXTS.term("Save", "Order").asString());
		assertEquals("!Missing!", TEXTS.term("Missing").asString());
	}

	@Test
	void genderPicksItsOwnKey() {
		assertEquals("Save", McGenderUtils.genderKey("Save", McKey.undefined()));
		assertEquals("Save_female", McGenderUtils.genderKey("Save", McKey.key("Female")));
	}
}

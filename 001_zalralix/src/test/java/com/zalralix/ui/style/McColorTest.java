package com.zalralix.ui.style;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;

import com.zalralix.util.McKey;
import com.zalralix.util.errorhandling.McError;

class McColorTest {

	@Test
	void parsesHexComponentsAndNames() {
		assertEquals(new RGB(255, 16, 0), McColor.parseRgbColor(McKey.key("#ff1000")).get().asRGB());
		assertEquals(new RGB(1, 2, 3), McColor.parseRgbColor(McKey.key(" 1, 2,3 ")).get().asRGB());
		assertEquals(new RGB(1, 2, 3), McColor.parseRgbColor(McKey.key("rgb(1,2,3)")).get().asRGB());
		assertTrue(McColor.parseRgbColor(McKey.key("red")).isNone());
		assertTrue(McColor.parseRgbColor(McKey.key("256,0,0")).isNone());
		assertTrue(McColor.parseRgbColor(McKey.key("rgb(1,2,3")).isNone());
		assertEquals(new RGB(255, 165, 0), McColor.namedColor(McKey.key("Orange")).asRGB());
		assertThrows(McError.class, () -> McColor.namedColor(McKey.key("mauve")));
	}

	@Test
	void hslRoundTripsAndKeepsGreys() {
		final RGB color = new RGB(40, 120, 200);
		final float[] hsl = McColor.rgbToHsl(color);
		assertEquals(210f, hsl[0], 0.5f);
		assertEquals(color, McColor.hslToRgb(hsl[0], hsl[1], hsl[2]));
		assertEquals(new RGB(128, 128, 128), McColor.hslToRgb(0f, 0f, McColor.rgbToHsl(new RGB(128, 128, 128))[2]));
	}

	@Test
	void themePropertiesLoseTheirScope() {
		assertEquals("menuNormalTop", McColorUtil.getProperty("p.t.menuNormalTop", "p", "t"));
		assertEquals("generalBackground", McColorUtil.getProperty("p.generalBackground", "p", "t"));
		assertNull(McColorUtil.getProperty("other.x", "p", "t"));
		assertEquals(new RGB(1, 2, 3), McColorUtil.asRGB("1,2,3"));
		assertNull(McColorUtil.asRGB(Integer.valueOf(3)));
	}
}

package com.zalralix.os;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MeOSTest {

	@Test
	void osNamesMapToTheirSystem() {
		assertEquals(MeOS.WINDOWS, MeOS.fromOSName("Windows 11"));
		assertEquals(MeOS.MACOS, MeOS.fromOSName("Mac OS X"));
		assertEquals(MeOS.LINUX, MeOS.fromOSName("Linux"));
		assertEquals(MeOS.OTHER, MeOS.fromOSName("FreeBSD"));
		assertEquals(MeOS.OTHER, MeOS.fromOSName(null));
		assertEquals(MeOS.fromOSName(System.getProperty("os.name")), McOSToolbox.getOS());
	}
}

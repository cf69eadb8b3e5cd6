/*
 * MVersionInfo.parse reads key=value lines. REQUIRED lists every entry these tests need for a
 * successful parse. Dropping CompanyName, or adding a line without '=', makes parsing throw
 * MParserException. Optional entries such as the web daemon version default to an empty string.
 */
package com.zalralix.api.env;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

import com.zalralix.util.MParserException;

class MVersionInfoTest {
	private static final String REQUIRED = "ServerVersion=12\nServerVersionString=12.0\nDisplayVersion=12.0\nApplicationVersion=12.0\n"
			+ "ApplicationPatchlevel=4\nApplicationCountrycode=DK\nOriginalCompanyName=Orig\nCompanyName=Shop\nInstanceKeyName=main\n"
			+ "RequiredJaconomyVersion=\n";

	@Test
	void parsesKeyValueLines() throws Exception {
		final MVersionInfo info = MVersionInfo.parse(new StringReader(REQUIRED + "offline=1\n\n"));
		// The application version string is the country code, the version, then P and the patch
		// level: DK, 12.0 and 4 give "DK 12.0 P4".
		assertEquals("DK 12.0 P4", info.getApplicationVersionString());
		assertEquals("Shop", info.getCompanyName());
		assertEquals("", info.getWebDaemonVersion());
		// The instance key name is upper-cased: main becomes MAIN.
		assertEquals("MAIN", info.getInstanceKeyName());
		// offline=1 turns offline mode on, while Offline=true in the next check leaves it off.
		assertTrue(info.getOfflineEnabled());
		assertFalse(MVersionInfo.parse(new StringReader(REQUIRED + "Offline=true\n")).getOfflineEnabled());
	}

	@Test
	void missingEntryOrMalformedLineFails() {
		assertThrows(MParserException.class, () -> MVersionInfo.parse(new StringReader(REQUIRED.replace("CompanyName=Shop\n", "") + "Offline=0\n")));
		assertThrows(MParserException.class, () -> MVersionInfo.parse(new StringReader(REQUIRED + "Offline=0\nno separator\n")));
	}
}

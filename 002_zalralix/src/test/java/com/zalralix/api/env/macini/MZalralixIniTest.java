/*
 * MZalralixIniParser reads ini text, where section headers and ';' comment lines are allowed. The
 * getters then supply defaults for missing or empty keys and clamp numbers to a lower bound.
 * Booleans count only as exactly "true" or "false". A value that is not a number passes parsing
 * and fails only when its getter runs.
 */
package com.zalralix.api.env.macini;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

import com.zalralix.util.MInternalError;

class MZalralixIniTest {
	private static MZalralixIni ini(final String text) throws Exception {
		return MZalralixIniParser.parse(new StringReader(text));
	}

	@Test
	void defaultsWhenMissingOrEmpty() throws Exception {
		final MZalralixIni ini = ini("[ServerConfig]\n; comment\nWaitingForServerDialogDelay=\n");
		// An empty value falls back to the default 2000; keys that are absent give 3 and true.
		assertEquals(2000, ini.getWaitingForServerDialogDelay());
		assertEquals(3, ini.getLimitSearchHistory());
		assertTrue(ini.useOKAsDefaultInWarnings());
	}

	@Test
	void numbersAreClampedAndBooleansExact() throws Exception {
		final MZalralixIni ini = ini("LimitSearchHistory=0\nWaitingForServerDialogDelay=-20\nWaitingForServerRepaintDelay=-5\n"
				+ "UseOKAsDefaultInWarnings=false\nLimitSearchHistoryEnabled=FALSE\n");
		// The lower bounds: search history 0 becomes 1, the dialog delay -20 becomes 0, and the
		// repaint delay -5 becomes -1.
		assertEquals(1, ini.getLimitSearchHistory());
		assertEquals(0, ini.getWaitingForServerDialogDelay());
		assertEquals(-1, ini.getWaitingForServerRepaintDelay());
		assertFalse(ini.useOKAsDefaultInWarnings());
		// only "true" and "false" count; "FALSE" keeps the default
		assertTrue(ini.isLimitSearchHistoryEnabled());
	}

	@Test
	void nonNumberIsAnError() throws Exception {
		final MZalralixIni ini = ini("WaitingForServerDialogDelay=soon\n");
		// Parsing "soon" succeeded above; the MInternalError comes from the getter.
		assertThrows(MInternalError.class, ini::getWaitingForServerDialogDelay);
	}
}

/*
 * Tests McMdmlXmlParser on UTF-8 MDML text. A valid document is read into its XMDML tree, while a
 * schema violation and malformed XML are both refused with an McError whose message names the line
 * at fault.
 */
package com.zalralix.api.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.util.errorhandling.McError;

import java.nio.charset.StandardCharsets;

import jaxb.mdml.structure.XMDML;

import org.junit.jupiter.api.Test;

class McMdmlXmlParserTest {

	private static XMDML parse(final String xml) {
		// Encodes the text as UTF-8 and passes a fixed document name.
		return McMdmlXmlParser.INSTANCE.parse(xml.getBytes(StandardCharsets.UTF_8), "test.mdml");
	}

	@Test
	void validDocumentIsRead() {
		final XMDML mdml = parse("<?xml version=\"1.0\"?>\n"
			+ "<mdml xmlns=\"urn:zalralix:mdml\">\n"
			+ "  <layout name=\"orders\" source=\"orders\">\n"
			+ "    <upperPane title=\"Order\"><form name=\"card\"/></upperPane>\n"
			+ "  </layout>\n"
			+ "</mdml>\n");
		assertEquals("orders", mdml.getLayout().getName());
		assertEquals("Order", mdml.getLayout().getUpperPane().getTitle());
	}

	@Test
	void documentAgainstTheSchemaIsRefusedWithItsLine() {
		final McError error = assertThrows(McError.class, () -> parse("<?xml version=\"1.0\"?>\n"
			+ "<mdml xmlns=\"urn:zalralix:mdml\">\n"
			+ "  <layout name=\"orders\" colour=\"red\"/>\n"
			+ "</mdml>\n"));
		assertTrue(error.getMessage().contains("line 3"), error.getMessage());
		final McError malformed = assertThrows(McError.class, () -> parse("<mdml xmlns=\"urn:zalralix:mdml\">\n<layout>\n</mdml>"));
		assertTrue(malformed.getMessage().contains("line 3"), malformed.getMessage());
	}
}

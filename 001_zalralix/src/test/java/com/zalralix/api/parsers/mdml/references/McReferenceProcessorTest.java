/*
 * Checks the references that McReferenceProcessor collects for a browser view whose widget
 * attribute is a call. The global references, in order, are the form's phone field followed by the
 * names city and name passed as widget arguments; the literal and boolean arguments add none.
 */
package com.zalralix.api.parsers.mdml.references;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalralix.api.dialog.McMdmlXmlParser;
import com.zalralix.api.parsers.mdml.macros.McJaxbMacroEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jaxb.mdml.structure.XMDML;
import jaxb.mdml.structure.XUpperPane;
import jaxb.mdml.structure.XView;

import org.junit.jupiter.api.Test;

class McReferenceProcessorTest {

	/** A browser view's pane needs the fields its widget's arguments name. */
	@Test
	void browserWidgetArgumentsAreReferences() {
		final XMDML mdml = McMdmlXmlParser.INSTANCE.parse(("<mdml xmlns=\"urn:zalralix:mdml\"><layout name=\"customers\" source=\"customers\"><upperPane>"
				+ "<form name=\"card\"><group><field source=\"phone\"/></group></form>"
				+ "<browser name=\"map\" widget=\"googlemaps(false, 'KEY', '', '', city, name)\"/></upperPane></layout></mdml>")
				.getBytes(StandardCharsets.UTF_8), "customers.mdml");
		final XUpperPane pane = mdml.getLayout().getUpperPane();
		// Index 1 is the browser view, after the form at index 0.
		final XView browser = pane.getSinglePaneLayoutG().get(1);
		final List<String> references = new ArrayList<>();
		McReferenceProcessor.getInstance().harvestReferences(McJaxbMacroEnvironment.createEmpty(), pane, browser).getGlobalReferences()
				.forEach(reference -> references.add(reference.getReference().asString()));
		assertEquals(List.of("phone", "city", "name"), references);
	}
}

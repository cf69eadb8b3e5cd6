/*
 * Checks that descriptionOf, given an element with a single source field and no layout context,
 * builds a template that shows the empty-value marker when that field is null or empty, and the
 * field's formatted value otherwise.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jaxb.mdml.structure.XReference;
import jaxb.mdml.structure.XZipCity;

import org.junit.jupiter.api.Test;

class McFramedElementTransformersTest {

	@Test
	void descriptionWithOneSourceFormatsThatFieldAlone() {
		// Without a foreign key the layout context is not asked.
		assertEquals("^{if isNullOrEmpty(customerName) then emptyValueMarker() else templateFormat(customerName)}",
				McFramedElementTransformers.descriptionOf(new XReference().withDescriptionSource("customerName"), null).getTemplate());
		// A zip-city element that names only its city source gets the same template shape, built
		// around the city field.
		assertEquals("^{if isNullOrEmpty(city) then emptyValueMarker() else templateFormat(city)}",
				McFramedElementTransformers.descriptionOf(new XZipCity().withCitySource("city"), null).getTemplate());
	}
}

/*
 * Checks that the null values of seven data value kinds still report themselves as undefined after
 * a Java serialization round trip through an in-memory copy.
 */
package com.zalralix.api.data.datavalue;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class McDataValueTest {

	/**
	 * Writes the value to a byte array and reads it back. The output stream is closed before
	 * reading so that all its bytes are flushed into the array.
	 */
	private static McDataValue copy(final McDataValue value) throws Exception {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return (McDataValue) in.readObject();
		}
	}

	@Test
	void nullValuesStayUndefinedWhenSerialized() throws Exception {
		// Each kind is copied on its own line, so a failure names the first kind whose undefined
		// state is lost.
		assertTrue(copy(McBooleanDataValue.getNull()).isUndefined());
		assertTrue(copy(McAmountDataValue.getNull()).isUndefined());
		assertTrue(copy(McDateDataValue.getNull()).isUndefined());
		assertTrue(copy(McDataMapDataValue.getNull()).isUndefined());
		assertTrue(copy(McIntegerDataValue.getNull()).isUndefined());
		assertTrue(copy(McRealDataValue.getNull()).isUndefined());
		assertTrue(copy(McTimeDataValue.getNull()).isUndefined());
	}
}

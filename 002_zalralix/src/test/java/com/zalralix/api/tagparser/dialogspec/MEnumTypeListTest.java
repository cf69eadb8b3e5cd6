/*
 * Parses enumeration types: initial lists with a name, version and literals per line, and update
 * replies of EnumerationType lines. It also checks the request line built from a type and the
 * rejection of malformed input. Lookups by name ignore case: "color" finds Color.
 */
package com.zalralix.api.tagparser.dialogspec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.zalralix.util.MParserException;

class MEnumTypeListTest {
	@Test
	void initialListUpdatesAndRequestLine() throws Exception {
		// A version of "none" leaves Size known but not initialized.
		final MEnumTypeList etl = MEnumTypeList.parseInitialEnumTypeList(new StringReader("Color\t1\tred\tgreen\nSize\tnone\n"));
		final MEnumFieldTypeTagValue color = etl.getEnumType("color");
		assertEquals(2, color.getValueCount());
		// getLiteral counts from 1, so 2 is green. After the update, getIndex("green") gives 1, a
		// count from 0 over red, green, blue.
		assertEquals("green", color.getLiteral(2));
		assertFalse(etl.getEnumType("size").isInitialized());
		// The request line for one type is its name, a tab and its version.
		assertEquals("Color\t1", MEnumTypeList.getEnumTypeList(Collections.singleton(color), false));

		MEnumTypeList.parseUpdatedEnumTypeList(new StringReader("EnumerationType\tColor\t2\tred\tgreen\tblue\n"), etl);
		assertEquals(Long.valueOf(2), color.getVersion());
		assertEquals(1, color.getIndex("green"));
		// A version 3 update listing only red is rejected.
		assertThrows(MParserException.class,
				() -> MEnumTypeList.parseUpdatedEnumTypeList(new StringReader("EnumerationType\tColor\t3\tred\n"), etl));
	}

	@Test
	void malformedInitialLists() {
		// A version that is not a number fails, and so does a last line without its newline.
		assertThrows(MParserException.class, () -> MEnumTypeList.parseInitialEnumTypeList(new StringReader("Color\tx\n")));
		assertThrows(MParserException.class, () -> MEnumTypeList.parseInitialEnumTypeList(new StringReader("Color\t1\tred")));
	}
}

/*
 * Builds a criterion selector model from a server row-selection setup and saved data, then checks
 * substitution, validity, emptiness and the data written back. The other tests drive
 * MReportRenderer. Form feeds split its input into pages, unknown or unclosed tags throw
 * MParserException from setInputStream, and after a failed body the renderer still shows the pages
 * parsed before the error, starting at the first.
 */
package com.zalralix.client.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.apache.axis.types.NonNegativeInteger;
import org.junit.jupiter.api.Test;

import com.zalralix.util.MParserException;
import com.zalralix.widgets.criteriaselector.MCCriterionSelectorModel;
import com.zalralix.ws.mswsr.CriteriaType;
import com.zalralix.ws.mswsr.EntryType;
import com.zalralix.ws.mswsr.EntrydefType;
import com.zalralix.ws.mswsr.EntrydeftypeType;
import com.zalralix.ws.mswsr.EntrygroupType;
import com.zalralix.ws.mswsr.EntrygroupdefType;
import com.zalralix.ws.mswsr.FielddefType;
import com.zalralix.ws.mswsr.FielddefsType;
import com.zalralix.ws.mswsr.FieldentryType;
import com.zalralix.ws.mswsr.FunctiondefType;
import com.zalralix.ws.mswsr.FunctiongroupdefType;
import com.zalralix.ws.mswsr.FunctiongroupdefsType;
import com.zalralix.ws.mswsr.RowselectionType;
import com.zalralix.ws.mswsr.RowselectiondataType;
import com.zalralix.ws.mswsr.RowselectionsetupType;
import com.zalralix.ws.mswsr.ValueType;
import com.zalralix.ws.mswsr.ValuetypeType;

class MCReportSelectionTest {
	/** One mandatory group on the integer field ORDERS.QTY, whose saved criterion names the field unqualified. */
	private static MCCriterionSelectorModel criteria(String savedValue) {
		// The only field is qualified as ORDERS.QTY and typed INTEGER, so its values must match an
		// optional sign followed by digits.
		final FielddefsType fields = new FielddefsType(new FielddefType[] {
				new FielddefType("ORDERS.QTY", "Quantity", null, "INTEGER", ValuetypeType.value, 0, 0, null, false) });
		// Two functions: eq takes one value and between takes two.
		final FunctiongroupdefsType functions = new FunctiongroupdefsType(new FunctiongroupdefType[] { new FunctiongroupdefType(new FunctiondefType[] {
				new FunctiondefType("eq", "=", new NonNegativeInteger("1"), false), new FunctiondefType("between", "between", new NonNegativeInteger("2"), true) }, 0) });
		// A single mandatory group whose one entry refers to field index 0.
		final RowselectionsetupType setup = new RowselectionsetupType(null, new EntrygroupdefType[] {
				new EntrygroupdefType(new EntrydefType[] { new EntrydefType(EntrydeftypeType.field, 0, null) }, "g", "Orders", true) });
		// The saved criterion names the field only as QTY, so it is matched by unqualified id.
		final EntryType saved = new EntryType(new FieldentryType("QTY", new CriteriaType[] { new CriteriaType("eq", new ValueType[] { new ValueType(savedValue, "INTEGER") }) }),
				null, EntrydeftypeType.field);
		final RowselectiondataType data = new RowselectiondataType(new EntrygroupType[] { new EntrygroupType(new EntryType[] { saved }) }, false);
		return MCCriterionSelector.create(new RowselectionType(setup, data), fields, functions, null, null, null, null, null, null, null);
	}

	@Test
	void criteriaValidityAndData() {
		final MCCriterionSelectorModel ok = criteria("7");
		// True because the saved field was found only by its unqualified id.
		assertTrue(ok.isSubstibuted());
		// "7" is non-empty and matches the integer pattern, so the mandatory group counts as
		// filled.
		assertTrue(ok.areArgumentsValidAndMandatoryNotEmpty());
		final FieldentryType written = MCCriterionSelector.getData(ok).getEntrygroup(0).getEntry(0).getEntrystatic();
		// Written back, the field id is the qualified ORDERS.QTY, not the saved QTY.
		assertEquals("ORDERS.QTY", written.getQualifiedfieldid());
		assertEquals("7", written.getCriteria(0).getValue(0).getDve());
		// "seven" is not empty, so it is checked and fails the integer match, which makes the
		// whole model invalid.
		assertFalse(criteria("seven").areArgumentsValidAndMandatoryNotEmpty());
		final MCCriterionSelectorModel empty = criteria("");
		// A criterion whose only value is "" is empty. It leaves the mandatory group unfilled and
		// is not written into the data, so the group has zero entries.
		assertTrue(empty.areArgumentsEmpty());
		assertFalse(empty.areArgumentsValidAndMandatoryNotEmpty());
		assertEquals(0, MCCriterionSelector.getData(empty).getEntrygroup(0).getEntry().length);
		// a new criterion takes the server's default function, here the two-valued "between"
		empty.addCriterion(0, empty.getGroups().get(0).getFields()[0]);
		// The new criterion goes after the saved one, at index 1. Criterion.fit pads its values to
		// the two that between takes, both "".
		assertEquals(2, empty.getGroups().get(0).getCriteria().get(1).getValues().length);
	}

	@Test
	void rendererPagesAndTags() throws Exception {
		final MReportRenderer r = new MReportRenderer(com.zalralix.client.local.MTextFactory.getLocalizingMTextForErrorHandling());
		// Form feeds split this input into three pages: link text, an image tag, and "c".
		r.setInputStream(new ByteArrayInputStream("a {link:dialog:Orders|open}\f{image:logo}\fc".getBytes(StandardCharsets.UTF_8)));
		r.draw();
		assertEquals(3, r.getNumberOfPages());
		// Asking for page 4 of 3 leaves the renderer on page 1.
		r.gotoPage(4);
		assertEquals(1, r.getCurrentPage());
		// An unknown tag and an unclosed link both fail while the stream is set, before any draw.
		assertThrows(MParserException.class, () -> r.setInputStream(new ByteArrayInputStream("{table:x}".getBytes(StandardCharsets.UTF_8))));
		assertThrows(MParserException.class, () -> r.setInputStream(new ByteArrayInputStream("{link:x".getBytes(StandardCharsets.UTF_8))));
	}

	@Test
	void aBodyThatFailsEarlyIsShownFromItsFirstPage() throws Exception {
		final MReportRenderer r = new MReportRenderer(com.zalralix.client.local.MTextFactory.getLocalizingMTextForErrorHandling());
		r.setInputStream(new ByteArrayInputStream("a\fb\fc".getBytes(StandardCharsets.UTF_8)));
		r.gotoPage(3);
		// The body fails on its second page. Afterwards only the page parsed before the error
		// remains, the renderer is back on page 1, and getPreferredSize still runs without an
		// exception.
		assertThrows(MParserException.class, () -> r.setInputStream(new ByteArrayInputStream("d\f{table:x}".getBytes(StandardCharsets.UTF_8))));
		assertEquals(1, r.getNumberOfPages());
		assertEquals(1, r.getCurrentPage());
		r.getPreferredSize();
	}
}

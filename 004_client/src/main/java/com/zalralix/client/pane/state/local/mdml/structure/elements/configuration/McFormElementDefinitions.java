/*
 * Holds two fixed lookup tables that map each form element kind to its layout definition, an
 * ordered chain of blocks built through McFormElementDefinition's fluent builder. Each table sits
 * behind its own lazy reference whose initializer runs one of the two initialize methods, and the
 * public getters return what that reference yields. Both initializers fill a fresh private buffer,
 * which throws on a second definition for the same kind, and then return the buffer's map through
 * McTypeSafe.unmodifiableMap. A shared predicate picks out tab stop definitions that report
 * themselves as exposed.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.configuration;

import com.zalralix.client.pane.state.local.mdml.structure.elements.MeFormElements;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MeBlock;
import com.zalralix.layout.MeTabType;
import com.zalralix.util.McLazyReference;
import com.zalralix.util.MiLazyReference;
import com.zalralix.util.MiReference;
import com.zalralix.util.collections.McPredicate;
import com.zalralix.util.collections.MiPredicate;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import java.util.EnumMap;

public final class McFormElementDefinitions {

	/**
	 * Private constructor: every member is static, so the class is never instantiated.
	 */
	private McFormElementDefinitions() {}

	/**
	 * One stateless instance serves every caller of isExposed(); it only asks each candidate for
	 * isExposed(), so a null candidate would throw NullPointerException.
	 */
	private static final MiPredicate<MiTabStopDefinition> IS_EXPOSED = new McPredicate<MiTabStopDefinition>() {

		@Override
		public boolean satisfiedBy(final MiTabStopDefinition candidate)
		{
			return candidate.isExposed();
		}

	};

	public static MiPredicate<MiTabStopDefinition> isExposed()
	{
		return IS_EXPOSED;
	}

	/**
	 * Table covering all form element kinds; its initializer only delegates to
	 * initializeGlobalDefinitions, so the table's content lives in that one method.
	 */
	private static final MiLazyReference<MiMap<MeFormElements, MiFormElementDefinition>> FORM_ELEMENT_DEFINITIONS = McLazyReference
			.create(new MiReference.MiInitializer<MiMap<MeFormElements, MiFormElementDefinition>>() {

				@Override
				public MiMap<MeFormElements, MiFormElementDefinition> initialize()
				{
					return initializeGlobalDefinitions();
				}

			});

	/**
	 * Second table for reference elements without the supplementary field: it holds only REFERENCE
	 * and FULL_REFERENCE, each without the FIELD2 block the global table gives them.
	 */
	private static final MiLazyReference<MiMap<MeFormElements, MiFormElementDefinition>> REFERENCE_ELEMENT_WITHOUT_SUPPLEMENT_FIELD_DEFINITIONS = McLazyReference
			.create(new MiReference.MiInitializer<MiMap<MeFormElements, MiFormElementDefinition>>() {

				@Override
				public MiMap<MeFormElements, MiFormElementDefinition> initialize()
				{
					return initializeReferenceElementWithoutSupplementFieldDefinitions();
				}

			});

	/**
	 * Callers choose between this and getReferenceWithoutSupplementFieldDefinitions; a kind
	 * missing from the chosen table has no entry there, for example DETACHEDLABEL exists only in
	 * the global table.
	 */
	public static MiMap<MeFormElements, MiFormElementDefinition> getGlobalDefinitions()
	{
		return FORM_ELEMENT_DEFINITIONS.get();
	}

	public static MiMap<MeFormElements, MiFormElementDefinition> getReferenceWithoutSupplementFieldDefinitions()
	{
		return REFERENCE_ELEMENT_WITHOUT_SUPPLEMENT_FIELD_DEFINITIONS.get();
	}

	private static MiMap<MeFormElements, MiFormElementDefinition> initializeGlobalDefinitions() {
		// A fresh buffer per table keeps the two tables' keys apart, so REFERENCE can appear in
		// both without tripping the duplicate check.
		final McFormElementDefinitionMapBuffer builder = new McFormElementDefinitionMapBuffer();
		//@formatter:off
		builder.add(McFormElementDefinition.builder(MeFormElements.FIELD)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL).lastBlock(MeBlock.FIELD)
				.build());
		// Slim variants give the field its own block (integer 7, SEPARATOR_START) and close with
		// lastBlockTrailingPadding instead of naming a last block.
		builder.add(McFormElementDefinition.builder(MeFormElements.SLIM_FIELD)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL)
				.block(MeBlock.FIELD, 7, MeTabType.SEPARATOR_START).lastBlockTrailingPadding()
				.build());
		// FULL_ variants swap the leading LABEL block for zeroSpanBlock(LABEL) and otherwise
		// largely keep the plain variant's blocks; FULL_ZIPCITY and FULL_PERIODYEAR also pass
		// smaller integers (6 against 7, and 4 and 6 against 7 and 9).
		builder.add(McFormElementDefinition.builder(MeFormElements.FULL_FIELD)
				.zeroSpanBlock(MeBlock.LABEL).lastBlock(MeBlock.FIELD)
				.build());

		builder.add(McFormElementDefinition.builder(MeFormElements.DESCRIPTION)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL).lastBlock(MeBlock.FIELD)
				.build());
		builder.add(McFormElementDefinition.builder(MeFormElements.FULL_DESCRIPTION)
				.zeroSpanBlock(MeBlock.LABEL).lastBlock(MeBlock.FIELD)
				.build());

		builder.add(McFormElementDefinition.builder(MeFormElements.LINK)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL).lastBlock(MeBlock.FIELD)
				.build());
		builder.add(McFormElementDefinition.builder(MeFormElements.FULL_LINK)
				.zeroSpanBlock(MeBlock.LABEL).lastBlock(MeBlock.FIELD)
				.build());

		// LABEL has only the label block and closes with trailing padding, so it defines no FIELD
		// block.
		builder.add(McFormElementDefinition.builder(MeFormElements.LABEL)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL).lastBlockTrailingPadding()
				.build());
		// Unlike the other FULL_ variants, FULL_LABEL uses no zeroSpanBlock: the label itself is
		// the last block.
		builder.add(McFormElementDefinition.builder(MeFormElements.FULL_LABEL)
				.lastBlock(MeBlock.LABEL)
				.build());

		// Three parts: FIELD1, then SEPARATOR with the SEPARATOR_START/SEPARATOR_END tab types,
		// then FIELD2 as the last block; the integers 4, 7, 9 rise along the chain, as they do in
		// every chain here.
		builder.add(McFormElementDefinition.builder(MeFormElements.INTERVAL)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL)
				.block(MeBlock.FIELD1, 7, MeTabType.SEPARATOR_START)
				.block(MeBlock.SEPARATOR, 9, MeTabType.SEPARATOR_END).lastBlock(MeBlock.FIELD2)
				.build());

		// Same blocks, integers and tab types as INTERVAL; the only difference is that FIELD1 and
		// SEPARATOR use blockWithUnexposedEndTabStop instead of block.
		builder.add(McFormElementDefinition.builder(MeFormElements.RANGE)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL)
				.blockWithUnexposedEndTabStop(MeBlock.FIELD1, 7, MeTabType.SEPARATOR_START)
				.blockWithUnexposedEndTabStop(MeBlock.SEPARATOR, 9, MeTabType.SEPARATOR_END)
				.lastBlock(MeBlock.FIELD2)
				.build());

		// ZIP and CITY are joined by the PAIR tab type, and ZIP's end tab stop is built unexposed.
		builder.add(McFormElementDefinition.builder(MeFormElements.ZIPCITY)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL)
				.blockWithUnexposedEndTabStop(MeBlock.ZIP, 7, MeTabType.PAIR).lastBlock(MeBlock.CITY)
				.build());
		builder.add(McFormElementDefinition.builder(MeFormElements.FULL_ZIPCITY)
				.zeroSpanBlock(MeBlock.LABEL)
				.blockWithUnexposedEndTabStop(MeBlock.ZIP, 6, MeTabType.PAIR).lastBlock(MeBlock.CITY)
				.build());

		builder.add(McFormElementDefinition.builder(MeFormElements.PERIODYEAR)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL)
				.blockWithUnexposedEndTabStop(MeBlock.PERIOD, 7, MeTabType.SEPARATOR_START)
				.blockWithUnexposedEndTabStop(MeBlock.SEPARATOR, 9, MeTabType.SEPARATOR_END)
				.lastBlock(MeBlock.YEAR)
				.build());
		// SLIM_PERIODYEAR uses plain block calls with integers 4, 5, 6, 7, gives YEAR a
		// SEPARATOR_START block and ends with trailing padding, unlike PERIODYEAR, whose last
		// block is YEAR.
		builder.add(McFormElementDefinition.builder(MeFormElements.SLIM_PERIODYEAR)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL)
				.block(MeBlock.PERIOD, 5, MeTabType.SEPARATOR_START)
				.block(MeBlock.SEPARATOR, 6, MeTabType.SEPARATOR_END)
				.block(MeBlock.YEAR, 7, MeTabType.SEPARATOR_START)
				.lastBlockTrailingPadding()
				.build());
		builder.add(McFormElementDefinition.builder(MeFormElements.FULL_PERIODYEAR)
				.zeroSpanBlock(MeBlock.LABEL)
				.blockWithUnexposedEndTabStop(MeBlock.PERIOD, 4, MeTabType.SEPARATOR_START)
				.blockWithUnexposedEndTabStop(MeBlock.SEPARATOR, 6, MeTabType.SEPARATOR_END)
				.lastBlock(MeBlock.YEAR)
				.build());

		builder.add(McFormElementDefinition.builder(MeFormElements.UNITFIELD)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL).lastBlock(MeBlock.FIELD)
				.build());
		builder.add(McFormElementDefinition.builder(MeFormElements.SLIM_UNITFIELD)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL)
				.block(MeBlock.FIELD, 7, MeTabType.SEPARATOR_START).lastBlockTrailingPadding()
				.build());
		builder.add(McFormElementDefinition.builder(MeFormElements.FULL_UNITFIELD)
				.zeroSpanBlock(MeBlock.LABEL).lastBlock(MeBlock.FIELD)
				.build());

		builder.add(McFormElementDefinition.builder(MeFormElements.COMBO)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL).lastBlock(MeBlock.FIELD)
				.build());
		builder.add(McFormElementDefinition.builder(MeFormElements.SLIM_COMBO)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL)
				.block(MeBlock.FIELD, 7, MeTabType.SEPARATOR_START).lastBlockTrailingPadding()
				.build());
		builder.add(McFormElementDefinition.builder(MeFormElements.FULL_COMBO)
				.zeroSpanBlock(MeBlock.LABEL).lastBlock(MeBlock.FIELD)
				.build());

		// The unit field and combo interval kinds end with FIELD3 rather than the FIELD2 that
		// INTERVAL ends with.
		builder.add(McFormElementDefinition.builder(MeFormElements.UNITFIELD_INTERVAL)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL)
				.block(MeBlock.FIELD1, 7, MeTabType.SEPARATOR_START)
				.block(MeBlock.SEPARATOR, 9, MeTabType.SEPARATOR_END).lastBlock(MeBlock.FIELD3)
				.build());

		builder.add(McFormElementDefinition.builder(MeFormElements.COMBO_INTERVAL)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL)
				.block(MeBlock.FIELD1, 7, MeTabType.SEPARATOR_START)
				.block(MeBlock.SEPARATOR, 9, MeTabType.SEPARATOR_END).lastBlock(MeBlock.FIELD3)
				.build());

		// PERIODYEAR_INTERVAL and PERIODYEAR_RANGE share blocks, integers and tab types; in the
		// interval, YEAR1 and the middle SEPARATOR use plain block, while the range uses the
		// unexposed variant for every block after LABEL.
		builder.add(McFormElementDefinition.builder(MeFormElements.PERIODYEAR_INTERVAL)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL)
				.blockWithUnexposedEndTabStop(MeBlock.PERIOD1, 5, MeTabType.SEPARATOR_START)
				.blockWithUnexposedEndTabStop(MeBlock.SEPARATOR1, 6, MeTabType.SEPARATOR_END)
				.block(MeBlock.YEAR1, 7, MeTabType.SEPARATOR_START)
				.block(MeBlock.SEPARATOR, 9, MeTabType.SEPARATOR_END)
				.blockWithUnexposedEndTabStop(MeBlock.PERIOD2, 10, MeTabType.SEPARATOR_START)
				.blockWithUnexposedEndTabStop(MeBlock.SEPARATOR2, 11, MeTabType.SEPARATOR_END)
				.lastBlock(MeBlock.YEAR2)
				.build());
		builder.add(McFormElementDefinition.builder(MeFormElements.PERIODYEAR_RANGE)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL)
				.blockWithUnexposedEndTabStop(MeBlock.PERIOD1, 5, MeTabType.SEPARATOR_START)
				.blockWithUnexposedEndTabStop(MeBlock.SEPARATOR1, 6, MeTabType.SEPARATOR_END)
				.blockWithUnexposedEndTabStop(MeBlock.YEAR1, 7, MeTabType.SEPARATOR_START)
				.blockWithUnexposedEndTabStop(MeBlock.SEPARATOR, 9, MeTabType.SEPARATOR_END)
				.blockWithUnexposedEndTabStop(MeBlock.PERIOD2, 10, MeTabType.SEPARATOR_START)
				.blockWithUnexposedEndTabStop(MeBlock.SEPARATOR2, 11, MeTabType.SEPARATOR_END)
				.lastBlock(MeBlock.YEAR2)
				.build());

		// REFERENCE puts FIELD2 before FIELD1, the reverse of PAIR's order; the reference-only
		// table drops this FIELD2 block.
		builder.add(McFormElementDefinition.builder(MeFormElements.REFERENCE)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL)
				.block(MeBlock.FIELD2, 8, MeTabType.PAIR).lastBlock(MeBlock.FIELD1)
				.build());
		// FULL_REFERENCE keeps integer 8 but switches to FULL_PAIR, whereas FULL_PAIR_HEADER and
		// FULL_PAIR also lower the integer to 6.
		builder.add(McFormElementDefinition.builder(MeFormElements.FULL_REFERENCE)
				.zeroSpanBlock(MeBlock.LABEL)
				.block(MeBlock.FIELD2, 8, MeTabType.FULL_PAIR).lastBlock(MeBlock.FIELD1)
				.build());

		builder.add(McFormElementDefinition.builder(MeFormElements.PAIR_HEADER)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL)
				.block(MeBlock.FIELD1, 8, MeTabType.PAIR).lastBlock(MeBlock.FIELD2)
				.build());
		builder.add(McFormElementDefinition.builder(MeFormElements.FULL_PAIR_HEADER)
				.zeroSpanBlock(MeBlock.LABEL)
				.block(MeBlock.FIELD1, 6, MeTabType.FULL_PAIR).lastBlock(MeBlock.FIELD2)
				.build());

		builder.add(McFormElementDefinition.builder(MeFormElements.PAIR)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL)
				.block(MeBlock.FIELD1, 8, MeTabType.PAIR).lastBlock(MeBlock.FIELD2)
				.build());
		builder.add(McFormElementDefinition.builder(MeFormElements.FULL_PAIR)
				.zeroSpanBlock(MeBlock.LABEL)
				.block(MeBlock.FIELD1, 6, MeTabType.FULL_PAIR).lastBlock(MeBlock.FIELD2)
				.build());

		builder.add(McFormElementDefinition.builder(MeFormElements.BOOLEAN)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL).lastBlock(MeBlock.FIELD)
				.build());
		builder.add(McFormElementDefinition.builder(MeFormElements.FULL_BOOLEAN)
				.zeroSpanBlock(MeBlock.LABEL).lastBlock(MeBlock.FIELD)
				.build());

		// Detached kinds come from builderDetached and carry no LABEL block, except DETACHEDLABEL,
		// whose only block is the label.
		builder.add(McFormElementDefinition.builderDetached(MeFormElements.DETACHEDLABEL)
				.lastBlock(MeBlock.LABEL).build());
		builder.add(McFormElementDefinition.builderDetached(MeFormElements.DETACHEDFIELD)
				.lastBlock(MeBlock.FIELD).build());
		// DETACHEDCOMBO, DETACHEDUNITFIELD and DETACHEDZIPCITY put a first block with integer 2
		// and the LABEL tab type, built with an unexposed end tab stop, before the last block.
		builder.add(McFormElementDefinition.builderDetached(MeFormElements.DETACHEDCOMBO)
				.blockWithUnexposedEndTabStop(MeBlock.FIELD1, 2, MeTabType.LABEL)
				.lastBlock(MeBlock.FIELD2).build());
		builder.add(McFormElementDefinition.builderDetached(MeFormElements.DETACHEDUNITFIELD)
				.blockWithUnexposedEndTabStop(MeBlock.FIELD1, 2, MeTabType.LABEL)
				.lastBlock(MeBlock.FIELD2).build());
		// DETACHEDPERIODYEAR uses the same blocks, integers and tab types as FULL_PERIODYEAR,
		// minus the zero-span label.
		builder.add(McFormElementDefinition.builderDetached(MeFormElements.DETACHEDPERIODYEAR)
				.blockWithUnexposedEndTabStop(MeBlock.PERIOD, 4, MeTabType.SEPARATOR_START)
				.blockWithUnexposedEndTabStop(MeBlock.SEPARATOR, 6, MeTabType.SEPARATOR_END)
				.lastBlock(MeBlock.YEAR).build());
		builder.add(McFormElementDefinition.builderDetached(MeFormElements.DETACHEDZIPCITY)
				.blockWithUnexposedEndTabStop(MeBlock.ZIP, 2, MeTabType.LABEL)
				.lastBlock(MeBlock.CITY).build());
		//creating calendar form element
		builder.add(McFormElementDefinition.builder(MeFormElements.CALENDAR)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL)
				.lastBlock(MeBlock.FIELD)
				.build());
		builder.add(McFormElementDefinition.builder(MeFormElements.FULL_CALENDAR)
				.zeroSpanBlock(MeBlock.LABEL)
				.lastBlock(MeBlock.FIELD)
				.build());
		// The custom widget pair follows the same plain and FULL_ shape as FIELD.
		builder.add(McFormElementDefinition.builder(MeFormElements.CUSTOM_WIDGET_ELEMENT)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL)
				.lastBlock(MeBlock.FIELD)
				.build());
		builder.add(McFormElementDefinition.builder(MeFormElements.FULL_CUSTOM_WIDGET_ELEMENT)
				.zeroSpanBlock(MeBlock.LABEL)
				.lastBlock(MeBlock.FIELD)
				.build());
		//@formatter:on
		return builder.build();
	}

	private static MiMap<MeFormElements, MiFormElementDefinition> initializeReferenceElementWithoutSupplementFieldDefinitions() {
		final McFormElementDefinitionMapBuffer builder = new McFormElementDefinitionMapBuffer();
		//@formatter:off
		builder.add(McFormElementDefinition.builder(MeFormElements.REFERENCE)
				.block(MeBlock.LABEL, 4, MeTabType.LABEL)
				.lastBlock(MeBlock.FIELD1)
				.build());
		builder.add(McFormElementDefinition.builder(MeFormElements.FULL_REFERENCE)
				.zeroSpanBlock(MeBlock.LABEL)
				.lastBlock(MeBlock.FIELD1)
				.build());
		//@formatter:on
		return builder.build();
	}

	/**
	 * Collects definitions keyed by each definition's own form element type; each initializer uses
	 * one instance to build one table.
	 */
	private static final class McFormElementDefinitionMapBuffer {

		/**
		 * EnumMap keeps its entries in enum declaration order rather than insertion order, and
		 * rejects null keys.
		 */
		private final EnumMap<MeFormElements, MiFormElementDefinition> result = new EnumMap<MeFormElements, MiFormElementDefinition>(MeFormElements.class);

		public McFormElementDefinitionMapBuffer() {}

		/**
		 * Returns this so calls could chain, though both initializers call it one statement at a
		 * time.
		 */
		public McFormElementDefinitionMapBuffer add(final MiFormElementDefinition formElementDefinition)
		{
			final MeFormElements formElementType = formElementDefinition.getFormElementType();
			// The check runs before put, so a duplicate throws without replacing the first
			// definition; adding FIELD twice, for example, fails on the second call with a message
			// naming FIELD. A null type passes containsKey, and EnumMap.put then throws
			// NullPointerException.
			checkFormElementType(formElementType);
			result.put(formElementType, formElementDefinition);
			return this;
		}

		public MiMap<MeFormElements, MiFormElementDefinition> build()
		{
			// Called once at the end of each initializer, after which the buffer is dropped, so no
			// add ever follows build.
			return McTypeSafe.unmodifiableMap(result);
		}

		private void checkFormElementType(final MeFormElements formElementType)
		{
			if(result.containsKey(formElementType)) {
				throw McError.create("Multiple definitions of form element definition for form element type " + formElementType.name());
			}
		}

	}

}

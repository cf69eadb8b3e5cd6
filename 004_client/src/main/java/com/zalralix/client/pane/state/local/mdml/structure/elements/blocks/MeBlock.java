/*
 * Lists the kinds of blocks an element can consist of, with queries that classify each kind and
 * give the next block in a naming or custom sequence.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.blocks;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.util.Locale;

public enum MeBlock {
	LABEL, LABEL2,
	FIELD, FIELD1, FIELD2, FIELD3, FIELD4,
	SEPARATOR, ZIP, CITY,
	PERIOD, YEAR, PERIOD1, PERIOD2, YEAR1, YEAR2,
	SEPARATOR1, SEPARATOR2,
	LEAD_PADDING, TRAIL_PADDING,
	CUSTOM1, CUSTOM2, CUSTOM3, CUSTOM4, CUSTOM5, CUSTOM6, CUSTOM7, CUSTOM8, CUSTOM9, CUSTOM10, CUSTOM11, CUSTOM12;

	/**
	 * True for LABEL, LABEL2 and the three separator kinds, so separators count as labels too.
	 */
	public boolean isLabel() {
		switch (this) {
		case LABEL:
		case LABEL2:
		case SEPARATOR:
		case SEPARATOR1:
		case SEPARATOR2:
			return true;
		case FIELD:
		case FIELD1:
		case FIELD2:
		case FIELD3:
		case FIELD4:
		case ZIP:
		case CITY:
		case PERIOD:
		case YEAR:
		case PERIOD1:
		case PERIOD2:
		case YEAR1:
		case YEAR2:
		case LEAD_PADDING:
		case TRAIL_PADDING:
		case CUSTOM1:
		case CUSTOM2:
		case CUSTOM3:
		case CUSTOM4:
		case CUSTOM5:
		case CUSTOM6:
		case CUSTOM7:
		case CUSTOM8:
		case CUSTOM9:
		case CUSTOM10:
		case CUSTOM11:
		case CUSTOM12:
			return false;
		}
		// Every constant is handled above; Java still requires a return after the switch.
		return false;
	}

	/**
	 * True only for SEPARATOR, SEPARATOR1 and SEPARATOR2.
	 */
	public boolean isSeparator() {
		switch (this) {
		case LABEL:
		case LABEL2:
		case FIELD:
		case FIELD1:
		case FIELD2:
		case FIELD3:
		case FIELD4:
		case ZIP:
		case CITY:
		case PERIOD:
		case YEAR:
		case PERIOD1:
		case PERIOD2:
		case YEAR1:
		case YEAR2:
		case LEAD_PADDING:
		case TRAIL_PADDING:
		case CUSTOM1:
		case CUSTOM2:
		case CUSTOM3:
		case CUSTOM4:
		case CUSTOM5:
		case CUSTOM6:
		case CUSTOM7:
		case CUSTOM8:
		case CUSTOM9:
		case CUSTOM10:
		case CUSTOM11:
		case CUSTOM12:
			return false;
		case SEPARATOR:
		case SEPARATOR1:
		case SEPARATOR2:
			return true;
		}
		return false;
	}

	/**
	 * Gives the block that follows in a name sequence. Starting from LABEL it gives FIELD1, then
	 * FIELD2, then FIELD3, then none. FIELD, the separators and LABEL2 all lead to FIELD2.
	 */
	public MiOpt<MeBlock> nextNameBlock() {
		switch (this) {
		case FIELD2:
			return McOpt.opt(FIELD3);
		case LABEL:
			return McOpt.opt(FIELD1);
		case FIELD:
		case FIELD1:
		case SEPARATOR:
		case SEPARATOR1:
		case SEPARATOR2:
		case LABEL2:
			return McOpt.opt(FIELD2);
		case FIELD3:
		case FIELD4:
		case ZIP:
		case CITY:
		case PERIOD:
		case YEAR:
		case PERIOD1:
		case PERIOD2:
		case YEAR1:
		case YEAR2:
		case LEAD_PADDING:
		case TRAIL_PADDING:
		case CUSTOM1:
		case CUSTOM2:
		case CUSTOM3:
		case CUSTOM4:
		case CUSTOM5:
		case CUSTOM6:
		case CUSTOM7:
		case CUSTOM8:
		case CUSTOM9:
		case CUSTOM10:
		case CUSTOM11:
		case CUSTOM12:
			return McOpt.none();
		}
		return McOpt.none();
	}

	/**
	 * Steps through the custom blocks one at a time, for example CUSTOM3 to CUSTOM4; CUSTOM12 ends
	 * the chain. LABEL starts at CUSTOM5, so LABEL followed by this chain reaches eight custom
	 * blocks before none. All other kinds give none.
	 */
	public MiOpt<MeBlock> nextCustomBlock() {
		switch (this) {
		case CUSTOM1:
			return McOpt.opt(CUSTOM2);
		case CUSTOM12:
			return McOpt.none();
		case CUSTOM2:
			return McOpt.opt(CUSTOM3);
		case CUSTOM3:
			return McOpt.opt(CUSTOM4);
		case CUSTOM4:
			return McOpt.opt(CUSTOM5);
		case CUSTOM5:
			return McOpt.opt(CUSTOM6);
		case CUSTOM6:
			return McOpt.opt(CUSTOM7);
		case CUSTOM7:
			return McOpt.opt(CUSTOM8);
		case CUSTOM8:
			return McOpt.opt(CUSTOM9);
		case CUSTOM9:
			return McOpt.opt(CUSTOM10);
		case CUSTOM10:
			return McOpt.opt(CUSTOM11);
		case CUSTOM11:
			return McOpt.opt(CUSTOM12);
		case LABEL:
			return McOpt.opt(CUSTOM5);
		case FIELD:
		case FIELD1:
		case FIELD2:
		case FIELD3:
		case FIELD4:
		case SEPARATOR:
		case SEPARATOR1:
		case SEPARATOR2:
		case LABEL2:
		case ZIP:
		case CITY:
		case PERIOD:
		case YEAR:
		case PERIOD1:
		case PERIOD2:
		case YEAR1:
		case YEAR2:
		case LEAD_PADDING:
		case TRAIL_PADDING:
			return McOpt.none();
		}
		return McOpt.none();
	}

	/**
	 * Numbers 1 to 12 map to CUSTOM1 to CUSTOM12; any other number, such as 0, a negative number
	 * or 13, gives none.
	 */
	public static MiOpt<MeBlock> getCustomBlock(final int number) {
		switch (number) {
		case 1:
			return McOpt.opt(CUSTOM1);
		case 2:
			return McOpt.opt(CUSTOM2);
		case 3:
			return McOpt.opt(CUSTOM3);
		case 4:
			return McOpt.opt(CUSTOM4);
		case 5:
			return McOpt.opt(CUSTOM5);
		case 6:
			return McOpt.opt(CUSTOM6);
		case 7:
			return McOpt.opt(CUSTOM7);
		case 8:
			return McOpt.opt(CUSTOM8);
		case 9:
			return McOpt.opt(CUSTOM9);
		case 10:
			return McOpt.opt(CUSTOM10);
		case 11:
			return McOpt.opt(CUSTOM11);
		case 12:
			return McOpt.opt(CUSTOM12);
		}
		return McOpt.none();
	}

	/**
	 * Lower-cases the constant name independent of the default locale, for example LEAD_PADDING gives
	 * "lead_padding".
	 */
	public String getPropertyName() {
		return this.toString().toLowerCase(Locale.ROOT);
	}

	/**
	 * True only for PERIOD, PERIOD1 and PERIOD2; the YEAR variants are not included.
	 */
	public boolean isPeriodVariant() {
		return ((this == PERIOD) || (this == PERIOD1) || (this == PERIOD2));
	}
}

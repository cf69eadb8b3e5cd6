/*
 * Singleton factory that builds focus strategies as McFocusStrategy values, each pairing a kind
 * with an optional row, a value map and optional key fields. Most kinds go through the private of
 * helper, which leaves the value map empty and the key fields absent. Only the added-record and
 * matching-record creators supply key fields or values.
 */
package com.zalralix.api.pane.strategy;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategy;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategyFactory;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

public final class McFocusStrategyFactory implements MiFocusStrategyFactory {

	/**
	 * Created eagerly; because the constructor is private, getInstance is the only way to obtain
	 * the factory.
	 */
	private static final McFocusStrategyFactory INSTANCE = new McFocusStrategyFactory();

	private McFocusStrategyFactory() {
	}

	public static MiFocusStrategyFactory getInstance() {
		return INSTANCE;
	}

	/** A focus strategy: its kind and the row, values or key fields it needs. */
	public static final class McFocusStrategy implements MiFocusStrategy {
		private static final long serialVersionUID = 1L;
		private final MiFocusStrategy.MeKind kind;
		private final MiOpt<Integer> row;
		private final MiDataValueMap values;
		private final MiOpt<MiFieldList> keyFields;

		McFocusStrategy(final MiFocusStrategy.MeKind kind, final MiOpt<Integer> row, final MiDataValueMap values, final MiOpt<MiFieldList> keyFields) {
			this.kind = kind;
			this.row = row;
			this.values = values;
			this.keyFields = keyFields;
		}

		@Override
		public MiFocusStrategy.MeKind getKind() {
			return this.kind;
		}

		public MiOpt<Integer> getRow() {
			return this.row;
		}

		public MiDataValueMap getValues() {
			return this.values;
		}

		public MiOpt<MiFieldList> getKeyFields() {
			return this.keyFields;
		}

		@Override
		public String toString() {
			// Prints the kind followed by the row when it is present, so
			// createFocusOnSpecificRow(5) shows the kind and " 5", and createSetFocusFirst shows
			// the kind alone.
			return this.kind + (this.row.isDefined() ? " " + this.row.get() : "");
		}
	}

	private static MiFocusStrategy of(final MiFocusStrategy.MeKind kind, final MiOpt<Integer> row) {
		return new McFocusStrategy(kind, row, new McDataValueMap(), McOpt.none());
	}

	@Override
	public MiFocusStrategy createNoFocus() {
		return of(MiFocusStrategy.MeKind.NO_FOCUS, McOpt.none());
	}

	@Override
	public MiFocusStrategy createFocusOnCurrentRecord() {
		return of(MiFocusStrategy.MeKind.CURRENT_RECORD, McOpt.none());
	}

	@Override
	public MiFocusStrategy createFocusOnAddedRecord(final MiFieldList keyFields) {
		// Keeps the key fields that are used to find the added record; the row is absent and the
		// value map is empty.
		return new McFocusStrategy(MiFocusStrategy.MeKind.ADDED_RECORD, McOpt.none(), new McDataValueMap(), McOpt.opt(keyFields));
	}

	@Override
	public MiFocusStrategy createFocusOnMatchingRecord(final MiDataValueMap values, final MiOpt<Integer> rowIndexHint) {
		// The row index is passed through as an optional hint next to the values to match; the key
		// fields stay absent.
		return new McFocusStrategy(MiFocusStrategy.MeKind.MATCHING_RECORD, rowIndexHint, values, McOpt.none());
	}

	@Override
	public MiFocusStrategy createFocusOnSpecificRow(final int row) {
		// The int is boxed and wrapped, so for this kind the row is always present.
		return of(MiFocusStrategy.MeKind.SPECIFIC_ROW, McOpt.opt(row));
	}

	@Override
	public MiFocusStrategy createKeepFocusOnLine(final MiOpt<Integer> row) {
		// Unlike createFocusOnSpecificRow, the row here may be absent; the same holds for
		// createSetFocusNearLine.
		return of(MiFocusStrategy.MeKind.KEEP_LINE, row);
	}

	@Override
	public MiFocusStrategy createSetFocusNearLine(final MiOpt<Integer> row) {
		return of(MiFocusStrategy.MeKind.NEAR_LINE, row);
	}

	@Override
	public MiFocusStrategy createSetFocusAtTopOfPage() {
		return of(MiFocusStrategy.MeKind.TOP_OF_PAGE, McOpt.none());
	}

	@Override
	public MiFocusStrategy createSetFocusFirst() {
		return of(MiFocusStrategy.MeKind.FIRST, McOpt.none());
	}
}

/*
 * Remembers table column order as integer metadata in the table's metadata context, one entry per
 * field name under the column-position namespace. Positions are assigned lazily: when a field
 * without a stored position is met, it gets the current count of positioned names, so it lands
 * after all existing ones. The resolution visitor does this for every column and link in an MDML
 * view, and the comparator does it for any field it compares, so sorting itself can write
 * metadata. updatePosition moves one column to the right of another by shifting every position
 * between the old and new place by one and then storing the moved column's new index. The manager
 * keeps no order of its own; the metadata context is the single store that all methods read and
 * write.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTableMember;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiView;
import com.zalralix.client.pane.state.local.mdml.structure.util.McAbstractAstTraversalVoidVisitor;
import com.zalralix.metadata.McMetadataDefaultValueProvider;
import com.zalralix.metadata.McMetadataKey;
import com.zalralix.metadata.McMetadataValue;
import com.zalralix.metadata.MeMetadataPushPolicy;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataKey;
import com.zalralix.metadata.MiMetadataValue;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import java.util.Comparator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for remembering the positions of table columns.
 */
final class McColumnOrderManager {

	/**
	 * The column order is specified by tying an integer to each field name in the
	 * data group, i.e. the column position.
	 *
	 * New fields (i.e. those that previously did not have an associated column position)
	 * get an ascending key based on the total number of column positions registered for
	 * the data group.
	 *
	 * When the column positions are used to sort the table, they are sorted
	 * in increasing order of value.
	 */
	private final class McColumnOrderComparator implements Comparator<MiPaneFieldState> {

		@Override
		public int compare(MiPaneFieldState field1, MiPaneFieldState field2) {
			// Lookup has a side effect: a field without a stored position is given one here, so
			// comparing can grow the namespace.
			final int field1Position = lookupOrCalculateFieldPosition(field1);
			final int field2Position = lookupOrCalculateFieldPosition(field2);
			// Lower positions sort first, for example 0 before 2.
			return field1Position - field2Position;
		}
	}

	// ////////////////////////////////////////////////////////////////// INTERNAL CLASSES

	// Ensures that each (primary) column in the table exists in the store
	private final class McColumnOrderResolutionVisitor extends McAbstractAstTraversalVoidVisitor {

		@Override
		public void visitTableColumn(MiTableMember.MiTableColumn tableColumn) {
			// Columns and links both occupy a position keyed by their field state name.
			final MiKey fieldName = tableColumn.getFieldStateName();
			ensureColumnPositioned(fieldName);
			super.visitTableColumn(tableColumn);
		}

		@Override
		public void visitTableLink(MiTableMember.MiTableLink tableLink) {
			final MiKey fieldName = tableLink.getFieldStateName();
			ensureColumnPositioned(fieldName);
			super.visitTableLink(tableLink);
		}

		@Override
		public void visitTableConditional(MiTableMember.MiTableConditional conditionalTableMember) {
			// Each branch is visited with this same visitor, so columns inside any branch of a
			// conditional also receive positions.
			for (final MiTableMember.MiTableConditional.MiBranch branch: conditionalTableMember.getSyntaxChildren()) {
				branch.acceptVoid(this);
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////// FIELDS

	private static final Logger logger = LoggerFactory.getLogger(McColumnOrderManager.class);

	private final MiMetadataContext metadataContext;
	private final McColumnOrderComparator comparator;

	// //////////////////////////////////////////////////////////////////////// PUBLIC METHODS

	public static McColumnOrderManager create(McPaneStateCommonTable table) {
		// The manager works entirely on the table's metadata context, so two managers on the same
		// context share one column order.
		final MiMetadataContext metadataContext = table.getMetadataContext();
		return new McColumnOrderManager(metadataContext);
	}

	private McColumnOrderManager(MiMetadataContext metadataContext) {
		this.metadataContext = metadataContext;
		this.comparator = new McColumnOrderComparator();
	}

	/**
	 * Traverses the view and ensures that every column (named) that exists in the view
	 * has been given a position in the data group.
	 * @param mdmlView the MDML view where primary columns may be found.
	 */
	public void ensureLayoutColumnsPositioned(MiOpt<MiView> mdmlView) {
		// An absent view positions nothing; columns are then positioned later when the comparator
		// first meets them.
		if (mdmlView.isDefined()) {
			final McColumnOrderResolutionVisitor columnOrderResolutionVisitor = new McColumnOrderResolutionVisitor();
			mdmlView.get().acceptVoid(columnOrderResolutionVisitor);
		}
	}

	private void ensureColumnPositioned(MiKey fieldName) {
		final MiMetadataKey columnPositionKey = createColumnPositionKey(fieldName);
		final MiOpt<Integer> pullPosition = pullPosition(columnPositionKey);
		if (!pullPosition.isDefined()) {
			// With positions 0, 1 and 2 already stored the count is 3, so the new column gets 3
			// and sits last.
			final int columnPosition = getNumberOfPositionedColumns();
			pushPosition(columnPositionKey, columnPosition);
		}
	}

	public Comparator<MiPaneFieldState> getComparator() {
		return this.comparator;
	}

	// ////////////////////////////////////////////////////////////////////////////// POSITION MANAGEMENT

	private int lookupOrCalculateFieldPosition(MiPaneFieldState field) {
		final MiOpt<Integer> positionValuePtr = pullPosition(field);
		if (positionValuePtr.isDefined()) {
			return positionValuePtr.get();
		} else {
			final int columnPosition = getNumberOfPositionedColumns();
			pushPosition(field, columnPosition);
			return columnPosition;
		}
	}

	private MiOpt<Integer> pullPosition(MiPaneFieldState field) {
		final MiMetadataKey columnPositionKey = createColumnPositionKey(field);
		return pullPosition(columnPositionKey);
	}

	private MiOpt<Integer> pullPosition(MiMetadataKey columnPositionKey) {
		// The empty default provider means a name with no stored entry yields a value whose
		// toInteger is undefined.
		final MiMetadataValue fieldPositionValue = this.metadataContext.pullMetadata(columnPositionKey, McMetadataDefaultValueProvider.empty());
		return fieldPositionValue.toInteger();
	}

	private void pushPosition(MiPaneFieldState field, int position) {
		final MiMetadataKey columnPositionKey = createColumnPositionKey(field);
		pushPosition(columnPositionKey, position);
	}

	private void pushPosition(MiMetadataKey columnPositionKey, int position) {
		this.metadataContext.pushMetadata(columnPositionKey, McMetadataValue.create(position), MeMetadataPushPolicy.BECOME_DEFAULT);
	}

	private static MiMetadataKey createColumnPositionKey(MiPaneFieldState field) {
		final MiKey fieldName = field.getName();
		return createColumnPositionKey(fieldName);

	}

	private static MiMetadataKey createColumnPositionKey(MiKey fieldName) {
		return McMetadataKey.create(McPaneStateMetadataKeys.COLUMN_POSITIONS_NAMESPACE, fieldName);
	}

	private int getNumberOfPositionedColumns() {
		int result = 0;
		// Only the number of names matters here; their stored values are not read.
		for (@SuppressWarnings("unused") final MiKey ignore: this.metadataContext.enumerateMetadataNames(McPaneStateMetadataKeys.COLUMN_POSITIONS_NAMESPACE)) {
			result++;
		}
		return result;
	}

	/**
	 * With no field to the left, the column moves to position 0, the leftmost place.
	 */
	public void updatePosition(MiPaneFieldState fieldToPosition, MiOpt<MiPaneFieldState> fieldToTheLeftPtr) {
		final int targetPosition = findTargetPositionAndMoveColumns(fieldToPosition, fieldToTheLeftPtr);
		pushPosition(fieldToPosition, targetPosition);
	}

	private int findTargetPositionAndMoveColumns(MiPaneFieldState fieldToPosition, MiOpt<MiPaneFieldState> fieldToTheLeftPtr) {
		final int targetPosition = getTargetPosition(fieldToTheLeftPtr);
		final MiOpt<Integer> existingPositionPtr = pullPosition(fieldToPosition);
		// A field without a stored position is treated as beyond every other column, so it always
		// takes the left-move branch below.
		final int existingPosition = existingPositionPtr.getElse(Integer.MAX_VALUE);
		// Left move example: a column at 3 placed right of the column at 0 gives target 1;
		// positions 1 and 2 become 2 and 3, and the column takes 1. For an unpositioned column
		// every position from the target upward shifts by one.
		if (existingPosition < targetPosition) {
			// Move column right
			final int adjustedTargetPosition = targetPosition - 1;
			decrementFromTo(existingPosition, adjustedTargetPosition);
			return adjustedTargetPosition;
		} else {
			// Move column left
			incrementFromTo(targetPosition, existingPosition);
			return targetPosition;
		}
	}

	private void decrementFromTo(int from, int to) {
		for (final Map.Entry<Integer, MiMetadataKey> keyPositionPair: pullAllPositions().entrySetTS()) {
			final int position = keyPositionPair.getKey();
			// The moved column's own position equals from and is excluded, so only the columns it
			// passes shift left.
			if ((position > from) && (position <= to)) {
				final MiMetadataKey key = keyPositionPair.getValue();
				pushPosition(key, position - 1);
			}
		}
	}

	private void incrementFromTo(int from, int to) {
		for (final Map.Entry<Integer, MiMetadataKey> keyPositionPair: pullAllPositions().entrySetTS()) {
			final int position = keyPositionPair.getKey();
			// The range stops below to, which is the moved column's old slot, so the moved column
			// itself is not shifted.
			if ((position >= from) && (position < to)) {
				final MiMetadataKey key = keyPositionPair.getValue();
				pushPosition(key, (position + 1));
			}
		}
	}

	/**
	 * Builds a map from position to metadata key for all stored names; names whose value is not an
	 * integer are skipped.
	 */
	private MiMap<Integer, MiMetadataKey> pullAllPositions() {
		final MiMap<Integer, MiMetadataKey> result = McTypeSafe.createHashMap();
		for (final MiKey columnName: this.metadataContext.enumerateMetadataNames(McPaneStateMetadataKeys.COLUMN_POSITIONS_NAMESPACE)) {
			final MiMetadataKey key = createColumnPositionKey(columnName);
			final MiMetadataValue positionValue = this.metadataContext.pullMetadata(key, McMetadataDefaultValueProvider.empty());
			final MiOpt<Integer> positionValuePtr = positionValue.toInteger();
			if (positionValuePtr.isDefined()) {
				final Integer position = positionValuePtr.get();
				if (logger.isDebugEnabled() && result.containsKeyTS(position)) {
					logger.debug("The column position '{}' was occupied by more than one column.", position);
				}
				// When two names share a position, the one enumerated later replaces the earlier
				// in the map, so only one of them is shifted by a move.
				result.put(position, key);
			}
		}
		return result;
	}

	private int getTargetPosition(MiOpt<MiPaneFieldState> fieldToTheLeftPtr) {
		if (fieldToTheLeftPtr.isDefined()) {
			final MiPaneFieldState fieldToTheLeft = fieldToTheLeftPtr.get();
			// The target is the slot just right of the given field; that field is positioned first
			// if it had no position yet.
			return 1 + lookupOrCalculateFieldPosition(fieldToTheLeft);
		}
		return 0;
	}

	// //////////////////////////////////////////////// toString
	@Override
	public String toString() {
		return "McColumnOrderManager";
	}
}

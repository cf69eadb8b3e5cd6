/*
 * Collects the data partitions of one pane request in the order they are added and turns them into
 * serializable McWirePartition objects. addDataPartition stores each call's arguments as an
 * McDataPartition, and the workspace reads them back through partitions and
 * getPrimaryDataPartitionId. toWire asks each partition's provider for its optimized fetch command
 * and copies out the category, fields, restriction and restore data. A visitor over the command's
 * context then adds the record, row, foreign key or initialize flag that this context kind
 * carries.
 */
package com.zalralix.client.pane.proxy.local;

import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategy;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace;
import com.zalralix.requestrunner.request.MeDataFetchOptimizationVariant;
import com.zalralix.requestrunner.request.MiDataFetchCommandDescriptor;
import com.zalralix.requestrunner.request.MiDataFetchCommandDescriptor.MeCommandCategory;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The data providers of a pane request. toWire takes what the server needs of each: the kind of fetch, the fields, the
 * restriction and the record to keep or look for.
 */
public final class McDataPartitions implements MiPaneProxy4Model.MiDataPartitions, MiPaneProxy4Workspace.MiDataPartitionList {

	/**
	 * Kept in insertion order, with no check for duplicate ids and no limit on how many partitions
	 * are marked primary.
	 */
	private final List<McDataPartition> partitions = new ArrayList<>();

	@Override
	public void addDataPartition(final MiIdentifier dataPartitionID, final MiDataProvider dataProvider, final MiFieldList fieldNames,
			final MiOpt<MiRestoreData> optRestoreData, final boolean isPrimary, final MeDataFetchOptimizationVariant optimizedVariant,
			final Collection<MiFocusStrategy> focusStrategies, final boolean keepFocus) {
		this.partitions.add(new McDataPartition(dataPartitionID, dataProvider, fieldNames, optRestoreData, isPrimary, optimizedVariant, focusStrategies,
				keepFocus));
	}

	@Override
	public MiWrap<MiPaneProxy4Workspace.MiDataPartitionList> getWrappedForWorkspace() {
		return McWrap.wrap(this);
	}

	@Override
	public Iterable<MiPaneProxy4Workspace.MiDataPartition> partitions() {
		// Returns a copy, so iterating it is unaffected by partitions added later and cannot
		// change this list.
		return new ArrayList<>(this.partitions);
	}

	@Override
	public MiOpt<MiIdentifier> getPrimaryDataPartitionId() {
		// The first partition added with isPrimary set wins; when no partition is primary, the
		// result is empty.
		for(final McDataPartition partition : this.partitions) {
			if(partition.primary) {
				return McOpt.opt(partition.id);
			}
		}
		return McOpt.none();
	}

	/** What the server reads of each partition, taken now. */
	public List<McWirePartition> toWire() {
		// Yields one wire entry per partition, in the same order, and asks the providers afresh on
		// every call.
		final List<McWirePartition> wire = new ArrayList<>();
		for(final McDataPartition partition : this.partitions) {
			wire.add(partition.toWire());
		}
		return wire;
	}

	/**
	 * Holds the arguments of one addDataPartition call. It answers the workspace by delegating to
	 * its data provider with the stored field list.
	 */
	static final class McDataPartition implements MiPaneProxy4Workspace.MiDataPartition {
		final MiIdentifier id;
		final MiDataProvider provider;
		final MiFieldList fields;
		final MiOpt<MiRestoreData> restoreData;
		final boolean primary;
		final MeDataFetchOptimizationVariant variant;
		final Collection<MiFocusStrategy> focusStrategies;
		final boolean keepFocus;

		McDataPartition(final MiIdentifier id, final MiDataProvider provider, final MiFieldList fields, final MiOpt<MiRestoreData> restoreData,
				final boolean primary, final MeDataFetchOptimizationVariant variant, final Collection<MiFocusStrategy> focusStrategies, final boolean keepFocus) {
			this.id = id;
			this.provider = provider;
			this.fields = fields;
			this.restoreData = restoreData;
			this.primary = primary;
			this.variant = variant;
			// Copied so that later changes to the caller's collection do not reach this partition;
			// getFocusStrategies hands out a further copy.
			this.focusStrategies = new ArrayList<>(focusStrategies);
			this.keepFocus = keepFocus;
		}

		@Override
		public MiIdentifier getId() {
			return this.id;
		}

		@Override
		public MiDataFetchCommandDescriptor getCommandDescriptor() {
			return this.provider.getDataFetchCommandDescriptor(this.fields, false);
		}

		@Override
		public MiDataFetchCommandDescriptor getOptimizedCommandDescriptor() {
			return this.provider.getOptimizedDataFetchCommandDescriptor(this.fields, false, this.variant);
		}

		@Override
		public MiDataFetchCommandDescriptor.MiReuseExistingDataContext getReuseCommandDescriptor() {
			return this.provider.getReuseDataFetchCommandDescriptor(this.fields);
		}

		@Override
		public Collection<MiFocusStrategy> getFocusStrategies() {
			return new ArrayList<>(this.focusStrategies);
		}

		@Override
		public MiOpt<MiRestriction> getPreviousRestriction() {
			return this.provider.getInputRestriction();
		}

		@Override
		public MiOpt<MiRestoreData> getReadRestoreData() {
			return this.restoreData;
		}

		McWirePartition toWire() {
			// The wire form is built from the optimized descriptor, using the variant given when
			// the partition was added, not from the plain command descriptor.
			final MiDataFetchCommandDescriptor command = getOptimizedCommandDescriptor();
			final McWirePartition wire = new McWirePartition(this.id, command.getCommandCategory(), command.getFieldList(), this.primary, this.keepFocus,
					this.focusStrategies);
			// An absent restriction or restore data becomes null here, and the wire getters wrap
			// it again on the way out.
			wire.inputRestriction = getPreviousRestriction().getElse(null);
			wire.restoreData = this.restoreData.getElse(null);
			// The visitor fills only the fields that the command's context kind carries. Every
			// field it leaves untouched keeps its default of false or null.
			command.accept(new MiDataFetchCommandDescriptor.MiVisitor<Void>() {
				@Override
				public Void visit(final MiDataFetchCommandDescriptor.MiCardContext context) {
					wire.initializeBeforeCreate = context.isInitializeBeforeCreate();
					return null;
				}

				@Override
				public Void visit(final MiDataFetchCommandDescriptor.MiTableContext context) {
					wire.initializeBeforeCreate = context.isInitializeBeforeCreate();
					return null;
				}

				@Override
				public Void visit(final MiDataFetchCommandDescriptor.MiPrimaryKeyQueryContext context) {
					wire.record = context.getSpecificRecordValue().getElse(null);
					// Prefers the specific record's current row index and falls back to the added
					// record's row index. For example, a current row of 4 gives 4 even when an
					// added row of 7 exists; with neither, the row stays null.
					wire.row = context.getSpecificRecordCurrentRowIndex().getElse(context.getAddedRecordRowIndex().getElse(null));
					return null;
				}

				@Override
				public Void visit(final MiDataFetchCommandDescriptor.MiCustomDataContext context) {
					// A custom data context adds nothing beyond the common fields set above.
					return null;
				}

				@Override
				public Void visit(final MiDataFetchCommandDescriptor.MiForeignKeyQueryContext context) {
					wire.foreignKey = context.getForeignKeyDescriptor();
					// For a foreign key query, the record is the current record, stored next to
					// the descriptor.
					wire.record = context.getCurrentRecord().getElse(null);
					return null;
				}

				@Override
				public Void visit(final MiDataFetchCommandDescriptor.MiReuseExistingDataContext context) {
					wire.record = context.getCurrentRecordValue().getElse(null);
					return null;
				}
			});
			return wire;
		}
	}

	/** One data provider's fetch as the server reads it. */
	public static final class McWirePartition implements Serializable {
		private static final long serialVersionUID = 1L;

		private final MiIdentifier id;
		private final MeCommandCategory category;
		private final MiFieldList fields;
		private final boolean primary;
		private final boolean keepFocus;
		/**
		 * The concrete ArrayList type is Serializable, which the List interface does not promise;
		 * the constructor copies the caller's collection into it.
		 */
		private final ArrayList<MiFocusStrategy> focusStrategies;
		/**
		 * The constructor leaves these package-private fields unset, and McDataPartition.toWire
		 * fills them in afterwards; null means the fetch had no such value.
		 */
		boolean initializeBeforeCreate;
		MiRestriction inputRestriction;
		MiRestoreData restoreData;
		MiRecordValue record;
		Integer row;
		MiForeignKeyDescriptor foreignKey;

		McWirePartition(final MiIdentifier id, final MeCommandCategory category, final MiFieldList fields, final boolean primary, final boolean keepFocus,
				final Collection<MiFocusStrategy> focusStrategies) {
			this.id = id;
			this.category = category;
			this.fields = fields;
			this.primary = primary;
			this.keepFocus = keepFocus;
			this.focusStrategies = new ArrayList<>(focusStrategies);
		}

		public MiIdentifier getId() {
			return this.id;
		}

		public MeCommandCategory getCategory() {
			return this.category;
		}

		/**
		 * Reads the names from the stored field list on each call rather than copying them at
		 * construction.
		 */
		public List<MiKey> getFieldNames() {
			return this.fields.getFieldNames();
		}

		public boolean isPrimary() {
			return this.primary;
		}

		public List<MiFocusStrategy> getFocusStrategies() {
			return new ArrayList<>(this.focusStrategies);
		}

		public boolean isInitializeBeforeCreate() {
			return this.initializeBeforeCreate;
		}

		public MiOpt<MiRestriction> getInputRestriction() {
			return McOpt.opt(this.inputRestriction);
		}

		public MiOpt<MiRestoreData> getRestoreData() {
			return McOpt.opt(this.restoreData);
		}

		/** The record to keep, look for, or search from. */
		public MiOpt<MiRecordValue> getRecord() {
			return McOpt.opt(this.record);
		}

		public MiOpt<Integer> getRow() {
			return McOpt.opt(this.row);
		}

		public MiOpt<MiForeignKeyDescriptor> getForeignKey() {
			return McOpt.opt(this.foreignKey);
		}

		@Override
		public String toString() {
			// Shows only the id, category and field names; the record, row and restriction are
			// left out.
			return "McWirePartition [" + this.id + " " + this.category + " " + getFieldNames() + "]";
		}
	}
}

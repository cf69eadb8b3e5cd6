/*
 * Describes the link between a pane and its parent as one of four final subclasses, created by the
 * connection factory methods of the workspace proxy. Each subclass dispatches to the matching
 * visit method of a visitor. Each also reports whether its immediate parent binds it: McFix
 * answers false, and the other three answer true. Only McSingleRecord and McMultiRecord override
 * getForeignKey; the base version returns none.
 */
package com.zalralix.client.workspace.proxy.local;

import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiRestrictionDescriptor;
import com.zalralix.api.workspace.request.connection.MiReversedForeignKeyDescriptor;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Model.MiConnectionDescriptor;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.io.Serializable;

/**
 * How a pane of a workspace request hangs on its parent: fixed (with, mount), native (transparent), one record found by
 * a foreign key (bind), or the records that point at the parent's record (restriction).
 */
public abstract class McConnection implements MiConnectionDescriptor, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set by each subclass constructor with a constant, never by the code that creates the
	 * connection.
	 */
	private final boolean boundByImmediateParent;

	McConnection(final boolean boundByImmediateParent) {
		this.boundByImmediateParent = boundByImmediateParent;
	}

	@Override
	public boolean isBoundByImmediateParent() {
		return this.boundByImmediateParent;
	}

	/** The foreign key that links the pane to its parent: as declared for bind, reversed for restriction. */
	public MiOpt<MiForeignKeyDescriptor> getForeignKey() {
		return McOpt.none();
	}

	static final class McFix extends McConnection implements MiFixConnection {
		private static final long serialVersionUID = 1L;

		McFix() {
			super(false);
		}

		@Override
		public <T> T accept(final MiVisitor<T> visitor) {
			return visitor.visit(this);
		}
	}

	static final class McNative extends McConnection implements MiNativeConnection {
		private static final long serialVersionUID = 1L;

		McNative() {
			super(true);
		}

		@Override
		public <T> T accept(final MiVisitor<T> visitor) {
			return visitor.visit(this);
		}
	}

	static final class McSingleRecord extends McConnection implements MiSingleRecordConnection {
		private static final long serialVersionUID = 1L;
		/**
		 * getForeignKeyDescriptor returns this key directly, and getForeignKey returns it wrapped
		 * in an option.
		 */
		private final MiForeignKeyDescriptor foreignKey;

		McSingleRecord(final MiForeignKeyDescriptor foreignKey) {
			super(true);
			this.foreignKey = foreignKey;
		}

		@Override
		public MiForeignKeyDescriptor getForeignKeyDescriptor() {
			return this.foreignKey;
		}

		@Override
		public MiOpt<MiForeignKeyDescriptor> getForeignKey() {
			return McOpt.opt(this.foreignKey);
		}

		@Override
		public <T> T accept(final MiVisitor<T> visitor) {
			return visitor.visit(this);
		}
	}

	static final class McMultiRecord extends McConnection implements MiMultiRecordConnection {
		private static final long serialVersionUID = 1L;
		private final MiRestrictionDescriptor restriction;

		McMultiRecord(final MiRestrictionDescriptor restriction) {
			super(true);
			this.restriction = restriction;
		}

		@Override
		public MiRestrictionDescriptor getRestrictionDescriptor() {
			return this.restriction;
		}

		@Override
		public MiOpt<MiForeignKeyDescriptor> getForeignKey() {
			// The cast requires the restriction to be a McRestrictionDescriptor, as made by
			// createRestrictionDescriptor of the workspace proxy; any other implementation fails
			// here with a ClassCastException. The reversed key is turned back into its normal form
			// before it is wrapped.
			return McOpt.opt(((McRestrictionDescriptor)this.restriction).getReversed().asNormal());
		}

		@Override
		public <T> T accept(final MiVisitor<T> visitor) {
			return visitor.visit(this);
		}
	}

	/** The records of the pane whose foreign key holds the parent's key. */
	static final class McRestrictionDescriptor implements MiRestrictionDescriptor {
		private static final long serialVersionUID = 1L;
		private final MiReversedForeignKeyDescriptor reversed;

		McRestrictionDescriptor(final MiReversedForeignKeyDescriptor reversed) {
			this.reversed = reversed;
		}

		MiReversedForeignKeyDescriptor getReversed() {
			return this.reversed;
		}
	}
}

/*
 * Builds reusable predicates over MiPaneFieldState that check one property each of a field state,
 * such as closed, derived, secret, projection membership or name. Predicates with no arguments are
 * kept as shared constants. Those that take a row, name or model name create a new instance per
 * call, capturing the argument.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.messages.McClientText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.McPredicate;
import com.zalralix.util.collections.MiPredicate;

public final class McPaneFieldPredicates {
	private McPaneFieldPredicates() {}

	/**
	 * The optional row is passed straight to the candidate, which decides what an absent row
	 * means.
	 */
	public static MiPredicate<MiPaneFieldState> isClosed(final MiOpt<Integer> row) {
		return new McPredicate<MiPaneFieldState>() {
			@Override
			public boolean satisfiedBy(final MiPaneFieldState candidate) {
				return candidate.isClosed(row);
			}
		};
	}

	/**
	 * Exact negation of isClosed for the same row, so a field matches one of the two and never
	 * both.
	 */
	public static MiPredicate<MiPaneFieldState> isOpen(final MiOpt<Integer> row) {
		return new McPredicate<MiPaneFieldState>() {
			@Override
			public boolean satisfiedBy(final MiPaneFieldState candidate) {
				return !candidate.isClosed(row);
			}
		};
	}

	/**
	 * Has no state, so a single shared instance serves every caller.
	 */
	private static final MiPredicate<MiPaneFieldState> IS_DERIVED = new McPredicate<MiPaneFieldState>() {
		@Override
		public boolean satisfiedBy(final MiPaneFieldState candidate) {
			return candidate.isDerived();
		}
	};

	public static MiPredicate<MiPaneFieldState> isDerived() {
		return IS_DERIVED;
	}

	private static final MiPredicate<MiPaneFieldState> IS_LABEL = new McPredicate<MiPaneFieldState>() {
		@Override
		public boolean satisfiedBy(final MiPaneFieldState candidate) {
			return candidate.isLabel();
		}
	};

	public static MiPredicate<MiPaneFieldState> isLabel() {
		return IS_LABEL;
	}

	private static final MiPredicate<MiPaneFieldState> IS_SECRET = new McPredicate<MiPaneFieldState>() {
		@Override
		public boolean satisfiedBy(final MiPaneFieldState candidate) {
			return candidate.isSecret();
		}
	};

	public static MiPredicate<MiPaneFieldState> isSecret() {
		return IS_SECRET;
	}

	public static MiPredicate<MiPaneFieldState> isInProjection(final MiKey projectionName) {
		return new McPredicate<MiPaneFieldState>() {
			@Override
			public boolean satisfiedBy(final MiPaneFieldState candidate) {
				return candidate.isInProjection(projectionName);
			}
		};
	}

	/**
	 * Compares the candidate's name, not any title, with the given key.
	 */
	public static MiPredicate<MiPaneFieldState> hasName(final MiKey layoutName) {
		return new McPredicate<MiPaneFieldState>() {
			@Override
			public boolean satisfiedBy(final MiPaneFieldState candidate) {
				return candidate.getName().equalsTS(layoutName);
			}
		};
	}

	/**
	 * A field counts as titled only when its title differs from the default untitled text
	 * generated from its own name.
	 */
	public static MiPredicate<MiPaneFieldState> hasTitle() {
		return new McPredicate<MiPaneFieldState>() {
			@Override
			public boolean satisfiedBy(final MiPaneFieldState candidate) {
				return !candidate.getTitle().equalsTS(McClientText.untitledField(candidate.getName()));
			}
		};
	}

	/**
	 * Plain substring test anywhere in the name, so both "parent.x" and "a.parent.b" match.
	 */
	public static MiPredicate<MiPaneFieldState> isExternalField() {
		return new McPredicate<MiPaneFieldState>() {
			@Override
			public boolean satisfiedBy(final MiPaneFieldState candidate) {
				return candidate.getName().asString().contains("parent.");
			}
		};
	}

	public static MiPredicate<MiPaneFieldState> hasModelName(final MiKey modelName) {
		return new McPredicate<MiPaneFieldState>() {
			@Override
			public boolean satisfiedBy(final MiPaneFieldState candidate) {
				return candidate.getModelName().equalsTS(modelName);
			}
		};
	}

	/**
	 * Matches fields that have unsaved changes and are not closed for the given row.
	 */
	public static MiPredicate<MiPaneFieldState> isDirtyAndEditable(final MiOpt<Integer> row) {
		return new McPredicate<MiPaneFieldState>() {
			@Override
			public boolean satisfiedBy(final MiPaneFieldState candidate) {
				if(candidate.isDirty() && !candidate.isClosed(row)) {
					return true;
				}
				return false;
			}
		};
	}

}

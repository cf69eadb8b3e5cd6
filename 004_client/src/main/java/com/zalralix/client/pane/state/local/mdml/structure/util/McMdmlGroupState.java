/*
 * Immutable stack of group settings for MDML structure: each node holds the two closed
 * expressions, a frame flag and metadata, sortable and filterable expressions, plus a link to the
 * node it was pushed onto. push builds a new node on top of the current one. It takes each value
 * from its arguments when that value is defined and otherwise inherits it from the current node,
 * so settings cascade down nested groups. pop returns the link, and the shared undefined node
 * starts the chain with every value empty.
 */
package com.zalralix.client.pane.state.local.mdml.structure.util;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.client.pane.state.local.mdml.type.MeMdmlTypeOpen;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

public final class McMdmlGroupState implements MiMdmlGroupState {
	/**
	 * Bottom of every chain: all seven options are empty, so pop on it yields an empty option and
	 * nodes pushed onto it inherit nothing.
	 */
	private static final MiMdmlGroupState NULL = new McMdmlGroupState(
			McOpt.<MiMdmlGroupState> none(),
			McOpt.<MiExpression<McBooleanDataValue>> none(),
			McOpt.<MiExpression<McBooleanDataValue>> none(),
			McOpt.<Boolean> none(),
			McOpt.<MiExpression<McBooleanDataValue>> none(),
			McOpt.<MiExpression<McBooleanDataValue>> none(),
			McOpt.<MiExpression<McBooleanDataValue>> none());

	public static MiMdmlGroupState undefined() {
		return NULL;
	}

	/**
	 * Node this one was pushed onto; push always fills it with the receiver, so it is empty only
	 * for the undefined node.
	 */
	private final MiOpt<MiMdmlGroupState> next;
	/**
	 * The closed expressions are not passed to push directly; they are derived there from the open
	 * specification.
	 */
	private final MiOpt<MiExpression<McBooleanDataValue>> closedCreate;
	private final MiOpt<MiExpression<McBooleanDataValue>> closedUpdate;
	private final MiOpt<Boolean> frame;
	private final MiOpt<MiExpression<McBooleanDataValue>> metadataExpression;
	private final MiOpt<MiExpression<McBooleanDataValue>> sortableExpression;
	private final MiOpt<MiExpression<McBooleanDataValue>> filterableExpression;

	private McMdmlGroupState(
			MiOpt<MiMdmlGroupState> next,
			MiOpt<MiExpression<McBooleanDataValue>> closedExprCreate,
			MiOpt<MiExpression<McBooleanDataValue>> closedExprUpdate,
			MiOpt<Boolean> frame,
			MiOpt<MiExpression<McBooleanDataValue>> metadataExpression,
			MiOpt<MiExpression<McBooleanDataValue>> sortableExpression,
			MiOpt<MiExpression<McBooleanDataValue>> filterableExpression) {
		this.next = next;
		this.closedCreate = closedExprCreate;
		this.closedUpdate = closedExprUpdate;
		this.frame = frame;
		this.metadataExpression = metadataExpression;
		this.sortableExpression = sortableExpression;
		this.filterableExpression = filterableExpression;

	}

	@Override
	public MiMdmlGroupState push(MiOpt<String> newOpenSpecification, MiOpt<Boolean> newFrame,
			MiOpt<MiExpression<McBooleanDataValue>> newMetadataExpression,
			MiOpt<MiExpression<McBooleanDataValue>> newSortableExpression,
			MiOpt<MiExpression<McBooleanDataValue>> newFilterableExpression) {

		// An undefined specification is passed on as an empty string, so both lookups below always
		// receive a non-null value.
		final String spec = (newOpenSpecification.isDefined()) ? newOpenSpecification.get() : "";
		// The specification yields a create-time and an update-time closed expression; either may
		// come back empty, in which case the inherited one is kept below.
		final MiOpt<MiExpression<McBooleanDataValue>> closedArgCreate = MeMdmlTypeOpen.getClosedExpressionCreate(spec);
		final MiOpt<MiExpression<McBooleanDataValue>> closedArgUpdate = MeMdmlTypeOpen.getClosedExpressionUpdate(spec);

		// Each value falls back to the current node's value when the new one is empty: pushing
		// with only newFrame defined as true keeps the parent's closed, metadata, sortable and
		// filterable expressions and overrides just the frame.
		final MiOpt<MiExpression<McBooleanDataValue>> resultClosedArgCreate = closedArgCreate.isDefined() ? closedArgCreate : this.closedCreate;
		final MiOpt<MiExpression<McBooleanDataValue>> resultClosedArgUpdate = closedArgUpdate.isDefined() ? closedArgUpdate : this.closedUpdate;
		final MiOpt<Boolean> frameArg = newFrame.isDefined() ? newFrame : this.frame;
		final MiOpt<MiExpression<McBooleanDataValue>> metadataExpressionArg = newMetadataExpression.isDefined() ? newMetadataExpression : this.metadataExpression;
		final MiOpt<MiExpression<McBooleanDataValue>> sortableExpressionArg = newSortableExpression.isDefined() ? newSortableExpression : this.sortableExpression;
		final MiOpt<MiExpression<McBooleanDataValue>> filterableExpressionArg = newFilterableExpression.isDefined() ? newFilterableExpression
				: this.filterableExpression;

		// The current node becomes the link of the new one, so pop on the result returns exactly
		// this node and the receiver itself is left unchanged.
		final MiOpt<MiMdmlGroupState> thisPtr = McOpt.<MiMdmlGroupState> opt(this);
		return new McMdmlGroupState(thisPtr, resultClosedArgCreate, resultClosedArgUpdate, frameArg, metadataExpressionArg, sortableExpressionArg,
				filterableExpressionArg);
	}

	@Override
	public MiOpt<MiMdmlGroupState> pop() {
		return this.next;
	}

	@Override
	public MiOpt<MiExpression<McBooleanDataValue>> getClosedCreate() {
		return this.closedCreate;
	}

	@Override
	public MiOpt<MiExpression<McBooleanDataValue>> getClosedUpdate() {
		return this.closedUpdate;
	}

	@Override
	public MiOpt<Boolean> isFrame() {
		return this.frame;
	}

	@Override
	public MiOpt<MiExpression<McBooleanDataValue>> getMetadataExpression() {
		return this.metadataExpression;
	}

	@Override
	public MiOpt<MiExpression<McBooleanDataValue>> getSortableExpression() {
		return this.sortableExpression;
	}

	@Override
	public MiOpt<MiExpression<McBooleanDataValue>> getFilterableExpression() {
		return this.filterableExpression;
	}

	/**
	 * The hash uses the same four fields that equals compares, the two closed expressions, the
	 * frame and the link, combined with the usual multiplier 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result	+ ((this.closedCreate == null) ? 0 : this.closedCreate.hashCode());
		result = prime * result	+ ((this.closedUpdate == null) ? 0 : this.closedUpdate.hashCode());
		result = prime * result	+ ((this.frame == null) ? 0 : this.frame.hashCode());
		result = prime * result	+ ((this.next == null) ? 0 : this.next.hashCode());
		return result;
	}

	/**
	 * Two states are equal when their closed expressions, frame flag and link are equal; the link
	 * is compared with its own equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final McMdmlGroupState other = (McMdmlGroupState) obj;
		if (this.closedCreate == null) {
			if (other.closedCreate != null) {
				return false;
			}
		} else if (!this.closedCreate.equals(other.closedCreate)) {
			return false;
		}
		if (this.closedUpdate == null) {
			if (other.closedUpdate != null) {
				return false;
			}
		} else if (!this.closedUpdate.equals(other.closedUpdate)) {
			return false;
		}
		if (this.frame == null) {
			if (other.frame != null) {
				return false;
			}
		} else if (!this.frame.equals(other.frame)) {
			return false;
		}
		if (this.next == null) {
			if (other.next != null) {
				return false;
			}
		} else if (!this.next.equals(other.next)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Only the closed pair, the frame and the link are printed.
		final StringBuilder sb = new StringBuilder();
		sb.append("McMdmlGroupState [");
		sb.append("closed=(").append(this.closedCreate).append(',').append(this.closedUpdate).append(')');
		sb.append(", frame=").append(this.frame);
		sb.append(", next=").append(this.next);
		sb.append(']');
		return sb.toString();
	}
}

/*
 * Refers to a layout view by name together with its argument expressions, plus two shared special
 * values: UNDEFINED for no view and EMPTY for the layout's unnamed view. create returns UNDEFINED
 * for an undefined name. Otherwise it stores an unmodifiable copy of the arguments, so the
 * caller's list cannot change it later. Both special values have an undefined name and differ only
 * in the empty-view flag, which is why isDefined and equals check that flag too.
 */
package com.zalralix.api.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafeList;
import com.zalralix.util.typesafe.MiList;

public final class McLayoutView implements MiLayoutView {

	private static final long serialVersionUID = 1L;

	private static final McLayoutView UNDEFINED = new McLayoutView(McKey.undefined(), Collections.<MiExpression<McDataValue>> emptyList(), false);
	private static final McLayoutView EMPTY = new McLayoutView(McKey.undefined(), Collections.<MiExpression<McDataValue>> emptyList(), true);

	private final MiKey viewName;
	private final List<MiExpression<McDataValue>> arguments;
	/**
	 * Set only on EMPTY, where it makes a view without a name count as defined.
	 */
	private final boolean isEmptyView;

	private McLayoutView(final MiKey viewName, final List<MiExpression<McDataValue>> arguments, final boolean isEmptyView) {
		this.viewName = viewName;
		this.arguments = arguments;
		this.isEmptyView = isEmptyView;
	}

	public static MiLayoutView create(final MiKey viewName, final List<MiExpression<McDataValue>> arguments) {
		// Arguments given with an undefined name are dropped together with the name.
		return viewName.isDefined() ? new McLayoutView(viewName, Collections.unmodifiableList(new ArrayList<MiExpression<McDataValue>>(arguments)), false) : UNDEFINED;
	}

	/**
	 * An undefined name gives the undefined view.
	 */
	public static MiLayoutView createNoArgs(final MiKey viewName) {
		return create(viewName, Collections.<MiExpression<McDataValue>> emptyList());
	}

	public static MiLayoutView emptyLayoutView() {
		return EMPTY;
	}

	public static MiLayoutView undefined() {
		return UNDEFINED;
	}

	@Override
	public MiKey getViewName() {
		return viewName;
	}

	@Override
	public MiList<MiExpression<McDataValue>> getArguments() {
		// Each call wraps the stored list in a new McTypeSafeList.
		return new McTypeSafeList<MiExpression<McDataValue>>(arguments);
	}

	@Override
	public boolean isDefined() {
		return viewName.isDefined() || isEmptyView;
	}

	@Override
	public boolean isEmptyView() {
		return isEmptyView;
	}

	@Override
	public boolean equals(final Object obj) {
		if(!(obj instanceof McLayoutView)) {
			return false;
		}
		final McLayoutView other = (McLayoutView)obj;
		return isEmptyView == other.isEmptyView && viewName.equals(other.viewName) && arguments.equals(other.arguments);
	}

	@Override
	public int hashCode() {
		// Only the name is hashed, so views that differ just in arguments or in the empty-view
		// flag share a hash code.
		return viewName.hashCode();
	}

	@Override
	public String toString() {
		// EMPTY is tested first because it also has an undefined name.
		return isEmptyView ? "<empty view>" : viewName.isDefined() ? viewName.asString() + arguments : "<undefined view>";
	}
}

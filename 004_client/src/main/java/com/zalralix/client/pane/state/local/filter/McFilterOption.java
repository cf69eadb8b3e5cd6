/*
 * Immutable filter option that carries a name, a resolved title, a boolean restriction expression,
 * optional sort settings and two flags. Options are made either through the fixed "all" option or
 * through McBuilder, whose setters start from the same defaults as that option: an always-true
 * restriction, an undefined sort column, no sort order, metadata on and not default. The builder's
 * build step evaluates the title expression once. Equality and hashing look only at the default
 * flag, name, restriction and title, so two options that differ only in sorting or the metadata
 * flag compare equal.
 */
package com.zalralix.client.pane.state.local.filter;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.table.MeTableSortOrder;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

public final class McFilterOption implements MiFilterOption {

	/**
	 * Option that lets every row through: its restriction is McExpressionUtil.TRUE, it has no
	 * sorting, it is marked metadata and it is not default-selected. Its name is the key "all".
	 */
	public static MiFilterOption allFilterOption(MiPaneStateZalralix paneState) {
		return new McFilterOption(McKey.key("all"), McClientText.all(), McExpressionUtil.TRUE, McKey.undefined(), MeTableSortOrder.NONE, true,
				false);
	}

	/**
	 * An option with a fixed title, evaluated in the pane's context.
	 */
	public static McBuilder builder(MiKey name, MiText title, MiPaneStateZalralix paneState) {
		return builder(name, new McTitleExpression(title.asString()), paneState.getEvaluationContext());
	}

	/**
	 * The title stays unevaluated until build, so the context's values at that moment decide the
	 * text.
	 */
	public static McBuilder builder(MiKey name, MiTitleExpression titleExpression, MiEvaluationContext evaluationContext) {
		return new McBuilder(name, titleExpression, evaluationContext);
	}

	public static final class McBuilder implements MiFilterOption.MiBuilder<MiFilterOption, McBuilder> {

		private final MiKey name;
		private final MiTitleExpression titleExpression;
		private final MiEvaluationContext evaluationContext;
		/**
		 * The defaults below match allFilterOption, so a builder with no setter calls yields an
		 * unrestricted, unsorted metadata option.
		 */
		private MiExpression<McBooleanDataValue> restrictionExpression = McExpressionUtil.TRUE;
		private MiKey sortColumn = McKey.undefined();
		private MeTableSortOrder sortOrder = MeTableSortOrder.NONE;
		private boolean isMetadata = true;
		private boolean isDefault = false;

		private McBuilder(MiKey name, MiTitleExpression titleExpression, MiEvaluationContext evaluationContext) {
			this.name = name;
			this.titleExpression = titleExpression;
			this.evaluationContext = evaluationContext;
		}

		@Override
		public McBuilder restriction(MiExpression<McBooleanDataValue> expression) {
			this.restrictionExpression = expression;
			return this;
		}

		@Override
		public McBuilder sortColumn(MiKey _sortColumn) {
			this.sortColumn = _sortColumn;
			return this;
		}

		@Override
		public McBuilder sortOrder(MeTableSortOrder _sortOrder) {
			this.sortOrder = _sortOrder;
			return this;
		}

		@Override
		public McBuilder metadata(boolean metadata) {
			this.isMetadata = metadata;
			return this;
		}

		@Override
		public McBuilder defaultSelected(boolean defaultSelection) {
			this.isDefault = defaultSelection;
			return this;
		}

		@Override
		public MiFilterOption build() {
			// The title is resolved here once and stored as text, so later changes in the
			// evaluation context do not alter an option that is already built.
			MiText title = this.titleExpression.evaluate(this.evaluationContext);
			return new McFilterOption(this.name, title, this.restrictionExpression, this.sortColumn, this.sortOrder, this.isMetadata,
					this.isDefault);
		}

	}

	private final MiKey name;
	private final MiText title;
	private final MiExpression<McBooleanDataValue> restrictionExpression;
	private final MiKey sortColumn;
	private final MeTableSortOrder sortOrder;
	private final boolean isMetadata;
	private final boolean isDefault;

	/**
	 * Private, so instances come only from allFilterOption or McBuilder.build.
	 */
	private McFilterOption(MiKey name, MiText title, MiExpression<McBooleanDataValue> restriction, MiKey sortColumn, MeTableSortOrder sortOrder,
			boolean isMetadata, boolean isDefault) {
		this.name = name;
		this.title = title;
		this.restrictionExpression = restriction;
		this.sortColumn = sortColumn;
		this.sortOrder = sortOrder;
		this.isMetadata = isMetadata;
		this.isDefault = isDefault;
	}

	@Override
	public MiKey getName() {
		return this.name;
	}

	@Override
	public MiText getTitle() {
		return this.title;
	}

	@Override
	public boolean isDefaultSelected() {
		return this.isDefault;
	}

	@Override
	public MiExpression<McBooleanDataValue> getRestrictionExpression() {
		return this.restrictionExpression;
	}

	@Override
	public MiKey getSortColumn() {
		return this.sortColumn;
	}

	@Override
	public MeTableSortOrder getSortOrder() {
		return this.sortOrder;
	}

	/**
	 * Both parts are needed: for example, an option built without sortColumn keeps an undefined
	 * column and returns false even if sortOrder was set.
	 */
	@Override
	public boolean isSortingDefined() {
		if(this.sortColumn.isDefined() && this.sortOrder != MeTableSortOrder.NONE) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isMetadata() {
		return this.isMetadata;
	}

	@Override
	public int hashCode() {
		// Combines the same four fields that equals compares, using the constants 1231 and 1237
		// that Boolean.hashCode uses for true and false.
		final int prime = 31;
		int result = 1;
		result = (prime * result) + (this.isDefault ? 1231 : 1237);
		result = (prime * result) + (this.name == null ? 0 : this.name.hashCode());
		result = (prime * result) + (this.restrictionExpression == null ? 0 : this.restrictionExpression.hashCode());
		result = (prime * result) + (this.title == null ? 0 : this.title.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj == null) {
			return false;
		}
		// Requires an exact class match, so a different MiFilterOption implementation never equals
		// this one.
		if(getClass() != obj.getClass()) {
			return false;
		}
		final McFilterOption other = (McFilterOption)obj;
		if(this.isDefault != other.isDefault) {
			return false;
		}
		// A null field counts as equal only when the other side's field is also null.
		if(this.name == null) {
			if(other.name != null) {
				return false;
			}
		}
		else if(!this.name.equalsTS(other.name)) {
			return false;
		}
		if(this.restrictionExpression == null) {
			if(other.restrictionExpression != null) {
				return false;
			}
		}
		else if(!this.restrictionExpression.equals(other.restrictionExpression)) {
			return false;
		}
		if(this.title == null) {
			if(other.title != null) {
				return false;
			}
		}
		else if(!this.title.equalsTS(other.title)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Shows only name and title, so options that differ in restriction print alike.
		sb.append("McFilterOption: [").append(this.name).append(", ").append(this.title).append("]");
		return sb.toString();
	}

}

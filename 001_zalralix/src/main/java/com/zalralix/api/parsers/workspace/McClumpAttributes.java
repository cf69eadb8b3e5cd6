/*
 * Holds the attributes of a workspace clump. They are built through McBuilder, which takes the
 * name up front and lets size, tab style, minimized state and hide expression default until build
 * copies its current values into a new instance.
 */
package com.zalralix.api.parsers.workspace;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

public final class McClumpAttributes implements MiWorkspaceSemantics.MiClumpAttributes {

	private final MiKey name;
	private final MiKey abstractSize;
	private final boolean buttonTabs;
	private final boolean minimized;
	private final MiExpression<McBooleanDataValue> hideExpression;

	private McClumpAttributes(final McBuilder builder) {
		this.name = builder.name;
		this.abstractSize = builder.abstractSize;
		this.buttonTabs = builder.buttonTabs;
		this.minimized = builder.minimized;
		this.hideExpression = builder.hideExpression;
	}

	@Override
	public MiKey getName() {
		return this.name;
	}

	@Override
	public MiKey getAbstractSize() {
		return this.abstractSize;
	}

	@Override
	public boolean hasButtonTabs() {
		return this.buttonTabs;
	}

	@Override
	public boolean isMinimized() {
		return this.minimized;
	}

	@Override
	public MiExpression<McBooleanDataValue> getDefaultHideExpression() {
		return this.hideExpression;
	}

	/** Standard size, standard tabs, not minimized, never hidden. */
	public static final class McBuilder {
		private final MiKey name;
		/**
		 * Stays the undefined key when no size is given.
		 */
		private MiKey abstractSize = McKey.undefined();
		private boolean buttonTabs;
		private boolean minimized;
		/**
		 * The default hide expression is the constant FALSE expression.
		 */
		private MiExpression<McBooleanDataValue> hideExpression = McExpressionUtil.FALSE;

		public McBuilder(final MiKey name) {
			this.name = name;
		}

		public McBuilder abstractSize(final MiKey size) {
			this.abstractSize = size;
			return this;
		}

		public McBuilder buttonTabs(final boolean tabs) {
			this.buttonTabs = tabs;
			return this;
		}

		public McBuilder minimized(final boolean isMinimized) {
			this.minimized = isMinimized;
			return this;
		}

		public McBuilder hideExpression(final MiExpression<McBooleanDataValue> expression) {
			this.hideExpression = expression;
			return this;
		}

		/**
		 * Each build copies the builder's current values, so the builder can be changed and built
		 * again without altering instances already built.
		 */
		public MiWorkspaceSemantics.MiClumpAttributes build() {
			return new McClumpAttributes(this);
		}
	}
}

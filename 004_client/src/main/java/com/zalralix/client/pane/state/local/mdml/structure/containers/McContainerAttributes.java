/*
 * Immutable container attributes are built through McBuilder, whose fields start undefined or
 * empty until a setter fills them. build copies them into a new instance. When a layout context
 * was set, build first pushes the open expression and the frame setting onto that context as a
 * group state, and the caller must pop it after the container's members are built. The instance
 * keeps only the effective frame flag, while the builder also records whether frame was given at
 * all, and only that raw setting goes into the group state.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * Attributes read from a container declaration. Unset attributes stay undefined.
 */
public final class McContainerAttributes implements MiContainerAttributes {

	public static final class McBuilder {
		private MiKey name = McKey.undefined();
		private MiTitleExpression titleExpression = McTitleExpression.undefined();
		private MiOpt<String> open = McOpt.none();
		private boolean frame;
		/**
		 * frame is the effective flag, while frameSetting keeps the value as given so that an
		 * unset frame can be told apart from an explicit false.
		 */
		private MiOpt<Boolean> frameSetting = McOpt.none();
		private MiOpt<MiLayoutContext<?>> layoutContext = McOpt.none();

		/**
		 * The string form wraps the name with McKey.key, while the MiKey overload takes the key as
		 * it is.
		 */
		public McBuilder name(final String containerName) {
			this.name = McKey.key(containerName);
			return this;
		}

		public McBuilder name(final MiKey containerName) {
			this.name = containerName;
			return this;
		}

		public McBuilder titleExpression(final MiTitleExpression expression) {
			this.titleExpression = expression;
			return this;
		}

		public McBuilder open(final String openExpression) {
			this.open = McOpt.opt(openExpression);
			return this;
		}

		/**
		 * A missing frame attribute means no frame.
		 */
		public McBuilder frame(final Boolean hasFrame) {
			// Both null and FALSE give false here.
			this.frame = hasFrame != null && hasFrame.booleanValue();
			this.frameSetting = McOpt.opt(hasFrame);
			return this;
		}

		public McBuilder layoutContext(final MiLayoutContext<?> context) {
			this.layoutContext = McOpt.<MiLayoutContext<?>> opt(context);
			return this;
		}

		/**
		 * With a layout context, the container's open and frame settings become the group state of
		 * its members: the caller pops it once they are built.
		 */
		public MiContainerAttributes build() {
			// Each build call with a context pushes once, so building twice from one builder
			// pushes two group states that both need popping.
			if (this.layoutContext.isDefined()) {
				// Only open and frame feed the group state; the remaining three slots are passed
				// empty.
				this.layoutContext.get().pushGroupState(this.open, this.frameSetting, McOpt.none(), McOpt.none(), McOpt.none());
			}
			return new McContainerAttributes(this);
		}
	}

	private final MiKey name;
	private final MiTitleExpression titleExpression;
	private final MiOpt<String> open;
	/**
	 * Only the effective flag is kept, so an unset frame and an explicit false look the same on
	 * the instance.
	 */
	private final boolean frame;
	private final MiOpt<MiLayoutContext<?>> layoutContext;

	private McContainerAttributes(final McBuilder builder) {
		this.name = builder.name;
		this.titleExpression = builder.titleExpression;
		this.open = builder.open;
		this.frame = builder.frame;
		this.layoutContext = builder.layoutContext;
	}

	@Override
	public MiKey getName() {
		return this.name;
	}

	@Override
	public MiTitleExpression getTitleExpression() {
		return this.titleExpression;
	}

	public MiOpt<String> getOpen() {
		return this.open;
	}

	public MiOpt<MiLayoutContext<?>> getLayoutContext() {
		return this.layoutContext;
	}

	@Override
	public String toString() {
		return "McContainerAttributes [name=" + this.name + ", open=" + this.open + ", frame=" + this.frame + "]";
	}
}

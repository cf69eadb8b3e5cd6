package com.zalralix.client.pane.state.local.mdml.structure.actions;

import com.zalralix.api.action.MeVisualState;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.client.common.action.MiLayoutActions;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McText;
import com.zalralix.util.MiBuilder;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McAssert;

abstract class McActionsMember implements MiLayoutActions.MiMember
{
	private final MiKey name;
	private final MiKey icon;
	private final MiKey modelName;
	private final MiTitleExpression titleExpression;
	private final MiTitleExpression toolTipExpression;
	private final MeVisualState visualState;
	private MiText lastEvaluatedTitle = McText.empty();
	private MiText lastEvaluatedToolTip = McText.empty();

	protected McActionsMember(McBuilder<?, ?> builder)
	{
		this.name = builder.name;
		this.modelName = builder.modelName;
		this.titleExpression = builder.titleExpression;
		this.icon = builder.icon;
		this.toolTipExpression = builder.toolTipExpression;
		this.visualState = builder.visualState;
		// Evaluated once without a context so getTitle() and getToolTip() return a value before
		// the first evaluateTitleExpression call.
		this.lastEvaluatedTitle = titleExpression.evaluate();
		this.lastEvaluatedToolTip = toolTipExpression.evaluate();
	}

	///////////////////////////////////////////////
	// Methods: getXXX()
	///////////////////////////////////////////////
	@Override
	public MiKey getName()
	{
		return name;
	}

	public MiKey getModelName()
	{
		return modelName;
	}

	public MiText getTitle()
	{
		return lastEvaluatedTitle;
	}

	public MiTitleExpression getTitleExpression()
	{
		return titleExpression;
	}

	public MiKey getIcon()
	{
		return this.icon;
	}

	public MiText getToolTip()
	{
		return this.lastEvaluatedToolTip;
	}

	public MiTitleExpression getToolTipExpression()
	{
		return this.toolTipExpression;
	}

	public MeVisualState getVisualState()
	{
		return this.visualState;
	}

	/**
	 * Change title and tooltip based on the specified evaluation context.<br>
	 * (Note: This does not evaluate the disabled-expression for actions.)
	 *
	 * @param evaluationContext
	 * @return true if the title changed; otherwise false.
	 */
	@Override
	public boolean evaluateTitleExpression(MiEvaluationContext evaluationContext)
	{
		MiText newlyEvaluatedTitle = titleExpression.evaluate(evaluationContext);
		// Only a title change counts toward the result. The stored title is replaced only when it
		// differs under equalsTS, so an equal text keeps the old instance.
		boolean isTitleChanged = !newlyEvaluatedTitle.equalsTS(lastEvaluatedTitle);
		if(isTitleChanged) {
			lastEvaluatedTitle = newlyEvaluatedTitle;
		}
		// The tooltip is always re-evaluated and stored, but a tooltip change alone still returns
		// false.
		lastEvaluatedToolTip = toolTipExpression.evaluate(evaluationContext);
		return isTitleChanged;
	}

	///////////////////////////////////////////////
	// Builder
	///////////////////////////////////////////////

	/**
	 * Abstract builder for action members and their subclasses.
	 */
	public static abstract class McBuilder<BUILDER, PRODUCT extends MiLayoutActions.MiMember> implements MiBuilder<PRODUCT>
	{
		// Required (yet not final to allow for later overriding - should perhaps be re-factored some time)
		private MiKey name;
		private final MiKey modelName;
		protected MiTitleExpression titleExpression;
		// Optionals
		private MiKey icon = McKey.undefined();
		protected MiTitleExpression toolTipExpression;
		/**
		 * Without a call to visualState(...), members use MeVisualState.ALL.
		 */
		private MeVisualState visualState = MeVisualState.ALL;

		// A constructor of the requireds - so if other members are required the compilation will break here, instead of everywhere this builder is extended
		public McBuilder(MiKey name, MiKey modelName, MiTitleExpression titleExpression)
		{
			this.name = name;
			this.modelName = modelName;
			this.titleExpression = titleExpression;
			// Defaults the tooltip to the undefined expression so the member constructor always
			// has an expression to evaluate.
			this.toolTipExpression = McTitleExpression.undefined();// Implicitly set the tooltip to the undefined title expression.
		}

		///////////////////////////////////////////////
		// Methods: builder
		///////////////////////////////////////////////

		@SuppressWarnings("unchecked")
		public BUILDER name(MiKey newName)
		{
			this.name = newName;
			return getThis();
		}

		@SuppressWarnings("unchecked")
		public BUILDER titleExpression(MiTitleExpression newTitleExpression)
		{
			// Rejects an undefined title expression here. The constructor does not run this check.
			McAssert.assertFalse(newTitleExpression.isNone(), "An action cannot have an undefined title expression.");
			this.titleExpression = newTitleExpression;
			return getThis();
		}

		@SuppressWarnings("unchecked")
		public BUILDER icon(MiKey newIcon)
		{
			this.icon = newIcon;
			return getThis();
		}

		@SuppressWarnings("unchecked")
		public BUILDER toolTipExpression(MiTitleExpression newToolTipExpression)
		{
			this.toolTipExpression = newToolTipExpression;
			return getThis();
		}

		@SuppressWarnings("unchecked")
		public BUILDER visualState(MeVisualState newVisualState)
		{
			this.visualState = newVisualState;
			return getThis();
		}

		/**
		 * Overridden by group builders; plain action builders answer false.
		 */
		public boolean isGroupBuilder()
		{
			return false;
		}

		///////////////////////////////////////////////
		// Getters
		///////////////////////////////////////////////

		// Returns this builder typed as the concrete subclass to allow method chaining
		protected abstract BUILDER getThis();
	}

}

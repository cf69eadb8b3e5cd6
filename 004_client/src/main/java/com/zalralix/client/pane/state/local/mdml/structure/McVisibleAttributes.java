/*
 * Holds the visible attributes of a node, a title expression and insets, with a container subtype
 * that adds margins. The constructor stores each value as given, the getters return it unchanged,
 * and toString prints the values for debugging.
 */
package com.zalralix.client.pane.state.local.mdml.structure;

import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.layout.MiMargins;

public class McVisibleAttributes implements MiVisibleAttributes {

	///////////////////////////////////////////////
	// PRIVATE INSTANCE MEMBER FIELDS
	///////////////////////////////////////////////

	private final MiTitleExpression titleExpression;
	/**
	 * The fields are final and have no setters, so an instance keeps the values it was built with.
	 */
	private final MiInsets insets;

	//////////////////////////////////////////
	// CONSTRUCTORS
	//////////////////////////////////////////

	public McVisibleAttributes(MiTitleExpression titleExpression, MiInsets insets) {
		this.titleExpression = titleExpression;
		this.insets = insets;
	}

	///////////////////////////////////////
	// INTERFACE : MiVisibleAttributes
	///////////////////////////////////////

	@Override
	public MiInsets getInsets() {
		return insets;
	}

	@Override
	public MiTitleExpression getTitleExpression() {
		return titleExpression;
	}

	///////////////////////////////////////
	// Object methods
	///////////////////////////////////////

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McVisibleAttributes: ");
		sb.append("insets=").append(insets);
		sb.append("titleExpression=").append(titleExpression);
		return sb.toString();
	}

	/**
	 * A final container variant that adds margins. Its toString reads the parent's private fields
	 * through their getters.
	 */
	public final static class McContainer extends McVisibleAttributes implements MiVisibleAttributes.MiContainer {

		///////////////////////////////////////////////
		// PRIVATE INSTANCE MEMBER FIELDS
		///////////////////////////////////////////////

		private final MiMargins margins;

		//////////////////////////////////////////
		// CONSTRUCTORS
		//////////////////////////////////////////

		public McContainer(MiTitleExpression titleExpression, MiInsets insets, MiMargins margins) {
			// Title and insets are stored by the parent, and only margins are kept here.
			super(titleExpression, insets);
			this.margins = margins;
		}

		///////////////////////////////////////
		// INTERFACE : MiContainerAttributes
		///////////////////////////////////////

		@Override
		public MiMargins getMargins() {
			return margins;
		}

		///////////////////////////////////////
		// Object methods
		///////////////////////////////////////

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("McVisibleAttributes.McContainer: ");
			sb.append("insets=").append(getInsets());
			sb.append("title=").append(getTitleExpression());
			sb.append(", margins=").append(margins);
			return sb.toString();
		}
	}
}

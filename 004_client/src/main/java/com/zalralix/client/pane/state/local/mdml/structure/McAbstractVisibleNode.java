/*
 * Provides the base for visible presentation nodes, adding a title expression and a cached
 * resolved style, plus a nested branch variant built from container attributes. When a title
 * expression has no literal value, the helpers wrap it in a McStringFunction with a fresh numeric
 * name. They register it as a temporary function on the field builder and point a label or header
 * field at that name. resolveStyle evaluates the style node in the GENERAL context and stores the
 * result, which getStyle returns. Until resolveStyle runs, getStyle returns null.
 */
package com.zalralix.client.pane.state.local.mdml.structure;

import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.client.pane.state.local.McDefaultAlternativeKey;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.function.McStringFunction;
import com.zalralix.client.pane.state.local.mdml.structure.containers.McGeneralVisibleNodeBranch;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MeLayoutDirection;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiContainerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlock;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleNode;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.layout.McInsets;
import com.zalralix.util.layout.McMargins;
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.layout.MiMargins;

public abstract class McAbstractVisibleNode extends McAbstractPresentationNode implements MiVisibleNode {

	///////////////////////////////////////////////
	// PRIVATE INSTANCE MEMBER FIELDS
	///////////////////////////////////////////////

	private MiTitleExpression titleExpression;

	/**
	 * A static counter shared by all instances of every subclass, so each title function gets the
	 * next integer, starting at 1, as its name.
	 */
	private static int titleFunctionNameId = 1;
	/**
	 * Null until resolveStyle runs. Protected so subclasses can read the last style.
	 */
	protected MiStyle lastResolvedStyle;

	//////////////////////////////////
	// CONSTRUCTORS
	//////////////////////////////////

	public McAbstractVisibleNode(MiKey name, MiTitleExpression titleExpression, McMdmlStyleNode myStyleNode) {
		super(name, myStyleNode);
		this.titleExpression = titleExpression;

	}

	///////////////////////////////////////////
	// INTERFACE : MiVisibleElement
	///////////////////////////////////////////

	@Override
	public MiTitleExpression getTitleExpression() {
		return titleExpression;
	}

	@Override
	public MiInsets getInsets() {
		return McInsets.noInsets();
	}

	/**
	 * Leaf visible nodes keep no cached sizes here, so there is nothing to clear.
	 */
	@Override
	public void resetSizes() {
	}

	////////////////////////////
	// PROTECTED
	////////////////////////////

	protected void setTitleExpression(MiTitleExpression _titleExpression) {
		titleExpression = _titleExpression;
	}

	@SuppressWarnings("unchecked")
	protected void addTitleFunctionForBlockLabel(MiBlock block, MiPaneStateZalralix paneState) {
		// The raw MiOpt cast is unchecked. It relies on the title expression being an optional
		// string expression at runtime.
		addTitleFunctionForBlockLabel((MiOpt) titleExpression, block, paneState);
	}

	protected void addTitleFunctionForBlockLabel(MiOpt<MiExpression<McStringDataValue>> _titleExpression, MiBlock block, MiPaneStateZalralix paneState) {
		// Literal titles need no function. An absent or literal expression registers nothing and
		// changes no field.
		if(_titleExpression.isDefined() && !McExpressionUtil.hasLiteralValue(_titleExpression.get())) {
			McStringFunction titleFunction = createTitleFunction(_titleExpression.get());
			MiPaneStateZalralix.MiFieldBuilder fieldBuilder = paneState.getFieldBuilder();
			// The function is registered before any field names it.
			fieldBuilder.addTemporaryFunction(titleFunction);
			MiOpt<MiPaneFieldState> labelStatePtr = block.getLabel();
			// A block without a label still gets the function registered, but no field refers to
			// it.
			if(labelStatePtr.isDefined()) {
				MiPaneFieldState labelState = labelStatePtr.get();
				// The key comes from the field builder's default alternative key, whereas
				// addTitleFunctionForBlock uses the McDefaultAlternativeKey singleton.
				labelState.setFunctionName(fieldBuilder.getDefaultAlternativeKey(), titleFunction.getName());
			}
		}
	}

	/**
	 * Same pattern as the block-label variant, but the caller passes the header field and field
	 * builder directly.
	 */
	protected void addTitleFunctionForBlock(MiOpt<MiExpression<McStringDataValue>> _titleExpression, MiPaneFieldState headerField,
			MiPaneStateZalralix.MiFieldBuilder fieldBuilder) {
		if(_titleExpression.isDefined() && !McExpressionUtil.hasLiteralValue(_titleExpression.get())) {
			McStringFunction titleFunction = createTitleFunction(_titleExpression.get());
			fieldBuilder.addTemporaryFunction(titleFunction);
			headerField.setFunctionName(McDefaultAlternativeKey.getInstance(), titleFunction.getName());
		}
	}

	///////////////////////////
	// PRIVATE HELPER METHODS
	///////////////////////////

	private MiKey createTitleFunctionName() {
		// Example: with the counter at 3, this returns the key "3" and leaves the counter at 4.
		MiKey titleFunctionName = McKey.key(Integer.valueOf(titleFunctionNameId).toString());
		titleFunctionNameId++;
		return titleFunctionName;
	}

	private McStringFunction createTitleFunction(MiExpression<McStringDataValue> expressionForFunction) {
		MiKey titleFunctionName = createTitleFunctionName();
		return new McStringFunction(titleFunctionName, expressionForFunction);
	}

	@Override
	public MiStyle getStyle() {
		return lastResolvedStyle;
	}

	@Override
	public MiStyle resolveStyle(MiEvaluationContext env) {
		// Resolution always uses the GENERAL context, and the result replaces the previous cached
		// style.
		lastResolvedStyle = getMyStyleNode().resolveStyle(MiMdmlStyleNode.MeContext.GENERAL, env);
		return lastResolvedStyle;
	}

	///////////////////////////////////////
	// Object methods
	///////////////////////////////////////

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McAbstractVisibleNode: ");
		return sb.toString();
	}

	/**
	 * Extends the presentation branch rather than this class, so it keeps its own title expression
	 * and style cache separate from the outer class's fields.
	 */
	public static abstract class McBranch<SCHILD extends MiSyntaxNode, PCHILD extends MiPresentationNode, VCHILD extends MiVisibleNode>
			extends McAbstractPresentationNode.McBranch<SCHILD, PCHILD> implements MiVisibleNode.MiBranch<SCHILD, PCHILD, VCHILD> {

		///////////////////////////////////////////////
		// PRIVATE INSTANCE MEMBER FIELDS
		///////////////////////////////////////////////

		private final MiTitleExpression titleExpression;
		protected MiStyle lastResolvedStyle;

		//////////////////////////////////////
		// CONSTRUCTORS
		//////////////////////////////////////

		public McBranch(MiContainerAttributes containerAttrs, MeLayoutDirection layoutDirection, McMdmlStyleNode myStyleNode) {
			// Both the node name and the title expression come from the container attributes.
			super(containerAttrs.getName(), layoutDirection, myStyleNode);

			this.titleExpression = containerAttrs.getTitleExpression();
		}

		//////////////////////////////////////
		// INTERFACE : MiVisibleNode.MiBranch
		//////////////////////////////////////

		@Override
		public final MiVisibleNode.MiChildList<VCHILD> getVisibleChildren() {
			// Derived from the current presentation children, so it depends on
			// resolvePresentationChildren having run.
			return McGeneralVisibleNodeBranch.getVisibleChildren(getPresentationChildren());
		}

		@Override
		public MiMargins getMargins() {
			// Branches default to no margins and no insets. Subclasses override these to add
			// spacing.
			return McMargins.noMargins();
		}

		@Override
		public MiTitleExpression getTitleExpression() {
			return titleExpression;
		}

		@Override
		public MiInsets getInsets() {
			return McInsets.noInsets();
		}

		@Override
		public MiStyle getStyle() {
			return lastResolvedStyle;
		}

		@Override
		public MiStyle resolveStyle(MiEvaluationContext env) {
			// Same GENERAL-context resolution as leaves, cached in this branch's own field.
			lastResolvedStyle = getMyStyleNode().resolveStyle(MiMdmlStyleNode.MeContext.GENERAL, env);
			return lastResolvedStyle;
		}

		///////////////////////////////////////
		// Object methods
		///////////////////////////////////////

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("McAbstractVisibleNode.McBranch: ");
			return sb.toString();
		}

	}

}

/*
 * Immutable layout action tying an action spec and its runtime action to how it is shown: name,
 * title, icon, tooltip, visual state and an optional disabled flag. McBuilder gathers these values
 * in layers, first the action configuration and the runtime action, then attributes written on an
 * MDML action. build fills a missing tooltip with the title plus the workbench key binding. The
 * built object reports itself as an action rather than a group, adapts to its spec, and disposes
 * its runtime action when disposed.
 */
package com.zalralix.client.pane.state.local.mdml.structure.actions;

import com.zalralix.api.action.MeVisualState;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.McTitleExpressionUtil;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.parsers.mdml.McMdmlDefaultSettings;
import com.zalralix.api.parsers.mdml.ast.util.MiActionConfiguration;
import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.action.MiLayoutActions.MiLayoutAction;
import com.zalralix.client.common.action.MiLayoutActions.MiLayoutActionGroup;
import com.zalralix.client.common.action.MiPresentableAction;
import com.zalralix.client.pane.state.local.mdml.parser.McMdmlGlobalDefinitions;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

public final class McLayoutAction extends McActionsMember implements MiLayoutAction {

	public static final class McBuilder extends McActionsMember.McBuilder<McBuilder, MiLayoutAction> {
		private final MiActionSpec actionSpec;
		private MiPresentableAction runtimeAction;
		private MiOpt<Boolean> isDisabled = McOpt.none();

		public McBuilder(final MiKey actionName, final MiKey actionModelName, final MiActionSpec actionSpec, final MiPresentableAction runtimeAction,
				final MiActionConfiguration actionConfiguration) {
			// The configured title and the runtime action's title, in that argument order, are
			// resolved by getPrioritized; the icon likewise from the configured icon, the runtime
			// icon and the standard action icon.
			super(
					actionName,
					actionModelName,
					McTitleExpressionUtil.getPrioritized(actionConfiguration.getTitleExpression(), new McTitleExpression(runtimeAction.getTitle().asString())));

			final MiKey prioritizedIcon = McKey.getPrioritized(actionConfiguration.getIcon(), runtimeAction.getIconName(), McMdmlDefaultSettings.STANDARD_ACTION_ICON);
			icon(prioritizedIcon);

			toolTipExpression(actionConfiguration.getToolTipExpression());

			final MiOpt<MeVisualState> appearancePtr = actionConfiguration.getAppearance();
			if(appearancePtr.isDefined()) {
				visualState(appearancePtr.get());
			} else {
				// Default to standard action appearance
				visualState(McActionIconAppearance.getAppearance(actionModelName));
			}

			this.actionSpec = actionSpec;
			this.runtimeAction = runtimeAction;
		}

		public McBuilder(final MiLayoutAction layoutAction) {
			// Starts from the global configuration for the spec's model name, then overwrites
			// icon, title, tooltip, visual state and disabled flag with the given action's values,
			// so the copy keeps what the original resolved. Both share the same runtime action
			// object.
			this(layoutAction.getName(), layoutAction.getActionSpec().getModelName(), layoutAction.getActionSpec(), layoutAction.getRuntimeAction(),
					McMdmlGlobalDefinitions.get().getActionConfiguration(layoutAction.getActionSpec().getModelName()));

			icon(layoutAction.getIcon());
			titleExpression(layoutAction.getTitleExpression());
			toolTipExpression(layoutAction.getToolTipExpression());
			visualState(layoutAction.getVisualState());
			disabled(layoutAction.isDisabled());
		}

		public McBuilder specAttributes(final MiBaseAction action) {
			// Each attribute is applied only when the MDML action defines it, so unset ones keep
			// the values taken from configuration or the runtime action.
			if(action.getName().isDefined()) {
				name(action.getName());
			}

			if(action.getIcon().isDefined()) {
				icon(action.getIcon());
			}
			if(action.getTitleExpression().isDefined()) {
				titleExpression(action.getTitleExpression());
			}
			if(action.getToolTipExpression().isDefined()) {
				toolTipExpression(action.getToolTipExpression());
			}
			if(action.getAppearance().isDefined()) {
				visualState(action.getAppearance().get());
			}

			return this;
		}

		public McBuilder runtimeAction(final MiPresentableAction runtimeAction) {
			// Unlike the constructors, this setter rejects null; a null runtime action left in
			// place only skips the shortcut lookup at build time.
			McAssert.assertNotNull(runtimeAction, "Runtime action is required and cannot be null.");
			this.runtimeAction = runtimeAction;
			return this;
		}

		public McBuilder disabled(final MiOpt<Boolean> isDisabled) {
			this.isDisabled = isDisabled;
			return getThis();
		}

		@Override
		public McLayoutAction build() {
			// The tooltip is derived here from the builder's final title and runtime action, so
			// both must be set before build; a tooltip set explicitly is kept.
			if (this.toolTipExpression.isNone()) toolTipExpression(updateTitleWithKeyboardShortcut());
			return new McLayoutAction(this);
		}

		@Override
		protected McBuilder getThis() {
			return this;
		}

		/**
		 * Example: title "Save" and a binding formatted as "Ctrl+S" give the suffix " (Ctrl+S)"
		 * and the tooltip "Save (Ctrl+S)"; with no runtime action or an empty suffix the title is
		 * returned unchanged.
		 */
		private MiTitleExpression updateTitleWithKeyboardShortcut(){
			if (this.runtimeAction != null){
				final String keyboardShortCut = getFormattedShortCut(this.runtimeAction.getId());
				if (keyboardShortCut != null & !keyboardShortCut.isEmpty()) return this.titleExpression.concatenate(McText.text(keyboardShortCut));
			}
			return this.titleExpression;
		}
		
		private String getFormattedShortCut(final String commandId){
			// An empty string, not null, comes back when there is no command id, no running
			// workbench or no active binding.
			if (commandId != null && commandId.length() > 0 && PlatformUI.isWorkbenchRunning()){
				final IBindingService bindingService = PlatformUI.getWorkbench().getService(IBindingService.class);
				final String keyboardBinding = bindingService.getBestActiveBindingFormattedFor(commandId);
				if(keyboardBinding != null) {
					return new StringBuilder(" (").append(keyboardBinding).append(")").toString();
				}
			}
			return "";
		}
	}

	private final MiActionSpec actionSpec;
	private final MiPresentableAction runtimeAction;
	private final MiOpt<Boolean> isDisabled;

	private McLayoutAction(final McBuilder builder) {
		super(builder);
		actionSpec = builder.actionSpec;
		runtimeAction = builder.runtimeAction;
		isDisabled = builder.isDisabled;
	}

	public boolean isStandAlone(){
		return false;
	}

	@Override
	public MiActionSpec getActionSpec() {
		return actionSpec;
	}

	@Override
	public MiPresentableAction getRuntimeAction() {
		return runtimeAction;
	}

	@Override
	public MiOpt<Boolean> isDisabled() {
		return isDisabled;
	}

	@SuppressWarnings ({ "rawtypes", "unchecked" })
	public Object getAdapter(final Class adapter) {
		if(adapter.equals(MiActionSpec.class)) {
			return actionSpec;
		} else {
			final Object o = Platform.getAdapterManager().getAdapter(this, adapter);
			if(o != null) {
				return o;
			} else {
				return null;
			}
		}
	}

	@Override
	public MiOpt<MiLayoutAction> asAction() {
		return McOpt.opt(this);
	}

	@Override
	public MiOpt<MiLayoutActionGroup> asGroup() {
		return McOpt.none();
	}

	@Override
	public void dispose() {
		// The runtime action is disposed with this object, so a copy made with the copying builder
		// constructor, which shares it, also sees it disposed.
		runtimeAction.dispose();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("\nMcLayoutAction [");
		sb.append("getName()=").append(getName());
		sb.append(", getTitle()=").append(getTitle());
		sb.append(", actionSpec=").append(actionSpec);
		sb.append(']');
		return sb.toString();
	}

}

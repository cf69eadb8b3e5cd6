/*
 * Represents one action that a pane can offer: the name it is shown under, the model name it comes
 * from, its spec, and optional per-layout properties. A layout action is produced lazily:
 * `getBuilder` creates a runtime action through the pane's actions and wraps it in a layout-action
 * builder, and `getLayoutAction` builds from that builder once and then caches the result. The
 * copy constructor gives an existing action a new shown name while keeping its pane state, model
 * name and spec.
 */
package com.zalralix.client.pane.state.local.mdml.structure.actions;

import com.zalralix.api.action.MiNamedAction;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.parsers.mdml.ast.util.MiActionConfiguration;
import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.action.MiLayoutActions;
import com.zalralix.client.common.action.MiPresentableAction;
import com.zalralix.client.pane.state.local.MiPaneActions;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.parser.McMdmlGlobalDefinitions;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;

import jaxb.mdsl.structure.XeAvailability;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McAvailableAction implements MiNamedAction
{
	private static final Logger logger = LoggerFactory.getLogger(McAvailableAction.class);
	private final MiPaneStateZalralix paneState;
	private final MiKey actionName;
	private final MiKey modelName;
	private final MiActionSpec spec;
	private MiLayoutActions.MiLayoutAction layoutAction;
	private McLayoutAction.McBuilder builder;
	private final MiActionConfiguration actionConfiguration;
	/**
	 * Only a placeholder, because every constructor path replaces it with the properties it is
	 * given.
	 */
	private McActionProperties actionProperties = new McActionProperties();

	private McAvailableAction(MiPaneStateZalralix paneState, MiKey modelName, MiKey actionName, McActionProperties actionProperties, MiActionSpec spec)
	{
		super();
		// The shown name is not checked, but the model name and spec must be non-null.
		McAssert.assertNotNull(modelName, "Source cannot be null");
		McAssert.assertNotNull(spec, "Spec cannot be null");
		this.paneState = paneState;
		this.modelName = modelName;
		this.actionName = actionName;
		this.spec = spec;
		this.actionProperties = actionProperties;
		// The configuration is looked up by model name, so renamed copies of one model action
		// share the same configuration.
		this.actionConfiguration = McMdmlGlobalDefinitions.get().getActionConfiguration(modelName);
		if(logger.isTraceEnabled()) {
			logger.trace(toString());
		}
	}

	/**
	 * Constructor for actions whose name is their model name.
	 *
	 * @param paneState
	 * @param modelName
	 * @param spec
	 */
	McAvailableAction(MiPaneStateZalralix paneState, MiKey modelName, MiActionSpec spec)
	{
		// Undefined properties make `getActionProperties` return the shared empty properties
		// object, not null.
		this(paneState, modelName, modelName, McActionProperties.undefined(), spec);
	}

	McAvailableAction(MiPaneStateZalralix paneState, MeStandardPaneAction action, MiActionSpec spec)
	{
		this(paneState, action.getModelName(), spec);
	}

	McAvailableAction(MiKey actionName, McAvailableAction availableAction)
	{
		// The properties are re-wrapped from `getActionProperties()`, so a copy of an action
		// without properties holds the empty properties object as a defined value.
		this(availableAction.paneState, availableAction.modelName, actionName, McActionProperties.create(availableAction.getActionProperties()), availableAction.spec);
	}

	void setLayoutAction(MiLayoutActions.MiLayoutAction aLayoutAction)
	{
		this.layoutAction = aLayoutAction;
	}

	/**
	 * This only replaces the stored properties. A builder already created by `getBuilder` keeps
	 * the runtime action made from the earlier properties.
	 */
	void setActionProperties(MiActionProperties aActionProperites)
	{
		this.actionProperties = McActionProperties.create(aActionProperites);
	}

	MiActionProperties getActionProperties()
	{
		// Never null, because it falls back to `EMPTY_ACTION_PROPERTIES` when no properties were
		// set.
		return actionProperties.get();
	}

	boolean isStandard()
	{
		return spec.isStandardAction();
	}

	XeAvailability getAvailability()
	{
		return spec.getAvailability();
	}

	MiActionSpec getSpec()
	{
		return spec;
	}

	MiKey getName()
	{
		return actionName;
	}

	public MiKey getModelName()
	{
		return modelName;
	}

	public boolean hasModelName(MiKey aActionName)
	{
		// Matches on the model name rather than the shown name, so every renamed copy of an action
		// answers true for its source model name.
		return aActionName.equalsTS(getModelName());
	}

	MiLayoutActions.MiLayoutAction getLayoutAction()
	{
		if(layoutAction != null) { return layoutAction; }
		// When no layout action was set, `getBuilder` creates the builder if needed, so the option
		// is defined here.
		layoutAction = getBuilder().get().build();
		return layoutAction;
	}

	MiOpt<McLayoutAction.McBuilder> getBuilder()
	{
		// The builder is created at most once, and only while no layout action exists. If
		// `setLayoutAction` was called first and no builder was made, the result is none.
		if(builder == null && layoutAction == null) {
			MiPaneActions actions = paneState.getActions();
			MiPresentableAction runtimeAction = actions.createRuntimeAction(actionName, modelName, spec, getActionProperties());
			builder = new McLayoutAction.McBuilder(actionName, modelName, spec, runtimeAction, actionConfiguration);
		}
		return McOpt.<McLayoutAction.McBuilder> opt(builder);
	}

	/**
	 * Creates a new runtime action on every call with the given properties instead of the stored
	 * ones. It leaves the cached builder untouched.
	 */
	MiPresentableAction createRuntimeAction(MiActionProperties _actionProperties)
	{
		MiPaneActions actions = paneState.getActions();
		return actions.createRuntimeAction(actionName, modelName, spec, _actionProperties);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("McAvailableAction [");
		sb.append("modelName=").append(modelName);
		sb.append(", actionName=").append(actionName);
		sb.append(", actionProperties=").append(actionProperties);
		sb.append(']');
		return sb.toString();
	}

	/**
	 * Holds optional action properties and substitutes a shared empty object when none are
	 * present.
	 */
	private static final class McActionProperties
	{
		private static final MiActionProperties EMPTY_ACTION_PROPERTIES = new McEmptyActionProperties();
		private final MiOpt<MiActionProperties> actionProperties;

		private McActionProperties(MiActionProperties actionProperties)
		{
			this.actionProperties = McOpt.opt(actionProperties);
		}

		private McActionProperties()
		{
			this.actionProperties = McOpt.none();
		}

		MiActionProperties get()
		{
			return this.actionProperties.getElse(EMPTY_ACTION_PROPERTIES);
		}

		public static McActionProperties undefined()
		{
			return new McActionProperties();
		}

		public static McActionProperties create(MiActionProperties actionProperties)
		{
			return new McActionProperties(actionProperties);
		}

		@Override
		public String toString()
		{
			StringBuilder builder = new StringBuilder();
			builder.append("McActionProperties [actionProperties=");
			builder.append(get());
			builder.append("]");
			return builder.toString();
		}
	}
}

/*
 * An immutable action spec. Its builder starts from defaults and lets callers override single
 * properties before build(). getAdapter answers requests for MiActionSpec with itself and passes
 * other types to the Eclipse adapter manager.
 */
package com.zalralix.client.pane.state.local.mdml.structure.actions;

import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiBuilder;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McObserved;

import jaxb.mdsl.structure.XeAvailability;

import org.eclipse.core.runtime.Platform;

public final class McNonStandardActionSpec extends McObserved implements MiActionSpec {

	@Override
	public MiKey getModelName() {
		return this.actionModelName;
	}

	public boolean hasModelName(final MiKey actionName) {
		// Compares the given name against this spec's action model name.
		return actionName.equalsTS(getModelName());
	}

	@Override
	public MiText getTitle() {
		return this.title;
	}

	@Override
	public boolean isEnabled() {
		return this.isEnabled;
	}

	@Override
	public boolean isStandardAction() {
		return this.isStandardAction;
	}

	@Override
	public XeAvailability getAvailability() {
		return this.availability;
	}

	@Override
	public MiOpt<MiPaneModel4State> getExecutingPaneModel() {
		return this.executingPaneModel;
	}

	@Override
	public MiKey getIconName() {
		return this.icon;
	}

	// Builder
	public static final class McBuilder implements MiBuilder<MiActionSpec> {

		private final MiKey actionModelName;
		/**
		 * Stays undefined unless icon() is called.
		 */
		private MiKey icon = McKey.undefined();
		private MiText title;
		private boolean isEnabled;
		private boolean isStandardAction;
		private XeAvailability availability;
		private MiOpt<MiPaneModel4State> executingPaneModel;

		/**
		 * Defaults: undefined title, enabled, not a standard action, DEFAULT availability and no
		 * executing pane model.
		 */
		public McBuilder(final MiKey actionModelName) {
			this.actionModelName = actionModelName;

			this.title = McText.undefined();
			this.isEnabled = true;
			this.isStandardAction = false;
			this.availability = XeAvailability.DEFAULT;
			this.executingPaneModel = McOpt.none();
		}

		public McBuilder title(final MiText newTitle) {
			this.title = newTitle;
			return this;
		}

		public McBuilder icon(final MiKey newIcon) {
			this.icon = newIcon;
			return this;
		}

		public McBuilder isEnabled(final boolean newIsEnabled) {
			this.isEnabled = newIsEnabled;
			return this;
		}

		public McBuilder isStandardAction(final boolean newIsStandardAction) {
			this.isStandardAction = newIsStandardAction;
			return this;
		}

		public McBuilder availability(final XeAvailability newAvailability) {
			this.availability = newAvailability;
			return this;
		}

		public McBuilder executingPaneModel(final MiPaneModel4State newExecutingPaneModel) {
			// Wraps the model so the spec stores an optional; with no call it stays none.
			this.executingPaneModel = McOpt.opt(newExecutingPaneModel);
			return this;
		}

		// implements: MiBuilder
		@Override
		public MiActionSpec build() {
			// Each call makes a new spec from the current values, so the builder can be changed
			// and built again.
			return new McNonStandardActionSpec(this);
		}

	}

	// Constructor
	private McNonStandardActionSpec(final McBuilder builder) {
		// Copies every builder value, so later builder calls do not affect this spec.
		this.actionModelName = builder.actionModelName;
		this.title = builder.title;
		this.isEnabled = builder.isEnabled;
		this.isStandardAction = builder.isStandardAction;
		this.executingPaneModel = builder.executingPaneModel;
		this.icon = builder.icon;
		this.availability = builder.availability;
	}

	private final MiKey actionModelName;
	private final MiText title;
	private final boolean isEnabled;
	private final boolean isStandardAction;
	private final XeAvailability availability;
	private final MiOpt<MiPaneModel4State> executingPaneModel;
	private final MiKey icon;

	@SuppressWarnings({ "rawtypes" })
	public Object getAdapter(final Class adapter) {
		// Requests for MiActionSpec return this spec directly. Other types go to the platform
		// adapter manager, and the result is null when it offers no adapter.
		if (adapter.equals(MiActionSpec.class)) {
			return this;
		} else {
			final Object o = Platform.getAdapterManager().getAdapter(this, adapter);
			if (o != null) {
				return o;
			}
		}
		return null;
	}

}

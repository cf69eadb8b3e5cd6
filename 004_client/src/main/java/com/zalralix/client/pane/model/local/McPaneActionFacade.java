/*
 * Wraps an action element from the structure model (application, CRUD, print or print-this) as an
 * action spec the client can ask for name, title, icon, availability, transaction control and
 * enabled state. Standard CRUD actions take an explicit title, else their own title, with the
 * refresh text for an untitled read. Application actions are keyed by their name. Each facade
 * keeps a weak link, set once, to the pane model that executes it. Nested subclasses add print
 * targets or pass state through to a wrapped standard action, and each answers adapter requests
 * for its own interface first.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.utils.container.McContainerPaneName;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.util.McFileUtil;
import com.zalralix.util.McKey;
import com.zalralix.util.McText;
import com.zalralix.util.McWeakReference;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWeakReference;
import com.zalralix.util.errorhandling.McAssert;

import jaxb.mdsl.structure.XAction;
import jaxb.mdsl.structure.XCrudBase;
import jaxb.mdsl.structure.XPrint;
import jaxb.mdsl.structure.XPrintThis;
import jaxb.mdsl.structure.XRead;
import jaxb.mdsl.structure.XeAvailability;
import jaxb.mdsl.structure.XeTransactionControl;
import jaxb.mdsl.structure.XiBaseAction;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

/**
 * Equality and hash codes use only the standard flag, the name and the title, so enabled state,
 * icon, availability and the pane model link never affect them.
 */
class McPaneActionFacade implements XiBaseAction, MiActionSpec, IAdaptable {

	private final MiKey name;
	private final MiOpt<MeStandardPaneAction> actionType;
	private final MiText title;
	private final boolean isStandard;
	private boolean isEnabled;
	/**
	 * Starts as a null reference so that setPaneModel can detect a second assignment.
	 */
	private MiWeakReference<MiPaneModel4State> paneModelRef = McWeakReference.NULL();
	private final MiKey icon;
	private final XeAvailability availability;
	private final XeTransactionControl transactionControl;

	/**
	 * Application-action path: the icon key is the icon file name without extension or quotes, the
	 * same element supplies availability and transaction control, and isStandard is false.
	 */
	private McPaneActionFacade(final XAction xAction, final MiKey name) {
		this(name, McKey.key(removeQuotes(xAction)), McText.text(xAction.getTitle()), false, xAction, xAction);
	}

	/**
	 * Removes every single quote, so 'save' becomes save; a null file name passes through
	 * unchanged.
	 */
	private static String removeQuotes(final XAction xAction) {
		// Strips single quotes from the icon file name
		final String myIcon = McFileUtil.getFilenameWithoutExtension(xAction.getIcon()).asFilename();
		if(myIcon != null) {
			return myIcon.replaceAll("'", "");
		}
		return myIcon;
	}

	/**
	 * Standard-action path: availability comes from action and transaction control from
	 * parentAction, so a nested CRUD action can take its parent's transaction control.
	 */
	McPaneActionFacade(final XCrudBase action, final XCrudBase parentAction, final MiKey name, final MiText title) {
		this(name, McFileUtil.getFilenameWithoutExtension(action.getIcon()), resolveTitle(action, title), true, action, parentAction);
	}

	McPaneActionFacade(final XCrudBase action, final MiKey name, final MiText title) {
		this(action, action, name, title);
	}

	/**
	 * The title is left undefined so that resolveTitle falls back to the action's own title.
	 */
	McPaneActionFacade(final XCrudBase action, final MiKey name) {
		this(action, name, McText.<String> undefined());
	}

	McPaneActionFacade(final XCrudBase action, final XCrudBase parentAction, final MiKey name) {
		this(action, parentAction, name, McText.<String> undefined());
	}

	/**
	 * An explicit defined title wins over anything in the element.
	 */
	private static MiText resolveTitle(final XCrudBase xCrud, final MiText title) {
		if(title.isDefined()) {
			return title;
		}
		return resolveTitle(xCrud);
	}

	private static MiText resolveTitle(final XCrudBase xCrud) {
		// An untitled read action is shown with the client's refresh text; any other action uses
		// its own title as it is, even when that title is null.
		if(xCrud.getTitle() == null && xCrud instanceof XRead) {
			return McClientText.refresh();
		}

		return McText.text(xCrud.getTitle());
	}

	/*
	 * Availability is taken from baseAction, transaction control from transactionAction.
	 */
	McPaneActionFacade(final MiKey name, final MiKey icon, final MiText title,
					   final boolean isStandard, final XiBaseAction baseAction, final XiBaseAction transactionAction) {
		this.name = name;
		// The standard action type is looked up from the name, not from the structure element.
		this.actionType = MeStandardPaneAction.getPaneAction(name);
		this.title = title;
		this.icon = icon;
		// Every facade starts disabled, and only setEnabled changes that state.
		this.isEnabled = false;
		this.isStandard = isStandard;
		this.availability = baseAction.getAvailability();
		this.transactionControl = transactionAction.getTransactionControl();
	}

	@Override
	public MiKey getModelName() {
		return this.name;
	}

	@Override
	public boolean hasModelName(final MiKey actionName) {
		return actionName.equalsTS(getModelName());
	}

	public MiOpt<MeStandardPaneAction> getType() {
		return this.actionType;
	}

	@Override
	public MiText getTitle() {
		return this.title;
	}

	@Override
	public boolean isStandardAction() {
		return this.isStandard;
	}

	@Override
	public XeAvailability getAvailability() {
		return this.availability;
	}

	@Override
	public XeTransactionControl getTransactionControl() {
		return this.transactionControl;
	}

	@Override
	public boolean isEnabled() {
		return this.isEnabled;
	}

	@Override
	public MiKey getIconName() {
		return this.icon;
	}

	public void setPaneModel(final MiPaneModel4State model) {
		// Asserts that no pane model is set yet, so a second call is reported as an error. The
		// model is held weakly, so getExecutingPaneModel returns none once it is no longer
		// available.
		McAssert.assertNone(this.paneModelRef.get(), "pane model set twice!");
		this.paneModelRef = McWeakReference.create(model);
	}

	@Override
	public MiOpt<MiPaneModel4State> getExecutingPaneModel() {
		return this.paneModelRef.get();
	}

	void setEnabled(final boolean b) {
		// The XOR is true only when the new value differs, so false ^ true is true and true ^ true
		// is false.
		final boolean changed = this.isEnabled ^ b;
		if(changed) {
			this.isEnabled = b;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(final Class adapter) {
		// A request for the action spec interface returns the facade itself. Any other type goes
		// to the platform adapter manager, and null is returned when it has no adapter.
		if(adapter.equals(MiActionSpec.class)) {
			return this;
		}

		final Object adapted = Platform.getAdapterManager().getAdapter(this, adapter);
		if(adapted != null) {
			return adapted;
		}

		return null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The flag adds 1231 or 1237, the same values Boolean.hashCode uses, and each field is
		// folded in with factor 31. For a non-standard facade with null name and title:
		// 31+1237=1268, 31*1268=39308, 31*39308=1218548.
		result = prime * result + (this.isStandard ? 1231 : 1237);
		result = prime * result + (this.name == null ? 0 : this.name.hashCode());
		result = prime * result + (this.title == null ? 0 : this.title.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj == null) {
			return false;
		}
		// An exact class match is required, so a subclass instance never equals a base facade with
		// the same name and title.
		if(getClass() != obj.getClass()) {
			return false;
		}
		final McPaneActionFacade other = (McPaneActionFacade)obj;
		if(this.isStandard != other.isStandard) {
			return false;
		}
		if(this.name == null) {
			if(other.name != null) {
				return false;
			}
		} else if(!this.name.equalsTS(other.name)) {
			return false;
		}
		if(this.title == null) {
			if(other.title != null) {
				return false;
			}
		} else if(!this.title.equalsTS(other.title)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append('[');
		// Gives output such as [save, "Save": false] for a disabled action named save with title
		// Save. Name and title must be non-null here.
		sb.append(this.name.asString());
		sb.append(new StringBuilder(", \"").append(this.title.asString()).append("\""));
		sb.append(": ");
		sb.append(isEnabled());
		sb.append(']');
		return sb.toString();
	}

	/**
	 * Print-this facade: a standard action named with the PRINTTHIS model name, so its action type
	 * resolves from that name.
	 */
	protected static class McPrintThisActionFacade extends McPaneActionFacade implements MiActionSpec.MiPrintThisActionSpec {

		McPrintThisActionFacade(final XPrintThis action) {
			super(action, MeStandardPaneAction.PRINTTHIS.getModelName());
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object getAdapter(final Class adapter) {
			// Its own print-this interface is checked first, then the adapter manager, then the
			// base lookup, which still returns this for the general action spec.
			if(adapter.equals(MiActionSpec.MiPrintThisActionSpec.class)) {
				return this;
			}

			final Object adapted = Platform.getAdapterManager().getAdapter(this, adapter);
			if(adapted != null) {
				return adapted;
			}

			return super.getAdapter(adapter);
		}
	}

	/**
	 * Print facade: besides the standard data it carries the card pane to print, built from the
	 * print element's source and pane, and the layout to use.
	 */
	protected static class McPrintActionFacade extends McPaneActionFacade implements MiActionSpec.MiPrintActionSpec {

		private final MiContainerPaneName printPaneName;
		private final MiLayoutName layoutName;

		McPrintActionFacade(final XPrint xPrint) {
			super(xPrint, MeStandardPaneAction.PRINT.getModelName());
			this.printPaneName = McContainerPaneName.create(xPrint.getSource(), xPrint.getPane(), MePaneType.CARD);
			this.layoutName = McLayoutName.create(xPrint.getLayout());
		}

		@Override
		public MiContainerPaneName getPrintName() {
			return this.printPaneName;
		}

		@Override
		public MiLayoutName getLayoutName() {
			return this.layoutName;
		}

		/**
		 * Extends the base hash with layout and pane name, matching the extra fields that equals
		 * compares.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = super.hashCode();
			result = prime * result + (this.layoutName == null ? 0 : this.layoutName.hashCode());
			result = prime * result + (this.printPaneName == null ? 0 : this.printPaneName.hashCode());
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if(this == obj) {
				return true;
			}
			// The base equals already checks for null and for the exact class, so the class test
			// that follows only guards the cast.
			if(!super.equals(obj)) {
				return false;
			}
			if(getClass() != obj.getClass()) {
				return false;
			}
			final McPrintActionFacade other = (McPrintActionFacade)obj;
			if(this.layoutName == null) {
				if(other.layoutName != null) {
					return false;
				}
			} else if(!this.layoutName.equalsTS(other.layoutName)) {
				return false;
			}
			if(this.printPaneName == null) {
				if(other.printPaneName != null) {
					return false;
				}
			} else if(!this.printPaneName.equalsTS(other.printPaneName)) {
				return false;
			}
			return true;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object getAdapter(final Class adapter) {
			if(adapter.equals(MiActionSpec.MiPrintActionSpec.class)) {
				return this;
			}

			final Object adapted = Platform.getAdapterManager().getAdapter(this, adapter);
			if(adapted != null) {
				return adapted;
			}

			return super.getAdapter(adapter);
		}
	}

	/**
	 * Application action facade keyed by the element's name; it is never a standard action.
	 */
	static class McApplicationActionFacade extends McPaneActionFacade implements MiActionSpec {

		McApplicationActionFacade(final XAction xAction) {
			super(xAction, McKey.key(xAction.getName()));
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object getAdapter(final Class adapter) {
			if(adapter.equals(MiActionSpec.class)) {
				return this;
			}

			final Object adapted = Platform.getAdapterManager().getAdapter(this, adapter);
			if(adapted != null) {
				return adapted;
			}

			return super.getAdapter(adapter);
		}
	}

	/**
	 * Presents a standard action under another name as a non-standard application action, reusing
	 * that action's icon, title, availability and transaction control.
	 */
	static final class McStandardActionAsApplicationActionFacade extends McPaneActionFacade implements MiActionSpec {

		/*
		 * The wrapped standard action; enabled state and executing pane model are delegated to it.
		 */
		private final McPaneActionFacade basedOnActionFacade;

		McStandardActionAsApplicationActionFacade(final MiKey name, final McPaneActionFacade standardAction) {
			super(name, standardAction.getIconName(), standardAction.getTitle(), false, standardAction, standardAction);
			this.basedOnActionFacade = standardAction;
		}

		/**
		 * Enabled state lives in the wrapped action, so a change made through either facade is
		 * seen by both.
		 */
		@Override
		public boolean isEnabled() {
			return this.basedOnActionFacade.isEnabled();
		}

		@Override
		void setEnabled(final boolean b) {
			this.basedOnActionFacade.setEnabled(b);
		}

		@Override
		public MiOpt<MiPaneModel4State> getExecutingPaneModel() {
			return this.basedOnActionFacade.getExecutingPaneModel();
		}

		/**
		 * The pane model is set on the wrapped action, so the set-once assertion applies to the
		 * pair, not to each facade.
		 */
		@Override
		public void setPaneModel(final MiPaneModel4State model) {
			this.basedOnActionFacade.setPaneModel(model);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = super.hashCode();
			result = prime * result + (this.basedOnActionFacade == null ? 0 : this.basedOnActionFacade.hashCode());
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if(this == obj) {
				return true;
			}
			if(!super.equals(obj)) {
				return false;
			}
			if(getClass() != obj.getClass()) {
				return false;
			}
			final McStandardActionAsApplicationActionFacade other = (McStandardActionAsApplicationActionFacade)obj;
			if(this.basedOnActionFacade == null) {
				if(other.basedOnActionFacade != null) {
					return false;
				}
			} else if(!this.basedOnActionFacade.equals(other.basedOnActionFacade)) {
				return false;
			}
			return true;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object getAdapter(final Class adapter) {
			if(adapter.equals(MiActionSpec.class)) {
				return this;
			}

			final Object adapted = Platform.getAdapterManager().getAdapter(this, adapter);
			if(adapted != null) {
				return adapted;
			}

			// Unlike the other subclasses, the final fallback asks the wrapped action rather than
			// the base lookup. An interface the wrapped facade answers for, such as the print
			// spec, is therefore returned as that wrapped facade.
			return this.basedOnActionFacade.getAdapter(adapter);
		}
	}

}

/*
 * Binds a text model to an SWT Text control, either as an editable field or as a read-only label.
 * Typing reaches the model through the Modify listener and setGuiValue. Model changes come back
 * through changed, into refreshValue for the text and colours and into refreshState for
 * editability, hint, background and cursor. Both directions share the updating flag, so neither
 * echoes into the other. Tab keys, selection and caret moves, and Ctrl+clicks are all passed to
 * the model.
 */
package com.zalralix.widgets.ui;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

import com.zalralix.ui.selection.MiSelectableControl;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.util.McOpt;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.widgets.MiWidget;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.ui.link.McLink;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;
import com.zalralix.widgets.util.McStyleManager;

/**
 * A field or label shown as a text control. It shows the model's value formatted while it has no
 * focus and as editable text while it has; what is typed goes to the model at once. A secondary
 * field (e.g. a currency) is shown beside the value when the field has no focus. Ctrl+click on a
 * link in the text activates it.
 */
public class McTextWidget extends Text implements MiWidget, MiSelectableControl, MiListener {

	private final MiTextWidgetModel model;
	private final McWidgetSupport support;
	private final boolean isLabel;
	/**
	 * True while text moves between widget and model in either direction. Modify events and
	 * refreshValue check it so they do not re-enter.
	 */
	private boolean updating;

	protected McTextWidget(final Composite parent, final int style, final MiTextWidgetModel model, final boolean isLabel) {
		// Alignment is an SWT style bit fixed at creation, so it is worked out before the control
		// exists, from the model alone.
		super(parent, style | alignment(model));
		this.model = model;
		this.isLabel = isLabel;
		// a field takes no more characters than its value may hold
		if (!isLabel && model.getMaxLength().isDefined()) {
			setTextLimit(model.getMaxLength().get().intValue());
		}
		this.support = model.getSecondaryField().isDefined() ? new McWidgetSupport(this, this, model, model.getSecondaryField().get())
				: new McWidgetSupport(this, this, model);
		addListener(SWT.Modify, event -> {
			// Only edits made while the field has focus count as user input.
			if (!this.updating && isFocusControl()) {
				// the model's change events while it takes the text leave the text as typed
				this.updating = true;
				try {
					this.model.setGuiValue(getText());
				} finally {
					this.updating = false;
				}
			}
		});
		addListener(SWT.FocusIn, event -> {
			this.model.focusGained();
			// focusGained runs before the refresh, so the model can switch to its editing form
			// before the edit text replaces the formatted one.
			refreshValue();
		});
		addListener(SWT.FocusOut, event -> {
			// endEditing runs first, so what the model makes of the typed text is what the
			// formatted refresh shows.
			this.model.endEditing();
			refreshValue();
		});
		addListener(SWT.Traverse, event -> {
			if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
				// Cancelling SWT's traversal leaves the model alone to move focus for Tab and
				// Shift+Tab.
				event.doit = false;
				if (event.detail == SWT.TRAVERSE_TAB_NEXT) {
					this.model.tabPressed();
				} else {
					this.model.shiftTabPressed();
				}
			}
		});
		addListener(SWT.KeyUp, this::selectionMoved);
		addListener(SWT.MouseUp, event -> {
			selectionMoved(event);
			// MOD1 is Ctrl, or Command on macOS. After the click, the caret sits at the clicked
			// character, which picks the link.
			if ((event.stateMask & SWT.MOD1) != 0) {
				activateLinkAt(getCaretPosition());
			}
		});
		refreshValue();
		refreshState();
	}

	private static int alignment(final MiTextWidgetModel model) {
		final MeTextJustification justification = model.getWidgetStyle().getJustify().getElse(model.getDefaultTextAlignment());
		// The widget style's justification wins over the model default. RIGHT and CENTER map to
		// their SWT bits, and anything else gives SWT.LEFT.
		return justification == MeTextJustification.RIGHT ? SWT.RIGHT : justification == MeTextJustification.CENTER ? SWT.CENTER : SWT.LEFT;
	}

	public static McTextWidget createTextField(final Composite parent, final MiTextWidgetModel model) {
		return new McTextWidget(parent, SWT.SINGLE | SWT.BORDER, model, false);
	}

	public static McTextWidget createMultilineWidget(final Composite parent, final MiTextWidgetModel model, final boolean isMultiline) {
		return new McTextWidget(parent, isMultiline ? SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER : SWT.SINGLE | SWT.BORDER, model, false);
	}

	public static McTextWidget createLabel(final Composite parent, final MiTextWidgetModel model) {
		// Labels are read-only and have no border; the field factories add SWT.BORDER.
		return new McTextWidget(parent, SWT.SINGLE | SWT.READ_ONLY, model, true);
	}

	public static McTextWidget createMultilineLabel(final Composite parent, final MiTextWidgetModel model) {
		return new McTextWidget(parent, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY, model, true);
	}

	@Override
	protected void checkSubclass() {
	}

	public MiTextWidgetModel getModel() {
		return this.model;
	}

	@Override
	public Control getComponent() {
		return this;
	}

	@Override
	public void addWidgetDisposedListener(final MiWidgetDisposedListener listener) {
		this.support.addWidgetDisposedListener(listener);
	}

	private void selectionMoved(final Event event) {
		final String selected = getSelectionText();
		// An empty selection is passed to the model as none rather than as an empty string.
		this.model.setSelectedText(selected.isEmpty() ? McOpt.none() : McOpt.<Object> opt(selected));
		this.model.updateCaretPosition(getCaretPosition());
		this.model.selectionChanged();
	}

	private void activateLinkAt(final int position) {
		for (final McLink link : this.model.getLinks(!isFocusControl(), isFocusControl())) {
			// A link covers its start through start plus length inclusive. For start 4 and length
			// 3, caret positions 4 to 7 match, so a click just after the last character counts.
			// The first match wins, and nothing activates while links are disabled.
			if (position >= link.getStart() && position <= link.getStart() + link.getLength() && this.model.isLinkEnabled()) {
				link.activate();
				return;
			}
		}
	}

	/** The text shown: edit text while focused, else the formatted value with the secondary field beside it. */
	protected String getDisplayText() {
		if (isFocusControl() && !this.isLabel) {
			return this.model.getGuiValue(false, true);
		}
		final String value = this.model.getGuiValue(true, false);
		if (this.model.getSecondaryField().isNone()) {
			return value;
		}
		final String secondary = this.model.getSecondaryField().get().getGuiValue(true, false);
		if (secondary.isEmpty()) {
			return value;
		}
		// For example, with value 12.50 and secondary EUR, left alignment shows "EUR 12.50", and
		// any other alignment shows "12.50 EUR".
		return this.model.getSecondaryFieldAlignment() == SWT.LEFT ? secondary + " " + value : value + " " + secondary;
	}

	protected void refreshValue() {
		final String text = getDisplayText();
		// Text equal to what is shown is not set again. Nothing is set while updating, so the text
		// stays as typed while the model takes it in.
		if (!this.updating && !text.equals(getText())) {
			this.updating = true;
			try {
				setText(text);
			} finally {
				this.updating = false;
			}
		}
		final boolean valid = this.model.isValueValid();
		final McStyleManager styles = McStyleManager.getInstance();
		// The foreground is reset before the style is applied, so an earlier invalid colour goes
		// away once the value is valid. The invalid colour is set after the style, so it wins over
		// it.
		setForeground(null);
		styles.applyWidgetStyle(this, this.model.getWidgetStyle());
		if (!valid) {
			setForeground(styles.getColor(MiWidgetsTheme.MeColor.INVALID_BORDER));
		}
	}

	protected void refreshState() {
		// Labels are never editable, and a field is also not editable while waiting.
		final boolean closed = this.model.isClosed() || this.isLabel;
		setEditable(!closed && !this.model.isWaiting());
		setMessage(this.model.getShadowTitle().isEmpty() ? "" : this.model.getShadowTitle().asString());
		// Only closed fields get the closed background; labels always take the default.
		setBackground(this.model.isClosed() && !this.isLabel ? McStyleManager.getInstance().getColor(MiWidgetsTheme.MeColor.CLOSED_BACKGROUND) : null);
		setCursor(this.model.isWaiting() ? McStyleManager.getInstance().getBusyCursor() : null);
		// A style background is reapplied after setBackground(null) has cleared it above.
		if (this.model.getWidgetStyle().getBackgroundColor().isDefined()) {
			McStyleManager.getInstance().applyWidgetStyle(this, this.model.getWidgetStyle());
		}
	}

	@Override
	public void changed(final Map<McAbstractChangeId<?>, MiChange> changes) {
		// A style change is handled in both branches, since it affects colours in refreshValue and
		// the background in refreshState.
		if (MiBasicWidgetModel.VALUE_CHANGED.isInMap(changes) || MiBasicWidgetModel.GUI_VALUE_CHANGED.isInMap(changes)
				|| MiBasicWidgetModel.WIDGET_STYLE_CHANGED.isInMap(changes)) {
			refreshValue();
		}
		if (MiBasicWidgetModel.CLOSED_STATE_CHANGED.isInMap(changes) || MiBasicWidgetModel.WAITING_STATE_CHANGED.isInMap(changes)
				|| MiBasicWidgetModel.MANDATORY_STATE_CHANGED.isInMap(changes) || MiBasicWidgetModel.SHADOW_TITLE_CHANGED.isInMap(changes)
				|| MiBasicWidgetModel.WIDGET_STYLE_CHANGED.isInMap(changes)) {
			refreshState();
		}
		if (MiBasicWidgetModel.CHANGE_CARET_POSITION_EVENT.isInMap(changes)) {
			// The model's caret is clamped to the text length. For example, caret 10 in a
			// six-character text becomes 6.
			setSelection(Math.min(this.model.getFieldCaretPosition(), getCharCount()));
		}
		if (MiBasicWidgetModel.ACQUIRE_FOCUS.isInMap(changes)) {
			setFocus();
		}
		// Focus is reported again only if this control really holds it.
		if (MiBasicWidgetModel.RETRIEVE_FOCUS.isInMap(changes) && isFocusControl()) {
			this.model.focusGained();
		}
		if (MiBasicWidgetModel.SELECT_TEXT.isInMap(changes)) {
			selectAll();
		}
	}

	// MiSelectableControl

	@Override
	public boolean isCopyAllowed() {
		return true;
	}

	@Override
	public boolean isCutAllowed() {
		// Cut and paste follow editability, while copy is always allowed.
		return getEditable();
	}

	@Override
	public boolean isPasteAllowed() {
		return getEditable();
	}

	@Override
	public boolean isCopyEnabled() {
		return getSelectionCount() > 0;
	}

	@Override
	public boolean isCutEnabled() {
		return getEditable() && getSelectionCount() > 0;
	}

	@Override
	public boolean isPasteEnabled() {
		return getEditable();
	}
}

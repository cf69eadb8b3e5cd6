package com.zalralix.widgets.ui;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiPickerModel;

/**
 * A text field with a drop-down to pick its value from. The drop-down opens on the field's search
 * icon, Alt+Down or F4, and closes on Escape, on a pick or when the focus leaves the field and the
 * drop-down. It does not ask for the focus, so typing goes on in the field.
 */
public abstract class McAbstractPickerWidget<S, T> extends McTextWidget {

	private final MiPickerModel<S, T> pickerModel;
	private final List<MiShowHideDropDownListener> dropDownListeners = new CopyOnWriteArrayList<>();
	private Shell dropDown;

	protected McAbstractPickerWidget(final Composite parent, final MiPickerModel<S, T> model) {
		super(parent, SWT.SINGLE | SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH, model, false);
		this.pickerModel = model;
		addListener(SWT.DefaultSelection, event -> {
			if (event.detail == SWT.ICON_SEARCH) {
				toggleDropDown();
			}
		});
		addListener(SWT.KeyDown, event -> {
			if ((event.keyCode == SWT.F4 || event.keyCode == SWT.ARROW_DOWN && (event.stateMask & SWT.ALT) != 0) && !isDropDownOpen()) {
				toggleDropDown();
			} else if (event.keyCode == SWT.ESC) {
				closeDropDown();
			}
		});
		// the drop-down itself may take the focus (a click in its list); it closes when the focus goes elsewhere
		addListener(SWT.FocusOut, event -> getDisplay().asyncExec(() -> {
			if (!isDisposed() && !isFocusControl() && (this.dropDown == null || getDisplay().getActiveShell() != this.dropDown)) {
				closeDropDown();
			}
		}));
		addDisposeListener(event -> closeDropDown());
	}

	@Override
	public MiPickerModel<S, T> getModel() {
		return this.pickerModel;
	}

	public void addShowHideDropDownListener(final MiShowHideDropDownListener listener) {
		this.dropDownListeners.add(listener);
	}

	/** The controls of the open drop-down; none while it is closed. */
	public List<Control> getChildren() {
		return this.dropDown == null ? McTypeSafe.<Control> emptyList() : McTypeSafe.createArrayList(this.dropDown.getChildren());
	}

	public boolean isDropDownOpen() {
		return this.dropDown != null;
	}

	protected void toggleDropDown() {
		if (this.dropDown != null) {
			closeDropDown();
		} else if (!getModel().isClosed()) {
			openDropDown();
		}
	}

	protected void openDropDown() {
		if (this.dropDown != null) {
			return;
		}
		this.dropDown = new Shell(getShell(), SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
		this.dropDown.addListener(SWT.Deactivate, event -> getDisplay().asyncExec(() -> {
			if (!isDisposed() && !isFocusControl() && (this.dropDown == null || getDisplay().getActiveShell() != this.dropDown)) {
				closeDropDown();
			}
		}));
		this.dropDown.setLayout(new FillLayout());
		createDropDownContent(this.dropDown);
		placeDropDown();
		this.dropDown.setVisible(true);
		for (final MiShowHideDropDownListener listener : this.dropDownListeners) {
			listener.popupVisible(true);
		}
		dropDownOpened();
	}

	protected void closeDropDown() {
		if (this.dropDown == null) {
			return;
		}
		final Shell closing = this.dropDown;
		this.dropDown = null;
		closing.dispose();
		for (final MiShowHideDropDownListener listener : this.dropDownListeners) {
			listener.popupVisible(false);
		}
		dropDownClosed();
	}

	protected abstract void createDropDownContent(Composite dropDownShell);

	protected void dropDownOpened() {
	}

	protected void dropDownClosed() {
	}

	/** Lays the drop-down out again, e.g. after its content changed. */
	protected void resizeDropDown() {
		if (this.dropDown != null) {
			placeDropDown();
			this.dropDown.layout(true, true);
		}
	}

	/** Below the field, kept on the display as SWT's drop-downs are: left of its right edge, above the field at its bottom. */
	private void placeDropDown() {
		final Point size = this.dropDown.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		final Rectangle bounds = getBounds();
		final Point below = getParent().toDisplay(bounds.x, bounds.y + bounds.height);
		final Rectangle area = getMonitor().getClientArea();
		final int width = Math.max(size.x, bounds.width);
		this.dropDown.setBounds(Math.min(below.x, area.x + area.width - width), below.y + size.y > area.y + area.height ? below.y - bounds.height - size.y : below.y,
				width, size.y);
	}

	@Override
	public void changed(final Map<McAbstractChangeId<?>, MiChange> changes) {
		super.changed(changes);
		if (MiBasicWidgetModel.OPEN_POPUP.isInMap(changes)) {
			openDropDown();
		}
	}
}

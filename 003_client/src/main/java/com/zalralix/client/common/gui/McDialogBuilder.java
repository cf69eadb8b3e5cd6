/*
 * Builds SWT dialog contents on a grid with a set number of columns. It keeps a multimap from
 * caller-chosen keys to the widgets created under them, so widgets can be found later by key.
 * Text, password, combo and web dialog browser widgets are registered; labels, messages and links
 * are not. Text and password fields share a border, a fill-width layout, an initial selection of
 * any default text, and a focus listener that selects all on focus and clears on leaving. Messages
 * and browsers span every column, and reset empties the map so the builder can be used again.
 */
package com.zalralix.client.common.gui;

import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.security.MiWebDialogDefinition;
import com.zalralix.client.main.login.McAbstractWebDialogBrowser;
import com.zalralix.client.main.login.McEmbeddedWebDialogBrowser;
import com.zalralix.client.main.login.McExternalWebDialogBrowser;
import com.zalralix.os.McOSToolbox;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McMultiMap;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMultiMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class McDialogBuilder {

	/**
	 * Serves as the character limit for password fields.
	 */
	public final static int STR255 = 255;
	public final static double RATIO = 1.7;
	public final static int INITIAL_Y_OFFSET = 25;

	/**
	 * lookup returns all widgets registered under a key as a list.
	 */
	private final MiMultiMap<Object, Widget> widgetMap = new McMultiMap<>();
	private final int numberOfColumns;

	/**
	 * Set once by the static block below: 6 on macOS and 0 on every other system.
	 */
	public static int MARGIN_RIGHT;

	static {
		switch (McOSToolbox.getOS()) {
		case MACOS:
			MARGIN_RIGHT = 6;
			break;
		default:
			MARGIN_RIGHT = 0;
			break;
		}

	}

	public McDialogBuilder() {
		// Two columns by default, for example a label beside its field.
		this(2);
	}

	public McDialogBuilder(final int numberOfColumns) {
		this.numberOfColumns = numberOfColumns;
	}

	public Composite createDialogArea(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		final GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, true);
		composite.setLayoutData(layoutData);
		// Columns take their natural widths rather than equal widths, with 10 pixels between rows.
		final GridLayout layout = new GridLayout(this.numberOfColumns, false);
		layout.verticalSpacing = 10;
		composite.setLayout(layout);
		return composite;
	}

	public MiMultiMap<Object, Widget> getWidgetMap() {
		return this.widgetMap;
	}

	public void reset() {
		this.widgetMap.clear();
	}

	public MiList<Widget> lookup(final Object key) {
		final MiOpt<MiList<Widget>> widgets = this.getWidgetMap().get(key);
		// A key with no entry yields an empty list rather than an empty optional, so callers can
		// iterate without checking.
		if (widgets.isNone())
			return McTypeSafe.emptyList();
		else return widgets.get();
	}

	public Text createText(final Object key, final Composite composite, final String defaultText, final int textLimit) {
		// A style of SWT.NONE adds nothing to the SWT.BORDER that every text widget gets.
		return this.createText(key, composite, defaultText, textLimit, SWT.NONE);
	}
	
	/**
	 * The style is ORed with SWT.BORDER in createTextWidget. The widget is registered under the
	 * key before the limit and focus listener are set.
	 */
	public Text createText(final Object key, final Composite composite, final String defaultText, final int textLimit, final int style) {
		final Text text = this.createTextWidget(composite, defaultText, style);
		this.widgetMap.put(key, text);
		text.setTextLimit(textLimit);
		text.addFocusListener(this.createTextFocusListener());
		return text;
	}

	public Combo createCombo(final Object key, final Composite composite) {
		// Read-only drop-down, so the user can only pick one of the given items. It fills the row
		// horizontally.
		final Combo combo = new Combo(composite, SWT.DROP_DOWN | SWT.BORDER | SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
		this.widgetMap.put(key, combo);
		return combo;
	}

	protected Text createPassword(final Object key, final Composite composite, final String defaultText) {
		// SWT.PASSWORD masks input, and the length is capped at STR255 characters.
		final Text text = this.createTextWidget(composite, defaultText, SWT.PASSWORD);
		this.widgetMap.put(key, text);
		text.setTextLimit(STR255);
		text.addFocusListener(this.createTextFocusListener());
		return text;
	}

	public McAbstractWebDialogBrowser createWebDialogBrowser(
			final boolean external,
			final MiOpt<MiPair<Integer, Integer>> externalBrowserPortRange,
			final Object key,
			final Composite composite,
			final int width, final int height,
			final MiWebDialogDefinition webDialogDefinition,
			final McServerConnectionInfo serverInfo,
			final boolean forceInteractionHint) {
		final McAbstractWebDialogBrowser browser;
		final GridData layout;
		// The external browser keeps its default size and gets the port range, while the embedded
		// one gets the width, height and server info. Neither uses the other's parameters.
		if (external) {
			browser = new McExternalWebDialogBrowser(composite, SWT.NONE, webDialogDefinition, forceInteractionHint, externalBrowserPortRange);
			layout = new GridData(SWT.DEFAULT, SWT.DEFAULT);
		} else {
			browser = new McEmbeddedWebDialogBrowser(composite, SWT.NONE, webDialogDefinition, serverInfo, forceInteractionHint);
			layout = new GridData(width, height);
		}
		// In both cases the browser spans all columns and stretches across the width.
		layout.horizontalSpan = this.numberOfColumns;
		layout.horizontalAlignment = SWT.FILL;
		layout.grabExcessHorizontalSpace = true;
		browser.setLayoutData(layout);
		this.widgetMap.put(key, browser);
		return browser;
	}

	public Link createLink(final Integer key, final Composite composite, final String defaultText, final GridData layoutData, final SelectionListener selectionListener) {
		final Link link = new Link(composite, SWT.NONE);
		link.setLayoutData(layoutData);
		// Wrapping the whole text in an anchor makes all of it clickable, and a click fires
		// selectionListener.
		link.setText("<a>" + defaultText + "</a>");
		link.addSelectionListener(selectionListener);
		return link;
	}

	public Text createTextWidget(final Composite composite, final String defaultText, final int style) {
		final Text text = new Text(composite, SWT.BORDER | style);
		text.setLayoutData(this.createTextLayout());
		// A null or empty default leaves the field blank. Otherwise the text is selected, so
		// typing replaces it.
		if ((defaultText != null) && !defaultText.isEmpty()) {
			text.setText(defaultText);
			text.selectAll();
		}
		return text;
	}

	public FocusListener createTextFocusListener() {
		return new FocusListener() {

			@Override
			public void focusGained(final FocusEvent e) {
				// The cast holds because only createText and createPassword attach this listener,
				// and both attach it to Text widgets.
				final Text t = (Text) e.widget;
				t.selectAll();
			}

			@Override
			public void focusLost(final FocusEvent e) {
				final Text t = (Text) e.widget;
				t.clearSelection();
			}
		};
	}

	public GridData createTextLayout() {
		return new GridData(SWT.FILL, SWT.CENTER, true, false);
	}

	public Label createLabel(final Composite composite, final MiText prompt) {
		final Label label = new Label(composite, SWT.NONE);
		label.setText(prompt.asString());
		label.setLayoutData(this.createLabelLayout());
		return label;
	}

	public Label createLabel(final Composite composite, final String prompt) {
		final Label label = new Label(composite, SWT.NONE);
		label.setText(prompt);
		label.setLayoutData(this.createLabelLayout());
		return label;
	}

	public GridData createLabelLayout() {
		return new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
	}

	public Label createMessage(final Composite composite, final String message) {
		final Label label = new Label(composite, SWT.NONE);
		label.setText(message);
		// The message layout spans every column, so the message takes a row of its own.
		label.setLayoutData(this.createMessageLayout());
		return label;
	}

	public Label createErrorMessage(final Composite composite, final String message) {
		final Label label = this.createMessage(composite, message);
		// Must run on the UI thread, since Display.getCurrent returns null elsewhere. System
		// colors are owned by the display and are not disposed here.
		final Color color = Display.getCurrent().getSystemColor(SWT.COLOR_RED);
		label.setForeground(color);
		return label;
	}

	public GridData createMessageLayout() {
		// Fills horizontally across all columns but does not grab extra space.
		final GridData messageLayout = new GridData(SWT.FILL, SWT.CENTER, false, false);
		messageLayout.horizontalSpan = this.numberOfColumns;
		return messageLayout;
	}
}

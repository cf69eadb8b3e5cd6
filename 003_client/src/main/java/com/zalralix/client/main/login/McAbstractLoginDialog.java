/*
 * Base for the login dialogs: subclasses build their fields through the McDialogBuilder wrappers,
 * which add modify listeners that re-check after every edit whether OK may be pressed. The shell
 * gets no close box and Escape is routed to cancelPressed(). The first size is widened to the
 * builder's aspect ratio, and resizing cannot shrink the shell below that size. An optional locale
 * combo keeps its items in step with a sorted locale list. A static countdown can press Cancel, or
 * OK when there is no Cancel, after a number of seconds, and open() and close() suppress and
 * restore UI contexts for the dialog's lifetime.
 */
package com.zalralix.client.main.login;

import static com.zalralix.client.common.messages.McClientText.cancel;
import static com.zalralix.util.McOpt.none;
import static com.zalralix.util.McOpt.opt;
import static com.zalralix.util.McText.text;
import static com.zalralix.util.messages.McLocaleUtil.dictionaryToLocale;

import com.zalralix.api.security.McAbstractLocaleCallback;
import com.zalralix.api.security.McLoginModuleUtil;
import com.zalralix.client.common.gui.McDialogBuilder;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.ui.contexts.McContextService;
import com.zalralix.util.McClassUtil;
import com.zalralix.util.McStringUtil;
import com.zalralix.util.MiOpt;
import com.zalralix.util.messages.McLocaleManager;
import com.zalralix.util.messages.McLocaleUtil;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMultiMap;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public abstract class McAbstractLoginDialog extends Dialog {

	/**
	 * Holds the created widgets under caller-supplied keys; configureShell resets it so each new
	 * shell starts with an empty widget map.
	 */
	protected final McDialogBuilder builder = new McDialogBuilder();

	private static final boolean DEFAULT_FORCE_RATIO = true;

	private boolean forceRatio = DEFAULT_FORCE_RATIO;

	private boolean defaultOkButtonState = true;

	/**
	 * The countdown state is static, so it is shared by every login dialog rather than owned by
	 * one instance.
	 */
	private static Label timerLabel;

	private static Timer timer;

	private static MiOpt<AtomicInteger> timeout = none();

	/**
	 * Kept in the same order as the locale combo's items, so a combo selection index is an index
	 * into this list.
	 */
	private final MiList<Locale> supportedLocales = McTypeSafe.createArrayList();

	public McAbstractLoginDialog() {
		this(Display.getDefault().getActiveShell());
	}

	public McAbstractLoginDialog(final Shell parentShell) {
		super(parentShell);
		// Clearing the SWT.CLOSE bit leaves the shell without a close box; Escape is handled in
		// configureShell instead.
		this.setShellStyle((this.getShellStyle() & ~SWT.CLOSE));
	}

	@Override
	protected Control createContents(final Composite parent) {
		final Control control = super.createContents(parent);
		// Copies the button bar's margins and spacing onto the dialog area so fields line up with
		// the buttons. Both layouts must be GridLayouts or the casts throw ClassCastException.
		if (this.dialogArea instanceof Composite && this.buttonBar instanceof Composite) {
			final Composite buttonBarComposite = (Composite)this.buttonBar;
			final Composite dialogComposite = (Composite)this.dialogArea;
			((GridLayout)dialogComposite.getLayout()).marginWidth = ((GridLayout)buttonBarComposite.getLayout()).marginWidth;
			((GridLayout)dialogComposite.getLayout()).horizontalSpacing = ((GridLayout)buttonBarComposite.getLayout()).horizontalSpacing;
			((GridLayout)dialogComposite.getLayout()).marginRight = McDialogBuilder.MARGIN_RIGHT;
			((GridLayout)dialogComposite.getLayout()).marginTop = ((GridLayout)buttonBarComposite.getLayout()).marginHeight;
		}
		return control;
	}

	@Override
	protected boolean isResizable() {
		return false;
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		this.builder.reset();
		newShell.addListener(SWT.Resize, new Listener() {

			@Override
			public void handleEvent(final Event event) {
				// Clamps each dimension separately: with an initial size of 400x300, a drag to
				// 350x320 is reset to 400x320.
				final Point clientArea = newShell.getSize();
				final Point initialSize = getInitialSize();
				int width = clientArea.x;
				int height = clientArea.y;

				if (width < initialSize.x) {
					width = initialSize.x;
				}

				if (height < initialSize.y) {
					height = initialSize.y;
				}

				newShell.setSize(width, height);
			}
		});
		newShell.addListener(SWT.Traverse, new Listener() {

			@Override
			public void handleEvent(final Event event) {
				switch (event.detail) {
				case SWT.TRAVERSE_ESCAPE:
					McAbstractLoginDialog.this.cancelPressed();
					// Clearing detail and doit stops SWT's default Escape behaviour from running
					// on top of cancelPressed().
					event.detail = SWT.TRAVERSE_NONE;
					event.doit = false;
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected Point getInitialSize() {
		final Point initialSize = super.getInitialSize();
		final double ratio = (double)initialSize.x / (double)initialSize.y;
		// Only widens, never narrows or changes the height: a size whose width/height is below
		// RATIO gets the width height*RATIO, truncated to an int.
		if (this.forceRatio && ratio < McDialogBuilder.RATIO) {
			initialSize.x = (int)(initialSize.y * McDialogBuilder.RATIO);
		}
		return initialSize;
	}

	@Override
	protected Point getInitialLocation(final Point initialSize) {
		final Point initialLocation = super.getInitialLocation(initialSize);
		return new Point(initialLocation.x, initialLocation.y + McDialogBuilder.INITIAL_Y_OFFSET);
	}

	protected final boolean getForceRatio() {
		return this.forceRatio;
	}

	protected final void setForceRatio(final boolean forceRatio) {
		this.forceRatio = forceRatio;
	}

	protected final boolean getDefaultOkButtonState() {
		return this.defaultOkButtonState;
	}

	protected final void setDefaultOkButtonState(final boolean state) {
		this.defaultOkButtonState = state;
	}

	/**
	 * Restores the forced ratio and an enabled default OK state.
	 */
	protected final void reset() {
		this.setForceRatio(DEFAULT_FORCE_RATIO);
		this.setDefaultOkButtonState(true);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		return this.builder.createDialogArea(parent);
	}

	protected Text createText(final Object key, final Composite composite, final String defaultText, final int textLimit) {
		final Text text = this.builder.createText(key, composite, defaultText, textLimit);
		text.addModifyListener(this.createModifyListener());
		return text;
	}

	/**
	 * Unlike the other overload, this attaches only the caller's listener, not the OK-state check,
	 * and uses SWT's maximum text limit.
	 */
	protected Text createText(final Object key, final Composite composite, final String defaultText, final ModifyListener listener) {
		final Text text = this.builder.createText(key, composite, defaultText, Text.LIMIT);
		text.addModifyListener(listener);
		return text;
	}

	/**
	 * Password fields are capped at McDialogBuilder.STR255 characters and get the OK-state
	 * listener.
	 */
	protected Text createPassword(final Object key, final Composite composite, final String defaultText, final boolean echoPassword) {
		// If the echoPassword variable is true we do not want SWT.PASSWORD - created text field will then have normal text
		final Text text = this.builder.createText(key, composite, defaultText, McDialogBuilder.STR255, echoPassword ? SWT.NONE : SWT.PASSWORD);
		text.addModifyListener(this.createModifyListener());
		return text;
	}

	protected Text createPassword(final Object key, final Composite composite, final String defaultText) {
		return this.createPassword(key, composite, defaultText, false);
	}

	protected Combo createCombo(final Object key, final Composite composite) {
		final Combo combo = this.builder.createCombo(key, composite);
		combo.addModifyListener(this.createModifyListener());
		return combo;
	}

	private ModifyListener createModifyListener() {
		return new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent e) {
				setOkButtonState();
			}
		};
	}

	protected void createCancelButton(final Composite parent) {
		this.createButton(parent, Dialog.CANCEL, cancel().asString(), false);
	}

	protected void createLanguageLocaleDialog(
		final Locale defaultLocale,
		final McAbstractLocaleCallback callback,
		final Composite composite,
		final Object key) {
		// The callback's locale, if any, is preselected; otherwise defaultLocale is.
		final Locale selectedLocale = callback.getLocale().getElse(defaultLocale);
		this.supportedLocales.clear();
		this.supportedLocales.addAll(callback.getSupportedLocales());
		this.supportedLocales.sort(McLocaleManager.getLocaleComparator());
		this.builder.createLabel(composite, McLoginModuleUtil.getLanguagePrompt());
		final Combo combo = this.createCombo(key, composite);
		int index = 0;
		for (final Locale locale : this.supportedLocales) {
			combo.add(McLocaleUtil.getDisplayName(locale));
			if (locale.equals(selectedLocale)) {
				combo.select(index);
			}
			index++;
		}
		// With a single supported locale and no match, that locale is selected anyway. With
		// several locales and no match, the combo stays empty, which keeps OK disabled through
		// getOkButtonState().
		if (this.supportedLocales.size() == 1 && combo.getSelectionIndex() == -1) {
			combo.select(0);
		}
	}

	protected Locale getLocale(final Widget widget) {
		final MiOpt<Combo> comboWidget = McClassUtil.castOpt(Combo.class, widget);
		if (comboWidget.isDefined()) {
			final int selectionIndex = comboWidget.get().getSelectionIndex();
			// The combo must have a selection here, since its index is used directly on the list.
			// Any widget that is not a Combo is cast to a Text and its text is converted by
			// dictionaryToLocale.
			return this.supportedLocales.get(selectionIndex);
		} else {
			final Text languageWidget = McClassUtil.classCast(Text.class, widget);
			return dictionaryToLocale(languageWidget.getText());
		}
	}

	/**
	 * Starts a java.util.Timer that fires after 100 ms and then every second on its own thread,
	 * handing each tick to the UI thread with syncExec. A tick shows the remaining seconds and
	 * counts down; once the count reaches zero, it fires a Selection on Cancel, or on OK when
	 * there is no Cancel. With timeoutValue 3, the label reads 3, 2 and 1 at about 0.1, 1.1 and
	 * 2.1 seconds, and the button is pressed at about 3.1 seconds.
	 */
	protected void scheduleTimer(final int timeoutValue) {
		timeout = opt(new AtomicInteger(timeoutValue));
		McAbstractLoginDialog.timer = new Timer();
		McAbstractLoginDialog.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						Button button = McAbstractLoginDialog.this.getButton(IDialogConstants.CANCEL_ID);
						if (button == null) {
							button = McAbstractLoginDialog.this.getButton(IDialogConstants.OK_ID);
						}
						if (button == null) {
							return;
						}

						final MiOpt<Integer> currentTimeoutOpt = getCurrentTimeout();
						if (currentTimeoutOpt.isNone()) {
							return;
						}

						final int currentTimeout = currentTimeoutOpt.get();
						if (currentTimeout <= 0) {
							invokeButtonSelectionEvent(button);
							return;
						}

						// The label comes from createTimeoutMessageArea(); once it is disposed,
						// ticks still count down but no longer update any text.
						if (!McAbstractLoginDialog.timerLabel.isDisposed()) {
							updateTimeoutMessage(button, currentTimeout);
						}

						decrementTimeout();
					}

					private MiOpt<Integer> getCurrentTimeout() {
						if (McAbstractLoginDialog.timeout.isDefined()) {
							return opt(McAbstractLoginDialog.timeout.get().get());
						} else {
							return none();
						}
					}

					private void invokeButtonSelectionEvent(final Button button) {
						// A synthetic Selection event reaches the same listeners as a click, so
						// JFace's button handling runs as if the user pressed the button.
						final Event event = new Event();
						event.type = SWT.Selection;
						event.widget = button;
						event.display = Display.getCurrent();
						button.notifyListeners(SWT.Selection, event);
					}

					private void updateTimeoutMessage(final Button button, final int currentTimeout) {
						if (currentTimeout == 1) {
							McAbstractLoginDialog.timerLabel.setText(McClientText
								.autoPerformIn1Second(text(button.getText()))
								.asString());
						} else {
							McAbstractLoginDialog.timerLabel.setText(McClientText
								.autoPerformInNSeconds(text(button.getText()), currentTimeout)
								.asString());
						}
					}

					private void decrementTimeout() {
						if (McAbstractLoginDialog.timeout.isDefined()) {
							McAbstractLoginDialog.timeout.get().decrementAndGet();
						}
					}
				});
			}
		}, 100L, 1000L);
	}

	/**
	 * Clearing timeout also makes shouldCreateTimeoutMessageArea() false; without a scheduled
	 * timer this does nothing.
	 */
	protected void cancelTimer() {
		if (McAbstractLoginDialog.timer != null) {
			McAbstractLoginDialog.timer.cancel();
			McAbstractLoginDialog.timeout = none();
		}
	}

	/**
	 * True only after scheduleTimer() and before cancelTimer(), so the countdown must be scheduled
	 * before the area is built for a label to appear.
	 */
	protected boolean shouldCreateTimeoutMessageArea() {
		return McAbstractLoginDialog.timeout.isDefined();
	}

	protected void createTimeoutMessageArea(final Composite composite) {
		McAbstractLoginDialog.timerLabel = new Label(composite, SWT.NONE);
		McAbstractLoginDialog.timerLabel.setText("");
		final GridData wrappingLabelData = new GridData(SWT.FILL, SWT.FILL, true, true);
		wrappingLabelData.horizontalIndent = 11;
		wrappingLabelData.verticalIndent = 11;
		McAbstractLoginDialog.timerLabel.setLayoutData(wrappingLabelData);
	}

	protected boolean setOkButtonState() {
		final Button okButton = this.getButton(IDialogConstants.OK_ID);
		// JFace builds the button bar after the dialog area, so modify events fired while fields
		// are created find no OK button yet.
		if (okButton == null) {
			return false;
		}
		final boolean enabled = this.getOkButtonState();
		okButton.setEnabled(enabled);
		return enabled;
	}

	/**
	 * OK is disabled when the default state is off, when a non-password text field is empty or any
	 * text field holds a surrogate character, when a combo's text is empty, or when a web browser
	 * widget has no completion URL yet. Password fields may be empty.
	 */
	protected boolean getOkButtonState() {
		if (!this.getDefaultOkButtonState()) {
			return false;
		}
		for (final MiList<Widget> widgetList : this.builder.getWidgetMap()) {
			for (final Widget widget : widgetList) {
				if (widget instanceof Text) {
					final Text text = (Text)widget;
					final int style = text.getStyle();
					if ((text.getText().isEmpty() && (style & SWT.PASSWORD) == 0) || McStringUtil.containsSurrogateCharacter(text.getText())) {
						return false;
					}
				} else if (widget instanceof Combo) {
					final Combo combo = (Combo)widget;
					if (combo.getText().isEmpty()) {
						return false;
					}
				} else if (widget instanceof McAbstractWebDialogBrowser) {
					final McAbstractWebDialogBrowser browser = (McAbstractWebDialogBrowser)widget;
					if (browser.getCompletionURL().isNone()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public MiMultiMap<Object, Widget> getWidgetMap() {
		return this.builder.getWidgetMap();
	}

	@Override
	public int open() {
		// Contexts stay suppressed while the dialog is open; close() undoes this before the window
		// goes away.
		McContextService.getInstance().suppressContextsForModalDialog();
		return super.open();
	}

	@Override
	public boolean close() {
		McContextService.getInstance().unsuppressContextsForModalDialog();
		return super.close();
	}

}

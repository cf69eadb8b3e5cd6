/*
 * Wraps JFace MessageDialog with static helpers for one-, two- and three-button dialogs, each
 * returning the clicked button as an index, a boolean or an enum. Most helpers get their parent
 * shell from a McDialogShellManager and dispose of it afterwards. An optional countdown, started
 * in the constructor, updates a timer label once a second and then presses a button on its own. An
 * optional widget supplier can add controls to the contents, the message area and the button bar
 * through a callback interface. While the dialog is open, modal contexts are suppressed and a
 * message-dialog context is active; close and the shell close event undo this once.
 */
package com.zalralix.client.layer.gui.messagedialog;

import com.zalralix.client.common.messages.McClientText;
import com.zalralix.ui.contexts.McContextService;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("javadoc")
public final class McMessageDialog extends MessageDialog {

	public static enum MeOptions {
		YES,
		NO,
		CANCEL
	};

	/**
	 * Hands a widget supplier the protected dialog members it needs, since it sits outside the
	 * MessageDialog hierarchy.
	 */
	public interface MiMessageDialogUtils {

		int convertHorizontalDLUsToPixels(int dluWidth);

		Button getButton(int id);

		Label getMessageLabel();

		int getMessageLabelStyle();

		void buttonPressed(int id);
	}

	public interface MiWidgetSupplier {
		/** Called after super#createContents(Composite) */
		void createAdditionToContents(MessageDialog parentMessageDialog, Composite parent, MiMessageDialogUtils utils);

		/** Called after super#createMessageArea(Composite) */
		void createAdditionToMessageArea(MessageDialog parentMessageDialog, Composite messageArea, MiMessageDialogUtils utils);

		/**
		 * Called before the standard buttons are created, so supplied controls come ahead of them
		 * in the button bar.
		 */
		void createAdditionToButtonBar(MessageDialog parentMessageDialog, Composite buttonBar, MiMessageDialogUtils utils);
	}

	private boolean shouldBeAutoClosed = false;
	/**
	 * Seconds left on the countdown; the timer thread reads and decrements it once per tick.
	 */
	private int secondsOfTimer = 0;
	/**
	 * Created only for auto-closing dialogs, in createTimerMessageArea.
	 */
	protected Label timerLabel;
	private Timer timer;
	private final MiOpt<MiWidgetSupplier> widgetSupplier;
	/**
	 * Tells the close paths whether open's context changes still need undoing.
	 */
	private boolean contextsActive = false;

	protected McMessageDialog(
			Shell parentShell,
			MiText dialogTitle,
			MiText dialogMessage,
			int dialogImageType,
			String[] dialogButtonLabels,
			int defaultIndex,
			MiOpt<Integer> autoCloseInSeconds,
			MiOpt<MiWidgetSupplier> widgetSupplier) {
		// Mnemonics in the message are escaped so that an ampersand shows as text and does not
		// become an accelerator.
		super(parentShell, dialogTitle.asString(), (Image)null, LegacyActionTools.escapeMnemonics(dialogMessage.asString()), dialogImageType, dialogButtonLabels, defaultIndex);
		this.widgetSupplier = widgetSupplier;
		shouldBeAutoClosed = autoCloseInSeconds.isDefined();
		if(autoCloseInSeconds.isDefined()) {
			secondsOfTimer = autoCloseInSeconds.get();
			// The countdown starts here at construction, not in open: the first tick comes 100 ms
			// later, then one every second.
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// syncExec moves the widget work onto the UI thread and makes the timer thread
					// wait for it before decrementing.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							// The second button if there is one, otherwise the first
							Button button = getButton(1);
							if(button == null) {
								button = getButton(0);
							}
							// With 3 seconds the label reads 3, 2 and then 1 second at roughly 0.1
							// s, 1.1 s and 2.1 s, and at 3.1 s the counter is 0 and the button is
							// pressed.
							if(secondsOfTimer <= 0) {
								// Time is up, click the button
								Event event = new Event();
								event.type = SWT.Selection;
								event.widget = button;
								event.display = Display.getCurrent();
								// Sending Selection goes through the button's normal listener, so
								// the dialog closes with that button's index as its return code.
								button.notifyListeners(SWT.Selection, event);
							} else {
								// else, update the timer message
								if(!timerLabel.isDisposed()) {
									if(secondsOfTimer == 1) {
										timerLabel.setText(McClientText.autoPerformIn1Second(McText.text(button.getText())).asString());
									} else {
										timerLabel.setText(McClientText.autoPerformInNSeconds(McText.text(button.getText()), secondsOfTimer).asString());
									}
								}
							}
						}
					});
					// Runs on the timer thread after syncExec has returned.
					secondsOfTimer--;
				}
			},
					100,
					1000);
		}
	}

	// Overriden methods from MessageDialog

	@Override
	public int open() {
		// Set first, so a close that follows undoes exactly what this method did.
		contextsActive = true;
		McContextService.getInstance().suppressContextsForModalDialog();
		McContextService.getInstance().activateContext("com.zalralix.ui.contexts.InMsgDialog");
		return super.open();
	}

	private void suppressAndDectivateContextsOnClose() {
		// close and handleShellCloseEvent can both run for one dialog, so the flag limits the undo
		// to one run.
		if(!contextsActive) {
			return;
		}
		contextsActive = false;
		McContextService.getInstance().deactivateContext("com.zalralix.ui.contexts.InMsgDialog");
		McContextService.getInstance().unsuppressContextsForModalDialog();
	}

	@Override
	public boolean close() {
		if(timer != null) {
			// Stops further ticks, so a closed dialog is never pressed or relabelled again.
			timer.cancel();
		}
		suppressAndDectivateContextsOnClose();
		return super.close();
	}

	@Override
	protected void handleShellCloseEvent() {
		suppressAndDectivateContextsOnClose();
		super.handleShellCloseEvent();
	}

	//public methods that call the system default message dialogs in an easy way

	public static void showOkDialog(final MiOpt<IShellProvider> shellProvider, final MiText message, final MiText title, final int dialogImageType, final boolean blockOnOpen) {
		showOkDialog(shellProvider, message, title, McClientText.okButtonText(), dialogImageType, blockOnOpen, null);
	}

	public static void showOneButtonDialog(final MiOpt<IShellProvider> shellProvider, final MiText message, final MiText title, final MiText buttonText, final int dialogImageType, final boolean blockOnOpen) {
		showOkDialog(shellProvider, message, title, buttonText, dialogImageType, blockOnOpen, null);
	}

	public static void showAutoCloseOkDialog(MiOpt<IShellProvider> shellProvider, MiText message, MiText title, int dialogImageType, MiOpt<Integer> autoCloseInSeconds) {
		// Always blocking; with one button, getButton(1) finds nothing, so the countdown presses
		// OK.
		showOkDialog(shellProvider, message, title, McClientText.okButtonText(), dialogImageType, true, autoCloseInSeconds.getElse(null));
	}

	private static void showOkDialog(MiOpt<IShellProvider> shellProvider, MiText message, MiText title, MiText buttonText, int dialogImageType, boolean blockOnOpen, Integer autoCloseInSeconds) {
		final McDialogShellManager shellManager = new McDialogShellManager(shellProvider);
		try {
			// A blocking dialog is parented to the manager's shell, a non-blocking one to the
			// top-level shell. A non-blocking dialog is still open when open() returns, so the
			// manager's shell is disposed with the dialog.
			final Shell dialogParent = blockOnOpen ? shellManager.getShell() : shellManager.getTopLevelShell();
			final McMessageDialog dialog = new McMessageDialog(dialogParent, title, message, dialogImageType, new String[] { buttonText.asString() }, 0, McOpt.opt(autoCloseInSeconds), McOpt.none());
			dialog.setBlockOnOpen(blockOnOpen);
			dialog.open();
			if (!blockOnOpen) {
				dialog.getShell().addDisposeListener(event -> shellManager.dispose());
			}
		} finally {
			if (blockOnOpen) {
				shellManager.dispose();
			}
		}
	}

	/**
	 * True only when OK, index 0, was clicked.
	 */
	public static boolean showOkCancelDialog(MiOpt<IShellProvider> shellProvider, MiText message, MiText title, int dialogImageType) {
		return (showTwoButtonDialog(shellProvider, message, title, McClientText.okButtonText(), McClientText.cancelButtonText(), dialogImageType, true, null));
	}

	public static boolean showAutoCloseOkCancelDialog(MiOpt<IShellProvider> shellProvider, MiText message, MiText title, int dialogImageType, MiOpt<Integer> autoCloseInSeconds) {
		return (showTwoButtonDialog(shellProvider, message, title, McClientText.okButtonText(), McClientText.cancelButtonText(), dialogImageType, true, autoCloseInSeconds.getElse(null)));
	}

	public static int showOneButtonDialog(MiOpt<IShellProvider> shellProvider, MiText message, MiText title, MiText buttonText, int dialogImageType) {
		final McDialogShellManager shellManager = new McDialogShellManager(shellProvider);
		try {
			// Blocking, so the shell manager can be disposed as soon as open returns the clicked
			// index.
			final McMessageDialog dialog = new McMessageDialog(shellManager.getShell(), title, message, dialogImageType, new String[] { buttonText.asString() }, 0, McOpt.none(), McOpt.none());
			dialog.setBlockOnOpen(true);
			return dialog.open();
		} finally {
			shellManager.dispose();
		}
	}

	public static int showTwoButtonDialog(Shell shell, MiText message, MiText title, MiText firstButtonText, MiText secondButtonText, int dialogImageType, int defaultIndex, MiOpt<MiWidgetSupplier> widgetSupplier) {
		return showTwoButtonDialog(shell, message, title, firstButtonText, secondButtonText,
				dialogImageType, true, defaultIndex, null, widgetSupplier);
	}

	public static boolean showTwoButtonDialog(MiOpt<IShellProvider> shellProvider, MiText message, MiText title, MiText firstButtonText, MiText secondButtonText, int dialogImageType) {
		return (showTwoButtonDialog(shellProvider, message, title,
				firstButtonText, secondButtonText, dialogImageType, true, null));
	}

	/** 
	 * Shows a two button dialog. If 'autoCloseInSeconds' is given, the second
	 * button is clicked when the time is up.
	 * @return index of the clicked button.
	 * The first button has index 0.
	 */
	private static int showTwoButtonDialog(final Shell shell, final MiText message, final MiText title, final MiText firstButtonText, final MiText secondButtonText,
			int dialogImageType, boolean blockOnOpen, int defaultIndex, Integer autoCloseInSeconds, MiOpt<MiWidgetSupplier> widgetSupplier) {
		// The button labels become ids 0 and 1, which is the index the caller gets back and the
		// one the countdown presses.
		final McMessageDialog dialog = new McMessageDialog(shell, title, message, dialogImageType, new String[] { firstButtonText.asString(), secondButtonText.asString() }, defaultIndex, McOpt.opt(autoCloseInSeconds), widgetSupplier);
		dialog.setBlockOnOpen(blockOnOpen);
		return dialog.open();
	}

	private static boolean showTwoButtonDialog(MiOpt<IShellProvider> shellProvider, MiText message, MiText title, MiText firstButtonText, MiText secondButtonText, int dialogImageType, boolean blockOnOpen, Integer autoCloseInSeconds) {
		final McDialogShellManager shellManager = new McDialogShellManager(shellProvider);
		int result;
		try {
			// All public callers pass true, so the parent is the manager's shell.
			final Shell parentShell = blockOnOpen ? shellManager.getShell() : shellManager.getTopLevelShell();
			result = showTwoButtonDialog(parentShell, message, title, firstButtonText, secondButtonText,
					dialogImageType, blockOnOpen, 0, autoCloseInSeconds, McOpt.none());
		} finally {
			shellManager.dispose();
		}
		// Any index other than 0, including the second button pressed by the countdown, gives
		// false.
		if(result == 0) {
			return true;
		} else {
			return false;
		}
	}

	public static MeOptions showYesNoCancelDialog(MiOpt<IShellProvider> shellProvider, MiText message, MiText title, int dialogImageType) {
		final McDialogShellManager shellManager = new McDialogShellManager(shellProvider);
		try {
			final McMessageDialog dialog = new McMessageDialog(shellManager.getShell(), title, message, dialogImageType,
					new String[] { McClientText.yesButtonText().asString(), McClientText.noButtonText().asString(), McClientText.cancelButtonText().asString() }, 0, McOpt.none(), McOpt.none());
			// 0 and 1 map to Yes and No; any other code, such as from closing the window, counts
			// as Cancel.
			switch (dialog.open()) {
			case 0:
				return MeOptions.YES;
			case 1:
				return MeOptions.NO;
			default:
				return MeOptions.CANCEL;
			}
		} finally {
			shellManager.dispose();
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		createMessageArea(parent);
		// Holds the countdown labels below the message; it stays empty when there is no countdown.
		final Composite c = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		c.setLayout(layout);
		final GridData data = new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL);
		// Spans two grid columns, so it takes the full width under the message area.
		data.horizontalSpan = 2;
		c.setLayoutData(data);
		createTimerMessageArea(c);
		return c;
	}

	private MiMessageDialogUtils getMessageDialogUtils() {
		// Each call builds a new adapter that forwards to this dialog's protected methods and
		// fields.
		return new MiMessageDialogUtils() {
			@Override
			public int convertHorizontalDLUsToPixels(int dluWidth) {
				return McMessageDialog.this.convertHorizontalDLUsToPixels(dluWidth);
			}

			@Override
			public int getMessageLabelStyle() {
				return McMessageDialog.this.getMessageLabelStyle();
			}

			@Override
			public Label getMessageLabel() {
				return McMessageDialog.this.messageLabel;
			}

			@Override
			public Button getButton(int id) {
				return McMessageDialog.this.getButton(id);
			}

			@Override
			public void buttonPressed(int id) {
				McMessageDialog.this.buttonPressed(id);
			}
		};
	}

	@Override
	protected Control createContents(Composite parent) {
		final Control control = super.createContents(parent);
		if(widgetSupplier.isDefined()) {
			// Runs after super.createContents, so the whole dialog, buttons included, already
			// exists.
			widgetSupplier.get().createAdditionToContents(this, parent, getMessageDialogUtils());
		}
		return control;
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		final Control control = super.createMessageArea(composite);
		if(widgetSupplier.isDefined()) {
			// Runs after the standard image and message labels have been created.
			widgetSupplier.get().createAdditionToMessageArea(this, composite, getMessageDialogUtils());
		}
		return control;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if(widgetSupplier.isDefined()) {
			widgetSupplier.get().createAdditionToButtonBar(this, parent, getMessageDialogUtils());
		}
		super.createButtonsForButtonBar(parent);
	}

	protected void createTimerMessageArea(Composite c) {
		if(shouldBeAutoClosed) {
			// Create an empty message label, so we can allign the timer label correctly blow this label
			Label emptyLabel = new Label(c, getMessageLabelStyle());
			GridData emptyLabelData = new GridData(SWT.FILL, SWT.FILL, false, true);
			// Sized to the dialog image width minus 4; an image type without an image leaves the
			// default width.
			if(imageLabel != null) {
				emptyLabelData.widthHint = imageLabel.getImage().getBounds().width-4;
			}
			emptyLabel.setLayoutData(emptyLabelData);

			// Left blank here; the first timer tick fills it in.
			timerLabel = new Label(c, getMessageLabelStyle());
			timerLabel.setText("");
			GridData wrappingLabelData = new GridData(SWT.FILL, GridData.END, true, true);
			timerLabel.setLayoutData(wrappingLabelData);
		}
	}
}

/*
 * Shows a warning dialog before an install or update and turns the user's choice into one of three
 * answers. askUserBeforeInstallOrUpdateAnswer builds a widget supplier whose three callbacks add
 * tooltips, a details label and a server configuration link to a two-button message dialog. It
 * then maps the dialog's return code through the nested enum. The link reports
 * IDialogConstants.CLIENT_ID as if it were a third button, and that code becomes the server
 * configuration answer.
 */
package com.zalralix.client.client.model.util;

import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog.MiMessageDialogUtils;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog.MiWidgetSupplier;
import com.zalralix.os.McOSToolbox;
import com.zalralix.os.MeOS;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public final class McP2UpdateDialog {

	public enum MeAskUserBeforeInstallOrUpdateAnswer {
		GO_TO_SERVERCONFIG, QUIT, UPDATE;

		/**
		 * The dialog returns OK_ID for the update button, Window.CANCEL for quit and CLIENT_ID
		 * from the link. SWT.DEFAULT is also read as quit. Any other code throws an McError
		 * instead of falling back to a default answer.
		 */
		private static MeAskUserBeforeInstallOrUpdateAnswer mapAskUserBeforeInstallOrUpdateDialog(final int ok) {
			switch (ok) {
			case IDialogConstants.CLIENT_ID:
				return GO_TO_SERVERCONFIG;
			case IDialogConstants.OK_ID:
				return UPDATE;
			case Window.CANCEL:
				return QUIT;
			case SWT.DEFAULT:
				return QUIT;

			default:
				throw McError.create("Unexpected 'ask before update' warning dialog return code:" + ok);
			}
		}
	}

	private McP2UpdateDialog() {
	}

	public static MeAskUserBeforeInstallOrUpdateAnswer askUserBeforeInstallOrUpdateAnswer(final String connectionInformation) {
		final MiOpt<MiWidgetSupplier> compositeSupplier = McOpt.opt(new MiWidgetSupplier() {

			@Override
			public void createAdditionToContents(
					final MessageDialog messageDialog,
					final Composite parent,
					final MiMessageDialogUtils messageDialogUtils) {
				final Button updateButton = messageDialogUtils.getButton(IDialogConstants.OK_ID);
				// Because of the null checks, a tooltip is skipped when the utilities return no
				// button for that ID.
				if (updateButton != null) {
					updateButton.setToolTipText(McClientText.aboutToUpdateUpdateTooltip().asString());
				}
				final Button quitButton = messageDialogUtils.getButton(IDialogConstants.CANCEL_ID);
				if (quitButton != null) {
					quitButton.setToolTipText(McClientText.aboutToUpdateQuitTooltip().asString());
					final Shell shell = parent.getShell();
					// The listener moves focus to the quit button on the first activation of the
					// shell and then removes itself, so later activations leave the user's focus
					// alone.
					shell.addShellListener(new ShellAdapter() {

						@Override
						public void shellActivated(final ShellEvent e) {
							quitButton.forceFocus();
							shell.removeShellListener(this);
						}
					});
				}
				// On macOS the message is made bold by adding " Bold" to each font name. The new
				// Font is an SWT operating-system resource, so it is disposed together with the
				// label.
				if (McOSToolbox.getOS() == MeOS.MACOS) {
					final Label messageLabel = messageDialogUtils.getMessageLabel();
					final FontData[] fontDatas = messageLabel.getFont().getFontData();
					for (final FontData fontData : fontDatas) {
						fontData.setName(fontData.getName() + " Bold");
					}
					try {
						final Font boldFont = new Font(parent.getDisplay(), fontDatas);
						messageLabel.setFont(boldFont);
						messageLabel.addDisposeListener(new DisposeListener() {

							@Override
							public void widgetDisposed(final DisposeEvent e) {
								boldFont.dispose();
							}
						});
					}
					catch (final SWTError e) {
						// keep the original font if the bold one cannot be created
					}
				}
			}

			@Override
			public void createAdditionToMessageArea(
					final MessageDialog messageDialog,
					final Composite parent,
					final MiMessageDialogUtils messageDialogUtils) {
				// empty filler label in the column beside the custom label
				final Label fillLabel = new Label(parent, messageDialogUtils.getMessageLabelStyle());
				GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(fillLabel);
				final Label customLabel = new Label(parent, messageDialogUtils.getMessageLabelStyle());
				customLabel.setText(McClientText.aboutToUpdateDetails().asString());
				// The width hint of 300 dialog units, converted to pixels for the dialog's font,
				// caps the preferred width of the details label.
				GridDataFactory.fillDefaults()
						.align(SWT.FILL, SWT.BEGINNING)
						.grab(false, false)
						.hint(messageDialogUtils.convertHorizontalDLUsToPixels(300), SWT.DEFAULT)
						.applyTo(customLabel);
			}

			// Widens the button bar to fill the dialog and adds one GridLayout column so the link
			// sits on the same row as the buttons. It also turns off equal column widths so that
			// only the link's column takes the spare space.
			@Override
			public void createAdditionToButtonBar(final MessageDialog messageDialog, final Composite parent, final MiMessageDialogUtils messageDialogUtils) {
				((GridData)parent.getLayoutData()).horizontalAlignment = SWT.FILL;
				((GridLayout)parent.getLayout()).numColumns++;
				((GridLayout)parent.getLayout()).makeColumnsEqualWidth = false;
				final Link link = new Link(parent, SWT.NONE);
				final GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
				link.setLayoutData(gridData);
				link.setText("<a>" + McUITexts.serverReconfigurationButtonText().asString() + "</a>");
				// The link carries CLIENT_ID as its data. The selection handler passes that ID to
				// buttonPressed, so the dialog closes with CLIENT_ID as its return code, and the
				// mapping turns it into GO_TO_SERVERCONFIG.
				link.setData(IDialogConstants.CLIENT_ID);
				link.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(final SelectionEvent e) {
						messageDialogUtils.buttonPressed(((Integer)e.widget.getData()).intValue());
					}
				});
				link.setToolTipText(McClientText.aboutToUpdateServerConfigurationTooltip().asString());
			}
		});
		// The return code is mapped at once, so an unexpected code shows up here as the McError
		// thrown by the mapping.
		return MeAskUserBeforeInstallOrUpdateAnswer.mapAskUserBeforeInstallOrUpdateDialog(McMessageDialog.showTwoButtonDialog(
				null,
				McClientText.aboutToUpdateMessage(connectionInformation),
				McClientText.aboutToUpdateTitle(),
				McClientText.aboutToUpdateUpdate(),
				McClientText.aboutToUpdateQuit(),
				MessageDialog.WARNING,
				IDialogConstants.CANCEL_ID,
				compositeSupplier));
	}
}

/*
 * A login dialog that lets the user choose a protocol, server, port and company database, and
 * builds a new McServerConnectionInfo from those choices when OK is pressed. createDialogArea
 * shows each field only when it is needed. Protocol appears when more than one exists, server and
 * port when reconfiguration is allowed or the stored value is missing, and the database as a combo
 * of installed databases or as a free text field. Each edit of server or port calls
 * updateDatabaseControl, which disables the database control while the address differs from the
 * stored one, then re-evaluates the OK button. okPressed reads every value back and falls back to
 * the stored connection info for fields that are hidden.
 */
package com.zalralix.client.main.login;

import com.google.common.collect.ComparisonChain;
import com.zalralix.api.connection.McDatabaseInfo;
import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.main.local.McClientRunnable;
import com.zalralix.coupling.handshake.McApplicationConfiguration;
import com.zalralix.equinox.MiExtensionPoint;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class McConnectionInfoDialog extends McAbstractLoginDialog {

	/**
	 * Each optional widget stays none while its field is hidden; the getters then use the values
	 * stored in connectionInfo instead.
	 */
	private MiOpt<Combo> protocolCombo = McOpt.none();
	private MiOpt<Text> serverText = McOpt.none();
	private MiOpt<Text> portText = McOpt.none();
	/**
	 * Holds either a Combo of installed databases or a Text with a shortname; the code tells them
	 * apart with instanceof checks.
	 */
	private Control databaseControl;
	/**
	 * Starts as the caller's info and is the reference for detecting server or port edits;
	 * okPressed replaces it with the user's choices.
	 */
	private McServerConnectionInfo connectionInfo;
	private boolean doNotAskMeAgain;
	private final MiOpt<McApplicationConfiguration> applicationConfiguration;
	private final MiKey protocolKey;
	private final boolean allowReconfiguration;

	/**
	 * Filled by createDialogArea, so getProtocol only works after the dialog area has been built.
	 */
	private List<MiExtensionPoint.MiExtensionContribution> protocolList;

	public McConnectionInfoDialog(
			McServerConnectionInfo connectionInfo,
			MiOpt<McApplicationConfiguration> applicationConfiguration,
			MiKey protocolKey,
			boolean allowReconfiguration,
			boolean doNotAskMeAgain) {
		this.connectionInfo = connectionInfo;
		this.applicationConfiguration = applicationConfiguration;
		this.protocolKey = protocolKey;
		this.allowReconfiguration = allowReconfiguration;
		this.doNotAskMeAgain = doNotAskMeAgain;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(McUITexts.serverReconfigurationButtonText().asString());
		// Sets a minimum width of 260 and leaves the height unconstrained.
		newShell.setMinimumSize(260, 0);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		protocolList = McClientRunnable.getProtocols(protocolKey);
		int index;

		// protocol:
		if (protocolList.size() > 1) {
			// The protocol combo appears only when more than one protocol exists. Otherwise
			// getProtocol uses the first protocol, or an undefined key when there are none or
			// none was named yet (no handshake): the entered server is then asked for its own.
			builder.createLabel(composite, McClientText.protocol());
			this.protocolCombo = McOpt.opt(createCombo(this, composite));
			index = 0;
			int selected = 0;
			for (MiExtensionPoint.MiExtensionContribution ec : protocolList) {
				MiKey protocol = McKey.key(ec.getContributionId().asString());
				this.protocolCombo.get().add(protocol.asString());
				// Index 0 stays selected when no entry matches the stored connect method; when
				// several entries match, the last match wins.
				if (protocol.equalsTS(this.connectionInfo.getConnectMethod())) {
					selected = index;
				}
				index++;
			}
			this.protocolCombo.get().select(selected);
		}

		// server:
		String serverAddress = this.connectionInfo.getSpecifiedServerAddress().asString().trim();
		// The server field is shown when reconfiguration is allowed or when the stored address is
		// blank after trimming.
		boolean showServerAddress = this.allowReconfiguration || (serverAddress.isEmpty());
		if (showServerAddress) {
			builder.createLabel(composite, McClientText.server());
			this.serverText = McOpt.opt(createText(this, composite, serverAddress, new ModifyListener() {
				@Override
				@SuppressWarnings("synthetic-access")
				public void modifyText(ModifyEvent event) {
					updateDatabaseControl();
					setOkButtonState();
				}
			}));
		}

		// port:
		int serverPort = this.connectionInfo.getServerPort();
		// A negative stored port means no port is known, so for example -1 shows an empty,
		// editable field.
		boolean showServerPort = this.allowReconfiguration || (serverPort < 0);
		if (showServerPort) {
			builder.createLabel(composite, McClientText.port());
			String port = serverPort >= 0 ? String.valueOf(serverPort) : "";
			this.portText = McOpt.opt(createText(this, composite, port, new ModifyListener() {
				@Override
				@SuppressWarnings("synthetic-access")
				public void modifyText(ModifyEvent event) {
					updateDatabaseControl();
					// port number allowed values: 0 - 65535
					try {
						Text text = (Text)event.widget;
						// Empty or non-numeric text throws NumberFormatException and disables OK.
						// For example, "70000" is out of range and disables it, while "8080"
						// leaves the decision to the checks on the other fields.
						int userPreferedPort = Integer.valueOf(text.getText());
						if (userPreferedPort >= 0 && userPreferedPort <= 65535) {
							setOkButtonState();
						} else {
							getButton(Window.OK).setEnabled(false);
						}
					} catch (NumberFormatException exception) {
						getButton(Window.OK).setEnabled(false);
					}
				}
			}));
			// Eight characters allow values such as 99999999 to be typed; the range check then
			// rejects them.
			this.portText.get().setTextLimit(8);
		}

		// Database
		if (this.applicationConfiguration.isDefined() && !this.applicationConfiguration.get().getInstalledDatabases().isEmpty()) {
			List<McDatabaseInfo> installedDatabases = this.applicationConfiguration.get().getInstalledDatabases();
			// Sorts the returned list by company, then by shortname, so the combo lists companies
			// in that order.
			Collections.sort(installedDatabases, new Comparator<McDatabaseInfo>() {
				@Override
				public int compare(McDatabaseInfo one, McDatabaseInfo two) {
					return ComparisonChain.start()
						.compare(one.getCompany(), two.getCompany())
						.compare(one.getShortname(), two.getShortname())
						.result();
				}
			});
			MiKey databaseShortname = this.connectionInfo.getDatabaseShortname();
			builder.createLabel(composite, McClientText.companyName());
			Combo databaseCombo = createCombo(this, composite);
			index = 0;
			int selectionIndex = -1;
			for (McDatabaseInfo databaseInfo : installedDatabases) {
				databaseCombo.add(databaseInfo.getCompany().asString());
				// The selectionIndex < 0 test keeps the first database whose shortname matches.
				// When nothing matches and exactly one database exists, that one is preselected;
				// otherwise nothing is selected and OK stays disabled until the user picks one.
				if (databaseInfo.getShortname().equalsTS(databaseShortname) && selectionIndex < 0) {
					selectionIndex = index;
				}
				index++;
			}
			if (selectionIndex >= 0) {
				databaseCombo.select(selectionIndex);
			} else if (installedDatabases.size() == 1) {
				databaseCombo.select(0);
			}
			this.databaseControl = databaseCombo;
		} else {
			// The explanatory message appears only when neither server nor port is editable, so
			// the company field is the only input.
			if (!showServerAddress && !showServerPort) {
				builder.createMessage(composite, McClientText.companyNameExplanatoryText().asString() + "\n\n");
			}
			builder.createLabel(composite, McClientText.companyName());
			this.databaseControl = createText(this, composite, this.connectionInfo.getDatabaseShortname().asString(), 31);
			// The shortname text is editable only when an application configuration exists.
			this.databaseControl.setEnabled(this.applicationConfiguration.isDefined());
		}

		// Without a configuration, focus goes to the first shown field of server and port.
		// Otherwise, when a server is filled in, focus goes to the port if it is empty,
		// non-numeric or not positive, and else to the database control. An empty server field
		// gets no explicit focus.
		if (this.applicationConfiguration.isNone()) {
			if (this.serverText.isDefined()) {
				this.serverText.get().setFocus();
			} else if (this.portText.isDefined()) {
				this.portText.get().setFocus();
			}
		} else {
			if (this.serverText.isDefined() && !this.serverText.get().getText().isEmpty()) {
				if (this.portText.isDefined()) {
					try {
						if (this.portText.get().getText().isEmpty() || Integer.valueOf(this.portText.get().getText()) <= 0) {
							this.portText.get().setFocus();
						} else {
							this.databaseControl.setFocus();
						}
					} catch (NumberFormatException e) {
						this.portText.get().setFocus();
					}
				} else {
					this.databaseControl.setFocus();
				}
			}
		}

		// The check box spans both grid columns, and every toggle copies its state into
		// doNotAskMeAgain.
		final Button button = new Button(composite, SWT.CHECK);
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gridData.horizontalSpan = 2;
		button.setLayoutData(gridData);
		button.setText(McClientText.doNotAskMeAgain().asString());
		button.setSelection(this.doNotAskMeAgain);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void widgetSelected(SelectionEvent e) {
				McConnectionInfoDialog.this.doNotAskMeAgain = button.getSelection();
			}
		});

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, Window.OK, McClientText.connect().asString(), true);
		createCancelButton(parent);
		// Runs after the OK button exists, so its first state already reflects the prefilled
		// fields.
		setOkButtonState();
	}

	/**
	 * Hidden fields count as satisfied. Because getServerPort returns -1 for text that does not
	 * parse, the range test also rejects non-numeric input. The database check applies only when a
	 * configuration exists.
	 */
	@Override
	protected boolean getOkButtonState() {
		// Emptiness is checked here, and a shown port must also be a number from 0 to 65535.
		if ((this.protocolCombo.isNone() || this.protocolCombo.get().getSelectionIndex() >= 0) &&
				(this.serverText.isNone() || !this.serverText.get().getText().trim().isEmpty()) &&
				(this.portText.isNone() || (getServerPort() >= 0 && getServerPort() <= 65535)) &&
				(this.applicationConfiguration.isNone() || getDatabaseControlOkButtonState())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void okPressed() {
		try {
			// Get information:
			MiKey server = getServerAddress();
			int port = getServerPort();
			MiKey connectMethod = getProtocol();
			MiKey databaseShortname = McKey.undefined();
			// A disabled database control, after a server or port edit or with no configuration,
			// leaves the shortname undefined.
			if (this.databaseControl.isEnabled()) {
				if (this.databaseControl instanceof Combo) {
					Combo databaseCombo = ((Combo)this.databaseControl);
					int selectionIndex = databaseCombo.getSelectionIndex();
					if (selectionIndex >= 0) {
						// Maps the company name back to its shortname; when several databases
						// share a company name, the first one in the list wins.
						MiKey company = McKey.key(databaseCombo.getItem(selectionIndex));
						for (McDatabaseInfo databaseInfo : this.applicationConfiguration.get().getInstalledDatabases()) {
							if (databaseInfo.getCompany().equalsTS(company)) {
								databaseShortname = databaseInfo.getShortname();
								break;
							}
						}
					}
				} else {
					databaseShortname = McKey.key(((Text)this.databaseControl).getText().trim());
				}
			}

			// Save connection info and close dialog:
			this.connectionInfo = new McServerConnectionInfo(connectMethod, server, port, databaseShortname);
			// The new info is assigned before the dialog closes, so getConnectionInfo returns the
			// user's choices afterwards.
			super.okPressed();
		} catch (Throwable t) {
			// Any exception shows its message in an error box, and because super.okPressed was not
			// reached, the dialog stays open with the input intact.
			MessageDialog.openError(getShell(), McClientText.loginErrorDialogTitle().asString(), t.getMessage());
		}
	}

	/**
	 * A hidden server field yields the stored address; a shown one yields its trimmed text.
	 */
	private MiKey getServerAddress() {
		if (this.serverText.isDefined()) {
			return McKey.key(this.serverText.get().getText().trim());
		} else {
			return this.connectionInfo.getSpecifiedServerAddress();
		}
	}

	/**
	 * Returns -1 when the shown text is not an integer, such as "" or "80a". A hidden field yields
	 * the stored port.
	 */
	private int getServerPort() {
		if (this.portText.isDefined()) {
			try {
				return Integer.valueOf(this.portText.get().getText());
			} catch (NumberFormatException e) {
				return -1;
			}
		} else {
			return this.connectionInfo.getServerPort();
		}
	}

	/**
	 * Uses the combo selection first. Without a combo, it takes the first contribution when
	 * protocols exist and a protocol key was given; otherwise it returns an undefined key.
	 */
	private MiKey getProtocol() {
		if (this.protocolCombo.isDefined()) {
			return McKey.key(this.protocolCombo.get().getItem(this.protocolCombo.get().getSelectionIndex()));
		} else if (!this.protocolList.isEmpty() && this.protocolKey.isDefined()) {
			return McKey.key(this.protocolList.get(0).getContributionId().asString());
		} else {
			return McKey.undefined();
		}
	}

	/**
	 * Throws when connectionInfo is null, that is, when the dialog was built with null and never
	 * confirmed.
	 */
	public McServerConnectionInfo getConnectionInfo() {
		if (this.connectionInfo != null) {
			return this.connectionInfo;
		} else {
			throw McError.create("No connection info");
		}
	}

	public boolean doNotAskMeAgain() {
		return this.doNotAskMeAgain;
	}

	/**
	 * Remembers the database combo selection from before server or port were edited, so it can be
	 * restored once both match the stored values again.
	 */
	private int savedSelectionIndex = -1;

	/**
	 * Compares the current values, read from the fields or taken from the stored info, with the
	 * stored ones. For example, changing the port from 8080 to 8081 returns true, and typing 8080
	 * again returns false.
	 */
	private boolean serverAddressOrPortIsChanged() {
		final String initialServerAddress = this.connectionInfo.getSpecifiedServerAddress().asString();
		final int initialServerPort = this.connectionInfo.getServerPort();
		if (getServerAddress().isLike(initialServerAddress) && getServerPort() == initialServerPort) {
			return false;
		} else {
			return true;
		}
	}

	private void updateDatabaseControl() {
		boolean changed = serverAddressOrPortIsChanged();

		if (this.databaseControl instanceof Combo) {
			Combo databaseCombo = ((Combo)this.databaseControl);
			if (changed) {
				// only the selection made before the first change is kept
				if (databaseCombo.isEnabled()) {
					this.savedSelectionIndex = databaseCombo.getSelectionIndex();
				}
				databaseCombo.deselectAll();
			} else {
				// Restores the remembered selection when server and port are back to their stored
				// values.
				databaseCombo.select(this.savedSelectionIndex);
			}
		}
		// The database control is enabled only while server and port are unchanged and a
		// configuration exists.
		this.databaseControl.setEnabled(!changed && this.applicationConfiguration.isDefined());
	}

	/**
	 * A combo blocks OK only while it is enabled and nothing is selected, so a combo disabled by a
	 * server edit passes. A text field blocks OK when it is empty and the address is unchanged;
	 * after a change, the empty text is accepted.
	 */
	private boolean getDatabaseControlOkButtonState() {
		if (this.databaseControl instanceof Combo) {
			if (this.databaseControl.isEnabled() && (((Combo)this.databaseControl).getSelectionIndex() < 0)) {
				return false;
			} else {
				return true;
			}
		} else {
			if (!serverAddressOrPortIsChanged() && ((Text)this.databaseControl).getText().trim().isEmpty()) {
				return false;
			} else {
				return true;
			}
		}
	}

}

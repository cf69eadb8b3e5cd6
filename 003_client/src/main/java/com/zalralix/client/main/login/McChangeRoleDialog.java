/*
 * A dialog that lets the user switch to another role and builds reconnect credentials for the
 * chosen role. At construction it reads the role names and role keys from the environment, pairs
 * them by position and drops the current role name. The combo lists the remaining roles in that
 * same order, so the combo's selection index directly indexes userRoleInformation. okPressed
 * stores that index, and getSelctedRole and getNewCredentials read it after the dialog has closed
 * with OK.
 */
package com.zalralix.client.main.login;

import com.zalralix.api.credentials.McReconnectCredentials;
import com.zalralix.api.credentials.MiReconnectCredentials;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.environment.McEnvironmentManager;
import com.zalralix.api.environment.MiConstants;
import com.zalralix.api.messages.McApiText;
import com.zalralix.api.security.McZalralixUserInformation;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.util.McOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class McChangeRoleDialog extends McAbstractLoginDialog {

	/**
	 * The selectable user roles, excluding the current one
	 */
	private final MiList<McZalralixUserInformation> userRoleInformation;

	/**
	 * Reference to current reconnect credentials
	 */
	private final MiReconnectCredentials currentReconnectCredentials;

	/**
	 * The role names combo box
	 */
	private Combo roleNamesCombo;

	/**
	 * The selected role index
	 */
	private int selectionIndex;

	/**
	 * Constructor
	 * @param currentReconnectCredentials the current reconnect credentials
	 */
	public McChangeRoleDialog(final MiReconnectCredentials currentReconnectCredentials) {
		this.currentReconnectCredentials = currentReconnectCredentials;
		// Built once here, so the role list stays fixed for the life of the dialog.
		this.userRoleInformation = createUserRoleInformation(currentReconnectCredentials.getUserInformation());
		// Blocking makes open() return only after the dialog closes, so its return code is final.
		setBlockOnOpen(true);
	}

	@Override
	public int open() {
		final int returnCode = super.open();
		switch (returnCode) {
		case Window.OK:
		case Window.CANCEL:
			return returnCode;
		default:
			throw McError.create("Change password returned unknown return code: " + returnCode);
		}
	}

	@Override
	public boolean close() {
		// Dropped after close; okPressed has already copied the selection index, so the combo is
		// not needed later.
		roleNamesCombo = null;
		return super.close();
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(McClientText.changeUserRoleDialogTitle().asString());
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite composite = (Composite)super.createDialogArea(parent);
		builder.createLabel(composite, McApiText.rolename());
		roleNamesCombo = createRoleNamesCombo(composite);
		return composite;
	}

	private static MiList<McZalralixUserInformation> createUserRoleInformation(final McZalralixUserInformation currentUserInformation) {
		final MiList<McStringDataValue> roleNames = McEnvironmentManager.getEnvironment().getEnvironment(MiConstants.USER_ROLE_NAMES).listValues(McStringDataValue.class);
		final MiList<McStringDataValue> roleKeys = McEnvironmentManager.getEnvironment().getEnvironment(MiConstants.USER_ROLE_KEYS).listValues(McStringDataValue.class);
		final MiList<McZalralixUserInformation> userRoleInformation = McTypeSafe.createArrayList();
		// Names and keys are paired by position, and the shorter list sets the bound. For example,
		// three names and two keys give only the first two pairs.
		for (int i = 0; i < Math.min(roleNames.size(), roleKeys.size()); i++) {
			// Roles are matched by name, and the current role is skipped, which shifts later
			// indices. For example, names [A, B, C] with current role B give [A, C].
			if(!roleNames.get(i).stringValue().equals(currentUserInformation.getRoleName())) {
				userRoleInformation.add(new McZalralixUserInformation(currentUserInformation.getUserName(),
						roleNames.get(i).stringValue(), roleKeys.get(i), McOpt.none()));
			}
		}
		return userRoleInformation;
	}

	private Combo createRoleNamesCombo(final Composite composite) {
		final Combo roleNameCombo = createCombo(this, composite);
		// The OK button state is re-evaluated through setOkButtonState on every text change in the
		// combo.
		roleNameCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				setOkButtonState();
			}
		});
		for (final McZalralixUserInformation userRole : userRoleInformation) {
			roleNameCombo.add(userRole.getRoleName());
		}
		// When only one role is offered, it is preselected so the user does not have to choose it.
		if((roleNameCombo.getItemCount() == 1) && (roleNameCombo.getSelectionIndex() == -1)) {
			roleNameCombo.select(0);
		}
		return roleNameCombo;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, McClientText.changeRoleButtonText().asString(), true);
		// JFace builds the dialog area before the button bar, so the combo and any preselection
		// already exist when the OK state is set.
		setOkButtonState();
		createCancelButton(parent);
	}

	@Override
	protected void okPressed() {
		// The index must be read before super.okPressed, which closes the dialog and, through
		// close(), nulls the combo.
		selectionIndex = roleNamesCombo.getSelectionIndex();
		super.okPressed();
	}

	public String getSelctedRole() {
		// Meaningful only after the dialog has closed through OK.
		return userRoleInformation.get(selectionIndex).getRoleName();
	}

	public MiReconnectCredentials getNewCredentials() {
		final McZalralixUserInformation newUserInfo = userRoleInformation.get(selectionIndex);
		// Combines the chosen role's user information with the current reconnect credentials.
		return McReconnectCredentials.withUserInformation(currentReconnectCredentials, newUserInfo);
	}
}

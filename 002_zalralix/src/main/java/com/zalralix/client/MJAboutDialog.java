/*
 * Builds the panel for an about box and shows it in an option dialog. The private constructor
 * reads user, environment and version data through MJEnvironmentInfo into a read-only text area.
 * It also binds the platform menu-shortcut plus D keystroke so that it opens the environment's
 * debug window. showAboutDialog is the only way in: it offers an OK button and a licenses button,
 * and when the licenses button is chosen it opens MJLicensesDialog over the same parent.
 */
package com.zalralix.client;

import com.zalralix.api.MDialogAPIVersionInfo;
import com.zalralix.api.MGlobalDataModel;
import com.zalralix.client.local.MText;
import com.zalralix.util.MINonNullComponentReference;
import com.zalralix.util.MJGuiUtils;
import com.zalralix.util.MJOptionPane;
import com.zalralix.util.MPlatform;
import com.zalralix.util.MThisPlatform;
import com.zalralix.widgets.MJLicensesDialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.annotation.Nonnull;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public final class MJAboutDialog extends JPanel {

	/**
	 * Constructing MJLicensesDialog is the whole job here; the reference is held in an unused
	 * local and never read afterwards.
	 */
	private static void showLicensesDialog(final @Nonnull MINonNullComponentReference<?> dialog, final MText mText)
	{
		@SuppressWarnings("unused")
		final Object unused = new MJLicensesDialog(
			dialog,
			MJClientIconFactory.getZalralixImageDialogs(),
			mText);
	}

	/**
	 * Private, so the panel is only created by showAboutDialog, which passes it as the message
	 * component of the option dialog.
	 */
	private MJAboutDialog(final MGlobalDataModel globalDataModel, final MDialogAPIVersionInfo versionInfo)
	{
		final MDialogEnvironment environment = globalDataModel.getEnvironment();

		final MJEnvironmentInfo environmentInfo = new MJEnvironmentInfo(
			globalDataModel.getUserName(),
			environment,
			versionInfo);
		// The text area is non-editable, transparent and borderless, so its text reads like plain
		// label text on the dialog background.
		final JTextArea textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setOpaque(false);
		textArea.setBorder(null);
		final MPlatform platform = MThisPlatform.getThisPlatform();
		String urlText;
		// The workspace analyzer shows the analyzer URL and every other platform shows the JNLP
		// URL.
		if(platform.isWorkspaceAnalyzer()) {
			urlText = environment.getAnalyzerURL();
		} else {
			urlText = environment.getJNLPURL();
		}
		// Either URL may be null; in that case the whole Client URL block is left out and the text
		// starts at the Java version line.
		String urlSpecText = "";
		if(urlText != null) {
			urlSpecText = "Client URL:\n" +
			              "     " + urlText + "\n";
		}
		textArea.setText(urlSpecText +
			"Java version: " + platform.getJavaVersionAndVendor() + "\n" +
			"Client version: " + environmentInfo.getClientVersion() + "\n" +
			"Connection info:\n" +
			"     Address: " + environmentInfo.getServerAddress() + "\n" +
			"     Port: " + environmentInfo.getServerPort() + "\n" +
			"     Protocol: " + environmentInfo.getServerProtocol() + "\n" +
			"Client revision: " + environmentInfo.getClientRevision() + "\n" +
			"Server version: " + environmentInfo.getServerVersion() + "\n" +
			"APU: " + environmentInfo.getApplicationCountryCode() + " " + environmentInfo.getApplicationVersion() + " P" + environmentInfo.getApplicationPatchLevel() + "\n" +
			"Company: " + environmentInfo.getCompanyName() + "\n" +
			"User name: " + environmentInfo.getUserName() + "\n" +
			"Copyright\u00A9 1992-" + MClientProperties.getBuildYear() + " Example Vendor Co.\n" +
			"Example Vendor Co.\n\n");
		add(textArea);

		final AbstractAction showDebugWindowAction = new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				environment.showDebugWindow();
			}
		};

		// The binding uses WHEN_IN_FOCUSED_WINDOW, so the keystroke fires wherever focus is inside
		// the dialog window, not only when this panel has focus.
		final KeyStroke showDebugWindowKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_D, MJGuiUtils.getMenuShortcutKeyMaskForApplicationOrApplet());
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(showDebugWindowKeyStroke, "DEBUG_WINDOW");
		// The same key string must be used in the input map and the action map, because it is what
		// links the keystroke to the action.
		getActionMap().put("DEBUG_WINDOW", showDebugWindowAction);

		MJGuiUtils.addKeyStrokeDisposeAction(this, showDebugWindowKeyStroke);
	}

	public static final void showAboutDialog(final @Nonnull MINonNullComponentReference<?> dialog, final String title, final MGlobalDataModel globalDataModel, final MDialogAPIVersionInfo versionInfo)
	{
		final MText mText = globalDataModel.getMText();
		// The order of the options matters. Index 0 is OK and is also the initial choice; index 1
		// is the licenses button, and the result check below depends on that.
		final Object[] options = {mText.OKButton(), mText.LicensesButton() + "..."};

		final int option = MJOptionPane.showOptionDialog(
			dialog,
			new MJAboutDialog(globalDataModel, versionInfo),
			title,
			JOptionPane.YES_NO_OPTION,
			JOptionPane.INFORMATION_MESSAGE,
			new ImageIcon(MJClientIconFactory.getZalralixImageDialogs()),
			options,
			options[0]);
		// JOptionPane.NO_OPTION equals 1, the index of the licenses option, so only that button
		// opens the licenses dialog; OK or any other result skips it.
		if(option == JOptionPane.NO_OPTION) {
			showLicensesDialog(dialog, mText);
		}

	}

}

/*
 * Shows a short message while the login page opens in the system's external browser, with a local
 * McClientWebServer on a port reserved from the optional range. The constructor allocates that
 * port, and getWebServerPort reports it. open() builds the initial location with the port, starts
 * the server with an HTML-escaped confirmation text, and hands it a callback that forwards URLs to
 * testForCompletionURL. stopWebServer is called once a state change carries a completion URL, and
 * again when this composite is disposed.
 */
package com.zalralix.client.main.login;

import com.zalralix.api.security.MiWebDialogDefinition;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.webserver.McClientWebServer;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.tuples.MiPair;

import java.net.URL;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McExternalWebDialogBrowser extends McAbstractWebDialogBrowser {

	private static final Logger logger = LoggerFactory.getLogger(McExternalWebDialogBrowser.class);
	final boolean forceInteractionHint;
	final int webServerPort;

	public McExternalWebDialogBrowser(Composite parent, int style, MiWebDialogDefinition webDialogDefinition, boolean forceInteractionHint, MiOpt<MiPair<Integer, Integer>> externalBrowserPortRange) {
		super(parent, style, webDialogDefinition, true);
		this.forceInteractionHint = forceInteractionHint;
		// The port is allocated once, at construction, so getWebServerPort and the initial
		// location in open() always use the same port.
		this.webServerPort = McClientWebServer.allocateWebServerPort(externalBrowserPortRange);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.verticalSpacing = 20;
		setLayout(gridLayout);

		// Title
		Label labelTitle = new Label(this, SWT.CENTER);
		labelTitle.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
		labelTitle.setText(McClientText.openedLoginPageMessage().asString());
		GridData labelTitleGridData = new GridData();
		labelTitleGridData.horizontalAlignment = SWT.CENTER;
		labelTitleGridData.verticalAlignment = SWT.CENTER;
		labelTitle.setLayoutData(labelTitleGridData);

		// Help
		Label labelHelp1 = new Label(this, SWT.WRAP);
		labelHelp1.setText(McClientText.enterTheLoginInformationInTheLoginPage().asString());
		GridData labelHelpGridData = new GridData();
		labelHelpGridData.horizontalAlignment = SWT.CENTER;
		labelHelpGridData.verticalAlignment = SWT.CENTER;
		// A width hint of 300 lets the wrapping help label break into lines instead of growing
		// wide.
		labelHelpGridData.widthHint = 300;
		labelHelp1.setLayoutData(labelHelpGridData);
	}

	@Override
	public MiOpt<Integer> getWebServerPort() {
		return McOpt.opt(Integer.valueOf(this.webServerPort));
	}

	@Override
	public void open() {
		// Initialize webserver and browser:
		URL initialLocation = this.webDialogDefinition.getInitialLocation(this.forceInteractionHint, McOpt.opt(Integer.valueOf(this.webServerPort)));
		logger.debug("WebDialog - Open: {}", initialLocation.toExternalForm());

		// Initiate web server:
		String loginInformationEnteredString = StringEscapeUtils.escapeHtml(McClientText.loginInformationEntered().asString());
		final McClientWebServer webServer = new McClientWebServer(this.webServerPort, loginInformationEnteredString);

		// Add listeners:
		addWebDialogStateListener(new WebDialogStateListener() {
			@Override
			public void changed(StateChangedEvent event) {
				if (event.getCompletionURL().isDefined()) {
					webServer.stopWebServer();
				}
			}
		});
		// Also stops the server when the composite goes away without any completion URL, for
		// example when the dialog is closed early.
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(@SuppressWarnings({ "unused" }) DisposeEvent disposeEvent) {
				webServer.stopWebServer();
			}
		});

		// Start web server and open external browser:
		webServer.startWebServerAndBrowser(initialLocation, url -> testForCompletionURL(url));
	}

}

/*
 * Boots the client as an Equinox application: start sets up HTTPS system properties and
 * certificates, marks regional settings as client-side, builds the command-line handler and the
 * client runnable, checks bundle versions, registers the zalralix URL handler and the
 * keyboard-scheme default, then runs the client and returns its termination code. stop closes the
 * workbench on its display thread. Static members expose process-wide test and developer flags,
 * the preference store and the link invoker singleton.
 */
package com.zalralix.client;

import com.zalralix.api.links.MiClientLinkInvoker;
import com.zalralix.client.client.model.util.McP2UpdateManager;
import com.zalralix.client.common.preferences.McPreferenceStore;
import com.zalralix.client.main.local.McClientCmdLineHandler;
import com.zalralix.client.main.local.McClientRunnable;
import com.zalralix.coupling.protocol.security.McSecureSocketUtil;
import com.zalralix.lib.client.eclipse.core.regionalsettings.McClientRegionalSettingsFactory;
import com.zalralix.os.McOSToolbox;
import com.zalralix.os.MeOS;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PlatformUI;

public class McClientApplication implements IApplication {

	public static final String PLUGIN_ID = "com.zalralix.client"; //$NON-NLS-1$

	private static boolean testMode = false;
	private static boolean isDeveloper = false;

	//Called by Equinox
	@Override
	public Object start(final IApplicationContext context) throws Exception {
		// make sure all properties for ssl/https are set up
		if (McP2UpdateManager.isReadOnlyInstallation()) {
			// Read-only installations get extra HTTPS property setup before the certificate setup
			// that every start performs.
			McSecureSocketUtil.setupHttpsSystemPropertiesReadOnlyStartup();
			McSecureSocketUtil.setupHttpsSystemCertificatePropertiesReadOnlyStartup();
		}
		McSecureSocketUtil.setupHttpsCertificatesStartup();

		McClientRegionalSettingsFactory.getInstance().setClient(true);
		final McClientCmdLineHandler cmdLineHandler = createCmdLineHandler();
		// The handler must exist first because the runnable receives it in its constructor.
		final McClientRunnable client = createClient(cmdLineHandler);
		McP2UpdateManager.checkBundleVersionConsistency();
		// Registered before run, so zalralix URLs are accepted by java.net.URL while the client
		// runs.
		registerZalralixUrlHandler();
		initPreferences();
		client.run();
		// The code is read only after run has finished and goes back to Equinox as the application
		// result.
		return client.getTerminationCode();
	}

	private void registerZalralixUrlHandler() {
		(new McZalralixUrlHandlerService()).register();
	}

	private void initPreferences() {
		// Need to set default preferences on the platform preference store.
		PlatformUI.getPreferenceStore().setDefault(IWorkbenchPreferenceConstants.KEY_CONFIGURATION_ID,
				getKeyboardScheme());
	}

	/**
	 * Windows gets the Windows scheme id; every other MeOS value falls back to the Mac scheme id.
	 */
	private String getKeyboardScheme() {
		if (McOSToolbox.getOS() == MeOS.WINDOWS) {
			return "com.zalralix.client.zalralixWinScheme";
		}
		return "com.zalralix.client.zalralixMacScheme";
	}

	@Override
	public void stop() {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return;
		}
		final Display display = workbench.getDisplay();
		// The close runs on the display thread, and the disposed check inside the runnable skips
		// it once the display is gone.
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				if (!display.isDisposed()) {
					workbench.close();
				}
			}
		});
	}

	/**
	 * Protected so a subclass can supply its own handler or client runnable.
	 */
	protected McClientCmdLineHandler createCmdLineHandler() {
		return new McClientCmdLineHandler();
	}

	protected McClientRunnable createClient(final McClientCmdLineHandler cmdLineHandler) {
		return new McClientRunnable(cmdLineHandler);
	}

	public static McPreferenceStore getPreferenceStore() {
		return McPreferenceStore.getInstance();
	}

	public static boolean isTestMode() {
		return testMode;
	}

	public static void setTestMode(final boolean test) {
		testMode = test;
	}

	public static boolean isDeveloper() {
		return isDeveloper;
	}

	public static void setDeveloper(final boolean developer) {
		isDeveloper = developer;
	}

	public static MiClientLinkInvoker getLinkInvoker() {
		return McClientLinkInvoker.getInstance();
	}

}

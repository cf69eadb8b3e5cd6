/*
 * Triggers client restarts. Each first records relaunch data through McClientRestartHelper, then
 * either restarts the workbench or throws McRestartRequiredException for the caller to handle.
 * Exit data is written only when McClientRestartHelper.canRelaunch allows it. The restartWorkbench
 * variants post their work to the SWT display thread with asyncExec, so they return before the
 * restart happens.
 */
package com.zalralix.client.main.local;

import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.messages.McLocaleManager;
import com.zalralix.util.messages.McLocaleUtil;
import com.zalralix.util.typesafe.MiList;

import java.util.Locale;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;

public final class McClientRestartManager {
	
	public static void restartWorkbench(final IWorkbench workbench, final McServerConnectionInfo serverConnectionInfo) {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				// Without relaunch permission, the restart flag is still set and restart still
				// called, just without new exit data.
				final boolean canRelaunch = McClientRestartHelper.canRelaunch();
				if (canRelaunch) {
					// The client locale is read when the runnable runs, not when restartWorkbench
					// was called.
					McClientRestartHelper.setRestartExitData(serverConnectionInfo, McLocaleManager.getClientLocale());
				}
				
				McClientRestartHelper.setRestartFlag();
				workbench.restart();
			}
		});
	}
	
	public static void restartWorkbench(final IWorkbench workbench, final McServerConnectionInfo serverConnectionInfo, final MiOpt<McZalralixUserPrincipal> userPrincipal) {
		// Delegates with a null URL list.
		restartWorkbench(workbench, serverConnectionInfo, null, userPrincipal);
	}

	public static void restartWorkbench(IWorkbench workbench, McServerConnectionInfo serverConnectionInfo, MiList<String> urls,
			final MiOpt<McZalralixUserPrincipal> userPrincipal) {
		// The locale is taken from the principal when one is given.
		MiOpt<Locale> locale = McOpt.opt(userPrincipal.isDefined() ? userPrincipal.get().getLocale() : null);
		
		restartWorkbench(workbench, serverConnectionInfo, userPrincipal, urls, locale);
	}
	
	public static void restartWorkbench(final IWorkbench workbench, final McServerConnectionInfo serverConnectionInfo,
			final MiOpt<McZalralixUserPrincipal> userPrincipal, final MiList<String> urls, final MiOpt<Locale> locale) {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				final boolean canRelaunch = McClientRestartHelper.canRelaunch();
				if (canRelaunch) {
					McClientRestartHelper.setRestartExitData(serverConnectionInfo, userPrincipal, urls, locale);
				}
				
				McClientRestartHelper.setRestartFlag();
				workbench.restart();
			}
		});
	}
	
	public static void restartClientIfPossible(McServerConnectionInfo serverConnectionInfo, Locale currentLocale, MiOpt<McZalralixUserPrincipal> userPrincipal)
			throws McRestartRequiredException {
		// If an user is logged in we want him/her to switch locale
		if (McClientRestartHelper.canRelaunch() && userPrincipal.isDefined()) {
			Locale userSelectedLocale = userPrincipal.get().getLocale();
			// Restarts only when the principal's locale differs from the current one. The relaunch
			// locale is the user's if McLocaleUtil accepts it, else the current one if valid, else
			// none. For example, current en and a valid user de gives de.
			if (!currentLocale.equals(userSelectedLocale)) {
				MiOpt<Locale> locale = McLocaleUtil.isValidLocale(userSelectedLocale)
						? McOpt.opt(userSelectedLocale)
						: McLocaleUtil.isValidLocale(currentLocale)
								? McOpt.opt(currentLocale)
								: McOpt.<Locale> none();
				McClientRestartHelper.setRestartExitData(serverConnectionInfo, userPrincipal, null, locale);
				// Thrown only after the exit data is written; the caller's handler decides how the
				// application exits.
				throw new McRestartRequiredException(IApplication.EXIT_RELAUNCH, false);
			}
		}
	}

	public static void restartClientIfPossible(McServerConnectionInfo serverConnectionInfo, int terminationCode) throws McRestartRequiredException {
		// Throws with the given termination code whenever relaunch is allowed; otherwise it
		// returns normally and nothing is written.
		if (McClientRestartHelper.canRelaunch()) {
			McClientRestartHelper.setRestartExitData(serverConnectionInfo);
			throw new McRestartRequiredException(terminationCode, false);
		}
	}

	public static void restartClientIfPossible(McServerConnectionInfo serverConnectionInfo) throws McRestartRequiredException {
		restartClientIfPossible(serverConnectionInfo, IApplication.EXIT_RELAUNCH.intValue());
	}

	/**
	 * Does not restart by itself; it only records the data used when the application next exits to
	 * relaunch.
	 */
	public static void restartClient(Locale locale, MiList<String> urls) {
		final boolean canRelaunch = McClientRestartHelper.canRelaunch();
		if (canRelaunch) {
			McClientRestartHelper.setRestartExitData(locale, urls);
		}
	}

}

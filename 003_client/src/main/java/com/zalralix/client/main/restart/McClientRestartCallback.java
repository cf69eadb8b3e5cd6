/*
 * Routes restart requests from the error dialog and the client proxy factory to
 * McClientRestartManager through one shared singleton. The no-argument restart reuses the server
 * connection of the running client proxy. The three-argument form queues work on the SWT display
 * thread: a notice dialog, then the caller's cleanup action, then a workbench restart with the
 * given connection and user principal.
 */
package com.zalralix.client.main.restart;

import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.client.client.proxy.MiClientProxy4Main;
import com.zalralix.client.client.proxy.MiClientProxyFactory;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.main.McClientMain;
import com.zalralix.client.main.MiClientMain;
import com.zalralix.client.main.local.McClientRestartManager;
import com.zalralix.ui.dialogs.McErrorDialog;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public final class McClientRestartCallback implements McErrorDialog.MiRestartCallback, MiClientProxyFactory.MiRestartCallback {

	/**
	 * Created at class load; with the constructor private, both accessors hand out this one
	 * object.
	 */
	private static final McClientRestartCallback instance = new McClientRestartCallback();

	/**
	 * The returned option is always defined, since the instance exists from class load on.
	 */
	public static MiOpt<McErrorDialog.MiRestartCallback> getInstance(){
		return McOpt.opt(instance);
	}

	/**
	 * Same object as getInstance, but unwrapped and typed for the client proxy factory.
	 */
	public static MiClientProxyFactory.MiRestartCallback getProxyRestartCallback(){
		return instance;
	}

	private McClientRestartCallback() {}

	@Override
	public void restart() {
		// Does nothing if no workbench runs (the main loop then logs in again), or the client main or
		// client proxy is missing; the restart keeps the current server connection.
		if (PlatformUI.isWorkbenchRunning()) {
			IWorkbench workbench = PlatformUI.getWorkbench();
			final MiClientMain clientMain = McClientMain.getInstance();
			if (clientMain!= null) {
				final MiClientProxy4Main clientProxy = clientMain.getClientProxy();
				if (clientProxy!= null) {
					final McServerConnectionInfo serverConnectionInfo = clientProxy.getServerConnectionInfo();
					// Only the running proxy's connection info is passed here, and no user
					// principal, unlike the three-argument form.
					McClientRestartManager.restartWorkbench(workbench, serverConnectionInfo);
				}
			}
		}
	}

	@Override
	public void restart(final McServerConnectionInfo serverConnectionInfo, final McZalralixUserPrincipal userPrincipal, final Runnable beforeRestartAction) {
		// asyncExec returns at once and runs the body later on the SWT user-interface thread, so
		// the caller is not blocked and the dialog is built on the thread SWT requires for
		// widgets.
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run() {
				IWorkbench workbench = PlatformUI.getWorkbench();
				if(workbench != null){
					McMessageDialog.showAutoCloseOkDialog(McOpt.none()/* imageReferenceInfo */,
							McClientText.restartingToChangeUserWindowContent(),
							McClientText.restartingWindowTitle()/* header */,
							SWT.ICON_INFORMATION/* dialogType */,
							McOpt.opt(60));
					// The finally block makes the workbench restart run even if the cleanup action
					// throws; that exception still leaves run afterward.
					try{
						// allow callers to cleanup before restarting workbench
						beforeRestartAction.run();
					} finally{
						McClientRestartManager.restartWorkbench(workbench, serverConnectionInfo, null, McOpt.opt(userPrincipal));
					}
				}
			}
		});
	}

}

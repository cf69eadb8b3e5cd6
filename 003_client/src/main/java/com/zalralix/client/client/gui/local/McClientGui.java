/*
 * Runs an Eclipse workbench on its own SWT display and ties it to a client state object. The
 * constructor registers this object as that state's callback, and createGui runs the workbench
 * until it exits, then maps the workbench return code to an application exit code. The anonymous
 * workbench advisor removes keyboard schemes and preference pages, opens workbench windows for the
 * stored client window states, and decides on shutdown whether the client may close. createWindow
 * hands each window state to createWorkbenchWindowAdvisor through the shared pendingWindowState
 * field. Content summaries from the state feed the taskbar, the tray, the notification center and
 * the tray menu.
 */
package com.zalralix.client.client.gui.local;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.links.McClientLink;
import com.zalralix.api.links.McWindowLink;
import com.zalralix.api.links.MiClientLink;
import com.zalralix.api.links.MiWindowLink;
import com.zalralix.api.messages.McApiText;
import com.zalralix.client.client.gui.MiClientGui4Main;
import com.zalralix.client.client.state.MiClientState4Gui;
import com.zalralix.client.client.state.MiClientState4Gui.MiClientWindow;
import com.zalralix.client.common.gui.McClientCallback;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.summary.McContentSummary;
import com.zalralix.client.common.summary.McTrayMenuGroup;
import com.zalralix.client.common.summary.McTrayMenuLink;
import com.zalralix.client.common.summary.McTrayMenuSeperator;
import com.zalralix.client.common.summary.MiContentSummary;
import com.zalralix.client.common.summary.MiNotificationCenterLink;
import com.zalralix.client.common.summary.MiTrayMenuNode;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.main.local.McClientConfig;
import com.zalralix.client.main.local.McClientRestartHelper;
import com.zalralix.client.main.restart.McClientRestartCallback;
import com.zalralix.client.window.common.MiWindowLayout;
import com.zalralix.lib.themes.MiClientTheme;
import com.zalralix.notificationlaunch.McNotificationHandlerForClient;
import com.zalralix.notificationlaunch.MiNotificationHandlerForClient;
import com.zalralix.resourcemanager.McGuiAllocationServiceFactory;
import com.zalralix.ui.dialogs.McErrorDialog;
import com.zalralix.ui.formats.McClientFormatsManager;
import com.zalralix.ui.formats.MiClientFormats;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiStack;
import com.zalralix.widgets.util.McStyleManager;

import java.io.StringReader;
import java.net.URI;
import java.rmi.RemoteException;

import com.zalralix.client.common.gui.MiEmbedHandlerProvider;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.jface.bindings.Scheme;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.keys.IBindingService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McClientGui implements MiClientGui4Main, MiClientState4Gui.MiCallback {
	private static final Logger logger = LoggerFactory.getLogger(McClientGui.class);

	/**
	 * Used as the initial window perspective and for every window that createWindow or
	 * restoreWindow opens.
	 */
	private static String PERSPECTIVE_ID = "com.zalralix.client.workspace.perspective";

	/**
	 * Grows only in createWorkbenchWindowAdvisor. Its size decides whether openClientWindows and
	 * activateClient open the default window.
	 */
	private final MiList<McClientWindowGui> windows = McTypeSafe.createArrayList();
	private final MiClientState4Gui clientStateInterface;
	private final Display display;
	/**
	 * Stays null until the advisor's initialize runs inside createAndRunWorkbench. createWindow,
	 * restoreWindow and getShell all dereference it.
	 */
	private IWorkbench workbench = null;
	private final MiCallbackHandler clientGuiCallback;
	private IWorkbenchConfigurer workbenchConfigurer;
	private TrayItem trayItem;
	private final McClientConfig clientConfig;
	/**
	 * The tray and the taskbar stay none until postStartup calls openClientWindows.
	 * contributeContentSummary skips whichever one is still none.
	 */
	private MiOpt<McSystemTray> systemTray = McOpt.none();
	private MiOpt<McTaskBar> taskBar = McOpt.none();

	public McClientGui(MiClientState4Gui clientStateInterface, McClientConfig clientConfig) {
		super();
		this.clientStateInterface = clientStateInterface;
		// SWT binds a display to the thread that creates it, so this object must be built on the
		// thread that later calls createGui. createGui disposes this display in its finally block.
		this.display = PlatformUI.createDisplay();
		this.clientConfig = clientConfig;
		// From this point the state can call back into windowCreated or contributeContentSummary,
		// even before createGui has set the workbench.
		clientStateInterface.registerCallback(this);
		// handleCallback forwards to this handler, which carries the client title and has no embed
		// handler provider and no shell provider.
		this.clientGuiCallback = new McClientCallback(McApiText.zalralixClientTitle(), McOpt.<MiEmbedHandlerProvider> none(), McOpt.<IShellProvider> none());
	}

	/**
	 * createAndRunWorkbench blocks until the workbench exits. OK and emergency close map to
	 * EXIT_OK. Restart maps to EXIT_RELAUNCH when relaunch is possible and to EXIT_RESTART
	 * otherwise. Any other code is logged as a failed start and still maps to EXIT_OK.
	 */
	@Override
	public Integer createGui() {
		// The advisor is an anonymous class so it can read and set this object's workbench,
		// workbenchConfigurer, pendingWindowState and windows.
		WorkbenchAdvisor workbenchAdvisor = new WorkbenchAdvisor() {

			/**
			 * Filters Preferences Developer
			 */
			@Override
			public void postStartup() {
				// Windows open here, after startup, because openWindows hides the model's own
				// windows instead of opening any.
				openClientWindows();
				PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();
				// The developer preference page stays only for a developer configuration. The web
				// browser page is removed in every case.
				if (!clientConfig.isDeveloper()) {
					// filter preferences developer
					pm.remove("com.zalralix.client.preferences.developer");
				}
				// filter Web Browser
				pm.remove("org.eclipse.help.ui.browsersPreferencePage"); // remove web browser from preferences
			}

			@Override
			public void postShutdown() {
				if (trayItem != null) {
					if (!trayItem.isDisposed()) {
						trayItem.dispose();
					}
				}
				// The state is told to close only after the workbench has shut down and the tray
				// item is gone.
				getClientStateInterface().closeClient();
			}

			@Override
			public boolean preShutdown() {
				// Returning false cancels the shutdown. A dirty state always refuses the shutdown.
				// A clean state allows it unless a response is pending and the user cancels.
				// Formats are disposed, and each window gets preWindowClose, only when the
				// shutdown goes ahead.
				boolean shutdown = (getClientStateInterface().isDirty() ? closeDirtyClient() : closeCleanClient());
				if (shutdown) {
					McClientFormatsManager.getInstance().dispose();
					for (McClientWindowGui window : windows) {
						window.preWindowClose();
					}
				}
				return shutdown;
			}

			// Hands the closing of all windows to the state's closeAllWindows and vetoes this
			// shutdown request.
			private boolean closeDirtyClient() {
				saveAndCloseAllWindows();
				return false;
			}

			private boolean closeCleanClient() {
				// With no pending response the close goes ahead without asking the user.
				return (getClientStateInterface().isWaitingForResponse() ? handleClosingClientInWaitingState() : true);
			}

			@Override
			public String getInitialWindowPerspectiveId() {
				return PERSPECTIVE_ID;
			}

			@Override
			public void initialize(IWorkbenchConfigurer workbenchConfigurer) {
				// initialize runs before any window opens, so the workbench field is set before
				// createWindow uses it.
				workbenchConfigurer.setSaveAndRestore(true);
				workbench = workbenchConfigurer.getWorkbench();
				McClientGui.this.workbenchConfigurer = workbenchConfigurer;
				removeKeyboardSchemes();
			}

			// Undefines the default and Emacs schemes, and also one of the two Zalralix schemes.
			// If the Mac scheme is active, the Win scheme is undefined. If any other scheme is
			// active, the Mac scheme is undefined.
			private void removeKeyboardSchemes() {
				IBindingService bindingService = PlatformUI.getWorkbench().getAdapter(IBindingService.class);
				removeDefaultScheme(bindingService);
				removeEmacsScheme(bindingService);
				removeUnusedZalralixScheme(bindingService);
			}

			// Each remove method undefines its scheme only when that scheme is currently defined.
			private void removeDefaultScheme(IBindingService bindingService) {
				Scheme defaultScheme = bindingService.getScheme("org.eclipse.ui.defaultAcceleratorConfiguration");
				if (defaultScheme.isDefined()) {
					defaultScheme.undefine();
				}
			}

			private void removeEmacsScheme(IBindingService bindingService) {
				Scheme emacsScheme = bindingService.getScheme("org.eclipse.ui.emacsAcceleratorConfiguration");
				if (emacsScheme.isDefined()) {
					emacsScheme.undefine();
				}
			}

			private void removeUnusedZalralixScheme(IBindingService bindingService) {
				// Only the Zalralix scheme matching the active one is kept; any active scheme
				// other than the Mac one removes the Mac scheme.
				if (bindingService.getActiveScheme().getId().equals("com.zalralix.client.zalralixMacScheme")) {
					removeZalralixWinScheme(bindingService);
				} else {
					removeZalralixMacScheme(bindingService);
				}
			}

			private void removeZalralixWinScheme(IBindingService bindingService) {
				Scheme zalralixWinScheme = bindingService.getScheme("com.zalralix.client.zalralixWinScheme");
				if (zalralixWinScheme.isDefined()) {
					zalralixWinScheme.undefine();
				}
			}

			private void removeZalralixMacScheme(IBindingService bindingService) {
				Scheme zalralixMacScheme = bindingService.getScheme("com.zalralix.client.zalralixMacScheme");
				if (zalralixMacScheme.isDefined()) {
					zalralixMacScheme.undefine();
				}
			}

			@Override
			public boolean openWindows() {
				// Eclipse 4 opens windows only once its presentation engine runs: postStartup opens
				// them; the workbench model's own empty window is not one of the client's
				for (MWindow window : getWorkbenchConfigurer().getWorkbench().getService(MApplication.class).getChildren()) {
					window.setToBeRendered(false);
				}
				// Returning true reports a successful window opening to the workbench, even though
				// no window opened here.
				return true;
			}

			private void openClientWindows() {
				// Windows from the stored state open first. The resulting count decides whether
				// the default window is needed.
				createWindowsFromState();
				// With no stored windows the default window opens; a client configured to start
				// hidden hides it at once (Eclipse 4 ends its event loop when no window is open,
				// a hidden one keeps it), as closing it does. The taskbar is always set up, the
				// tray only when configured.
				if (windows.size() == 0) {
					getClientStateInterface().openWindow(getClientConfig().getDefaultWindowName());
					if (getClientConfig().isHideWhenStarting()) {
						getShell().setVisible(false);
					}
				}
				if (getClientConfig().isShowSystemTray()) {
					systemTray = McSystemTray.create(McClientGui.this);
				}
				taskBar = McTaskBar.create(McClientGui.this);
			}

			// Each new window sets the client formats and the theme from the main factory before
			// its window advisor is built. A window opened without going through createWindow has
			// no pending state, and this throws. Adding the window here is the only place that
			// windows grows.
			@Override
			public synchronized WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
					IWorkbenchWindowConfigurer windowConfigurer) {
				MiClientFormats clientFormats = McMainFactory.getInstance().getClientFormats();
				McClientFormatsManager.getInstance().setClientFormats(clientFormats);
				MiClientTheme clientTheme = McMainFactory.getInstance().getClientTheme();
				McStyleManager.getInstance().setTheme(clientTheme.getWidgetTheme());
				if (pendingWindowState != null) {
					McClientWindowGui clientWindowGui = new McClientWindowGui(windowConfigurer, pendingWindowState, getClientConfig());
					getWindows().add(clientWindowGui);
					return clientWindowGui;
				} else {
					throw McError.create("Window state missing for workbench window advisor");
				}
			}

			@Override
			public void eventLoopException(Throwable exception) {
				try {
					if (logger.isErrorEnabled()) {
						logger.error("Event Loop Exception", exception);
					}
					if (isNoMoreHandleException(exception)) {
						processNoMoreHandleException();
						disposeGdiReserve();
						McMessageDialog.showOneButtonDialog(McOpt.<IShellProvider> none(), McClientText.noMoreHandlesDialogMessage(), McClientText.noMoreHandlesDialogTitle(), McClientText.noMoreHandlesExitButtonText(), 1);
						System.exit(0);
					} else {
						getClientStateInterface().clearRequestRunnerQueue();
						McErrorDialog.openBlockingError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), McClientText.errorDialogTitle(), exception, true, McClientRestartCallback.getInstance());
					}

				} catch (Throwable t) {
					if (logger.isErrorEnabled()) {
						logger.error("Exception occurred when handling exception", t);
					}
				}
			}

		};
		Integer exitCode;
		try {
			// Blocks until the workbench exits. The advisor's callbacks all run inside this call.
			int returnCode = PlatformUI.createAndRunWorkbench(getDisplay(), workbenchAdvisor);
			switch (returnCode) {
			case PlatformUI.RETURN_OK:
				exitCode = IApplication.EXIT_OK;
				break;
			case PlatformUI.RETURN_EMERGENCY_CLOSE:
				if (logger.isInfoEnabled()) {
					logger.info("Emergency close");
				}
				exitCode = IApplication.EXIT_OK;
				break;
			case PlatformUI.RETURN_RESTART:
				exitCode = (McClientRestartHelper.canRelaunch() ? IApplication.EXIT_RELAUNCH : IApplication.EXIT_RESTART);
				break;
			default:
				if (logger.isErrorEnabled()) {
					logger.error("Application could not start");
				}
				exitCode = IApplication.EXIT_OK;
				break;
			}
		} finally {
			// The display is disposed whether the run returns or throws. Because the display field
			// is final, createGui can run only once per object.
			getDisplay().dispose();
		}
		return exitCode;
	}

	private void disposeGdiReserve() {
		for (McClientWindowGui window : windows) {
			window.disposeGdiReserve();
		}
	}

	@Override
	public void activateClient() {
		// With no windows open the default window is opened first, then the active shell is
		// raised. getShell gives a new shell when no workbench window exists.
		if (getWindows().size() == 0) {
			getClientStateInterface().openWindow(getClientConfig().getDefaultWindowName());
		}
		Shell shell = getShell();
		shell.setMinimized(false);
		shell.setVisible(true);
		shell.setActive();
		// forceActive asks the OS to bring the shell to the front even when another application
		// has focus.
		shell.forceActive();
	}

	/**
	 * The workspace id comes from the window currently being created. It is null when no window
	 * creation is in progress.
	 */
	private void processNoMoreHandleException() {
		// even with no more handles we try to clean up without so much fuss:
		McGuiAllocationServiceFactory.getAllocationService().reportExhaustion();

		MiIdentifier currentWindowId = null;
		if (pendingWindowState != null) {
			currentWindowId = pendingWindowState.getWindowState4Gui().unwrap().getId();
		}
		getClientStateInterface().closeActiveWorkspace(currentWindowId);
	}

	/**
	 * Walks the cause chain and returns true at the first SWTError whose code is ERROR_NO_HANDLES.
	 * A RuntimeException caused by such an error yields true. SWTErrors with other codes do not
	 * stop the walk. A null exception yields false.
	 */
	private boolean isNoMoreHandleException(Throwable exception) {
		boolean result = false;
		Throwable anException = exception;
		while (anException != null && !result) {
			if (anException instanceof SWTError) {
				result = (((SWTError)anException).code == SWT.ERROR_NO_HANDLES);
			}
			anException = anException.getCause();
		}
		return result;
	}

	/**
	 * Hand-off slot between createWindow and createWorkbenchWindowAdvisor. It is set only while
	 * one createWindow call runs and is reset in its finally block, even on failure.
	 */
	private MiClientWindow pendingWindowState = null;
	/**
	 * Starts as EMPTY so buildMenuStructure works before the state has sent any summary.
	 */
	private MiContentSummary contentSummary = McContentSummary.EMPTY;

	public void createWindowsFromState() {
		for (MiClientWindow clientWindowState : getClientStateInterface().getClientWindowStates()) {
			createWindow(clientWindowState);
		}
	}

	/**
	 * A call made while another window state is pending throws instead of overwriting it. A
	 * non-empty layout always gets a window from restoreWindow. A visible layout with no
	 * restorable state gets a fresh window. An empty, invisible layout opens nothing. The part
	 * listener goes only on windows with a visible layout.
	 */
	private synchronized void createWindow(MiClientWindow clientWindowState) {
		if (pendingWindowState == null) {
			pendingWindowState = clientWindowState;
			try {
				MiWindowLayout layout = clientWindowState.getWindowState4Gui().unwrap().loadLayout();
				MiOpt<IWorkbenchWindow> restoredWindowPtr = restoreWindow(layout);
				IWorkbenchWindow windowToBeInstalledPartListenerTo = null;
				if (layout.isVisible()) {
					if (restoredWindowPtr.isDefined()) {
						windowToBeInstalledPartListenerTo = restoredWindowPtr.get();
					} else {
						// No state to be restored, so create a new window with default perspective
						IWorkbenchWindow newWindow = workbench.openWorkbenchWindow(PERSPECTIVE_ID, null);
						windowToBeInstalledPartListenerTo = newWindow;
					}
					installPartListener(windowToBeInstalledPartListenerTo);
				}
			} catch (WorkbenchException e) {
				throw McError.create("Could not open workbench window", e);
			} finally {
				pendingWindowState = null;
			}
		} else {
			throw McError.create("Could not open workbench window: window state already pending");
		}
	}

	/**
	 * Only partClosed acts: it removes the closed editor's input from the editor history. This
	 * relies on the workbench being the internal Workbench class.
	 */
	private void installPartListener(IWorkbenchWindow workbenchWindow) {
		workbenchWindow.getActivePage().addPartListener(new IPartListener() {
			@Override
			public void partOpened(IWorkbenchPart part) {
			}

			@Override
			public void partDeactivated(IWorkbenchPart part) {
			}

			@Override
			public void partClosed(IWorkbenchPart part) {
				if (part instanceof IEditorPart) {
					IEditorPart ep = (IEditorPart)part;
					IEditorInput editorInput = ep.getEditorInput();
					((Workbench)workbench).getEditorHistory().remove(editorInput);
				}
			}

			@Override
			public void partBroughtToTop(IWorkbenchPart part) {
			}

			@Override
			public void partActivated(IWorkbenchPart part) {
			}
		});
	}

	/**
	 * An empty layout gives none. Otherwise the layout XML is parsed as a memento, and a new
	 * window opens with the stored bounds when a width is stored. Those bounds are then fitted to
	 * the screen. If parsing or opening fails, the result is none, and createWindow then opens a
	 * fresh window when the layout is visible.
	 */
	private MiOpt<IWorkbenchWindow> restoreWindow(MiWindowLayout layout) {
		try {
			if (layout.isEmpty()) {
				return McOpt.none();
			} else {
				IMemento memento = XMLMemento.createReadRoot(new StringReader(layout.getXml()));
				// Eclipse 4 restores no window from a memento: a new window takes the stored bounds
				IWorkbenchWindow window = workbench.openWorkbenchWindow(PERSPECTIVE_ID, null);
				if (memento.getInteger("width") != null) {
					window.getShell().setBounds(memento.getInteger("x"), memento.getInteger("y"), memento.getInteger("width"), memento.getInteger("height"));
				}
				adjustBounds(window);
				return McOpt.opt(window);
			}
		} catch (WorkbenchException e) {
			return McOpt.none();
		}
	}

	/**
	 * Fits the shell into the display's client area. It shifts the shell first and shrinks it only
	 * when shifting cannot keep it on screen. The edge checks compare against the area's width and
	 * height.
	 */
	private void adjustBounds(IWorkbenchWindow window) {
		Shell shell = window.getShell();
		Rectangle shellBounds = shell.getBounds();
		Rectangle availableArea = shell.getDisplay().getClientArea();
		adjustHorizontally(availableArea, shellBounds);
		adjustVertically(availableArea, shellBounds);
		shell.setBounds(shellBounds);
	}

	private void adjustHorizontally(Rectangle availableArea, Rectangle shellBounds) {
		// Example: area width 1920, x 1500 and width 600 give an edge of 2100 and an overflow of
		// 180. Since 180 is at most 1500, x becomes 1320. With x 100 and width 2000 the overflow
		// is also 180, but 180 exceeds 100, so x becomes 0 and width becomes 1920.
		int wx = shellBounds.width + shellBounds.x;
		if (wx > availableArea.width) {
			int overflowX = wx - availableArea.width;
			if (overflowX <= shellBounds.x) {
				// shift W window to left to fit
				shellBounds.x -= overflowX;
			} else {
				// resize W window to fit
				shellBounds.x = 0;
				shellBounds.width = availableArea.width;
			}
		}
	}

	private void adjustVertically(Rectangle availableArea, Rectangle shellBounds) {
		// Example: area height 1040, y 700 and height 500 give an edge of 1200 and an overflow of
		// 160. Since 160 is at most 700, y becomes 540.
		int hy = shellBounds.height + shellBounds.y;
		if (hy > availableArea.height) {
			int overflowY = hy - availableArea.height;
			if (overflowY <= shellBounds.y) {
				// shift H window up to fit
				shellBounds.y -= overflowY;
			} else {
				// resize H window to fit
				shellBounds.y = 0;
				shellBounds.height = availableArea.height;
			}
		}
	}

	/**
	 * When the dialog returns true, the request queue is cleared and the shutdown may go ahead.
	 * Otherwise the shutdown is cancelled.
	 */
	private boolean handleClosingClientInWaitingState() {
		if(McMessageDialog.showTwoButtonDialog(McOpt.<IShellProvider> none(), McClientText.closeWaitingClientMessage(),
				McClientText.closeWaitingClientTitle(), McClientText.exitButtonText(), McClientText
						.cancelButtonText(), 3)
				) {
			getClientStateInterface().clearRequestRunnerQueue();
			return true;
		}
		return false;
	}

	private void saveAndCloseAllWindows() {
		getClientStateInterface().closeAllWindows();
	}

	/**
	 * Uses the same createWindow path, so it throws if the state calls it while another window is
	 * being created.
	 */
	@Override
	public void windowCreated(MiClientWindow clientWindowState) {
		createWindow(clientWindowState);
	}

	@Override
	public <T> MiOpt<T> handleCallback(MiCallbackMethod<T> callback) throws RemoteException, Exception {
		return clientGuiCallback.handleCallback(callback);
	}

	@Override
	public void applyFocus(boolean parentHasFocus) {
	}

	@Override
	public void retrieveFocus() {
	}

	/* (non-Javadoc)
	 * @see com.zalralix.client.client.state.MiClientState4Gui.MiCallback#contributeContentSummary(com.zalralix.client.common.summary.MiContentSummary)
	 */
	@Override
	public void contributeContentSummary(MiContentSummary summary) {
		contentSummary = summary;
		if (taskBar.isDefined()) {
			taskBar.get().setTaskbarOverlay(contentSummary.getInformationCount());
			taskBar.get().updateTaskbarMenu();
		}
		if (systemTray.isDefined()) {
			systemTray.get().updateSystemTrayMenuIcon(contentSummary.getInformationCount());
		}
		deliverNotifications();
	}

	/**
	 * All previously delivered notifications are removed before the current ones are delivered, so
	 * repeated summaries do not pile up. Each notification gets a client link built from its
	 * workspace link.
	 */
	private void deliverNotifications() {
		MiNotificationHandlerForClient notificationHandlerForClient = McNotificationHandlerForClient.getHandler();
		notificationHandlerForClient.removeAllDeliveredNotifications();
		for (MiNotificationCenterLink notification : contentSummary.getNotifications()) {
			MiWindowLink windowLink = new McWindowLink.Builder(notification.getWorkspaceLink()).build();
			McClientLink clientLink = new McClientLink.Builder(windowLink).build();
			notificationHandlerForClient.deliverNotification(notification.getTitle(), notification.getInformationText(), clientLink);
		}
	}

	Display getDisplay() {
		return display;
	}

	IWorkbench getWorkbench() {
		return workbench;
	}

	MiClientState4Gui getClientStateInterface() {
		return clientStateInterface;
	}

	MiList<McClientWindowGui> getWindows() {
		return windows;
	}

	McClientConfig getClientConfig() {
		return clientConfig;
	}

	/**
	 * Picks the active window, or else the first window if any exist. When no window exists it
	 * makes a new Shell on each call, and that shell is not kept.
	 */
	Shell getShell() {
		IWorkbenchWindow activeWorkbenchWindow = getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null && getWorkbench().getWorkbenchWindowCount() > 0) {
			activeWorkbenchWindow = getWorkbench().getWorkbenchWindows()[0];
		}
		return (activeWorkbenchWindow != null ? activeWorkbenchWindow.getShell() : new Shell());
	}

	/**
	 * Builds the items under the given menu by visiting the current summary's tray menu tree.
	 */
	void buildMenuStructure(Menu parent) {
		MiTrayMenuNode node = contentSummary.getTrayMenuNode();
		node.accept(new McTrayMenuVisitor(parent));
	}

	/**
	 * The top of the stack is the menu that new items go into. The parent menu sits at the bottom
	 * of the stack.
	 */
	private final class McTrayMenuVisitor implements MiTrayMenuNode.MiVisitor {
		private final MiStack<Menu> menuStack = McTypeSafe.createStack();

		public McTrayMenuVisitor(Menu parent) {
			menuStack.push(parent);
		}

		@Override
		public void visitGroup(McTrayMenuGroup group) {
			// A group with no children produces no menu item at all.
			if (group.getChildren().isEmpty()) {
				return;
			}
			MenuItem groupItem = new MenuItem(menuStack.peek(), SWT.CASCADE);
			groupItem.setText(escape(group.getTitle().asString()));
			{
				createSubmenu();
				groupItem.setMenu(menuStack.peek());
				for (MiTrayMenuNode child : group.getChildren()) {
					child.accept(this);
				}
				menuStack.pop();
			}
		}

		@SuppressWarnings("unchecked")
		private void createSubmenu() {
			Menu subMenu = new Menu(menuStack.peek());
			// Disposing a submenu also disposes each of its items.
			subMenu.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					Menu m = (Menu)e.getSource();
					for (MenuItem menuItem : m.getItems()) {
						menuItem.dispose();
					}
				}
			});
			menuStack.push(subMenu);
		}

		@Override
		public void visitLink(final McTrayMenuLink link) {
			final Menu currentMenu = menuStack.peek();
			MenuItem subItem = new MenuItem(currentMenu, SWT.PUSH);
			subItem.setText(escape(link.getTitle().asString()));
			subItem.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					// A link without a URI does nothing. Only URIs with the zalralix scheme, in
					// any case, are opened; any other scheme throws.
					MiOpt<URI> uriPtr = link.getUri();
					if (uriPtr.isDefined()) {
						URI uri = uriPtr.get();
						if (!"zalralix".equalsIgnoreCase(uri.getScheme())) {
							throw McError.createNotYetImplemented();
						}
						@SuppressWarnings("hiding")
						MiClientLink clientLink = new McClientLink.Builder(uri).build();
						getClientStateInterface().openWindowLink(clientLink.getWindowLink());
					}
				}
			});
			// The default item is set on the menu that contains the link.
			if (link.isDefault()) {
				currentMenu.setDefaultItem(subItem);
			}
		}

		@Override
		public void visitSeperator(McTrayMenuSeperator seperator) {
			new MenuItem(menuStack.peek(), SWT.SEPARATOR);
		}

		/**
		 * Puts two ampersands in front of each run of one or two ampersands and appends a space.
		 * For example, "A&B" becomes "A&&&B ".
		 */
		private String escape(String text) {
			return text.replaceAll("(&{1,2})", "&&$1").concat(" ");
		}
	}

}

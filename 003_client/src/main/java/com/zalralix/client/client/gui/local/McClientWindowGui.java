/*
 * Sets up a workbench window for the client and relays the window's life cycle into the client's
 * window model. The constructor registers this object as the model's GUI callback and builds the
 * window GUI, keyed by its workbench window in the shared adapter map. The workbench then calls
 * the preWindowOpen, createWindowContents, postWindowOpen, postWindowCreate and
 * preWindowShellClose steps in its own order. createWindowContents lays out a two-column grid
 * holding the minimize panel, the page composite and a status line, and installs a gradient
 * background. The system property "client.workspaces.showGDIUsageBar" decides whether a visible,
 * gradient-painted status line is shown or the status line is created and then excluded.
 * postWindowOpen stores the window that show() and preWindowShellClose later use.
 */
package com.zalralix.client.client.gui.local;

import com.zalralix.client.client.gui.local.minpanel.McZalralixMinimizePanel;
import com.zalralix.client.client.gui.local.rcp.McAdapterMap;
import com.zalralix.client.client.gui.local.rcp.McClientApplicationActionBarAdvisor;
import com.zalralix.client.client.state.MiClientState4Gui;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.main.local.McClientConfig;
import com.zalralix.client.window.gui.MiWindowGui4Client;
import com.zalralix.client.window.gui.MiWindowGuiFactory;
import com.zalralix.lib.themes.McThemeManager;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.configuration.McSystemProperty;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

@SuppressWarnings("restriction")
public class McClientWindowGui extends WorkbenchWindowAdvisor implements MiClientState4Gui.MiClientWindow.MiCallback {

	/**
	 * One factory is shared by all instances and resolved when the class loads.
	 */
	private static final MiWindowGuiFactory windowGuiFactory = McMainFactory.getInstance().getWindowGuiFactory();

	private final MiWindowGui4Client windowGui;
	private final IWorkbenchWindowConfigurer configurer;
	private final McClientConfig clientConfig;

	private McClientApplicationActionBarAdvisor actionBarAdvisor;
	private IWorkbenchWindow window;
	private final McClientWindowBackgroundRenderer backgroundRenderer;
	private McZalralixMinimizePanel minimizePanel;
	/**
	 * Holds the hidden composite whose labels and images are released by disposeGdiReserve; it is
	 * empty until createWindowContents runs.
	 */
	private MiOpt<Composite> gdiHandleReserve = McOpt.none();
	/**
	 * Read once per instance. An undefined property counts as false everywhere it is tested.
	 */
	private final MiOpt<Boolean> showGDIUsageBar = McSystemProperty.getBoolean("client.workspaces.showGDIUsageBar");

	@SuppressWarnings("nls")
	public McClientWindowGui(IWorkbenchWindowConfigurer configurer, MiClientState4Gui.MiClientWindow clientWindowState, McClientConfig clientConfig) {
		// The background renderer reads the theme and the extension registry here, so colour
		// settings are fixed for the lifetime of this window.
		super(configurer);
		clientWindowState.registerGuiCallback(this);
		this.configurer = configurer;
		this.clientConfig = clientConfig;
		this.windowGui = windowGuiFactory.createWindowGui(clientWindowState.getWindowState4Gui(), configurer);
		McAdapterMap adapterMap = McAdapterMap.getSingleton();
		adapterMap.putWindowGui(configurer.getWindow(), this.windowGui);

		this.backgroundRenderer = new McClientWindowBackgroundRenderer();
	}

	@Override
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionConfigurer) {
		actionBarAdvisor = new McClientApplicationActionBarAdvisor(actionConfigurer, windowGui);
		return actionBarAdvisor;
	}

	/* public -------------------------------------------------------------------- */

	@Override
	public void preWindowOpen() {
		final IWorkbenchWindowConfigurer workbenchConfigurer = getWindowConfigurer();

		workbenchConfigurer.setShowMenuBar(true);
		workbenchConfigurer.setShowCoolBar(false);
		workbenchConfigurer.setShowFastViewBars(false);
		workbenchConfigurer.setShowPerspectiveBar(false);
		// Merely setting the "showstatusline" system property turns the status line and progress
		// indicator on, whatever its value.
		if (System.getProperty("showstatusline") != null) {
			workbenchConfigurer.setShowStatusLine(true);
			workbenchConfigurer.setShowProgressIndicator(true);
		}
		else {
			workbenchConfigurer.setShowStatusLine(false);
			workbenchConfigurer.setShowProgressIndicator(false);
		}
		// Evaluated after the branch above, so the GDI usage bar forces the status line on even
		// when "showstatusline" is absent.
		if ((showGDIUsageBar.isDefined()) && (showGDIUsageBar.get())) {
			workbenchConfigurer.setShowStatusLine(true);
		}

		workbenchConfigurer.setTitle(windowGui.getTitle().asString());
	}

	@Override
	public void postWindowOpen() {
		super.postWindowOpen();
		windowGui.windowOpened();
		// show() and preWindowShellClose dereference this field, so they need postWindowOpen to
		// have run first.
		this.window = getIWorkbenchWindowConfigurer().getWindow();
	}

	@Override
	public boolean preWindowShellClose() {
		// Returning true lets the shell close. With keep-running set, the shell stays open, but it
		// is still hidden when the system tray is enabled.
		final boolean isKeepRunningOnClose = clientConfig.isKeepRunningOnClose();
		if (clientConfig.isShowSystemTray()) {
			window.getShell().setVisible(false);
		}
		windowGui.preWindowClose();
		return !isKeepRunningOnClose;
	}

	/**
	 * Forwards to the window GUI without the tray hiding or close veto of preWindowShellClose.
	 */
	public void preWindowClose() {
		windowGui.preWindowClose();
	}

	public IWorkbenchWindowConfigurer getIWorkbenchWindowConfigurer() {
		return configurer;
	}

	@Override
	public void createWindowContents(final Shell shell) {
		createCustomWindowContents(shell);
		// Children without their own background inherit the shell's gradient image.
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		backgroundRenderer.refreshBackgroundImage(shell);
		// Each resize redraws the gradient to the new client-area size; the renderer ignores
		// zero-sized areas.
		shell.addListener(SWT.Resize, new Listener() {

			@Override
			public void handleEvent(Event event) {
				backgroundRenderer.refreshBackgroundImage(shell);
			}

		});
	}

	/**
	 * Replaces any earlier reserve, then fills a new hidden, zero-sized, disabled and
	 * layout-excluded composite with labels. Each label owns a 1x1 image. A null or disposed
	 * parent leaves no reserve at all.
	 */
	private void createGdiReserve(Composite parent) {
		if (gdiHandleReserve.isDefined()) {
			gdiHandleReserve.get().dispose();
			gdiHandleReserve = McOpt.none();
		}

		if (parent == null || parent.isDisposed()) {
			return;
		}

		gdiHandleReserve = McOpt.opt(new Composite(parent, SWT.NO_BACKGROUND | SWT.NO_FOCUS));
		gdiHandleReserve.get().setLocation(-1, -1);
		gdiHandleReserve.get().setSize(0, 0);
		gdiHandleReserve.get().setEnabled(false);

		final GridData gdiHandleReserveGridData = new GridData();
		gdiHandleReserveGridData.exclude = true;
		gdiHandleReserve.get().setLayoutData(gdiHandleReserveGridData);

		// The label count comes from "client.GDIReserveAllocation" and falls back to 500 when that
		// property is unset.
		final int gdiReserveAllocation = McSystemProperty.getInteger("client.GDIReserveAllocation").getElse(500);
		for (int i = 0; i < gdiReserveAllocation; i++) {
			final Label label = new Label(gdiHandleReserve.get(), SWT.CENTER);
			label.setLocation(-1, -1);
			label.setSize(0, 0);
			label.setEnabled(false);

			final Image labelImage = new Image(label.getDisplay(), 1, 1);
			label.setBackgroundImage(labelImage);
			// Disposing a label also frees its image, including when the whole reserve composite
			// is disposed.
			label.addDisposeListener(e -> labelImage.dispose());
		}
	}

	public void disposeGdiReserve() {
		if (gdiHandleReserve.isDefined()) {
			for (Control control : gdiHandleReserve.get().getChildren()) {
				if (control instanceof Label) {
					final Image image = control.getBackgroundImage();
					// The image is detached before both image and label are disposed. After this,
					// the reserve is empty and createGdiReserve can build a new one.
					control.setBackgroundImage(null);
					image.dispose();
					control.dispose();
				}
			}
			gdiHandleReserve.get().dispose();
			gdiHandleReserve = McOpt.none();
		}
	}

	/**
	 * Both branches build the same grid, but they differ in where the status line goes. With the
	 * usage bar on, it is created last and spans both columns beneath the panel and page.
	 * Otherwise, it is created first so that createDummyStatusLine can find it as child 0 and
	 * exclude it.
	 */
	private void createCustomWindowContents(final Shell shell) {
		if ((showGDIUsageBar.isDefined()) && (showGDIUsageBar.get())) {
			shell.setLayout(new FillLayout());
			final Composite container = new Composite(shell, SWT.NONE);
			final GridLayout layout = new GridLayout(2, false);
			layout.marginLeft = 0;
			layout.marginRight = 0;
			layout.horizontalSpacing = 1;
			layout.verticalSpacing = 0;
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			container.setLayout(layout);

			minimizePanel = new McZalralixMinimizePanel(container);

			shell.setMenuBar(configurer.createMenuBar());
			Composite pageComposite = (Composite) configurer.createPageComposite(container);
			GridData d = new GridData(SWT.FILL, SWT.FILL, true, true);
			pageComposite.setLayoutData(d);
			// The page composite's parent is the grid container, so the reserve sits alongside the
			// panel and page with exclude set, taking no grid cell.
			createGdiReserve(pageComposite.getParent());

			createDummyStatusLine(container);

			shell.layout();
		}
		else {
			shell.setLayout(new FillLayout());
			final Composite container = new Composite(shell, SWT.NONE);

			createDummyStatusLine(container);

			final GridLayout layout = new GridLayout(2, false);
			layout.marginLeft = 0;
			layout.marginRight = 0;
			layout.horizontalSpacing = 1;
			layout.verticalSpacing = 0;
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			container.setLayout(layout);

			minimizePanel = new McZalralixMinimizePanel(container);

			shell.setMenuBar(configurer.createMenuBar());
			Composite pageComposite = (Composite) configurer.createPageComposite(container);

			final GridData d = new GridData(SWT.FILL, SWT.FILL, true, true);
			pageComposite.setLayoutData(d);
			createGdiReserve(pageComposite.getParent());

			shell.layout();
		}
	}

	/**
	 * Theme colours are looked up on every paint, so a theme change shows up at the next repaint.
	 * Because vertical is false, the fill runs from the sidebar top colour at the left edge to the
	 * bottom colour at the right edge, across the control's full size.
	 */
	private static PaintListener createGradientPaintListener(final Control control) {
		return (e) -> {
			final GC gc = e.gc;
			final Color sidebarTopColor = McResourceManager.getInstance().getColor(
					McThemeManager.getInstance().getCurrentTheme().getSidebar().getSidebarTopColor());
			final Color sidebarBottomColor = McResourceManager.getInstance().getColor(
					McThemeManager.getInstance().getCurrentTheme().getSidebar().getSidebarBottomColor());
			gc.setForeground(sidebarTopColor);
			gc.setBackground(sidebarBottomColor);
			final Point size = control.getSize();
			gc.fillGradientRectangle(0, 0, size.x, size.y, false);
		};
	}

	/**
	 * Walks the tree depth-first, children before parent, and acts only on composites. Any
	 * composite whose string form contains "StatusLine" gets the gradient painter, and any CLabel
	 * is hidden.
	 */
	private static void patchStatusLine(final Control control) {
		if (control instanceof Composite) {
			Composite composite = (Composite) control;
			for (Control childControl : composite.getChildren()) {
				patchStatusLine(childControl);
			}
			if (control.toString().contains("StatusLine")) {
				control.addPaintListener(createGradientPaintListener(control));
			}
			if (control instanceof CLabel) {
				control.setVisible(false);
			}
		}
	}

	/**
	 * With the usage bar on, this wraps the workbench status line in a spanning composite painted
	 * with the gradient. Otherwise, the status line is created directly in the container and then
	 * excluded from the grid.
	 */
	private void createDummyStatusLine(Composite parent) {
		if ((showGDIUsageBar.isDefined()) && (showGDIUsageBar.get())) {
			// Dummy status line
			final Composite statusLineControlParent = new Composite(parent, SWT.NONE);
			final GridData statusLineControlParentGridData = new GridData(GridData.FILL_HORIZONTAL);
			// Spans both columns of the container grid, so it occupies a full row of its own.
			statusLineControlParentGridData.horizontalSpan = 2;
			statusLineControlParent.setLayoutData(statusLineControlParentGridData);

			statusLineControlParent.setLayout(new GridLayout(1, true));

			statusLineControlParent.addPaintListener(createGradientPaintListener(statusLineControlParent));

			Control statusLineControl = configurer.createStatusLineControl(statusLineControlParent);

			configurer.setShowStatusLine(true);

			final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 1;
			statusLineControl.setLayoutData(gridData);

			patchStatusLine(statusLineControlParent);
		}
		else {
			configurer.createStatusLineControl(parent);

			configurer.setShowStatusLine(false);

			final GridData excludedData = new GridData();
			excludedData.exclude = true;
			// Relies on the status line being the container's first child, which holds because the
			// else branch of createCustomWindowContents calls this before adding anything else.
			parent.getChildren()[0].setLayoutData(excludedData);
		}
	}

	/* MiCallback ----------------------------------------------------------- */

	@Override
	public void show() {
		// Brings the window back from the tray or taskbar: it makes the shell visible, restores it
		// if minimized and activates it.
		final Shell shell = window.getShell();
		shell.setVisible(true);
		if (shell.getMinimized()) {
			shell.setMinimized(false);
		}
		shell.setActive();
	}

	@Override
	public void postWindowCreate() {
		// minimizePanel is set in createWindowContents, which has to run before this call (Eclipse 4
		// never calls it: no minimize panel there).
		if (minimizePanel != null) {
			minimizePanel.initialize(getWindowConfigurer().getWindow().getActivePage());
		}

		hackHelpViewActionBar();
	}

	private void hackHelpViewActionBar() {
		MiPartMinimizeService service = getWindowConfigurer().getWindow().getService(MiPartMinimizeService.class);
		if (service == null) {
			// Eclipse 4: the stack presentation that serves it is never made
			return;
		}
		service.addListener(new MiPartMinimizeService.MiListener() {

			@Override
			public void partStateChanged(IWorkbenchPart workbenchPart, int newState) {
				// On every part state change, all toolbar items of the help view, if it is open,
				// are hidden and the toolbar is forced to refresh.
				IViewPart help = getWindowConfigurer().getWindow().getActivePage().findView("org.eclipse.help.ui.HelpView");
				if (help != null) {
					IActionBars actionBars = help.getViewSite().getActionBars();
					IToolBarManager toolBarManager = actionBars.getToolBarManager();
					for (final IContributionItem item : toolBarManager.getItems()) {
						item.setVisible(false);
					}
					toolBarManager.update(true);
				}
			}
		});
	}
}

/*
 * Builds the workbench window's menu bar and status line. makeActions creates and registers the
 * standard workbench actions, the client's own actions and one JFace action per entry from the
 * action provider; fillMenuBar then arranges them into File, Edit, Window and Help menus, with
 * hidden items on macOS. The help entries and, except on macOS, the preferences and about entries
 * are added as command items whose commands reserve GUI resources through the allocation service
 * before they run. fillStatusLine can add a bar that paints the share of OS handles in use and
 * repaints it on a timer.
 */
package com.zalralix.client.client.gui.local.rcp;

import com.zalralix.api.environment.McEnvironmentManager;
import com.zalralix.api.environment.MiConstants;
import com.zalralix.client.common.action.McNonStandardActionFactory;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.action.MiActionProvider;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.os.McClientOSToolbox;
import com.zalralix.lib.themes.McThemeManager;
import com.zalralix.resourcemanager.McGuiAllocationServiceFactory;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.configuration.McSystemProperty;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McClientApplicationActionBarAdvisor extends ActionBarAdvisor {

	private static final Logger logger = LoggerFactory.getLogger(McClientApplicationActionBarAdvisor.class);
	/**
	 * Id of a separator group in the Edit menu, so other contributions can be placed into that
	 * group by name.
	 */
	private static final String STANDARD_EDIT_ACTIONS = "STANDARD_EDIT_ACTIONS";
	/**
	 * Amounts passed to the allocation service's reserve call just before the matching command
	 * executes; about and dynamic help reserve 50, preferences and help contents 100.
	 */
	private final static int ABOUT_GUI_RESERVE_SIZE = 50;
	private final static int PREFERENCES_GUI_RESERVE_SIZE = 100;
	private final static int HELP_GUI_RESERVE_SIZE = 100;
	private final static int DYNAMIC_HELP_GUI_RESERVE_SIZE = 50;

	private IWorkbenchAction showAction;
	private IWorkbenchAction exitAction;
	private IWorkbenchAction aboutAction;
	private IWorkbenchAction logoutAction;
	private IWorkbenchAction changeRoleAction;
	private IWorkbenchAction changePasswordAction;
	private IContributionItem views;

	private IWorkbenchAction showHelpAction;
	private IWorkbenchAction searchHelpAction;
	private IWorkbenchAction dynamicHelpAction;
	private IWorkbenchAction preferencesAction;

	private IWorkbenchAction undoAction;
	private IWorkbenchAction redoAction;

	private final MiActionProvider actionProvider;
	/**
	 * Wrappers that makeActions builds around the provider's actions; fillMenuBar adds them to the
	 * Window menu in this order, so it relies on makeActions having run first.
	 */
	private final MiList<IAction> actions = McTypeSafe.createArrayList();
	/**
	 * Read once when the advisor is built; the status line bar appears only when this system
	 * property is present and true.
	 */
	private final MiOpt<Boolean> showGDIUsageBar = McSystemProperty.getBoolean("client.workspaces.showGDIUsageBar");

	public McClientApplicationActionBarAdvisor(IActionBarConfigurer configurer, MiActionProvider actionProvider) {
		super(configurer);
		this.actionProvider = actionProvider;
	}

	@Override
	protected void makeActions(final IWorkbenchWindow window) {
		// Creates the actions and registers them.
		// Registering is needed to ensure that key
		// bindings work.

		super.makeActions(window);

		showAction = McNonStandardActionFactory.SHOW_CLIENT_ACTION.create(window);
		register(showAction);

		views = ContributionItemFactory.VIEWS_SHORTLIST.create(window);

		logoutAction = McNonStandardActionFactory.LOGOUT_ACTION.create(window);
		register(logoutAction);
		changeRoleAction = McNonStandardActionFactory.CHANGE_ROLE_ACTION.create(window);
		register(changeRoleAction);
		changePasswordAction = McNonStandardActionFactory.CHANGE_PASSWORD_ACTION.create(window);
		register(changePasswordAction);

		exitAction = ActionFactory.QUIT.create(window);
		register(exitAction);

		// help actions
		aboutAction = ActionFactory.ABOUT.create(window);
		register(aboutAction);

		undoAction = ActionFactory.UNDO.create(window);
		register(undoAction);
		redoAction = ActionFactory.REDO.create(window);
		register(redoAction);

		// Each provider action becomes a JFace Action whose text and id are both its title string,
		// so two provider actions with the same title end up with the same id.
		for (final MiAction action : actionProvider.getActions()) {
			final IAction iAction = new Action(action.getTitle().asString()) {
				{
					setId(action.getTitle().asString());
				}
				@Override
				public void run() {
					action.execute();
				}
			};
			actions.add(iAction);
			register(iAction);
		}

		// preferences action
		preferencesAction = ActionFactory.PREFERENCES.create(window);
		// addActionWithGuiReservation looks up the command by this definition id to attach the
		// reservation listener, so the id has to be set before fillMenuBar runs.
		preferencesAction.setActionDefinitionId("org.eclipse.ui.window.preferences");
		register(preferencesAction);

		showHelpAction = ActionFactory.HELP_CONTENTS.create(window);
		register(showHelpAction);

		searchHelpAction = ActionFactory.HELP_SEARCH.create(window);
		register(searchHelpAction);

		dynamicHelpAction = ActionFactory.DYNAMIC_HELP.create(window);
		register(dynamicHelpAction);
	}

	/**
	 * Left empty, so this advisor contributes nothing to the cool bar.
	 */
	@Override
	protected void fillCoolBar(ICoolBarManager coolBar) {
	}

	@Override
	protected void fillMenuBar(IMenuManager menuBar) {
		super.fillMenuBar(menuBar);

		MenuManager viewsMenu = new MenuManager(McClientText.menuBarSubMenuOpenViewTitle().asString(), "views");
		viewsMenu.add(views);

		MenuManager fileMenu = new MenuManager(McClientText.menuBarSubMenuFileTitle().asString(), "client");

		// only show the Change Role command if more than one role in the environment!
		if(McEnvironmentManager.getEnvironment().getEnvironment(MiConstants.USER_ROLE_KEYS).listValues().size() > 1) {
			fileMenu.add(changeRoleAction);
		}
		fileMenu.add(changePasswordAction);
		fileMenu.add(logoutAction);

		fileMenu.add(new Separator("additions"));

		// Only necessary on Mac
		if(Platform.isRunning() && Platform.getOS().equals("macosx")) {
			ActionContributionItem exitActionItem = new ActionContributionItem(exitAction);
			exitActionItem.setVisible(false);
			fileMenu.add(exitActionItem);
		} else {
			fileMenu.add(new Separator());
			fileMenu.add(exitAction);
		}
		menuBar.add(fileMenu);

		MenuManager editMenu = new MenuManager(McClientText.menuBarSubMenuEditTitle().asString(), "edit");
		editMenu.add(undoAction);
		editMenu.add(redoAction);
		editMenu.add(new GroupMarker("undo.ext"));
		editMenu.add(new Separator(STANDARD_EDIT_ACTIONS));
		editMenu.add(new Separator("additions"));
		// Preferences appears in the Edit menu only off macOS; on macOS it is instead added as a
		// hidden item in the Help menu further down.
		if(!Platform.isRunning() || !Platform.getOS().equals("macosx")) {
			editMenu.add(new Separator());
			addActionWithGuiReservation(editMenu, preferencesAction, PREFERENCES_GUI_RESERVE_SIZE);
		}

		// Each time the Edit menu is about to open, the UI elements of cut, copy, paste and the
		// client's revert command are refreshed, so their menu items show current state rather
		// than the state from the last opening.
		editMenu.addMenuListener(new IMenuListener() {

			@Override
			public void menuAboutToShow(final IMenuManager manager) {
				final ICommandService cmdSrv = PlatformUI.getWorkbench().getService(ICommandService.class);
				cmdSrv.refreshElements(IWorkbenchCommandConstants.EDIT_CUT, null);
				cmdSrv.refreshElements(IWorkbenchCommandConstants.EDIT_COPY, null);
				cmdSrv.refreshElements(IWorkbenchCommandConstants.EDIT_PASTE, null);
				cmdSrv.refreshElements("com.zalralix.client.command.revert", null);
			}

		});

		menuBar.add(editMenu);

		MenuManager windowMenu = new MenuManager(McClientText.menuBarSubMenuWindowTitle().asString(), "window");

		// Add actions
		for(IAction action : actions) {
			windowMenu.add(action);
		}

		windowMenu.add(new Separator());

		// Add views submenu
		windowMenu.add(viewsMenu);

		windowMenu.add(new Separator("additions"));
		menuBar.add(windowMenu);

		// Named marker between the Window and Help menus where other contributions can insert
		// their own top-level menus.
		menuBar.add(new GroupMarker("additions"));

		MenuManager helpMenu = new MenuManager(McClientText.menuBarSubMenuHelpTitle().asString(), "help");
		addActionWithGuiReservation(helpMenu, showHelpAction, HELP_GUI_RESERVE_SIZE);

		addActionWithGuiReservation(helpMenu, searchHelpAction, HELP_GUI_RESERVE_SIZE);
		addActionWithGuiReservation(helpMenu, dynamicHelpAction, DYNAMIC_HELP_GUI_RESERVE_SIZE);

		helpMenu.add(new Separator("additions"));
		if(Platform.isRunning() && Platform.getOS().equals("macosx")) {
			ActionContributionItem aboutActionItem = new ActionContributionItem(aboutAction);
			aboutActionItem.setVisible(false);
			helpMenu.add(aboutActionItem);

			ActionContributionItem preferencesActionItem = new ActionContributionItem(preferencesAction);
			preferencesActionItem.setVisible(false);
			helpMenu.add(preferencesActionItem);

		} else {
			helpMenu.add(new Separator());
			addActionWithGuiReservation(helpMenu, aboutAction, ABOUT_GUI_RESERVE_SIZE);
		}
		menuBar.add(helpMenu);
	}

	/**
	 * Instead of adding the action itself, builds a command contribution item from the action's
	 * command id, id, images, text and tooltip, so the menu entry runs through the command
	 * service, where the listener from injectGuiReservation fires; 8 is the push-button style and
	 * the map holds no command parameters.
	 */
	private void addActionWithGuiReservation(MenuManager menu, final IWorkbenchAction action, int reserveSize) {
		injectGuiReservation(action.getActionDefinitionId(), reserveSize);

		Map emptyMap = new HashMap();
		CommandContributionItemParameter contributionParameters = new CommandContributionItemParameter(
				PlatformUI.getWorkbench(),
				action.getId(),
				action.getActionDefinitionId(),
				emptyMap,
				action.getImageDescriptor(),
				action.getDisabledImageDescriptor(),
				action.getHoverImageDescriptor(),
				action.getText(),
				null,
				action.getToolTipText(),
				8,
				null,
				false);
		IContributionItem item = new CommandContributionItem(contributionParameters);

		menu.add(item);

	}

	/**
	 * Adds a listener to the command with this id whose preExecute asks the allocation service to
	 * reserve reserveSize before each execution; success, failure and not-handled outcomes do
	 * nothing.
	 */
	private void injectGuiReservation(String commandId, final int reserveSize) {
		// trigger GUI handle allocation/reservation
		final ICommandService cmdSrv = PlatformUI.getWorkbench().getService(ICommandService.class);

		Command command = cmdSrv.getCommand(commandId);
		command.addExecutionListener(new IExecutionListener() {

			@Override
			public void preExecute(String commandId, ExecutionEvent event) {
				McGuiAllocationServiceFactory.getAllocationService().reserve(reserveSize);
			}

			@Override
			public void postExecuteSuccess(String commandId, Object returnValue) {
			}

			@Override
			public void postExecuteFailure(String commandId, ExecutionException exception) {
			}

			@Override
			public void notHandled(String commandId, NotHandledException exception) {
			}

		});

	}

	@Override
	protected void fillStatusLine(final IStatusLineManager statusLine) {
		// The contribution item is always added, but its fill method creates the bar only when the
		// system property is set to true; otherwise the item adds no controls.
		final ContributionItem contributionItem = new ContributionItem("MemoryUsage") {
			@Override
			public void fill(Composite parent) {
				/*
				 * Display usage of SWT handles
				 */
				if(showGDIUsageBar.isDefined() && showGDIUsageBar.get()) {
					super.fill(parent);
					final Composite composite = new Composite(parent, SWT.NONE);

					composite.addPaintListener((e) -> {
						// paint background
						GC gc = e.gc;

						final Rectangle bounds = composite.getBounds();
						gc.setBackground(McResourceManager.getInstance().getColor(
								McThemeManager.getInstance().getCurrentTheme().getSidebar().getSidebarBottomColor()));
						gc.fillRectangle(0, 0, bounds.width, bounds.height);

						float handleLimit = McClientOSToolbox.getClientOsTool().getHandleLimit();
						float handlesInUse = McClientOSToolbox.getClientOsTool().getHandlesInUse();
						// Fraction of the handle limit in use, capped at 1 by Math.min so usage
						// above the limit still draws a full bar. Example: limit 10000, in use
						// 6000, width 180 gives 0.6 and x = 180 - round(0.6 * 179) = 73, filled
						// orange from 73 to the right edge.
						float boundsFraction = Math.min(1, handlesInUse / handleLimit);
						int x = bounds.width - Math.round(boundsFraction * (bounds.width - 1));

						// Colour bands: below half of the limit green, from half up to three
						// quarters orange, three quarters or more red.
						if(boundsFraction < 0.5) {
							gc.setBackground(McResourceManager.getInstance().getColor(0, 255, 0)); // Green
						} else if(boundsFraction < 0.75) {
							gc.setBackground(McResourceManager.getInstance().getColor(255, 165, 0)); // Orange
						} else {
							gc.setBackground(McResourceManager.getInstance().getColor(255, 0, 0)); // Red
						}
						gc.fillRectangle(x, 0, bounds.width, bounds.height);

						gc.setForeground(McResourceManager.getInstance().getColor(0, 0, 0)); // Black
						// The first outline frames the whole bar; the second starts at x, marking
						// where the filled part begins.
						gc.drawRectangle(0, 0, bounds.width - 1, bounds.height - 1);
						gc.drawRectangle(x, 0, bounds.width - 1, bounds.height - 1);
					});

					// The property is given in seconds and converted to milliseconds; when it is
					// absent the default of 5 gives 5000.
					int refreshCompositeMillis = McSystemProperty.getInteger("client.workspaces.refreshGDIUsageBarSeconds").getElse(5) * 1000;

					final Runnable refreshComposite = new Runnable() {
						// Starts empty, so the first timer run always redraws and logs; after that
						// a redraw happens only when the handle count has changed since the
						// previous run.
						private MiOpt<Integer> previousHandlesInUse = McOpt.none();

						@Override
						public void run() {
							// The runnable reschedules itself only while the composite exists;
							// once it is disposed no new timer is set, and the polling ends.
							if(!composite.isDisposed()) { // guard that we are not disposed - remove timer
								int handlesInUse = McClientOSToolbox.getClientOsTool().getHandlesInUse();

								if(!previousHandlesInUse.isDefined() || previousHandlesInUse.get().intValue() != handlesInUse) {
									previousHandlesInUse = McOpt.opt(handlesInUse);
									composite.redraw();

									// Logs only positive counts, so a reading of zero redraws the
									// bar without writing a log line.
									if(handlesInUse > 0 && logger.isInfoEnabled()) {
										logger.info("Current no of GDI handles in use:" + handlesInUse);
									}
								}

								composite.getDisplay().timerExec(refreshCompositeMillis, this);
							}
						}
					};

					// Schedules the first refresh one full interval after the bar is created;
					// every later run is scheduled from inside the runnable.
					composite.getDisplay().timerExec(refreshCompositeMillis, refreshComposite);

					StatusLineLayoutData compositeStatusLineLayoutData = new StatusLineLayoutData();

					// Fixes the bar at 180 by 20 pixels in the status line layout; the paint code
					// scales the filled part to whatever bounds the composite ends up with.
					compositeStatusLineLayoutData.heightHint = 20;
					compositeStatusLineLayoutData.widthHint = 180;
					composite.setLayoutData(compositeStatusLineLayoutData);
				}
			}
		};

		contributionItem.setVisible(true);
		statusLine.add(contributionItem);
	}

}

/*
 * Builds the client's windows after login and routes the server's report and dialog requests among
 * them. create makes one instance on any thread and moves all window work onto the Swing event
 * thread; the work area is built lazily the first time it is shown and then becomes the global
 * root frame. The anonymous MCReports subclass sends its report, link and dialog requests back
 * into this class. Dialogs open either in a window of their own or as a work-area tab, and each
 * shows an MJDialogPanel that sends tab-separated commands through the app call. Quitting first
 * closes the windows through the frame handler and then calls shutdown, which defers logout and
 * the program's end.
 */
package com.zalralix.client;

import com.zalralix.api.MDialogAPIVersionInfo;
import com.zalralix.api.MDialogKey;
import com.zalralix.api.MGlobalDataModel;
import com.zalralix.api.MGlobalDataModel.BasicDialogMenuItem;
import com.zalralix.api.MGlobalDataModel.MDialogProperties;
import com.zalralix.api.MGlobalDataModel.Menu;
import com.zalralix.api.appcall.MAppCall;
import com.zalralix.api.dialogdata.MDDFromServer;
import com.zalralix.api.dialogdata.MDDServer;
import com.zalralix.api.dialogdata.MIDialogDataReturn;
import com.zalralix.api.tagparser.dialogspec.MDSDialog;
import com.zalralix.api.tagparser.dialogspec.MDSFieldOrVariable;
import com.zalralix.api.tagparser.dialogspec.MDSPaneSpec;
import com.zalralix.api.tagparser.dialogspec.MEnumTypeList;
import com.zalralix.client.analyzer.protocol.requests.McWorkbenchBounds;
import com.zalralix.client.local.MText;
import com.zalralix.client.report.AlertHandler;
import com.zalralix.client.report.MCReports;
import com.zalralix.client.report.MJReportFrame;
import com.zalralix.client.util.MJClientGUIUtils;
import com.zalralix.client.util.NotLoggedInException;
import com.zalralix.client.workarea.MJWorkAreaFrame;
import com.zalralix.client.workarea.menu.JFileMenu;
import com.zalralix.client.workarea.menutree.MJMenuTreeGUI;
import com.zalralix.util.MDesktopFactory;
import com.zalralix.util.MExternalError;
import com.zalralix.util.MINonNullComponentReference;
import com.zalralix.util.MJDialogUtil;
import com.zalralix.util.MJWindowUtil;
import com.zalralix.util.MThisPlatform;
import com.zalralix.widgets.MJLazyDynamicModelMenu;
import com.zalralix.widgets.StdEditMenu;
import com.zalralix.ws.mswsr.ReportType;
import com.zalralix.ws.mswsr.ReportgroupelementType;
import com.zalralix.ws.mswsr.ReportgroupelementtypeType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * The Swing client's windows after login: the work area with the menu tree (left out in the
 * analyzer unless asked for), the dialog windows and the report windows, and quitting.
 */
public final class MJMain {
	/** Tells the asker how a quit went. */
	public interface MJExitApplication {
		/**
		 * Called by exitApplicationWithoutWarning when closing the windows did not succeed; after
		 * this call nothing else happens.
		 */
		void shutdownCancelled();

		/**
		 * Called by shutdown on the event thread, before the logout and the program's end are
		 * queued.
		 */
		void aboutToShutdown();
	}

	/** A dialog in a window of its own. */
	public static class MJDialogFrame extends JFrame implements MJFrameHandler.MIFrame, MJFrameHandler.MIFrameSaveState {
		private static final long serialVersionUID = 1L;

		/**
		 * This frame's entry for the windows menus, built once in the constructor.
		 */
		private final JMenuItem windowMenuItem;

		/**
		 * openDialogInFrame passes the dialog's name as name.
		 */
		public MJDialogFrame(String name, String title, Component content) {
			super(title);
			setName(name);
			// The content is the only component added, so openDialogInFrame can find the
			// MJDialogPanel at index 0 of the content pane.
			getContentPane().add(content, BorderLayout.CENTER);
			windowMenuItem = new com.zalralix.util.MJGuiUtils.WindowMenuItem(this);
		}

		public JMenuItem getWindowMenuItem() {
			return windowMenuItem;
		}

		/**
		 * Close-all-windows closes dialog windows too.
		 */
		@Override
		public boolean isClosedByCloseAllWindows() {
			return true;
		}

		/**
		 * A dialog window has no tabs, so it has no close-all-tabs action.
		 */
		@Override
		public Action getCloseAllTabsAction() {
			return null;
		}

		/** The dialog only shows records, so there is nothing to save. */
		@Override
		public boolean isDirty() {
			return false;
		}
	}

	private final MGlobalDataModel globalDataModel;
	private final MDialogAPIVersionInfo versionInfo;
	private final MText mtext;
	private final MJFrameHandler frameHandler;
	private final MCReports reports;
	/**
	 * The alert root frame as it stood when this instance was built; it is used for alerts,
	 * reports and the about dialog.
	 */
	private final MINonNullComponentReference<?> owner;
	/**
	 * Stays null until showWorkArea first runs, which it may never do in the analyzer.
	 */
	private MJWorkAreaFrame workAreaFrame;
	/**
	 * startClosingAllFrames raises it and stopClosingAllFrames lowers it, so every start needs a
	 * matching stop.
	 */
	private int closingAllFrames;

	private MJMain(MGlobalDataModel globalDataModel, MDialogAPIVersionInfo versionInfo) {
		this.globalDataModel = globalDataModel;
		this.versionInfo = versionInfo;
		this.mtext = globalDataModel.getMText();
		this.frameHandler = new MJFrameHandler(this);
		this.owner = MJDialogUtil.getGlobalRootFrameForAlerts();
		// Report requests that need a window (another report, a dialog) come back through these
		// overrides and open frames of this class.
		this.reports = new MCReports(new AlertHandler(null, owner), globalDataModel, MClientGlobals.getClientGlobals().getReportWebService(), null,
				owner, owner) {
			@Override
			public void openNewReportComponent(ReportgroupelementType report, MCReports mCreports) {
				// A report opened from another report gets no bounds and is always raised to the
				// front.
				openReport(report, null, true);
			}

			@Override
			public void openUrl(URL url) {
				try {
					MDesktopFactory.getDesktop().openURL(url);
				} catch (final IOException e) {
					// An unopenable link is shown as an error alert and not thrown on.
					getAlertHandler().showError(e.getMessage(), e);
				}
			}

			@Override
			public void openDialog(String dialogName, MDialogKey dialogKey) {
				// Looks up the dialog's menu entry only to get its properties; if the dialog is
				// not in the menu, the properties are null and dialogType yields "".
				final BasicDialogMenuItem item = findDialog(MJMain.this.globalDataModel.getMenuMenu(), dialogName);
				try {
					// The key is passed on, so the dialog opens on that record, or moves an open
					// dialog window to it.
					openDialogInFrame(dialogName, "", item != null ? item.getDialogProperties() : null, true, false, dialogKey);
				} catch (final NotLoggedInException e) {
					// The overridden methods declare no checked exceptions, so failures go to
					// MClientGlobals.caughtException.
					MClientGlobals.caughtException(e);
				} catch (final MExternalError e) {
					MClientGlobals.caughtException(e);
				}
			}

			@Override
			public void openStandaloneDialog(String dialogName) {
				final BasicDialogMenuItem item = findDialog(MJMain.this.globalDataModel.getMenuMenu(), dialogName);
				try {
					// No key is passed, so a new window opens on the first record.
					openDialogInFrame(dialogName, "", item != null ? item.getDialogProperties() : null, true, false);
				} catch (final NotLoggedInException e) {
					MClientGlobals.caughtException(e);
				} catch (final MExternalError e) {
					MClientGlobals.caughtException(e);
				}
			}
		};
	}

	/**
	 * @param alwaysShow whether the work area shows at once; in the analyzer only the windows it is asked for show
	 * @param isAutomaticLogin whether the client started and logged in without the user
	 */
	public static MJMain create(final MGlobalDataModel globalDataModel, final MDialogAPIVersionInfo versionInfo, final boolean alwaysShow,
			final boolean isAutomaticLogin) {
		// Recorded before the instance exists.
		MJClientGUIUtils.setApplicationAutoStarted(isAutomaticLogin);
		final MJMain main = new MJMain(globalDataModel, versionInfo);
		// In the analyzer the work area stays hidden even when alwaysShow is set.
		if (alwaysShow && !MThisPlatform.getThisPlatform().isWorkspaceAnalyzer()) {
			runOnEDT(new Runnable() {
				@Override
				public void run() {
					main.showWorkArea();
				}
			});
		}
		return main;
	}

	/**
	 * On the event thread the work runs at once and in order with the caller's code; from any
	 * other thread it is queued.
	 */
	private static void runOnEDT(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * Builds the frame and its menus only on the first call; later calls just show it and raise
	 * it.
	 */
	private void showWorkArea() {
		if (workAreaFrame == null) {
			workAreaFrame = new MJWorkAreaFrame(mtext.ZalralixProductName() + " - " + globalDataModel.getUserName(), mtext.CloseAllTabs());
			final JFileMenu fileMenu = new JFileMenu();
			final StdEditMenu editMenu = new StdEditMenu(mtext);
			fileMenu.getExitAction().setWrappedAction(new AbstractAction(mtext.ExitMenu()) {
				@Override
				public void actionPerformed(ActionEvent e) {
					exitApplication();
				}
			});
			final Action closeWorkAreaAction = new AbstractAction(mtext.CloseMenu()) {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Posts a window-closing event so that the close menu takes the same path as
					// the title bar's close button, through the listener added below.
					workAreaFrame.dispatchEvent(new WindowEvent(workAreaFrame, WindowEvent.WINDOW_CLOSING));
				}
			};
			fileMenu.getCloseWindowAction().setWrappedAction(closeWorkAreaAction);
			final JMenuBar menuBar = new JMenuBar();
			menuBar.add(fileMenu);
			menuBar.add(editMenu);
			menuBar.add(new MJLazyDynamicModelMenu(reports.createReportsMenuModel(), mtext));
			menuBar.add(frameHandler.createWindowsMenu());
			final JMenu help = new JMenu(mtext.HelpMenu());
			help.add(createAboutAction());
			menuBar.add(help);
			workAreaFrame.setJMenuBar(menuBar);
			workAreaFrame.setLibrary(new MJMenuTreeGUI(globalDataModel, this, workAreaFrame, editMenu, fileMenu.getExportTabsAction(),
					fileMenu.getImportTabsAction(), closeWorkAreaAction));
			// The frame never closes by itself; the listener decides whether closing it quits.
			workAreaFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			workAreaFrame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					// Closing the work area quits unless other windows stay open.
					if (!frameHandler.isAnyFramesOpen() || frameHandler.closeAll(false, false)) {
						exitApplication();
					}
				}
			});
			workAreaFrame.setSize(1000, 700);
			workAreaFrame.setLocationRelativeTo(null);
			// From here on, dialogs and alerts use the work area as their root frame.
			MJDialogUtil.setGlobalRootFrame(workAreaFrame);
			// The frame handler tracks the work area along with the other windows.
			frameHandler.addFrame(workAreaFrame);
		}
		workAreaFrame.setVisible(true);
		MJWindowUtil.moveFrameToFront(workAreaFrame);
	}

	private Action createAboutAction() {
		return new AbstractAction(mtext.AboutZalralixMenu()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				MJAboutDialog.showAboutDialog(owner, mtext.AboutZalralix(), globalDataModel, versionInfo);
			}
		};
	}

	/**
	 * Quits with logout, passing a listener that does nothing when the quit is cancelled or goes
	 * ahead.
	 */
	private void exitApplication() {
		exitApplicationWithoutWarning(new MJExitApplication() {
			@Override
			public void shutdownCancelled() {
			}

			@Override
			public void aboutToShutdown() {
			}
		}, true);
	}

	/**
	 * Lets other windows show the work area, in the analyzer too, where create leaves it hidden.
	 */
	public Action createOpenMainWindowAction() {
		return new AbstractAction(mtext.MenuMenu()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				showWorkArea();
			}
		};
	}

	public void startClosingAllFrames() {
		closingAllFrames++;
	}

	public void stopClosingAllFrames() {
		closingAllFrames--;
	}

	public MGlobalDataModel getGlobalDataModel() {
		return globalDataModel;
	}

	public MText getMtext() {
		return mtext;
	}

	public MJFrameHandler getFrameHandler() {
		return frameHandler;
	}

	public MCReports getReports() {
		return reports;
	}

	/**
	 * Shows the report with that id (or, without one, the template); a report already open is
	 * brought to the front.
	 *
	 * @param bounds where the analyzer's window is, to place the report over it; or null
	 */
	public void openReportInFrame(String reportId, String templateId, final boolean toFront, final McWorkbenchBounds bounds) {
		// A null or empty report id becomes null. For example, reportId "" with templateId "T"
		// gives a report with no id and template "T".
		final ReportType report = new ReportType(reportId != null && reportId.length() > 0 ? reportId : null, templateId, null);
		final ReportgroupelementType element = new ReportgroupelementType(null, report, null, ReportgroupelementtypeType.report, null, null);
		runOnEDT(new Runnable() {
			@Override
			public void run() {
				// Runs on the event thread; an open frame for the same report is raised and no
				// second frame is made.
				final MJReportFrame open = frameHandler.getReportFrame(report);
				if (open != null) {
					MJWindowUtil.moveFrameToFront(open);
					return;
				}
				// The analyzer's bounds are copied field by field into a Rectangle (x, y, width,
				// height); without bounds, null is passed on.
				final MJReportFrame frame = openReport(element,
						bounds != null ? new Rectangle(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight()) : null, toFront);
				frame.setVisible(true);
			}
		});
	}

	/**
	 * The frame gets its own exit and about actions, so a report window can quit or show the about
	 * dialog without the work area.
	 */
	private MJReportFrame openReport(ReportgroupelementType element, Rectangle bounds, boolean toFront) {
		final boolean analyzer = MThisPlatform.getThisPlatform().isWorkspaceAnalyzer();
		final MJReportFrame frame = new MJReportFrame(element, reports, null, frameHandler, bounds, analyzer, true, null,
				new AbstractAction(mtext.ExitMenu()) {
					@Override
					public void actionPerformed(ActionEvent e) {
						exitApplication();
					}
				}, null, createAboutAction(), null);
		frame.setVisible(true);
		if (toFront) {
			MJWindowUtil.moveFrameToFront(frame);
		}
		return frame;
	}

	/**
	 * Closes all windows, those with changes asking first. If the user keeps one open, nothing
	 * quits; otherwise the session logs out and the program ends.
	 *
	 * @param logout whether to log out of the server before ending
	 */
	public void exitApplicationWithoutWarning(final MJExitApplication exitApplication, final boolean logout) {
		// closeAll returns false when the user keeps a window open; then only shutdownCancelled is
		// called, and nothing logs out or ends.
		runOnEDT(new Runnable() {
			@Override
			public void run() {
				if (!frameHandler.closeAll(false, true)) {
					exitApplication.shutdownCancelled();
					return;
				}
				shutdown(exitApplication, logout);
			}
		});
	}

	/** Closes every window without asking and ends the program. */
	public void exitApplicationForced(final MJExitApplication exitApplication) {
		runOnEDT(new Runnable() {
			@Override
			public void run() {
				// The result of closeAll is ignored: a forced exit always shuts down and always
				// logs out.
				frameHandler.closeAll(true, false);
				shutdown(exitApplication, true);
			}
		});
	}

	/**
	 * aboutToShutdown runs at once; logout and the program's end wait in the event queue.
	 */
	private void shutdown(MJExitApplication exitApplication, final boolean logout) {
		exitApplication.aboutToShutdown();
		// after the close events of the closed windows, which the event queue holds: what they queue (a report's
		// closesession) goes out while the session lasts
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (logout) {
					final MClientGlobals globals = MClientGlobals.getClientGlobals();
					if (globals != null) {
						if (globals.getReportWebService() != null) {
							// Gives the report web service time to send what it has queued,
							// bounded by 5000, before the session is logged out.
							globals.getReportWebService().awaitSent(5000);
						}
						globals.logout(false);
					}
				}
				// The program ends with status 0 whether or not it logged out.
				MClientGlobals.shutdown(0);
			}
		});
	}

	/**
	 * Depth-first in menu order: a submenu is searched fully before its later siblings, and the
	 * first dialog item with that exact name wins. The result is null if there is none.
	 */
	private static BasicDialogMenuItem findDialog(Menu menu, String name) {
		for (int i = 0; i < menu.getMenuItemCount(); i++) {
			final MGlobalDataModel.MenuItem item = menu.getMenuItem(i);
			if (item instanceof Menu) {
				final BasicDialogMenuItem found = findDialog((Menu)item, name);
				if (found != null) return found;
			} else if (item instanceof BasicDialogMenuItem && ((BasicDialogMenuItem)item).getName().equals(name)) {
				return (BasicDialogMenuItem)item;
			}
		}
		return null;
	}

	/**
	 * When several flags are set, card wins over parameter and parameter over standalone; null
	 * properties or no flag give "".
	 */
	private static String dialogType(MDialogProperties properties) {
		if (properties == null) return "";
		if (properties.isCardOrCardTableDialog()) return "card";
		if (properties.isParameterDialog()) return "parameter";
		return properties.isStandAloneDialog() ? "standalone" : "";
	}

	/**
	 * A dialog's panes as its specification gives them, showing the record the server sends: the upper pane's
	 * fields hold its values, a card-table dialog's lower pane lists the rows of its table.
	 */
	public static class MJDialogPanel extends JPanel implements MGlobalDataModel.RefreshableDialog {
		private static final long serialVersionUID = 1L;

		private final MAppCall appcall;
		private final MEnumTypeList enumTypeList;
		private final String dialogName;
		private final MDSDialog spec;
		/**
		 * One read-only field for each field of the first pane, in spec order; the index matches
		 * the value index of the record.
		 */
		private final List<JTextField> values = new ArrayList<>();
		/**
		 * Shared by every lower pane's table; each lower-pane field adds one column.
		 */
		private final DefaultTableModel rows = new DefaultTableModel();
		private final JLabel status = new JLabel(" ");
		/**
		 * The record shown last; its first value is the key that navigation and refresh send. It
		 * stays null until a reply carries a record.
		 */
		private MDDServer.MRecord record;

		public MJDialogPanel(MAppCall appcall, MEnumTypeList enumTypeList, String dialogName, MDSDialog spec) {
			super(new BorderLayout());
			this.appcall = appcall;
			this.enumTypeList = enumTypeList;
			this.dialogName = dialogName;
			this.spec = spec;
			final JTabbedPane panes = new JTabbedPane();
			// Pane 0 becomes the field grid. Every later pane becomes a table on the one rows
			// model, so two lower panes would show the same columns and rows.
			for (int p = 0; p < spec.getPaneSpecCount(); p++) {
				final MDSPaneSpec pane = spec.getPaneSpec(p);
				final JPanel fields = new JPanel(new GridLayout(0, 2, 6, 4));
				for (int f = 0; f < pane.getFieldOrVariableCount(); f++) {
					final MDSFieldOrVariable field = pane.getFieldOrVariable(f);
					final String title = field.hasTitle() ? field.getTitle() : field.getName();
					// Fields of lower panes become table columns, not text fields.
					if (p > 0) {
						rows.addColumn(title);
						continue;
					}
					fields.add(new JLabel(title));
					final JTextField value = new JTextField(12);
					value.setEditable(false);
					values.add(value);
					fields.add(value);
				}
				final JPanel top = new JPanel(new BorderLayout());
				top.add(fields, BorderLayout.NORTH);
				// Only pane 0 shows the field grid; the table never lets cells be edited.
				final Component content = p == 0 ? top : new JTable(rows) {
					private static final long serialVersionUID = 1L;

					@Override
					public boolean isCellEditable(int row, int column) {
						return false;
					}
				};
				// Falls back to the pane's relation name when it has no title.
				panes.addTab(pane.getTitle() != null ? pane.getTitle() : pane.getRelationName(), new JScrollPane(content));
			}
			final JPanel navigation = new JPanel(new FlowLayout(FlowLayout.LEFT));
			// Each pair holds a button label and the command it sends.
			for (final String[] button : new String[][] { { "|<", "GetFirst" }, { "<", "GetPrevious" }, { ">", "GetNext" }, { ">|", "GetLast" } }) {
				navigation.add(new JButton(new AbstractAction(button[0]) {
					private static final long serialVersionUID = 1L;

					@Override
					public void actionPerformed(ActionEvent e) {
						try {
							// Sends the shown record's key; before any record has been shown, the
							// key is "".
							execute(button[1], record != null ? record.getValue(0).getAppCallString() : "");
						} catch (final NotLoggedInException | MExternalError ex) {
							MClientGlobals.caughtException(ex);
						}
					}
				}));
			}
			navigation.add(status);
			add(navigation, BorderLayout.NORTH);
			add(panes, BorderLayout.CENTER);
		}

		/** Opens the record of the key, or the first record without one. */
		public void open(MDialogKey key) throws NotLoggedInException, MExternalError {
			// A null key or a key with no values opens the first record.
			if (key == null || key.getValues().isEmpty()) {
				execute("GetFirst", "");
			} else {
				// The key's values are joined with tabs; values a and b give "a\tb", in the order
				// that key.getValues().values() yields them.
				execute("GetOpen", String.join("\t", key.getValues().values()));
			}
		}

		/** Reads the record shown again, and shows it in the current preferences. */
		@Override
		public void refresh() throws NotLoggedInException, MExternalError {
			// Does nothing before any record has been shown.
			if (record != null) {
				execute("GetOpen", record.getValue(0).getAppCallString());
			}
		}

		/** Runs a dialog command and shows the record and rows of the reply, or why it failed. */
		private void execute(String operation, String key) throws NotLoggedInException, MExternalError {
			// The command is operation, dialog name and key joined by tabs; for example GetNext on
			// dialog D with key 7 sends "GetNext\tD\t7".
			final MIDialogDataReturn reply = appcall.execute(spec, enumTypeList, operation + "\t" + dialogName + "\t" + key);
			MDDFromServer.MRecordList lower = null;
			// A card reply sets only the record and leaves the lower table as it was.
			if (reply instanceof MDDFromServer.MCardReply.MChangeReply) {
				record = ((MDDFromServer.MCardReply.MChangeReply)reply).getRecord();
			} else if (reply instanceof MDDFromServer.MCardTableReply.MChangeUpperReply) {
				record = ((MDDFromServer.MCardTableReply.MChangeUpperReply)reply).getRecord();
				lower = ((MDDFromServer.MCardTableReply.MChangeUpperReply)reply).getRecords();
			} else {
				// Any other reply leaves the record, the fields and the table unchanged; the
				// status shows the error's message, or a blank for replies that are not errors.
				status.setText(reply instanceof MDDFromServer.MErrorReply ? ((MDDFromServer.MErrorReply)reply).getException().getMessage() : " ");
				return;
			}
			status.setText(" ");
			for (int i = 0; i < values.size(); i++) {
				// Fields past the record's value count are blanked; values are formatted with the
				// app call's current preferences.
				values.get(i).setText(i < record.getValueCount() ? record.getValue(i).getGUIString(appcall.getPreferences()) : "");
			}
			if (lower != null) {
				// The lower rows are replaced as a whole, never merged.
				rows.setRowCount(0);
				for (final MDDServer.MRecord row : lower.getRecords()) {
					final Object[] cells = new Object[row.getValueCount()];
					for (int i = 0; i < cells.length; i++) {
						cells[i] = row.getValue(i).getGUIString(appcall.getPreferences());
					}
					rows.addRow(cells);
				}
			}
		}
	}

	/**
	 * The panel is registered with the global data model only while it is displayable, so
	 * refreshes reach it only while a window or tab holds it.
	 */
	private Component createDialogPanel(String dialogName, MDSDialog spec, MDialogKey key) throws NotLoggedInException, MExternalError {
		final MJDialogPanel panel = new MJDialogPanel(globalDataModel.getAppcall(), globalDataModel.getEnumTypeList(), dialogName, spec) {
			private static final long serialVersionUID = 1L;

			// refreshed with the other open dialogs while its window or tab shows it
			@Override
			public void addNotify() {
				super.addNotify();
				globalDataModel.addDialog(this);
			}

			@Override
			public void removeNotify() {
				globalDataModel.removeDialog(this);
				super.removeNotify();
			}
		};
		// The first record is loaded before the panel is returned; if that fails, the exception
		// goes to the caller and no window or tab is made.
		panel.open(key);
		return panel;
	}

	/**
	 * Opens a dialog in a window of its own; a dialog already open is brought to the front.
	 *
	 * @param layoutName the layout to use, "" for the default
	 */
	public void openDialogInFrame(String dialogName, String layoutName, MDialogProperties dialogProperties, boolean toFront, boolean maximized)
			throws NotLoggedInException, MExternalError {
		// Opens without a key, which means the dialog's first record.
		openDialogInFrame(dialogName, layoutName, dialogProperties, toFront, maximized, null);
	}

	/** As above, on the record of the key; a dialog already open moves to it. */
	private void openDialogInFrame(String dialogName, String layoutName, MDialogProperties dialogProperties, boolean toFront, boolean maximized,
			MDialogKey key) throws NotLoggedInException, MExternalError {
		// A dialog has at most one window, found through the frame handler by the dialog's name.
		final JFrame open = frameHandler.getDialogFrame(dialogName);
		if (open != null) {
			// The open window changes record only when a key is given; otherwise it is just
			// raised.
			if (key != null && open.getContentPane().getComponent(0) instanceof MJDialogPanel) {
				((MJDialogPanel)open.getContentPane().getComponent(0)).open(key);
			}
			MJWindowUtil.moveFrameToFront(open);
			return;
		}
		// The specification is fetched only when no window is open.
		final MDSDialog spec = globalDataModel.getAppcall().getDialogSpec(dialogType(dialogProperties), dialogName, globalDataModel.getEnumTypeList());
		final MJDialogFrame frame = new MJDialogFrame(dialogName, spec.getTitle(), createDialogPanel(dialogName, spec, key));
		// Disposing fires windowClosed, which takes the frame out of the frame handler.
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				frameHandler.removeFrame(frame);
			}
		});
		final JMenuBar menuBar = new JMenuBar();
		menuBar.add(frameHandler.createWindowsMenu());
		frame.setJMenuBar(menuBar);
		frame.pack();
		// If the work area was never built, workAreaFrame is null and Swing centers the window on
		// the screen.
		frame.setLocationRelativeTo(workAreaFrame);
		if (maximized) {
			frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		}
		frameHandler.addFrame(frame);
		frameHandler.addFrameToOrderedList(dialogName);
		frame.setVisible(true);
		if (toFront) {
			MJWindowUtil.moveFrameToFront(frame);
		}
	}

	/**
	 * Opens a dialog as a tab of the work area.
	 *
	 * @param closeWorkAreaFrameAction, exportTabsAction, importTabsAction the work area's actions the tab offers
	 * @param useDialogCache whether a cached specification may be used
	 */
	public void openDialogInPanel(String dialogName, String title, String layoutName, Action closeWorkAreaFrameAction, Action exportTabsAction,
			Action importTabsAction, MDialogProperties dialogProperties, boolean useDialogCache, boolean toFront, boolean select)
			throws NotLoggedInException, MExternalError {
		// Builds and shows the work area if needed; this also happens in the analyzer.
		showWorkArea();
		final MDSDialog spec = globalDataModel.getAppcall().getDialogSpec(dialogType(dialogProperties), dialogName, globalDataModel.getEnumTypeList());
		// Each call adds a new tab on the first record; unlike openDialogInFrame, it does not look
		// for a tab that is already open.
		workAreaFrame.addTab(title != null ? title : spec.getTitle(), createDialogPanel(dialogName, spec, null));
		frameHandler.addFrameToOrderedList(dialogName);
		if (toFront) {
			MJWindowUtil.moveFrameToFront(workAreaFrame);
		}
	}
}

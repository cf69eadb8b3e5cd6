/*
 * Tracks the application's open frames, keeps every registered Windows menu in step with them, and
 * closes frames in bulk. Frames enter through addFrame and leave through removeFrame. Both sort
 * the frame into the dialog, report or work-area slot and then rebuild each menu registered with
 * setWindowsMenu. closeAll handles dialogs first, then reports, then optionally the work area;
 * dirty frames are asked to close first, and the pass stops as soon as one stays open. The whole
 * pass is wrapped in main.startClosingAllFrames and stopClosingAllFrames. A separate list of
 * window names, most recent first, is kept through the ordered-list methods.
 */
package com.zalralix.client;

import com.zalralix.client.local.MText;
import com.zalralix.client.report.MJReportFrame;
import com.zalralix.client.util.MJClientGUIUtils;
import com.zalralix.client.workarea.MJWorkAreaFrame;
import com.zalralix.util.MJDisposeAction;
import com.zalralix.util.MJGuiUtils;
import com.zalralix.util.MJWindowUtil;
import com.zalralix.util.MPlatform;
import com.zalralix.util.MThisPlatform;
import com.zalralix.ws.mswsr.ReportType;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;

public final class MJFrameHandler 
{
	/**
	 * Every menu registered through setWindowsMenu. Each one is rebuilt on every addFrame and
	 * removeFrame, and is dropped from this list when the menu is disposed.
	 */
	private final List<JMenu> windowsMenus= new ArrayList<JMenu>();
	/**
	 * Every frame passed to addFrame, whatever its type; contains() checks only this list.
	 */
	private final List<JFrame> framesListenedOn= new ArrayList<JFrame>();
	/**
	 * Kept in the order added. The menu lists dialogs in this order, and closeAll walks it from
	 * the end.
	 */
	private final List<MJMain.MJDialogFrame> openDialogs= new ArrayList<MJMain.MJDialogFrame>();
	private final List<MJReportFrame> openReports= new ArrayList<MJReportFrame>();
	/**
	 * Window names, most recently added first, with no duplicates. Only the ordered-list methods
	 * change it, and getOrderedFrames hands out this live list rather than a copy.
	 */
	private LinkedList<String> orderedFrames= new LinkedList<String>();
	/**
	 * At most one work area frame is tracked. Adding another MJWorkAreaFrame replaces it, and
	 * removing any MJWorkAreaFrame clears it.
	 */
	private MJWorkAreaFrame workAreaFrame;
	private final MJMain main;
	
	public MJFrameHandler( final MJMain main){
		this.main= main;
		this.workAreaFrame= null;
	}

	/**
	 * A frame that implements this decides for itself whether close-all-windows closes it, and it
	 * may expose a close-all-tabs action that the menu uses when the frame is the active window.
	 */
	public interface MIFrame
	{
		boolean isClosedByCloseAllWindows();
		Action getCloseAllTabsAction();
	}

	/**
	 * isAnyFrameDirty checks dialogs, reports and the work area through this single method.
	 */
	public interface MIFrameSaveState
	{
		boolean isDirty();
	}

	public JMenu createWindowsMenu()
	{
		final JMenu menu= new JMenu();
		setWindowsMenu(menu);
		return menu;
	}

	/**
	 * Titles and fills the menu straight away, then registers it so that later frame changes
	 * rebuild it. The dispose action unregisters the menu, so disposed menus are no longer
	 * rebuilt.
	 */
	public void setWindowsMenu( final JMenu windowsMenu )
	{
		windowsMenu.setText(getMtext().WindowMenu());
		rebuildWindowMenu(windowsMenu);
		new Exception().printStackTrace();
		windowsMenus.add(windowsMenu);

		MJDisposeAction.MJDisposeActionUtils.addDisposeAction(windowsMenu, new MJDisposeAction() {

			@Override
			public void disposeAction() {
				windowsMenus.remove(windowsMenu);
			}
		});
	}

	/**
	 * Clears and refills the menu in a fixed order. Outside the workspace analyzer it starts with
	 * the open-main-window item and the dialog items. Then come the report items, a separator,
	 * close all windows and tabs, close all windows, and finally close all tabs for the active
	 * window. Each rebuild creates new actions whose enabled state is fixed at that moment, and it
	 * stays that way until the next rebuild.
	 */
	private JMenu rebuildWindowMenu( final JMenu menu )
	{
		menu.removeAll();

		// add open main window menu item
		final MPlatform platform= MThisPlatform.getThisPlatform();
		if(!platform.isWorkspaceAnalyzer()){
			menu.add(new MJGuiUtils.DisableToolTipMenuItem(main.createOpenMainWindowAction()));
			addDialogItems(menu);
		}
		addReportItems(menu);
		// On the analyzer nothing comes before the reports, so the separator is added only when at
		// least one report is listed.
		if(!platform.isWorkspaceAnalyzer() || openReports.size() > 0){
			menu.addSeparator();
		}

		// close all windows and tabs menu item
		{
			final Action closeAllTabsAction= this.workAreaFrame != null ? this.workAreaFrame.getCloseAllTabsAction() : null;
			// Enabled when the work area has an enabled close-all-tabs action or any dialog or
			// report is open. For example, with no work area, no dialogs and one report, the
			// result is true.
			final boolean enabled= (closeAllTabsAction != null && closeAllTabsAction.isEnabled()) || openDialogs.size() > 0 || openReports.size() > 0;
			menu.add(new MJGuiUtils.DisableToolTipMenuItem(new MJCloseAllSeparateWindowsAndTabsAction(this, workAreaFrame, enabled)));
		}

		// close all windows menu item
		{
			// Unlike the item above, a work area frame alone enables this item, whatever the state
			// of its tabs.
			final boolean enabled= openDialogs.size() > 0 || openReports.size() > 0 || this.workAreaFrame != null;
			menu.add(new MJGuiUtils.DisableToolTipMenuItem(new MJCloseAllWindowsAction(this, enabled)));
		}

		// close all tabs menu item (or disabled placeholder)
		if(!platform.isWorkspaceAnalyzer()){
			// This entry depends on which window is active at rebuild time. If there is no focus
			// manager, the active window is not an MIFrame, or that frame has no action, a
			// disabled Close All Tabs placeholder holds the slot instead.
			final KeyboardFocusManager keyboardFocusManager= WorkAroundJava17u25.getKeyboardFocusManager();
			final MJEmptyCloseAllTabsAction emptyAction= new MJEmptyCloseAllTabsAction(this);
			final MJGuiUtils.DisableToolTipMenuItem emptyItem= new MJGuiUtils.DisableToolTipMenuItem(emptyAction);
			if(keyboardFocusManager != null)
			{
				final Window currentFocusedWindow= WorkAroundJava17u25.getActiveWindow(keyboardFocusManager);
				if(currentFocusedWindow instanceof MIFrame)
				{
					final Action closeAllTabsAction= ((MIFrame)currentFocusedWindow).getCloseAllTabsAction();
					if(closeAllTabsAction != null)
					{
						menu.add(new MJGuiUtils.DisableToolTipMenuItem(closeAllTabsAction));
					}
					else
					{
						menu.add(emptyItem);
					}
				}
				else
				{
					menu.add(emptyItem);
				}
			}
			else
			{
				menu.add(emptyItem);
			}
		}

		return menu;
	}

	private void addDialogItems( final JMenu menu )
	{
		// A separator is added only when at least one dialog is open.
		if(openDialogs.size() > 0){
			menu.addSeparator();
		}
		for(int i= 0; i < openDialogs.size(); i++){
			menu.add(openDialogs.get(i).getWindowMenuItem());
		}
	}

	private void addReportItems( final JMenu menu )
	{
		final MPlatform platform= MThisPlatform.getThisPlatform();
		// On the analyzer no separator comes before the reports, because nothing comes before them
		// in the menu.
		if(!platform.isWorkspaceAnalyzer() && openReports.size() > 0){
			menu.addSeparator();
		}
		for(int i= 0; i < openReports.size(); i++){
			final JFrame frame= openReports.get(i);
			menu.add(new MJGuiUtils.WindowMenuItem(frame));
		}
	}

	/**
	 * Every frame is recorded in framesListenedOn, but only dialog, report and work-area frames
	 * get a typed slot. Plain lists are used, so adding the same frame twice lists it twice in the
	 * menus.
	 */
	public void addFrame( final JFrame frame )
	{
		framesListenedOn.add(frame);
		if(frame instanceof MJMain.MJDialogFrame){
			openDialogs.add((MJMain.MJDialogFrame)frame);
		} else if(frame instanceof MJReportFrame){
			openReports.add((MJReportFrame)frame);
		} else if(frame instanceof MJWorkAreaFrame){
			this.workAreaFrame= (MJWorkAreaFrame)frame;
		}

		for(final JMenu menu : windowsMenus){
			rebuildWindowMenu(menu);
		}
	}

	public void removeFrame( final JFrame frame )
	{
		// List.remove takes out a single occurrence of the frame; afterwards every registered menu
		// is rebuilt.
		framesListenedOn.remove(frame);
		if(frame instanceof MJMain.MJDialogFrame){
			openDialogs.remove(frame);
		} else if(frame instanceof MJReportFrame){
			openReports.remove(frame);
		} else if(frame instanceof MJWorkAreaFrame){
			this.workAreaFrame= null;
		}
		for(final JMenu menu : windowsMenus){
			rebuildWindowMenu(menu);
		}

	}

	public void addFrameToOrderedList( final String newFrameWindowName )
	{
		// Null or empty names are ignored. An existing name moves to the front, so [B, A] plus A
		// gives [A, B].
		if(newFrameWindowName != null && newFrameWindowName.length() > 0){
			orderedFrames.remove(newFrameWindowName);
			orderedFrames.addFirst(newFrameWindowName);
		}
	}

	public void removeFrameFromOrderedList( final String frameWindowName )
	{
		orderedFrames.remove(frameWindowName);
	}

	public JFrame getDialogFrame( final String windowName )
	{
		// Returns the first open dialog whose component name equals windowName, or null if none
		// does. getName() is called on every dialog, so each one needs a non-null name.
		for(int i= 0; i < openDialogs.size(); i++){
			final JFrame frame= openDialogs.get(i);
			if(frame.getName().equals(windowName)){
				return frame;
			}
		}
		return null;
	}

	public MJReportFrame getReportFrame( final ReportType report )
	{
		// A report id counts only when it is non-null and non-empty. Two reports match by report
		// id when both have one and by template id when neither has one. When only one side has an
		// id they never match; for example, a request with id R1 skips a frame that has none.
		final boolean hasReportid= report.getReportid() != null && report.getReportid().length() > 0;
		for(int i= 0; i < openReports.size(); i++){
			final MJReportFrame reportFrame= openReports.get(i);
			final ReportType reportFrameReport= reportFrame.getReportComponentModel().getReportElement().getReport();
			final boolean frameHasReportid= reportFrameReport.getReportid() != null && reportFrameReport.getReportid().length() > 0;
			if(hasReportid && frameHasReportid){
				if(report.getReportid().equals(reportFrameReport.getReportid())){
					return reportFrame;
				}
			} else if(!hasReportid && !frameHasReportid){
				if(report.getTemplateid().equals(reportFrameReport.getTemplateid())){
					return reportFrame;
				}
			}
		}
		return null;
	}

	public boolean contains( final JFrame frame )
	{
		return framesListenedOn.contains(frame);
	}

	public boolean isAnyFrameDirty()
	{
		// Collects dialogs, reports and the work area into one list and returns true at the first
		// dirty frame; with no frames open the result is false.
		final List<MIFrameSaveState> openFrames= new ArrayList<MIFrameSaveState>();
		openFrames.addAll(openDialogs);
		openFrames.addAll(openReports);
		if(workAreaFrame != null){
			openFrames.add(workAreaFrame);
		}
		for(final MIFrameSaveState frame : openFrames){
			if(frame.isDirty()){
				return true;
			}
		}
		return false;
	}

	public boolean isAnyFramesOpen()
	{
		return !openDialogs.isEmpty() || !openReports.isEmpty() || workAreaFrame != null;
	}

	/**
	 * Will close all the frames which are closed when a close all windows is performed
	 *
	 * @return true if all possible frames where closed
	 */
	public boolean closeAll()
	{
		return closeAll(false);
	}
	/**
	 * Will close all the frames which are closed when a close all windows and tabs is performed
	 *
	 * @return true if all possible frames where closed
	 */
	public boolean closeAllWindowsAndTabs()
	{
		return closeAll(false);
	}

	/**
	 * With force, every non-null window is closed. Otherwise an MIFrame decides through
	 * isClosedByCloseAllWindows, and any other non-null window is closed.
	 */
	private static boolean shouldWindowBeClosed(final boolean force, final Window window)
	{
		if(force){
			return window != null;
		} else {
			if(window instanceof MIFrame){
				return ((MIFrame)window).isClosedByCloseAllWindows();
			} else {
				return window != null;
			}
		}
	}

	/**
	 * Will close all the frames which are closed when a close all windows and perhaps also the work area is performed
	 * @param closeWorkArea whether the work area frame may be closed as well
	 *
	 * @return true if all possible frames where closed
	 */
	public boolean closeAll(final boolean force, final boolean closeWorkArea)
	{
		// The start and stop calls are paired through try/finally, so main leaves closing mode
		// even on an early false return or an exception.
		main.startClosingAllFrames();
		try {
			final List<JFrame> closableFrames= new ArrayList<JFrame>();

			// Try closing dialog frames
			for(int i = openDialogs.size() - 1; i > -1; i--){
				final MJMain.MJDialogFrame dialogFrame = openDialogs.get(i);
				if(shouldWindowBeClosed(force, dialogFrame)){
					// A dirty frame is brought to the front and asked to close right away. If it
					// is still displayable afterwards, the close was refused and the whole pass
					// returns false. Clean frames are collected instead.
					if(dialogFrame.isDirty()){
						MJWindowUtil.moveFrameToFront(dialogFrame);
						dialogFrame.dispatchEvent(new WindowEvent(dialogFrame, WindowEvent.WINDOW_CLOSING));
						if(dialogFrame.isDisplayable()){
							return false;
						}
					} else {
						closableFrames.add(dialogFrame);
					}
				}
			}

			// try closing report frames
			for(int i = openReports.size() - 1; i > -1; i--){
				final MJReportFrame reportFrame = openReports.get(i);
				if(shouldWindowBeClosed(force, reportFrame)){
					if(reportFrame.isDirty()){
						MJWindowUtil.moveFrameToFront(reportFrame);
						reportFrame.dispatchEvent(new WindowEvent(reportFrame, WindowEvent.WINDOW_CLOSING));
						if(reportFrame.isDisplayable()){
							return false;
						}
					} else {
						closableFrames.add(reportFrame);
					}
				}
			}

			// close the closable frames
			for(final JFrame currentFrame : closableFrames){
				currentFrame.dispatchEvent(new WindowEvent(currentFrame, WindowEvent.WINDOW_CLOSING));
				if(currentFrame.isDisplayable()){
					return false;
				}
			}
			// Try closing the work area frame
			final MPlatform platform= MThisPlatform.getThisPlatform();
			// The work area is closed only when closeWorkArea is true and one of these holds: the
			// platform is macOS, the application was auto-started, or force is set. It must also
			// be tracked and pass shouldWindowBeClosed. The null recheck covers the slot being
			// cleared during the close event, and isShowing decides whether the close was refused.
			if(closeWorkArea && (platform.isMacOSX() || MJClientGUIUtils.isApplicationAutoStarted() || force) && this.workAreaFrame != null && shouldWindowBeClosed(force, this.workAreaFrame)){
				this.workAreaFrame.dispatchEvent(new WindowEvent(this.workAreaFrame, WindowEvent.WINDOW_CLOSING));
				if(this.workAreaFrame != null && this.workAreaFrame.isShowing()){
					return false;
				}
			}
			return true;
		} finally {
			main.stopClosingAllFrames();
		}
	}

	/**
	 * Same as closeAll(force, true), so the work area may be closed as well.
	 */
	public boolean closeAll( final boolean force )
	{
		return closeAll(force, true);
	}

	public MText getMtext()
	{
		return main.getMtext();
	}

	public List<String> getOrderedFrames(){
		return orderedFrames;
	}
	
	/**
	 * Menu action that runs closeAll(). Its enabled flag is set when it is created and changes
	 * only when the menu is rebuilt.
	 */
	private static final class MJCloseAllWindowsAction extends AbstractAction
	{
		private final MJFrameHandler frameHandler;

		MJCloseAllWindowsAction(final MJFrameHandler frameHandler, final boolean enabled)
		{
			super(frameHandler.getMtext().CloseAllWindows());
			setEnabled(enabled);
			this.frameHandler = frameHandler;
		}

		public void actionPerformed(final ActionEvent e)
		{
			WorkAroundJava17u25.workAroundJAva17u25EventQueueBug(e.getSource(), new Runnable() {
				@Override
				public void run() {
					frameHandler.closeAll();
				}
			});
		}
	}

	private static final class MJCloseAllSeparateWindowsAndTabsAction extends AbstractAction
	{
		private final MJFrameHandler frameHandler;
		private final MJWorkAreaFrame workAreaFrame;

		MJCloseAllSeparateWindowsAndTabsAction(final MJFrameHandler frameHandler, final MJWorkAreaFrame workAreaFrame, final boolean enabled)
		{
			super(frameHandler.getMtext().CloseAllWindowsAndTabs());
			setEnabled(enabled);
			this.frameHandler = frameHandler;
			this.workAreaFrame = workAreaFrame;
		}

		/**
		 * Closes dialogs and reports but never the work area frame. Only if all of them closed
		 * does it run the close-all-tabs action of the work area captured at menu rebuild time,
		 * passing on the original event.
		 */
		public void actionPerformed(final ActionEvent ae)
		{
			WorkAroundJava17u25.workAroundJAva17u25EventQueueBug(ae.getSource(), new Runnable() {
				@Override
				public void run() {
					if(frameHandler.closeAll(false, false)){
						if(workAreaFrame != null){
							final Action action= workAreaFrame.getCloseAllTabsAction();
							if(action.isEnabled()){
								action.actionPerformed(ae);
							}
						}
					}
				}
			});
		}
	}

	private static final class MJEmptyCloseAllTabsAction extends AbstractAction
	{
		public MJEmptyCloseAllTabsAction(final MJFrameHandler frameHandler)
		{
			super(frameHandler.getMtext().CloseAllTabs());
			setEnabled(false);
		}

		@Override
		public void actionPerformed(final ActionEvent e)
		{}
	}

}

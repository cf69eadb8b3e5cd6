/*
 * Builds the File menu of the work area: initComponents creates one JMenuItem and one action per
 * entry, links each item to its action, and adds them in a fixed order split into groups by
 * separators. The actions are kept in fields and returned by getters, so other code works through
 * the same instances the items listen to. A JDictionary is bound to the menu itself with the
 * "FileMenu" text key and JMenu.setText as its method. The tab export and import actions get text
 * and tooltip keys of their own.
 */
package com.zalralix.client.workarea.menu;

import com.zalralix.client.action.file.MJAddLowerAction;
import com.zalralix.client.action.file.MJCloseOtherTabsAction;
import com.zalralix.client.action.file.MJCloseTabAction;
import com.zalralix.client.action.file.MJCloseWindowAction;
import com.zalralix.client.action.file.MJDeleteLowerAction;
import com.zalralix.client.action.file.MJDeleteUpperAction;
import com.zalralix.client.action.file.MJExitAction;
import com.zalralix.client.action.file.MJExportAsTabAction;
import com.zalralix.client.action.file.MJExportTableAction;
import com.zalralix.client.action.file.MJExportTabsAction;
import com.zalralix.client.action.file.MJImportTabsAction;
import com.zalralix.client.action.file.MJInsertLowerAction;
import com.zalralix.client.action.file.MJNewUpperAction;
import com.zalralix.client.action.file.MJPrintAction;
import com.zalralix.client.action.file.MJPrintThisAction;
import com.zalralix.client.action.file.MJRefreshAction;
import com.zalralix.client.action.file.MJRevertAction;
import com.zalralix.client.action.file.MJSaveAction;
import com.zalralix.client.local.JDictionary;
import com.zalralix.client.local.JMTextMethod;
import com.zalralix.client.local.JMethod;
import com.zalralix.util.menu.MJLazyCleanupMenu;

import javax.swing.JMenuItem;

public class JFileMenu
		extends MJLazyCleanupMenu {

	/**
	 * Items are created once in initComponents and kept for the menu's lifetime; only exitMenuItem
	 * is exposed, through getExitMenuItem.
	 */
	private JMenuItem saveMenuItem;
	private JMenuItem revertMenuItem;
	private JMenuItem refreshMenuItem;
	private JMenuItem newUpperMenuItem;
	private JMenuItem deleteUpperMenuItem;
	private JMenuItem insertLowerMenuItem;
	private JMenuItem addLowerMenuItem;
	private JMenuItem deleteLowerMenuItem;
	private JMenuItem printThisMenuItem;
	private JMenuItem printMenuItem;
	private JMenuItem exportTableMenuItem;
	private JMenuItem exportTabsMenuItem;
	private JMenuItem exportAsTabsMenuItem;
	private JMenuItem importTabsMenuItem;
	private JMenuItem closeTabMenuItem;
	private JMenuItem closeOtherTabsMenuItem;
	private JMenuItem closeWindowMenuItem;
	private JMenuItem exitMenuItem;
	/**
	 * Each action backs exactly one item. Swing items follow their action's properties, so
	 * changing an action fetched through a getter, such as disabling it, changes its item too.
	 */
	private MJSaveAction saveAction;
	private MJRevertAction revertAction;
	private MJNewUpperAction newUpperAction;
	private MJDeleteUpperAction deleteUpperAction;
	private MJInsertLowerAction insertLowerAction;
	private MJAddLowerAction addLowerAction;
	private MJDeleteLowerAction deleteLowerAction;
	private MJPrintThisAction printThisAction;
	private MJPrintAction printAction;
	private MJExportTableAction exportTableAction;
	private MJRefreshAction refreshAction;
	private MJCloseTabAction closeTabAction;
	private MJCloseWindowAction closeWindowAction;
	private MJExitAction exitAction;
	/**
	 * Binds the menu's own title: at the end of initComponents it gets this menu as object, the
	 * "FileMenu" key and JMenu.setText as method.
	 */
	private JDictionary fileMenuName;
	private MJExportTabsAction exportTabsAction;
	private MJImportTabsAction importTabsAction;
	private MJExportAsTabAction exportAsTabAction;
	private MJCloseOtherTabsAction closeOtherTabsAction;

	/** Creates new form JFileMenu */
	public JFileMenu() {
		initComponents();
	}

	/**
	 * The getters return the live action instances held in fields, not new objects, so callers can
	 * enable, disable or reconfigure an entry; all are non-null once the constructor has run.
	 */
	public MJSaveAction getSaveAction() {
		return saveAction;
	}

	public MJRevertAction getRevertAction() {
		return revertAction;
	}

	public MJNewUpperAction getNewUpperAction() {
		return newUpperAction;
	}

	public MJDeleteUpperAction getDeleteUpperAction() {
		return deleteUpperAction;
	}

	public MJInsertLowerAction getInsertLowerAction() {
		return insertLowerAction;
	}

	public MJAddLowerAction getAddLowerAction() {
		return addLowerAction;
	}

	public MJDeleteLowerAction getDeleteLowerAction() {
		return deleteLowerAction;
	}

	public MJPrintThisAction getPrintThisAction() {
		return printThisAction;
	}

	public MJPrintAction getPrintAction() {
		return printAction;
	}

	public MJExportTableAction getExportTableAction() {
		return exportTableAction;
	}

	public MJRefreshAction getRefreshAction() {
		return refreshAction;
	}

	public MJCloseTabAction getCloseTabAction() {
		return closeTabAction;
	}

	public MJCloseWindowAction getCloseWindowAction() {
		return closeWindowAction;
	}

	public MJExitAction getExitAction() {
		return exitAction;
	}

	/**
	 * The only item exposed directly rather than through its action; callers get the same
	 * JMenuItem that was added to this menu.
	 */
	public JMenuItem getExitMenuItem() {
		return exitMenuItem;
	}

	public MJExportTabsAction getExportTabsAction() {
		return exportTabsAction;
	}

	public MJImportTabsAction getImportTabsAction() {
		return importTabsAction;
	}

	public MJExportAsTabAction getExportAsTabAction() {
		return exportAsTabAction;
	}

	public MJCloseOtherTabsAction getCloseOtherTabsAction() {
		return closeOtherTabsAction;
	}

	/**
	 * Runs once from the constructor. All fields are assigned first, then the items are wired and
	 * added top to bottom, so the menu's order is exactly the order of the add calls below; moving
	 * an add call moves the entry.
	 */
	private void initComponents() {
		this.saveMenuItem = new JMenuItem();
		this.revertMenuItem = new JMenuItem();
		this.refreshMenuItem = new JMenuItem();
		this.newUpperMenuItem = new JMenuItem();
		this.deleteUpperMenuItem = new JMenuItem();
		this.insertLowerMenuItem = new JMenuItem();
		this.addLowerMenuItem = new JMenuItem();
		this.deleteLowerMenuItem = new JMenuItem();
		this.printThisMenuItem = new JMenuItem();
		this.printMenuItem = new JMenuItem();
		this.exportTableMenuItem = new JMenuItem();
		this.exportTabsMenuItem = new JMenuItem();
		this.exportAsTabsMenuItem = new JMenuItem();
		this.importTabsMenuItem = new JMenuItem();
		this.closeTabMenuItem = new JMenuItem();
		this.closeOtherTabsMenuItem = new JMenuItem();
		this.closeWindowMenuItem = new JMenuItem();
		this.exitMenuItem = new JMenuItem();
		this.saveAction = new MJSaveAction();
		this.revertAction = new MJRevertAction();
		this.newUpperAction = new MJNewUpperAction();
		this.deleteUpperAction = new MJDeleteUpperAction();
		this.insertLowerAction = new MJInsertLowerAction();
		this.addLowerAction = new MJAddLowerAction();
		this.deleteLowerAction = new MJDeleteLowerAction();
		this.printThisAction = new MJPrintThisAction();
		this.printAction = new MJPrintAction();
		this.exportTableAction = new MJExportTableAction();
		this.refreshAction = new MJRefreshAction();
		this.closeTabAction = new MJCloseTabAction();
		this.closeWindowAction = new MJCloseWindowAction();
		this.exitAction = new MJExitAction();
		this.fileMenuName = new JDictionary();
		this.exportTabsAction = new MJExportTabsAction();
		this.importTabsAction = new MJImportTabsAction();
		this.exportAsTabAction = new MJExportAsTabAction();
		this.closeOtherTabsAction = new MJCloseOtherTabsAction();
		// The "#...#" strings are placeholders; the menu title is also configured through
		// fileMenuName at the end of this method.
		setText("#File#");
		// For each item setText runs before setAction, and Swing's setAction then sets the item
		// text from the action's NAME value, so the placeholder is replaced by that value (by null
		// if the action has none); to change a label, change the action.
		this.saveMenuItem.setText("#Save#");
		this.saveMenuItem.setAction(this.saveAction);
		add(this.saveMenuItem);
		this.revertMenuItem.setText("#Revert#");
		this.revertMenuItem.setAction(this.revertAction);
		add(this.revertMenuItem);
		this.refreshMenuItem.setText("#Refresh#");
		this.refreshMenuItem.setAction(this.refreshAction);
		add(this.refreshMenuItem);
		// Separators split the menu into groups: save/revert/refresh, new and delete upper, the
		// three lower edits, print this, print, export table, tab export/import, the close
		// entries, and exit.
		addSeparator();
		this.newUpperMenuItem.setText("#New <x>#");
		this.newUpperMenuItem.setAction(this.newUpperAction);
		add(this.newUpperMenuItem);
		this.deleteUpperMenuItem.setText("#Delete <x>#");
		this.deleteUpperMenuItem.setAction(this.deleteUpperAction);
		add(this.deleteUpperMenuItem);
		addSeparator();
		this.insertLowerMenuItem.setText("#Insert <x>#");
		this.insertLowerMenuItem.setAction(this.insertLowerAction);
		add(this.insertLowerMenuItem);
		this.addLowerMenuItem.setText("#Add <x>#");
		this.addLowerMenuItem.setAction(this.addLowerAction);
		add(this.addLowerMenuItem);
		this.deleteLowerMenuItem.setText("#Delete <x>#");
		this.deleteLowerMenuItem.setAction(this.deleteLowerAction);
		add(this.deleteLowerMenuItem);
		addSeparator();
		this.printThisMenuItem.setText("#Print This#");
		this.printThisMenuItem.setAction(this.printThisAction);
		add(this.printThisMenuItem);
		addSeparator();
		this.printMenuItem.setText("#Print...#");
		this.printMenuItem.setAction(this.printAction);
		add(this.printMenuItem);
		addSeparator();
		this.exportTableMenuItem.setText("#Export Table...#");
		this.exportTableMenuItem.setAction(this.exportTableAction);
		add(this.exportTableMenuItem);
		addSeparator();
		// These three items get no placeholder text; their labels come only from their actions,
		// and two of those actions receive text keys at the end of this method.
		this.exportTabsMenuItem.setAction(this.exportTabsAction);
		add(this.exportTabsMenuItem);
		// exportAsTabsMenuItem is wired to exportAsTabAction, which, unlike its two neighbours,
		// gets no text or tooltip key here.
		this.exportAsTabsMenuItem.setAction(this.exportAsTabAction);
		add(this.exportAsTabsMenuItem);
		this.importTabsMenuItem.setAction(this.importTabsAction);
		add(this.importTabsMenuItem);
		addSeparator();
		this.closeTabMenuItem.setText("#Close Tab/Empty Tab#");
		this.closeTabMenuItem.setAction(this.closeTabAction);
		add(this.closeTabMenuItem);
		this.closeOtherTabsMenuItem.setText("#Close Other Tabs#");
		this.closeOtherTabsMenuItem.setAction(this.closeOtherTabsAction);
		add(this.closeOtherTabsMenuItem);
		this.closeWindowMenuItem.setText("#Close Window#");
		this.closeWindowMenuItem.setAction(this.closeWindowAction);
		add(this.closeWindowMenuItem);
		addSeparator();
		this.exitMenuItem.setText("#Exit#");
		this.exitMenuItem.setAction(this.exitAction);
		add(this.exitMenuItem);
		// The dictionary's target method is named by class and method strings, so a wrong class or
		// method name here is not caught at compile time.
		this.fileMenuName.setObject(this);
		this.fileMenuName.setTextMethod(new JMTextMethod("FileMenu"));
		this.fileMenuName.setMethod(new JMethod("javax.swing.JMenu", "setText"));
		// These keys are set after the items already hold the actions; each action gets a separate
		// text key and tooltip key, "ExportTabs"/"ToolTipExportTabs" and
		// "ImportTabs"/"ToolTipImportTabs".
		this.exportTabsAction.setTextMethod(new JMTextMethod("ExportTabs"));
		this.exportTabsAction.setToolTipTextMethod(new JMTextMethod("ToolTipExportTabs"));
		this.importTabsAction.setToolTipTextMethod(new JMTextMethod("ToolTipImportTabs"));
		this.importTabsAction.setTextMethod(new JMTextMethod("ImportTabs"));
	}
}

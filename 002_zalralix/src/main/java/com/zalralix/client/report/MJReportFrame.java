package com.zalralix.client.report;

import com.zalralix.api.MDialogAPICallback;
import com.zalralix.api.MParameterList;
import com.zalralix.client.MJFrameHandler;
import com.zalralix.client.local.MText;
import com.zalralix.util.MINonNullComponentReference;
import com.zalralix.util.MJDialog.MJDialogForciblyClosed;
import com.zalralix.util.MJDialogUtil;
import com.zalralix.widgets.MJLazyDynamicModelMenu;
import com.zalralix.widgets.MStdEditMenu;
import com.zalralix.widgets.StdEditMenu;
import com.zalralix.widgets.columnselector.MCColumnSelectorModel;
import com.zalralix.widgets.columnselector.MSelectedColumn;
import com.zalralix.widgets.columnselector.MTreeNode;
import com.zalralix.widgets.criteriaselector.MCCriterionSelectorModel;
import com.zalralix.widgets.criteriaselector.MFieldSelector;
import com.zalralix.widgets.criteriaselector.MOperator;
import com.zalralix.ws.mswsr.ExportdefType;
import com.zalralix.ws.mswsr.PaperformatdefType;
import com.zalralix.ws.mswsr.PaperorientationdefType;
import com.zalralix.ws.mswsr.ReportgroupelementType;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ButtonGroup;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * A report window: the column and row selection above (folding away while a result is shown),
 * the preview and the result below, and the menus and tool bar of the report's actions.
 */
public class MJReportFrame extends JFrame implements MJFrameHandler.MIFrame, MJFrameHandler.MIFrameSaveState,
		MCReportComponentModel.ReportComponent, MCursor, MContinuesProgressBar {
	private static final long serialVersionUID = 1L;

	private final MCReportComponentModel model;
	private final MCReports reports;
	private final MJFrameHandler frameHandler;
	private final boolean analyzer;
	private final MText mtext;
	private final StdEditMenu stdEditMenu;
	private final JProgressBar progressBar = new JProgressBar();
	private final JTabbedPane selectionTabs = new JTabbedPane();
	private final JTabbedPane outputTabs = new JTabbedPane();
	private final JSplitPane split;

	/**
	 * @param parameters values for the report's criteria, or null to show the report as saved
	 * @param frameHandler the window list to join, or null
	 * @param bounds where to show the window, or null to center it
	 * @param analyzer whether the window belongs to the analyzer, which keeps it until it quits
	 * @param checkForEmptyArguments whether to ask before running without criteria
	 * @param closeAction what closing the window does besides, or null
	 * @param exitAction the application's exit, or null
	 * @param preferencesAction the application's preferences, or null
	 * @param aboutAction the application's about box, or null
	 * @param helpMenu extra help items, or null
	 */
	public MJReportFrame(ReportgroupelementType reportElement, MCReports reports, MParameterList parameters, MJFrameHandler frameHandler,
			Rectangle bounds, boolean analyzer, boolean checkForEmptyArguments, Action closeAction, Action exitAction, Action preferencesAction,
			Action aboutAction, JMenu helpMenu) {
		this.reports = reports;
		this.frameHandler = frameHandler;
		this.analyzer = analyzer;
		this.mtext = reports.getMtext();
		this.stdEditMenu = new StdEditMenu(mtext);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		final MINonNullComponentReference<?> owner = MJDialogUtil.createFrameReference(this);
		final MReportRenderer result = new MReportRenderer(mtext);
		final MReportRenderer preview = new MReportRenderer(mtext);
		model = new MCReportComponentModel(reports, new AlertHandler(reports.getAlertPreferences(), owner), this, this, result, preview, this, owner);
		model.setCheckForEmptyArguments(checkForEmptyArguments);

		outputTabs.addTab(model.getReportPreviewTitle(), new JScrollPane(preview));
		outputTabs.addTab(model.getReportResultTitle(), new JScrollPane(result));
		outputTabs.setModel(model.getOutputSelectionModel());
		// The tabs follow the model's selection both ways; the model may name a tab before the
		// tabs exist, so it is not the tabs' own model.
		model.getRowColumnSelectionModel().addChangeListener(e -> {
			final int i = model.getRowColumnSelectionModel().getSelectedIndex();
			if (i >= 0 && i < selectionTabs.getTabCount()) {
				selectionTabs.setSelectedIndex(i);
			}
		});
		selectionTabs.addChangeListener(e -> {
			if (selectionTabs.getSelectedIndex() >= 0) {
				model.getRowColumnSelectionModel().setSelectedIndex(selectionTabs.getSelectedIndex());
			}
		});
		split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, selectionTabs, outputTabs);
		split.setResizeWeight(0.4);
		model.getUpperOpenCloseModel().addChangeListener(e -> updateIsland());

		final JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		for (final Action a : new Action[] { model.getRunAction(), model.getBackAction(), model.getForwardAction(), model.getPrintAction(),
				model.getExportAction(), model.getFirstPageAction(), model.getPreviousPageAction(), model.getNextPageAction(),
				model.getLastPageAction(), model.getZoomOutAction(), model.getZoomInAction() }) {
			toolBar.add(a);
		}
		progressBar.setVisible(false);
		final JPanel status = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		status.add(progressBar);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);

		final JMenuBar menuBar = new JMenuBar();
		final JMenu file = new JMenu(mtext.FileMenu());
		file.add(model.getOpenReportDialogAction());
		file.add(model.getSaveAction());
		file.add(model.getSaveAsDialogAction());
		file.addSeparator();
		file.add(model.getExportAction());
		file.add(model.getPageSetupAction(owner));
		file.add(model.getPrintAction());
		file.addSeparator();
		file.add(new AbstractAction(mtext.CloseMenu()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispatchEvent(new WindowEvent(MJReportFrame.this, WindowEvent.WINDOW_CLOSING));
			}
		});
		if (exitAction != null) {
			file.add(exitAction);
		}
		menuBar.add(file);
		menuBar.add(stdEditMenu);
		final JMenu view = new JMenu(mtext.ViewMenu());
		view.add(model.getShowColumnSelectionTabAction());
		view.add(model.getShowRowSelectionTabAction());
		view.addSeparator();
		view.add(model.getZoomToActualSizeAction());
		view.add(model.getZoomInAction());
		view.add(model.getZoomOutAction());
		view.add(model.getZoomDotDotDotAction());
		view.add(model.getPageDotDotDotAction());
		if (preferencesAction != null) {
			view.addSeparator();
			view.add(preferencesAction);
		}
		menuBar.add(view);
		menuBar.add(new MJLazyDynamicModelMenu(model.getReportsMenuModel(), mtext));
		if (frameHandler != null) {
			menuBar.add(frameHandler.createWindowsMenu());
		}
		final JMenu help = helpMenu != null ? helpMenu : new JMenu(mtext.HelpMenu());
		help.add(model.getHelpAction());
		help.add(model.getHelpTOCAction());
		help.add(model.getAboutReportsAction());
		if (aboutAction != null) {
			help.add(aboutAction);
		}
		menuBar.add(help);
		setJMenuBar(menuBar);

		model.addListener(new MCReportComponentModel.ReportEventListener() {
			@Override
			public void handleEvent(MCReportComponentModel.ReportEvent event) {
				switch (event.getType()) {
					case MCReportComponentModel.ReportEvent.REPORT_INFO_UPDATED:
						rebuildSelectionTabs();
						break;
					case MCReportComponentModel.ReportEvent.NEW_TITLE:
						setTitle(model.getTitle());
						break;
					default:
						break;
				}
			}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// With unsaved changes, Yes saves and keeps the window open (the save runs on the
				// server); No closes without saving.
				if (model.isSaveNeeded()) {
					try {
						if (model.getAlertHandler().askUserYesNo(mtext.SaveChanges(model.getTitle()), MDialogAPICallback.ANSWER_OK_YES) == MDialogAPICallback.ANSWER_OK_YES) {
							model.getSaveAction().actionPerformed(new ActionEvent(MJReportFrame.this, ActionEvent.ACTION_PERFORMED, null));
							return;
						}
					} catch (final MJDialogForciblyClosed ex) {
						return;
					}
				}
				if (closeAction != null) {
					closeAction.actionPerformed(new ActionEvent(MJReportFrame.this, ActionEvent.ACTION_PERFORMED, null));
				}
				dispose();
			}

			@Override
			public void windowClosed(WindowEvent e) {
				if (MJReportFrame.this.frameHandler != null) {
					MJReportFrame.this.frameHandler.removeFrame(MJReportFrame.this);
				}
				model.dispose();
			}
		});

		setTitle(reportElement.getTitle());
		setSize(900, 700);
		if (bounds != null) {
			setBounds(bounds);
		} else {
			setLocationRelativeTo(null);
		}
		if (frameHandler != null) {
			frameHandler.addFrame(this);
		}
		if (parameters != null) {
			model.runReport(reportElement, parameters);
		} else {
			model.setReportElement(reportElement);
		}
	}

	public MCReportComponentModel getReportComponentModel() {
		return model;
	}

	/** The same model as getReportComponentModel. */
	public MCReportComponentModel getReportComponent() {
		return model;
	}

	public MCReports getReports() {
		return reports;
	}

	private void updateIsland() {
		final boolean open = model.getUpperOpenCloseModel().isOpen();
		selectionTabs.setVisible(open);
		split.setDividerLocation(open ? 0.4 : 0.0);
	}

	private void rebuildSelectionTabs() {
		final int selected = model.getRowColumnSelectionModel().getSelectedIndex();
		selectionTabs.removeAll();
		final MCColumnSelectorModel columns = model.getColumnSelectorModel();
		if (columns != null) {
			selectionTabs.addTab(mtext.ColumnSelection(), new ColumnPanel(columns));
		}
		final MCCriterionSelectorModel criteria = model.getCriterionSelectorModel();
		if (criteria != null) {
			selectionTabs.addTab(mtext.RowSelection(), new RowPanel(criteria));
		}
		if (selected >= 0 && selected < selectionTabs.getTabCount()) {
			selectionTabs.setSelectedIndex(selected);
		}
	}

	/** The field tree and the chosen columns with buttons to change them. */
	private final class ColumnPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		ColumnPanel(final MCColumnSelectorModel columns) {
			super(new BorderLayout());
			final JTree tree = new JTree(new DefaultTreeModel((TreeNode)columns.getRootNode()));
			final DefaultListModel<MSelectedColumn> listModel = new DefaultListModel<MSelectedColumn>();
			final JList<MSelectedColumn> list = new JList<MSelectedColumn>(listModel);
			final Runnable refill = () -> {
				listModel.clear();
				final MSelectedColumn[] selected = columns.getSelectedColumns();
				if (selected != null) {
					for (final MSelectedColumn c : selected) {
						listModel.addElement(c);
					}
				}
			};
			refill.run();
			columns.addListener(selection -> refill.run());
			final JPanel buttons = new JPanel(new GridLayout(0, 1));
			buttons.add(new JButton(new AbstractAction(mtext.Add()) {
				@Override
				public void actionPerformed(ActionEvent e) {
					final Object node = tree.getLastSelectedPathComponent();
					if (node instanceof MTreeNode) {
						columns.addColumn((MTreeNode)node);
					}
				}
			}));
			buttons.add(new JButton(new AbstractAction(mtext.RemoveColumns()) {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (list.getSelectedIndex() >= 0) columns.removeColumn(list.getSelectedIndex());
				}
			}));
			buttons.add(new JButton(new AbstractAction(mtext.MoveColumnsUp()) {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (list.getSelectedIndex() >= 0) columns.moveColumn(list.getSelectedIndex(), -1);
				}
			}));
			buttons.add(new JButton(new AbstractAction(mtext.MoveColumnsDown()) {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (list.getSelectedIndex() >= 0) columns.moveColumn(list.getSelectedIndex(), 1);
				}
			}));
			buttons.add(new JButton(new AbstractAction(mtext.SetSubtotal()) {
				@Override
				public void actionPerformed(ActionEvent e) {
					final int i = list.getSelectedIndex();
					if (i >= 0 && !columns.setSubtotal(i, !listModel.get(i).getSubtotal())) {
						model.getAlertHandler().showError(mtext.CannotSetSubtotalOnValue());
					}
				}
			}));
			final JPanel middle = new JPanel(new BorderLayout());
			middle.add(buttons, BorderLayout.NORTH);
			add(new JScrollPane(tree), BorderLayout.WEST);
			add(middle, BorderLayout.CENTER);
			add(new JScrollPane(list), BorderLayout.EAST);
		}
	}

	/** One line per criterion: field, operator and value fields, grouped by entry group. */
	private final class RowPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private final MCCriterionSelectorModel criteria;

		RowPanel(MCCriterionSelectorModel criteria) {
			super(new BorderLayout());
			this.criteria = criteria;
			criteria.addListener(event -> {
				if (event.getType() != 5) rebuild();
			});
			rebuild();
		}

		private void rebuild() {
			removeAll();
			final JPanel lines = new JPanel(new GridLayout(0, 1));
			final List<MCCriterionSelectorModel.Group> groups = criteria.getGroups();
			for (int g = 0; g < groups.size(); g++) {
				final int group = g;
				final MCCriterionSelectorModel.Group grp = groups.get(g);
				final JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT));
				header.add(new JLabel(grp.getTitle() + (grp.isMandatory() ? " *" : "")));
				final JComboBox<MTreeNode> fields = new JComboBox<MTreeNode>(grp.getFields());
				header.add(fields);
				header.add(new JButton(new AbstractAction(mtext.AddCriterion()) {
					@Override
					public void actionPerformed(ActionEvent e) {
						if (fields.getSelectedItem() != null) criteria.addCriterion(group, (MTreeNode)fields.getSelectedItem());
					}
				}));
				lines.add(header);
				for (int c = 0; c < grp.getCriteria().size(); c++) {
					lines.add(criterionLine(group, c, grp.getCriteria().get(c)));
				}
			}
			add(new JScrollPane(lines), BorderLayout.CENTER);
			revalidate();
			repaint();
		}

		private JComponent criterionLine(final int group, final int index, final MCCriterionSelectorModel.Criterion criterion) {
			final JPanel line = new JPanel(new FlowLayout(FlowLayout.LEFT));
			line.add(new JLabel(criterion.getField().getTitle()));
			final JComboBox<MOperator> operators = new JComboBox<MOperator>(criterion.getField().getOperators());
			operators.setSelectedItem(criterion.getOperator());
			operators.addActionListener(e -> criteria.setOperator(group, index, (MOperator)operators.getSelectedItem()));
			line.add(operators);
			final String[] values = criterion.getValues();
			final JTextField[] fields = new JTextField[values.length];
			for (int i = 0; i < values.length; i++) {
				fields[i] = new JTextField(values[i], 12);
				stdEditMenu.listenOnFocus(fields[i]);
				stdEditMenu.listenOnTextFieldSelection(fields[i]);
				fields[i].getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
					private void changed() {
						final String[] v = new String[fields.length];
						for (int k = 0; k < fields.length; k++) v[k] = fields[k].getText();
						criteria.setValues(group, index, v);
					}

					@Override
					public void insertUpdate(javax.swing.event.DocumentEvent e) {
						changed();
					}

					@Override
					public void removeUpdate(javax.swing.event.DocumentEvent e) {
						changed();
					}

					@Override
					public void changedUpdate(javax.swing.event.DocumentEvent e) {
						changed();
					}
				});
				line.add(fields[i]);
			}
			line.add(new JButton(new AbstractAction(mtext.RemoveCriterion()) {
				@Override
				public void actionPerformed(ActionEvent e) {
					criteria.removeCriterion(group, index);
				}
			}));
			return line;
		}
	}

	// MCursor and MContinuesProgressBar

	@Override
	public void wait(boolean waiting) {
		setCursor(waiting ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
	}

	@Override
	public void start() {
		progressBar.setIndeterminate(true);
		progressBar.setVisible(true);
		wait(true);
	}

	@Override
	public void stop() {
		progressBar.setIndeterminate(false);
		progressBar.setVisible(false);
		wait(false);
	}

	// MJFrameHandler.MIFrame and MIFrameSaveState

	/** The analyzer's report windows stay until the analyzer quits. */
	@Override
	public boolean isClosedByCloseAllWindows() {
		return !analyzer;
	}

	@Override
	public Action getCloseAllTabsAction() {
		return null;
	}

	@Override
	public boolean isDirty() {
		return model.isSaveNeeded();
	}

	// MCReportComponentModel.ReportComponent

	@Override
	public File getPromptUserSaveOutput(String defaultFileName, String defaultOutputType) throws MJDialogForciblyClosed {
		final JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(new File(defaultFileName));
		return chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	@Override
	public MCReportsFileSystemView.ReportFile getSaveReportFile(MCReportsFileSystemView fileSystemView) throws MJDialogForciblyClosed {
		final JFileChooser chooser = new JFileChooser(fileSystemView);
		chooser.setDialogTitle(mtext.SaveAs());
		return chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION ? (MCReportsFileSystemView.ReportFile)chooser.getSelectedFile() : null;
	}

	@Override
	public MCReportsFileSystemView.ReportFile getOpenReportFile(MCReportsFileSystemView fileSystemView) throws MJDialogForciblyClosed {
		final JFileChooser chooser = new JFileChooser(fileSystemView);
		chooser.setDialogTitle(mtext.Open());
		return chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION ? (MCReportsFileSystemView.ReportFile)chooser.getSelectedFile() : null;
	}

	@Override
	public ExportFormat getPromptUserForExportFormat(final ExportdefType[] exportFormats) throws MJDialogForciblyClosed {
		final String[] titles = new String[exportFormats.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = exportFormats[i].getTitle();
		}
		final JComboBox<String> formats = new JComboBox<String>(titles);
		final JRadioButton open = new JRadioButton(mtext.Open(), true);
		final JRadioButton save = new JRadioButton(mtext.SaveAs());
		final ButtonGroup buttons = new ButtonGroup();
		buttons.add(open);
		buttons.add(save);
		final JPanel panel = new JPanel(new GridLayout(0, 1));
		panel.add(formats);
		panel.add(open);
		panel.add(save);
		final int answer = JOptionPane.showConfirmDialog(this, panel, mtext.ExportFormat(), JOptionPane.OK_CANCEL_OPTION);
		final boolean cancel = answer != JOptionPane.OK_OPTION || formats.getSelectedIndex() < 0;
		final int index = formats.getSelectedIndex();
		final boolean saveChosen = save.isSelected();
		return new ExportFormat() {
			@Override
			public boolean getSave() {
				return saveChosen;
			}

			@Override
			public int getExportFormatIndex() {
				return index;
			}

			@Override
			public String getExportFormat() {
				return index >= 0 ? exportFormats[index].getFormatid() : null;
			}

			@Override
			public boolean getUserPressedCancel() {
				return cancel;
			}
		};
	}

	@Override
	public MPageSetup getPromptUserForPaperFormat(PaperformatdefType[] paperFormats, PaperorientationdefType[] paperOrientations,
			String paperFormatId, String paperOrientationId) throws MJDialogForciblyClosed {
		final JComboBox<String> formats = new JComboBox<String>();
		for (final PaperformatdefType f : paperFormats) {
			formats.addItem(f.getTitle());
			if (f.getPaperformatid().equals(paperFormatId)) formats.setSelectedIndex(formats.getItemCount() - 1);
		}
		final JComboBox<String> orientations = new JComboBox<String>();
		for (final PaperorientationdefType o : paperOrientations) {
			orientations.addItem(o.getTitle());
			if (o.getPaperorientationtid().equals(paperOrientationId)) orientations.setSelectedIndex(orientations.getItemCount() - 1);
		}
		final JPanel panel = new JPanel(new GridLayout(0, 2));
		panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		panel.add(new JLabel(mtext.PaperFormat()));
		panel.add(formats);
		panel.add(new JLabel(mtext.PaperOrientation()));
		panel.add(orientations);
		final Object[] options = { mtext.OKButton(), mtext.Print(), mtext.CancelButton() };
		final int answer = JOptionPane.showOptionDialog(this, panel, mtext.PageSetup(), JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null,
				options, options[0]);
		if (answer != 0 && answer != 1) {
			return new MPageSetup(null, null, true, false);
		}
		return new MPageSetup(paperFormats[formats.getSelectedIndex()], paperOrientations[orientations.getSelectedIndex()], false, answer == 1);
	}

	@Override
	public MStdEditMenu getStdEditMenu() {
		return stdEditMenu;
	}

	@Override
	public MFieldSelector getFieldSelectorDialog() {
		return new MFieldSelector() {
			@Override
			public MTreeNode selectField(MTreeNode root, String title) {
				final JTree tree = new JTree(new DefaultTreeModel((TreeNode)root));
				final int answer = JOptionPane.showConfirmDialog(MJReportFrame.this, new JScrollPane(tree), title, JOptionPane.OK_CANCEL_OPTION);
				final Object node = tree.getLastSelectedPathComponent();
				return answer == JOptionPane.OK_OPTION && node instanceof MTreeNode && ((MTreeNode)node).isField() ? (MTreeNode)node : null;
			}
		};
	}
}

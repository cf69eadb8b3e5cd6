/*
 * Shows a modal dialog where the user can rename, remove, clear and reorder search favorites. The
 * dialog works on a list of new McSearchFavorite objects built from the given favorites, and never
 * changes the given list itself. The constructor builds that working list and a map from filter
 * option title to name. createDialogArea then binds the working list to a five-column table and
 * adds a column of action buttons. Remove and Remove all delete table rows, and
 * updateSearchFavorites then rebuilds the working list from the remaining cell texts. Up and Down
 * reorder the working list and refresh the view. After each change the buttons are re-enabled to
 * match the table, and OK is enabled only while areChangesMade reports a difference.
 */
package com.zalralix.client.layer.gui.messagedialog;

import com.zalralix.api.filter.McSearchFavorite;
import com.zalralix.api.filter.MiSearchFavorite;
import com.zalralix.api.table.MeTableSortOrder;
import com.zalralix.ui.contexts.McContextService;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.ui.McControlRenderer;

import java.lang.reflect.Field;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public class McManageSearchFavoritesDialog extends Dialog {
	/**
	 * Size in pixels returned by getInitialSize; setShellStyle adds SWT.RESIZE, so the user can
	 * change it afterwards.
	 */
	private final static int INITIAL_DIALOG_WIDTH = 700;
	private final static int INITIAL_DIALOG_HEIGHT = 300;

	/**
	 * Cell positions that must match the order used in createColumns, because both the
	 * TableColumnLayout and updateSearchFavorites read columns by these indices.
	 */
	private final static int TITLE_COLUMN_INDEX = 0;
	private final static int FILTER_OPTION_INDEX = 1;
	private final static int RESTRICTION_COLUMN_INDEX = 2;
	private final static int SORT_COLUMN_COLUMN_INDEX = 3;
	private final static int SORT_ORDER_COLUMN_INDEX = 4;
	/**
	 * ColumnWeightData weights are relative, so five weights of 20 each give every column one
	 * fifth of the table width.
	 */
	private final static int TITLE_COLUMN_WIDTH_PERCENTAGE = 20;
	private final static int FILTER_OPTION_COLUMN_WIDTH_PERCENTAGE = 20;
	private final static int RESTRICTION_COLUMN_WIDTH_PERCENTAGE = 20;
	private final static int SORT_COLUMN_COLUMN_WIDTH_PERCENTAGE = 20;
	private final static int SORT_ORDER_COLUMN_WIDTH_PERCENTAGE = 20;

	/**
	 * Offsets passed to moveSelected; adjustScrollBarOnBoundaries treats any value other than
	 * MOVE_UP_INCREMENT as a move down.
	 */
	private final static int MOVE_UP_INCREMENT = -1;
	private final static int MOVE_DOWN_INCREMENT = 1;

	/**
	 * The favorites passed in; only read, to build the copies and the title map and to compare
	 * against in areChangesMade.
	 */
	private final MiList<MiSearchFavorite> searchFavorites;
	/**
	 * Working list that is the viewer input and is returned by getUpdatedSearchFavorites;
	 * reordering it and refreshing the viewer reorders the rows.
	 */
	private final MiList<MiSearchFavorite> updatedSearchFavorites;
	/**
	 * Titles a renamed favorite may not take besides the current favorite titles; package visible
	 * and read by the editing support's uniqueness check.
	 */
	final MiList<MiKey> nonSearchFavoriteTitlesAsKeys;
	/**
	 * Rows show only the filter option title, so this map is how updateSearchFavorites gets the
	 * filter option name back when rebuilding favorites.
	 */
	private final MiMap<String, MiKey> filterOptionTitleToName;

	/**
	 * Package visible and null until createDialogArea runs, which is why the button-state methods
	 * check it before use.
	 */
	TableViewer viewer;
	private TableViewerColumn titleColumn;
	private TableViewerColumn filterOptionColumn;
	private TableViewerColumn restrictionColumn;
	private TableViewerColumn sortColumnColumn;
	private TableViewerColumn sortOrderColumn;
	/**
	 * Package visible because the title editing support enables it while the edited text is a
	 * valid new title.
	 */
	Button renameButton;
	private Button removeButton;
	private Button removeAllButton;
	private Button upButton;
	private Button downButton;
	private Button okButton;
	private Button cancelButton;

	/**
	 * The parent is whatever shell is active on the default display when the dialog is
	 * constructed. Each favorite is copied, so title edits made through setValue land on the
	 * copies.
	 */
	public McManageSearchFavoritesDialog(MiList<MiSearchFavorite> searchFavorites, MiList<MiKey> nonSearchFavoriteTitlesAsKeys) {
		super(Display.getDefault().getActiveShell());
		this.searchFavorites = searchFavorites;
		this.updatedSearchFavorites = McTypeSafe.createLinkedList();
		this.nonSearchFavoriteTitlesAsKeys = nonSearchFavoriteTitlesAsKeys;

		for(MiSearchFavorite searchFavorite : searchFavorites) {
			updatedSearchFavorites.add(new McSearchFavorite(searchFavorite));
		}

		this.filterOptionTitleToName = createFilterOptionTitleToNameMap(searchFavorites);
	}

	/**
	 * Key is the displayed filter option title string and value the filter option name, taken from
	 * the original favorites.
	 */
	private static MiMap<String, MiKey> createFilterOptionTitleToNameMap(MiList<MiSearchFavorite> searchFavorites) {
		MiMap<String, MiKey> filterOptionTitleToName = McTypeSafe.createHashMap();

		for(MiSearchFavorite searchFavorite : searchFavorites) {
			filterOptionTitleToName.put(searchFavorite.getFilterOptionTitle().asString(), searchFavorite.getFilterOptionName());
		}

		return filterOptionTitleToName;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The two-column grid set here puts the table composite in the left cell and the action
		// button group in the right one.
		final Composite composite = (Composite)super.createDialogArea(parent);

		GridLayout gridLayout = new GridLayout(2, false);
		composite.setLayout(gridLayout);

		createTable(composite);
		createActionButtons(composite);

		return composite;
	}

	private void createTable(Composite composite) {
		// The table gets its own composite because TableColumnLayout sizes the columns of the
		// table inside the composite it is set on; the GridData spans one column and five rows and
		// takes spare space.
		Composite tableComposite = new Composite(composite, SWT.NONE);
		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 5));

		createAndConfigureTable(tableComposite);
	}

	private void createAndConfigureTable(Composite tableComposite) {
		// The content provider and input make every element of updatedSearchFavorites one row, in
		// list order.
		viewer = new TableViewer(tableComposite, SWT.SINGLE | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);

		// Columns must exist before configureTableProperties, which looks them up with getColumn
		// by index.
		createColumns();

		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setInput(updatedSearchFavorites);
		// Every selection change recomputes the Remove, Remove all, Up and Down enablement from
		// the new selection.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateActionButtonsState();
			}
		});

		configureTableProperties(tableComposite);
	}

	private void configureTableProperties(Composite tableComposite) {
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);

		// Always show the vertical scroll bar
		viewer.getTable().getVerticalBar().setEnabled(true);
		viewer.getTable().getVerticalBar().setVisible(true);

		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		viewer.getTable().setLayoutData(gd);

		// Weights are recomputed on each layout, so the five equal shares keep holding when the
		// dialog is resized or maximized.
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableColumnLayout.setColumnData(viewer.getTable().getColumn(TITLE_COLUMN_INDEX), new ColumnWeightData(TITLE_COLUMN_WIDTH_PERCENTAGE));
		tableColumnLayout.setColumnData(viewer.getTable().getColumn(FILTER_OPTION_INDEX), new ColumnWeightData(FILTER_OPTION_COLUMN_WIDTH_PERCENTAGE));
		tableColumnLayout.setColumnData(viewer.getTable().getColumn(RESTRICTION_COLUMN_INDEX), new ColumnWeightData(RESTRICTION_COLUMN_WIDTH_PERCENTAGE));
		tableColumnLayout.setColumnData(viewer.getTable().getColumn(SORT_COLUMN_COLUMN_INDEX), new ColumnWeightData(SORT_COLUMN_COLUMN_WIDTH_PERCENTAGE));
		tableColumnLayout.setColumnData(viewer.getTable().getColumn(SORT_ORDER_COLUMN_INDEX), new ColumnWeightData(SORT_ORDER_COLUMN_WIDTH_PERCENTAGE));

		tableComposite.setLayout(tableColumnLayout);
	}

	private void createColumns() {
		createTitleColumn();
		createFilterOptionColumn();
		createRestrictionColumn();
		createSortColumnColumn();
		createSortOrderColumn();
	}

	/**
	 * The only column with editing support; the other four are display only.
	 */
	private void createTitleColumn() {
		titleColumn = new TableViewerColumn(viewer, SWT.NONE);
		titleColumn.getColumn().setText(McUITexts.manageSearchFavoritesTitleColumn().asString());
		titleColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Elements that are not favorites get null, so such a cell would show no text.
				if(element instanceof MiSearchFavorite) {
					return ((MiSearchFavorite)element).getTitle().asString();
				}

				return null;
			}
		});

		enableEditingSupport();
	}

	/**
	 * Gives each title edit a fresh TextCellEditor whose listeners redraw a validity border and
	 * tooltip, enable Rename while the text is a valid new title, and reset invalid text to the
	 * old title on commit. The accepted value is written into the favorite by setValue.
	 */
	private void enableEditingSupport() {
		titleColumn.setEditingSupport(new EditingSupport(viewer) {
			// Editor from the previous edit, kept only so it can be disposed when the next edit
			// creates a new one.
			private TextCellEditor lastCellEditor;

			@Override
			protected CellEditor getCellEditor(Object element) {
				if(lastCellEditor != null) {
					lastCellEditor.dispose();
				}
				final TextCellEditor textCellEditor = new TextCellEditor(viewer.getTable());
				lastCellEditor = textCellEditor;
				// INHERIT_FORCE on the shell that holds the editor makes its child controls draw
				// with their parent's background.
				textCellEditor.getControl().getShell().setBackgroundMode(SWT.INHERIT_FORCE);

				addListenerSupport(textCellEditor, (MiSearchFavorite)element);

				return textCellEditor;
			}

			private void addListenerSupport(final TextCellEditor textCellEditor, final MiSearchFavorite searchFavorite) {
				// One tooltip per editor, shown by activate while the text is invalid and hidden
				// while it is valid.
				final DefaultToolTip tooltip = new DefaultToolTip(textCellEditor.getControl());
				tooltip.setText(McUITexts.favoriteTitleInvalidTooltip().asString());

				// The border is drawn straight onto the control with a GC and is not stored, so it
				// is redrawn after every paint as well as after key and mouse input.
				textCellEditor.getControl().addPaintListener(new PaintListener() {
					@Override
					public void paintControl(PaintEvent e) {
						setInvalidValueIndicators(textCellEditor, searchFavorite.getTitleAsKey(), tooltip);
					}
				});

				textCellEditor.getControl().addKeyListener(new KeyListener() {
					@Override
					public void keyPressed(KeyEvent e) {
						setInvalidValueIndicators(textCellEditor, searchFavorite.getTitleAsKey(), tooltip);
					}

					@Override
					public void keyReleased(KeyEvent e) {
						setInvalidValueIndicators(textCellEditor, searchFavorite.getTitleAsKey(), tooltip);
					}
				});

				textCellEditor.getControl().addMouseListener(new MouseListener() {
					@Override
					public void mouseUp(MouseEvent e) {
						setInvalidValueIndicators(textCellEditor, searchFavorite.getTitleAsKey(), tooltip);
					}

					@Override
					public void mouseDown(MouseEvent e) {
						setInvalidValueIndicators(textCellEditor, searchFavorite.getTitleAsKey(), tooltip);
					}

					@Override public void mouseDoubleClick(MouseEvent e) {
						// Do nothing
					}
				});

				textCellEditor.addListener(new ICellEditorListener() {
					@Override
					public void editorValueChanged(boolean oldValidState, boolean newValidState) {
						// Keeps Rename in step with the text as the user types, using the same
						// test as the border.
						renameButton.setEnabled(isValidNewSearchFavoriteTitle(textCellEditor, searchFavorite.getTitleAsKey()));
						setInvalidValueIndicators(textCellEditor, searchFavorite.getTitleAsKey(), tooltip);
					}

					@Override
					public void cancelEditor() {
						// Do nothing
					}

					@Override
					public void applyEditorValue() {
						// Invalid text is replaced by the current title, so a later save writes
						// the title back unchanged instead of an empty, duplicate or unedited
						// value.
						if(!isValidNewSearchFavoriteTitle(textCellEditor, searchFavorite.getTitleAsKey())) {
							String oldTitle = searchFavorite.getTitle().asString();
							textCellEditor.setValue(oldTitle);
						}
					}
				});
			}

			@Override
			protected boolean canEdit(Object element) {
				// Every row's title may be edited; validity is judged only when the value changes
				// or is applied.
				return true;
			}

			@Override
			protected Object getValue(Object element) {
				return ((MiSearchFavorite)element).getTitle().asString();
			}

			@Override
			protected void setValue(Object element, Object value) {
				// Only McSearchFavorite instances take a new title. The value is written by
				// reflection into a field named title, looked up on the element's runtime class.
				// Any exception while finding or setting that field is swallowed, which leaves the
				// title and the OK state unchanged.
				if(element instanceof McSearchFavorite && value instanceof String) {
					String newName = (String)value;

					@SuppressWarnings("rawtypes")
					Class searchFavoriteClass = element.getClass();
					try {
						Field titleField = searchFavoriteClass.getDeclaredField("title");
						titleField.setAccessible(true);
						titleField.set(element, McText.text(newName));
						// Passing null as properties makes the viewer relabel the whole row.
						// setOkButtonState then compares the working list against the originals
						// again.
						viewer.update(element, null);
						setOkButtonState();
					}
					catch(Exception ex) {
						// ignore
					}
				}
			}

			@SuppressWarnings("synthetic-access")
			boolean isValidNewSearchFavoriteTitle(TextCellEditor textCellEditor, MiKey oldTitleAsKey) {
				// The editor value is the current text; building a key from it lets the checks
				// below use key comparison.
				MiKey newTitleAsKey = McKey.key((String)textCellEditor.getValue());

				// Valid only if the text was edited since the editor opened, makes a defined key,
				// differs from the old title, and clashes with no other title. Typing over "Daily"
				// and back to "Daily" fails on the equality test.
				if(!textCellEditor.isDirty() || !newTitleAsKey.isDefined() || newTitleAsKey.equalsTS(oldTitleAsKey) ||
						!isUniqueSearchFavoriteTitle(newTitleAsKey)) {
					return false;
				}

				return true;
			}

			// Checks the titles in nonSearchFavoriteTitlesAsKeys and every favorite in the working
			// list, the edited one included; its own title is already rejected by the equality
			// test above.
			private boolean isUniqueSearchFavoriteTitle(MiKey titleAsKey) {
				if(nonSearchFavoriteTitlesAsKeys.containsTS(titleAsKey)) {
					return false;
				}

				for(MiSearchFavorite searchFavorite : getUpdatedSearchFavorites()) {
					if(searchFavorite.getTitleAsKey().equalsTS(titleAsKey)) {
						return false;
					}
				}

				return true;
			}

			// Draws the border with a short-lived GC sized to the control, passing true as the
			// last argument when the text is valid and false otherwise. The GC is disposed because
			// it holds native graphics resources.
			void setInvalidValueIndicators(final TextCellEditor textCellEditor, MiKey oldName, DefaultToolTip tooltip) {
				GC gc = new GC(textCellEditor.getControl());
				Point size = new Point(textCellEditor.getControl().getSize().x, textCellEditor.getControl().getSize().y);

				if(isValidNewSearchFavoriteTitle(textCellEditor, oldName)) {
					McControlRenderer.drawWidgetBorder(gc, size, false, false, true);
					tooltip.hide();
				}
				else {
					McControlRenderer.drawWidgetBorder(gc, size, false, false, false);
					tooltip.activate();
				}
				gc.dispose();
			}
		});
	}

	/**
	 * The text shown here is the key that updateSearchFavorites looks up in
	 * filterOptionTitleToName to recover the filter option name.
	 */
	private void createFilterOptionColumn() {
		filterOptionColumn = new TableViewerColumn(viewer, SWT.NONE);
		filterOptionColumn.getColumn().setText(McUITexts.manageSearchFavoritesFilterOptionTitleColumn().asString());
		filterOptionColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if(element instanceof MiSearchFavorite) {
					return ((MiSearchFavorite)element).getFilterOptionTitle().asString();
				}

				return null;
			}
		});
	}

	private void createRestrictionColumn() {
		restrictionColumn = new TableViewerColumn(viewer, SWT.NONE);
		restrictionColumn.getColumn().setText(McUITexts.manageSearchFavoritesRestrictionColumn().asString());
		restrictionColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if(element instanceof MiSearchFavorite) {
					return ((MiSearchFavorite)element).getRestrictionString();
				}

				return null;
			}
		});
	}

	/**
	 * An undefined sort column is shown as the no-value indicator, and keyChecked turns that
	 * indicator back into an undefined key.
	 */
	private void createSortColumnColumn() {
		sortColumnColumn = new TableViewerColumn(viewer, SWT.NONE);
		sortColumnColumn.getColumn().setText(McUITexts.manageSearchFavoritesSortColumnColumn().asString());
		sortColumnColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if(element instanceof MiSearchFavorite) {
					MiKey sortColumn = ((MiSearchFavorite)element).getSortColumn();
					return sortColumn.isDefined() ? sortColumn.asString() : McUITexts.manageSearchFavoritesNoValueIndicator().asString();
				}

				return null;
			}
		});
	}

	/**
	 * NONE is shown as the no-value indicator; other orders are shown by enum name so
	 * updateSearchFavorites can parse them back with valueOf.
	 */
	private void createSortOrderColumn() {
		sortOrderColumn = new TableViewerColumn(viewer, SWT.NONE);
		sortOrderColumn.getColumn().setText(McUITexts.manageSearchFavoritesSortOrderColumn().asString());
		sortOrderColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if(element instanceof MiSearchFavorite) {
					MeTableSortOrder sortOrder = ((MiSearchFavorite)element).getSortOrder();
					return sortOrder != MeTableSortOrder.NONE ? sortOrder.name() : McUITexts.manageSearchFavoritesNoValueIndicator().asString();
				}

				return null;
			}
		});
	}

	/**
	 * Buttons are stacked vertically and each fills the group width, with a 10 pixel margin on the
	 * left and right.
	 */
	private void createActionButtons(Composite composite) {
		Composite actionsGroup = new Composite(composite, SWT.FILL);
		final FillLayout layout = new FillLayout(SWT.VERTICAL);
		layout.marginWidth = 10;
		actionsGroup.setLayout(layout);

		createRenameButton(actionsGroup);
		createRemoveButton(actionsGroup);
		createRemoveAllButton(actionsGroup);
		createUpButton(actionsGroup);
		createDownButton(actionsGroup);

		actionsGroup.pack();
	}

	private void createRenameButton(Composite actionsGroup) {
		renameButton = new Button(actionsGroup, SWT.NONE);
		renameButton.setText(McUITexts.renameSearchFavoriteButtonLabel().asString());
		// Starts disabled; only the title editor's value-change listener turns it on.
		renameButton.setEnabled(false);
		renameButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Disabled again at once, then the working list is rebuilt from the cell texts,
				// which already hold the title written by setValue.
				renameButton.setEnabled(false);
				updateSearchFavorites();

				updateButtonsState();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do nothing
			}
		});
		renameButton.pack();
	}

	private void createRemoveButton(Composite actionsGroup) {
		removeButton = new Button(actionsGroup, SWT.NONE);
		removeButton.setText(McUITexts.removeSearchFavoriteButtonLabel().asString());
		removeButton.setEnabled(false);
		removeButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes only when a row is selected; the viewer check covers clicks before the
				// table exists.
				if(viewer != null) {
					if(tableRowSelected()) {
						removeCurrent();
					}
				}
			}

			private void removeCurrent() {
				// The row is removed from the SWT table only. The working list is brought back in
				// line by updateSearchFavorites, which rebuilds it from the remaining rows.
				int removedItemIndex = viewer.getTable().getSelectionIndex();
				viewer.getTable().remove(removedItemIndex);
				setNewSelectionOrDisableRemove(removedItemIndex);

				updateSearchFavorites();

				updateButtonsState();
			}

			// Keeps a selection near the removed row, or disables Remove when no rows remain.
			// Removing index 0 of three rows leaves two, and 2 >= 1 selects index 0, the old
			// second row. Removing index 2 of three leaves two, and 2 >= 3 fails, so index 1 is
			// selected.
			private void setNewSelectionOrDisableRemove(int removedItemIndex) {
				if(viewer.getTable().getItemCount() > 0) {
					if(viewer.getTable().getItemCount() >= removedItemIndex + 1) {
						viewer.getTable().setSelection(removedItemIndex);
					}
					else {
						viewer.getTable().setSelection(removedItemIndex - 1);
					}
				}
				else {
					removeButton.setEnabled(false);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do nothing
			}
		});
		removeButton.pack();
	}

	private void createRemoveAllButton(Composite actionsGroup) {
		removeAllButton = new Button(actionsGroup, SWT.NONE);
		removeAllButton.setText(McUITexts.removeAllSearchFavoritesButtonLabel().asString());
		removeAllButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Rows are cleared only when the user confirms in the OK/Cancel dialog.
				boolean removeAll = McMessageDialog.showOkCancelDialog(McOpt.<IShellProvider> none(),
						McUITexts.deleteAllSearchFavoritesMessage(),
						McUITexts.deleteAllSearchFavoritesDialogTitle(), 4);

				if(removeAll) {
					removeAll();
				}
			}

			private void removeAll() {
				// After clearing all rows, the rebuild leaves the working list empty, so OK
				// enables if there were favorites to begin with.
				viewer.getTable().removeAll();

				updateSearchFavorites();

				updateButtonsState();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do nothing
			}
		});
		removeAllButton.pack();
	}

	private void createUpButton(Composite actionsGroup) {
		upButton = new Button(actionsGroup, SWT.NONE);
		upButton.setText(McUITexts.columnChooserUpBtnLabel().asString());
		upButton.setEnabled(false);
		upButton.pack();
		upButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(isPossibleToMoveUp()) {
					moveSelectedUp();
				}
			}

			private void moveSelectedUp() {
				moveSelected(MOVE_UP_INCREMENT);

				updateButtonsState();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do nothing
			}
		});
		upButton.pack();
	}

	private void createDownButton(Composite actionsGroup) {
		downButton = new Button(actionsGroup, SWT.NONE);
		downButton.setText(McUITexts.columnChooserDownBtnLabel().asString());
		downButton.setEnabled(false);
		downButton.pack();
		downButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(isPossibleToMoveDown()) {
					moveSelectedDown();
				}
			}

			private void moveSelectedDown() {
				moveSelected(MOVE_DOWN_INCREMENT);

				updateButtonsState();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do nothing
			}
		});
	}

	/**
	 * The caller must have checked isPossibleToMoveUp or isPossibleToMoveDown, so a row is
	 * selected and the target index is in range. Moving index 2 up removes it and inserts it at
	 * index 1. The refresh comes last; StructuredViewer.refresh keeps the selected element
	 * selected, so the selection follows the moved favorite.
	 */
	private void moveSelected(int increment) {
		int currentItemIndex = viewer.getTable().getSelectionIndex();

		MiSearchFavorite removed = updatedSearchFavorites.remove(currentItemIndex);

		int newIndex = currentItemIndex + increment;
		updatedSearchFavorites.add(newIndex, removed);

		viewer.getTable().select(currentItemIndex);

		adjustScrollBarOnBoundaries(increment, newIndex);

		viewer.refresh();
	}

	/**
	 * Scrolls only if the moved row would leave the visible area. Moving up, the new row becomes
	 * the top row when it is above the current top. Moving down, the top index that puts the new
	 * row at the bottom is newIndex - visible + 1; with 5 visible rows and newIndex 7 that is 3.
	 */
	private void adjustScrollBarOnBoundaries(int increment, int newIndex) {
		if(viewer.getTable().getVerticalBar().isVisible()) {
			int topIndex = viewer.getTable().getTopIndex();

			if(increment == MOVE_UP_INCREMENT) {
				int moveUpTopIndex = newIndex;

				if(shouldAdjustScrollBarMovingUp(topIndex, moveUpTopIndex)) {
					viewer.getTable().setTopIndex(moveUpTopIndex);
				}
			}
			else {
				int moveDownTopIndex = newIndex - getVisibleCount() + 1;

				if(shouldAdjustScrollBarMovingDown(newIndex, topIndex, moveDownTopIndex)) {
					viewer.getTable().setTopIndex(moveDownTopIndex);
				}
			}
		}
	}

	private boolean shouldAdjustScrollBarMovingUp(int topIndex, int moveUpTopIndex) {
		if(topIndex > moveUpTopIndex) {
			return true;
		}

		return false;
	}

	/**
	 * Scrolls down only if the computed top is positive and within the item count, and the new row
	 * is below the last visible row. With top 0 and 5 visible rows, newIndex 5 is past row 4, so
	 * the top becomes 1.
	 */
	private boolean shouldAdjustScrollBarMovingDown(int newIndex, int topIndex, int moveDownTopIndex) {
		if((moveDownTopIndex > 0) && (moveDownTopIndex < viewer.getTable().getItemCount()) &&
				(newIndex > topIndex + getVisibleCount() - 1)) {
			return true;
		}

		return false;
	}

	/**
	 * Rounds up the number of rows that fit under the header, then subtracts one. With a client
	 * height of 120, a header of 20 and rows of 20, (100 + 19) / 20 gives 5, so the result is 4.
	 */
	private int getVisibleCount() {
		Rectangle rect = viewer.getTable().getClientArea();
		int itemHeight = viewer.getTable().getItemHeight();
		int headerHeight = viewer.getTable().getHeaderHeight();
		return ((rect.height - headerHeight + itemHeight - 1) / itemHeight) - 1;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button. Its state is set as soon as both buttons exist, so it opens
		// disabled unless the lists already compare unequal.
		okButton = createButton(parent, IDialogConstants.OK_ID, McUITexts.dialogOkButtonLabel().asString(), true);
		cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, McUITexts.dialogCancelButtonLabel().asString(), false);

		setOkButtonState();
	}

	/**
	 * Used after each action so the action buttons and OK reflect the table and the working list
	 * together.
	 */
	private void updateButtonsState() {
		updateActionButtonsState();
		setOkButtonState();
	}

	private void updateActionButtonsState() {
		// The viewer is null until createDialogArea runs; each helper also checks its own button,
		// because buttons are created after the table.
		if(viewer != null && viewer.getTable() != null) {
			enableRemove();
			enableRemoveAllIfAnySearchFavoritesPresent();
			enableUpIfPossibleToMoveUp();
			enableDownIfPossibleToMoveDown();
		}
	}

	private void enableRemove() {
		if(removeButton != null) {
			removeButton.setEnabled(tableRowSelected());
		}
	}

	private boolean tableRowSelected() {
		// SWT returns -1 as the selection index when no row is selected.
		if(viewer.getTable().getSelectionIndex() != -1) {
			return true;
		}

		return false;
	}

	private void enableRemoveAllIfAnySearchFavoritesPresent() {
		if(removeAllButton != null) {
			removeAllButton.setEnabled(areAnySearchFavoritesPresent());
		}
	}

	private boolean areAnySearchFavoritesPresent() {
		if(viewer.getTable().getItemCount() > 0) {
			return true;
		}

		return false;
	}

	private void enableUpIfPossibleToMoveUp() {
		if(upButton != null) {
			upButton.setEnabled(tableRowSelected() && isPossibleToMoveUp());
		}
	}

	/**
	 * Needs at least two rows and a selection below the first. With no selection the index is -1,
	 * which fails the second test.
	 */
	private boolean isPossibleToMoveUp() {
		if(areAtLeastTwoItems() && selectedIsNotFirstItem()) {
			return true;
		}

		return false;
	}

	private boolean areAtLeastTwoItems() {
		if(viewer.getTable().getItemCount() > 1) {
			return true;
		}

		return false;
	}

	private boolean selectedIsNotFirstItem() {
		if(viewer.getTable().getSelectionIndex() > 0) {
			return true;
		}

		return false;
	}

	private void enableDownIfPossibleToMoveDown() {
		if(downButton != null) {
			downButton.setEnabled(tableRowSelected() && isPossibleToMoveDown());
		}
	}

	/**
	 * With no selection the index -1 passes selectedIsNotLastItem, so in
	 * enableDownIfPossibleToMoveDown only tableRowSelected keeps Down disabled.
	 */
	private boolean isPossibleToMoveDown() {
		if(areAtLeastTwoItems() && selectedIsNotLastItem()) {
			return true;
		}

		return false;
	}

	private boolean selectedIsNotLastItem() {
		if(viewer.getTable().getSelectionIndex() < viewer.getTable().getItemCount() - 1) {
			return true;
		}

		return false;
	}

	/**
	 * With changes, OK is enabled and focused. Without changes, OK is disabled and Cancel gets
	 * focus. Contexts stay suppressed from open to close either way.
	 */
	final void setOkButtonState() {
		if(areChangesMade()) {
			if(okButton != null) {
				okButton.setEnabled(true);
				okButton.setFocus();
			}
		}
		else {
			if(cancelButton != null) {
				okButton.setEnabled(false);
				cancelButton.setFocus();
			}
		}
	}

	/**
	 * Compares the original list with the working list through equalsTS. Moving a favorite up and
	 * back down restores the same objects in the same order, which disables OK again.
	 */
	public boolean areChangesMade() {
		return !searchFavorites.equalsTS(getUpdatedSearchFavorites());
	}

	@Override
	protected Point getInitialSize() {
		return new Point(INITIAL_DIALOG_WIDTH, INITIAL_DIALOG_HEIGHT);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(McUITexts.manageSearchFavoritesDialogTitle().asString());
	}

	@Override
	protected void setShellStyle(int newShellStyle) {
		// Allow maximize and resize
		super.setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.MAX | SWT.MIN | SWT.BORDER | SWT.APPLICATION_MODAL);

		// open blocks until the dialog closes, so the caller can read getUpdatedSearchFavorites
		// right after open returns.
		setBlockOnOpen(true);
	}

	/**
	 * Replaces every working list element with a new favorite built from the row texts. The filter
	 * option name comes from the title map, the restriction is taken as shown, the sort column
	 * indicator becomes an undefined key, and the sort order indicator becomes NONE. Any other
	 * sort order text is parsed with valueOf.
	 */
	private void updateSearchFavorites() {
		updatedSearchFavorites.clear();

		for(TableItem item : viewer.getTable().getItems()) {
			MiText updatedTitle = McText.text(item.getText(TITLE_COLUMN_INDEX));

			MiText filterOptionTitle = McText.text(item.getText(FILTER_OPTION_INDEX));
			MiKey filterOptionName = filterOptionTitleToName.getTS(filterOptionTitle.asString());

			String restriction = item.getText(RESTRICTION_COLUMN_INDEX);

			MiKey sortColumn = keyChecked(item.getText(SORT_COLUMN_COLUMN_INDEX));

			MeTableSortOrder sortOrder = item.getText(SORT_ORDER_COLUMN_INDEX).equals(McUITexts.manageSearchFavoritesNoValueIndicator().asString())
					? MeTableSortOrder.NONE
					: MeTableSortOrder.valueOf(item.getText(SORT_ORDER_COLUMN_INDEX));

			updatedSearchFavorites.add(new McSearchFavorite(updatedTitle, filterOptionName, filterOptionTitle, restriction, sortColumn, sortOrder));
		}
	}

	private MiKey keyChecked(String sortColumnRaw) {
		// Reverses the sort column label: the no-value indicator becomes an undefined key, and any
		// other text becomes a key.
		return sortColumnRaw.equals(McUITexts.manageSearchFavoritesNoValueIndicator().asString()) ? McKey.undefined() : McKey.key(sortColumnRaw);
	}

	/**
	 * Returns the live working list rather than a copy, so callers see every change made while the
	 * dialog was open.
	 */
	public MiList<MiSearchFavorite> getUpdatedSearchFavorites() {
		return updatedSearchFavorites;
	}

	@Override
	public int open() {
		// Contexts are suppressed while the dialog is open; close, which the shell close event
		// also calls, unsuppresses them.
		McContextService.getInstance().suppressContextsForModalDialog();
		return super.open();
	}

	@Override
	public boolean close() {
		// Undoes the suppression made in open before the dialog closes.
		McContextService.getInstance().unsuppressContextsForModalDialog();
		return super.close();
	}
}

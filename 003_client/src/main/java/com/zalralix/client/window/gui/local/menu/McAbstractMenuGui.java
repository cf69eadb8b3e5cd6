/*
 * An abstract Eclipse view that shows a menu tree and can show a filter field above it.
 * createPartControl builds the root composite, derives the normal and highlighted fonts, and adds
 * the search area, title image and workspace-name filter. Each edit in the field restarts a
 * short-delay UI job; the job either passes the text to the filter and calls updateMenuStructure
 * with it, or calls updateMenuStructure(null) to show the full tree. The window state set through
 * setWindowState supplies the expanded nodes, the active node and focus requests. Nested providers
 * render menu nodes, a double-click listener opens workspaces, and a selection provider passes
 * tree selections to workbench listeners.
 */
package com.zalralix.client.window.gui.local.menu;

import com.zalralix.api.links.McWorkspaceLink;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.menu.McZalralixMenuNode;
import com.zalralix.api.menu.McMenuItemAttributes;
import com.zalralix.api.menu.MiZalralixMenuNode;
import com.zalralix.client.common.gui.MiZalralixWorkbenchPart;
import com.zalralix.client.common.help.McHelpContext;
import com.zalralix.client.common.help.McHelpContextUtil;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.preferences.McSearchPreferencePage;
import com.zalralix.client.main.McClientMain;
import com.zalralix.client.window.common.McBusyIconManager;
import com.zalralix.client.window.common.MiBusyIconHandler;
import com.zalralix.client.window.state.MiWindowState4Gui;
import com.zalralix.lib.themes.McThemeManager;
import com.zalralix.lib.themes.MiTheme;
import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.contexts.McContextService;
import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.resources.MiIcon;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.fonts.MiFontIdentifier;
import com.zalralix.util.icons.MeGeneralIconsProvider;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.presentations.IPresentablePart;
import org.eclipse.ui.progress.WorkbenchJob;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the tree through getTreeViewer and setFocusToMenu and provide
 * updateMenuStructure and expandMenuFilterTree, which the refresh job and the clear actions call.
 */
public abstract class McAbstractMenuGui extends ViewPart implements MiZalralixMenuGui, MiBusyIconHandler {
	private static final Logger logger = LoggerFactory.getLogger(McAbstractMenuGui.class);
	/**
	 * getContext adds this id as the default help context next to the selected node's name.
	 */
	static final String MENU_HELP_CONTEXT = "menu";
	/**
	 * getMenuState dereferences this field without a null check, so setWindowState must run before
	 * anything reaches getMenuState, such as a click on the search area, a font lookup or a focus
	 * request.
	 */
	private MiWindowState4Gui windowState;

	/**
	 * Created in createPartControl and owned by this view, so it goes on the disposal list.
	 * inactiveFont comes from the resource manager or is the system font, so this class never
	 * disposes it.
	 */
	private Font activeFont = null;
	private Font inactiveFont = null;

	/**
	 * dispose() releases every entry in this list and skips any that are already disposed.
	 */
	private final MiList<Resource> resourcesToDispose = McTypeSafe.createArrayList();

	/**
	 * The manager gets this view as its handler and reports image changes through imageChanged.
	 */
	private final McBusyIconManager busyIconManager = new McBusyIconManager(this);

	/**
	 * getAdapter returns this value when asked for IPresentablePart.
	 */
	private static final String PROPERTY_BUSY_PART = "part.busy";

	// Icons for the clear button in the search bar
	private static final String CLEAR_ICON = "org.eclipse.ui.internal.dialogs.CLEAR_ICON"; //$NON-NLS-1$
	/**
	 * The static block registers both clear icons in the shared JFace image registry once per
	 * class load. It stores an entry only when the descriptor resolves, and createClearTextNew
	 * reads the entries back by these keys.
	 */
	private static final String DISABLED_CLEAR_ICON = "org.eclipse.ui.internal.dialogs.DCLEAR_ICON"; //$NON-NLS-1$
	static {
		ImageDescriptor desc = AbstractUIPlugin.imageDescriptorFromPlugin(
				PlatformUI.PLUGIN_ID, "$nl$/icons/full/etool16/clear_co.gif"); //$NON-NLS-1$
		if (desc != null) {
			JFaceResources.getImageRegistry().put(CLEAR_ICON, desc);
		}

		desc = AbstractUIPlugin.imageDescriptorFromPlugin(PlatformUI.PLUGIN_ID, "$nl$/icons/full/dtool16/clear_co.gif"); //$NON-NLS-1$
		if (desc != null) {
			JFaceResources.getImageRegistry().put(DISABLED_CLEAR_ICON, desc);
		}
	}

	/**
	 * Root composite with zero margins and spacing. It is laid out again each time the search
	 * field opens or closes and on each filter run.
	 */
	private Composite menuMainComposite = null;

	/**
	 * init installs this as the site's selection provider, and applyFocus pushes the tree
	 * selection through it.
	 */
	private final McMenuSelectionProvider selectionProvider = new McMenuSelectionProvider();

	protected ScrollBar verticalScrollbar;
	protected int verticalScrollPosition;

	/**
	 * Always created in createSearchToolbar and holds the optional field. A null searchField means
	 * the filter field is closed, which is how toggleMenuSearchField decides whether to open or
	 * close it.
	 */
	private Composite searchArea;
	// area for text and button widgets
	private Composite searchField;

	private Text searchTextField;
	/**
	 * Stays null when the native search text already draws its own cancel icon, and in that case
	 * updateToolbar does nothing.
	 */
	private Control clearButtonControl;

	/**
	 * Static cache shared by all instances. It is null until the first probe and then fixed for
	 * the life of the class.
	 */
	private static Boolean useNativeSearchField = null;

	/**
	 * clearText resets the field to this value, and the refresh job treats this value as no
	 * filter.
	 */
	private final String initialText = "";

	/**
	 * Created with the text field. textChanged, the ESC handler and closeMenuSearchField all use
	 * it, so the field must have been built before any of them runs.
	 */
	private Job refreshJob;

	/**
	 * Created at the end of createPartControl. The refresh job sets its pattern before passing it
	 * to updateMenuStructure.
	 */
	private McAbstractMenuFilter menuFilter;

	/**
	 * Both colors are read once from the theme in the constructor. Later theme changes do not
	 * reach this view.
	 */
	private final RGB searchFieldPanelBackgroundColor;
	private final RGB searchFieldPanelBorderColor;

	private final MiTheme.MiMenuTheme menuTheme = McThemeManager.getInstance().getCurrentTheme().getMenu();

	public McAbstractMenuGui() {
		this.searchFieldPanelBackgroundColor = this.menuTheme.getSearchFieldPanelBackgroundColor();
		this.searchFieldPanelBorderColor = this.menuTheme.getSearchFieldPanelBorderColor();
	}

	@Override
	public void init(final IViewSite site) throws PartInitException {
		super.init(site);
		site.setSelectionProvider(this.selectionProvider);
	}

	@Override
	public void setWindowState(final MiWindowState4Gui windowState) {
		// The callback is registered only when menu state exists. Without menu state the view gets
		// no updates from it.
		this.windowState = windowState;
		if (getMenuState().isDefined()) {
			getMenuState().get().registerCallback(this);
		}
	}

	protected MiWindowState4Gui getWindowState() {
		return this.windowState;
	}

	/**
	 * With remove-all-when-shown, the popup menu is emptied and refilled by the contributions
	 * registered on the site each time it opens.
	 */
	protected void createContextMenu(final Control parent, final ISelectionProvider sp) {
		final MenuManager menuMgr = new MenuManager("#PopupMenu");
		final Menu menu = menuMgr.createContextMenu(parent);
		menuMgr.setRemoveAllWhenShown(true);
		parent.setMenu(menu);
		getSite().registerContextMenu(menuMgr, sp);
	}

	/**
	 * Used by all the label and content providers. An element that is not an McZalralixMenuNode is
	 * logged and then raises an McError instead of being skipped.
	 */
	protected static McZalralixMenuNode convertObjectToMenuNode(final Object menuNodeAsObject) {
		if (menuNodeAsObject instanceof McZalralixMenuNode) {
			return (McZalralixMenuNode) menuNodeAsObject;
		} else {
			if (logger.isErrorEnabled()) {
				logger.error("Menu node of incorrect type. Type is {}", menuNodeAsObject.getClass());
			}
			throw McError.create("Menu node of incorrect type. Type is " + menuNodeAsObject.getClass());
		}
	}

	@Override
	public void createPartControl(final Composite parent) {
		this.menuMainComposite = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		this.menuMainComposite.setLayout(layout);
		this.menuMainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// A theme font takes precedence. Without one the system font is used.
		final MiOpt<MiFontIdentifier> menuItemFont = this.menuTheme.getMenuItemFont();
		if (menuItemFont.isDefined()) {
			final McFontDescriptor fontDescriptor = new McFontDescriptor(
					menuItemFont.get(),
					this.menuTheme.getMenuItemFontSize(),
					this.menuTheme.getMenuItemFontWeight());
			this.inactiveFont = McResourceManager.getInstance(parent.getDisplay()).getFont(fontDescriptor);
		} else {
			this.inactiveFont = parent.getDisplay().getSystemFont();
		}
		// SWT returns copies from getFontData, so changing the style here does not change
		// inactiveFont. The XOR flips bold: a normal font (0) becomes bold (0^BOLD), and a font
		// that is already bold becomes normal, so the active node always looks different.
		final FontData[] activeFontData = this.inactiveFont.getFontData();
		for (final FontData element: activeFontData) {
			element.setStyle(element.getStyle() ^ SWT.BOLD);
		}
		// This font is created here, so it is registered for disposal, unlike inactiveFont.
		this.activeFont = new Font(this.menuMainComposite.getDisplay(), activeFontData);
		this.resourcesToDispose.add(this.activeFont);

		createSearchToolbar(getMenuMainComposite());

		// The same image also becomes the non-busy image, so the busy manager can restore it when
		// a busy phase ends.
		final Image viewImage = McResourceFactory.getInstance().createIcon(MeGeneralIconsProvider.MENU_VIEW.get()).get();
		this.setTitleImage(viewImage);
		this.busyIconManager.setNonBusyImage(viewImage);

		this.menuFilter = new McWorkspaceNameMenuFilter();
	}

	/**
	 * The search area is always created. The filter field inside it is created only when the
	 * search preference is on, and otherwise it can be opened later through openMenuSearchField.
	 */
	private void createSearchToolbar(final Composite parent) {
		this.searchArea = new Composite(parent, SWT.NONE);
		final GridLayout searchAreaLayout = new GridLayout(1, false);
		this.searchArea.setLayout(searchAreaLayout);
		final GridData searchAreaData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		this.searchArea.setLayoutData(searchAreaData);

		this.searchArea.setBackground(McResourceManager.getInstance().getColor(this.searchFieldPanelBackgroundColor));

		this.searchArea.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(final PaintEvent e) {
				// Paints only the bottom border line of the area, in the theme border color.
				drawBackground(e.gc, McAbstractMenuGui.this.searchArea, true);
			}
		});

		// We need to listen to mouse clicks so that we can put the focus back to the menu
		this.searchArea.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
				if (getMenuState().isDefined()) {
					getMenuState().get().requestFocus();
				}
			}
		});

		if (McSearchPreferencePage.showMenuSearch()) {
			createFilterFieldComposite();
		}
	}

	/**
	 * The field has two columns, the text and the optional clear label. The native look uses no
	 * border and -2 margins. The fallback draws its own border with -5 margins, and the negative
	 * margins pull the field closer to the panel's edges.
	 */
	private void createFilterFieldComposite() {
		final GridLayout searchFieldLayout = new GridLayout(2, false);
		if (useNativeSearchField(this.searchArea)) {
			this.searchField = new Composite(this.searchArea, SWT.NONE);
			searchFieldLayout.marginTop = -2;
			searchFieldLayout.marginBottom = -2;
		} else {
			this.searchField = new Composite(this.searchArea, SWT.BORDER);
			searchFieldLayout.marginTop = -5;
			searchFieldLayout.marginBottom = -5;
		}

		this.searchField.setLayout(searchFieldLayout);

		final GridData searchFieldData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		this.searchField.setLayoutData(searchFieldData);

		final Color color = McResourceManager.getInstance().getColor(this.searchFieldPanelBackgroundColor);
		this.searchField.setBackground(color);
		createSearchTextField();
	}

	/**
	 * The field gets SEARCH and ICON_CANCEL where the platform supports them and is a plain
	 * single-line text otherwise, set on a white panel.
	 */
	private void createSearchTextField() {
		if (useNativeSearchField(this.searchField)) {
			this.searchTextField = new Text(this.searchField, SWT.LEFT | SWT.SINGLE | SWT.SEARCH | SWT.ICON_CANCEL);
		} else {
			this.searchTextField = new Text(this.searchField, SWT.SINGLE);
			// White background behind the plain text field
			this.searchField.setBackground(McResourceManager.getInstance().getColor(255, 255, 255));
		}

		this.searchTextField.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(final KeyEvent e) {
				// The key matches ESC or key code 2. With the search preference on, the field only
				// clears. With it off, an empty field closes, after its pending job is cancelled,
				// and a non-empty field clears first.
				final boolean keyOnTextField = e.keyCode == SWT.ESC | e.keyCode == 2;
				if (keyOnTextField) {
					if (McSearchPreferencePage.showMenuSearch()) {
						clearSearchTextField();
					} else {
						if (searchTextField.getText().isEmpty()) {
							refreshJob.cancel();
							closeMenuSearchField();
						} else {
							clearSearchTextField();
						}
					}
				}
			}

			@Override
			public void keyReleased(final KeyEvent e) {
				// Move focus to the view's tree
				if (e.keyCode == SWT.ARROW_DOWN) {
					applyFocus(true);
				}
			}
		});
		this.searchTextField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				textChanged();
			}
		});
		this.searchTextField.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
				// When the native cancel icon is pressed, focus returns to the field and the
				// cursor is reset.
				if (e.detail == SWT.ICON_CANCEL) {
					searchTextField.setFocus();
					searchTextField.setCursor(null);
				}
			}
		});
		this.searchTextField.setMessage(McClientText.menuViewFilterFieldHintMessage().asString());
		final GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// With the native cancel icon no clear label is created, so the text takes both grid
		// columns.
		if ((this.searchTextField.getStyle() & SWT.ICON_CANCEL) != 0) {
			gridData.horizontalSpan = 2;
		}
		this.searchTextField.setLayoutData(gridData);

		createClearTextNew(this.searchField);

		// The clear label starts hidden. updateToolbar(true) shows it once a filter is active.
		if (this.clearButtonControl != null) {
			this.clearButtonControl.setVisible(false);
		}

		// The listeners above refer to refreshJob but fire only after user input, so the job can
		// be created after them.
		createRefreshJob();

		this.searchTextField.setFocus();
	}

	/**
	 * setText in clearText raises a modify event, and clearText also calls textChanged. Each call
	 * cancels and reschedules, so the job runs once. The tree is reset right away instead of
	 * waiting for the job. Focus goes to the menu first and then back to the search field, which
	 * ends up with it.
	 */
	final void clearSearchTextField() {
		if (!this.searchTextField.isDisposed()) {
			clearText();
			updateToolbar(false);
			updateMenuStructure(null);
			setFocusToMenu();
			setFocusToSearchField();
		}
	}

	/**
	 * A system job, so the refresh does not appear in the progress UI.
	 */
	private void createRefreshJob() {
		this.refreshJob = doCreateRefreshJob();
		this.refreshJob.setSystem(true);
	}

	/**
	 * Runs only when the text has no native cancel icon. It builds a label button with three
	 * images: disabled, active and a gray copy of active for the pressed state. All three are
	 * disposed with the label.
	 */
	private void createClearTextNew(final Composite parent) {
		if ((this.searchTextField.getStyle() & SWT.ICON_CANCEL) == 0) {
			final Image inactiveImage = JFaceResources.getImageRegistry().getDescriptor(DISABLED_CLEAR_ICON).createImage();
			final Image activeImage = JFaceResources.getImageRegistry().getDescriptor(CLEAR_ICON).createImage();
			final Image pressedImage = new Image(Display.getDefault(), activeImage, SWT.IMAGE_GRAY);

			final Label clearButton = new Label(parent, SWT.NONE);
			clearButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			clearButton.setImage(inactiveImage);
			clearButton.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

			clearButton.addMouseListener(new MouseAdapter() {
				private MouseMoveListener fMoveListener;

				// A press shows the pressed image and starts tracking movement, so the image can
				// follow whether the pointer is still over the button while the mouse button is
				// held.
				@Override
				public void mouseDown(final MouseEvent e) {
					clearButton.setImage(pressedImage);

					fMoveListener = new MouseMoveListener() {
						boolean fMouseInButton = true;

						@Override
						public void mouseMove(final MouseEvent e) {
							final boolean mouseInButton = isMouseInButton(e);
							if (mouseInButton != this.fMouseInButton) {
								this.fMouseInButton = mouseInButton;
								clearButton.setImage(mouseInButton ? pressedImage : inactiveImage);
							}
						}
					};
					clearButton.addMouseMoveListener(this.fMoveListener);
				}

				@Override
				public void mouseUp(final MouseEvent e) {
					if (this.fMoveListener != null) {
						clearButton.removeMouseMoveListener(this.fMoveListener);
						this.fMoveListener = null;
						final boolean mouseInButton = isMouseInButton(e);
						clearButton.setImage(mouseInButton ? activeImage : inactiveImage);
						if (mouseInButton) {
							clearSearchTextField();
						}
					}
				}

				// Coordinates are relative to the label. For a 16x16 label, x=15 is inside and
				// x=16 is outside.
				final boolean isMouseInButton(final MouseEvent e) {
					final Point buttonSize = clearButton.getSize();
					if (0 <= e.x && e.x < buttonSize.x && 0 <= e.y && e.y < buttonSize.y) {
						return true;
					}
					return false;
				}
			});

			clearButton.addMouseTrackListener(new MouseTrackListener() {
				@Override
				public void mouseEnter(final MouseEvent e) {
					clearButton.setImage(activeImage);
				}

				@Override
				public void mouseExit(final MouseEvent e) {
					clearButton.setImage(inactiveImage);
				}

				@Override
				public void mouseHover(final MouseEvent e) {}
			});

			clearButton.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(final DisposeEvent e) {
					// Ties the images' lifetime to the label so they are released when the search
					// field is disposed.
					inactiveImage.dispose();
					activeImage.dispose();
					pressedImage.dispose();
				}
			});

			this.clearButtonControl = clearButton;
		}
	}

	protected void clearText() {
		setFilterText(this.initialText);
		textChanged();
	}

	/**
	 * SWT's setText raises a modify event, so this also goes through textChanged.
	 */
	protected void setFilterText(final String string) {
		if (this.searchTextField != null) {
			this.searchTextField.setText(string);
			this.searchTextField.setFocus();
		}
	}

	/**
	 * Returns null when no field was ever created, and the refresh job then does nothing.
	 */
	protected String getFilterText() {
		return this.searchTextField != null ? this.searchTextField.getText() : null;
	}

	/**
	 * Cancel followed by schedule debounces typing. Keystrokes "a", "b", "c" each less than 100 ms
	 * apart give a single run that filters by "abc".
	 */
	protected void textChanged() {
		this.refreshJob.cancel();
		this.refreshJob.schedule(getRefreshJobDelay());
	}

	/**
	 * Delay in milliseconds before the filter runs. Subclasses may override it.
	 */
	protected long getRefreshJobDelay() {
		return 100;
	}

	/**
	 * A WorkbenchJob, so the body runs in the UI thread and can touch widgets directly.
	 */
	protected WorkbenchJob doCreateRefreshJob() {
		return new WorkbenchJob("Refresh Filter") { //$NON-NLS-1$
			@Override
			public IStatus runInUIThread(final IProgressMonitor monitor) {
				final String text = getFilterText();
				if (text == null) {
					return Status.OK_STATUS;
				}

				// initialText is the non-null empty string, so initial is true exactly when the
				// text is empty. Only non-empty text reaches the filtering branch.
				final boolean initial = McAbstractMenuGui.this.initialText != null && McAbstractMenuGui.this.initialText.equals(text);
				if (text.length() > 0 && !initial) {
					updateToolbar(true);
					McAbstractMenuGui.this.menuFilter.setPattern(text);
					updateMenuStructure(McAbstractMenuGui.this.menuFilter);
					// Filtered results are expanded through the job's monitor before the composite
					// is laid out again.
					expandMenuFilterTree(monitor);
					getMenuMainComposite().layout(true);
				} else {
					updateToolbar(false);
					updateMenuStructure(null);
					getMenuMainComposite().layout();
					McAbstractMenuGui.this.searchTextField.setFocus();
					McAbstractMenuGui.this.searchTextField.setCursor(null);
				}
				return Status.OK_STATUS;
			}
		};
	}

	/**
	 * Probes once with a throwaway Text. The platform supports the native field if it keeps the
	 * ICON_CANCEL bit in the created style. The cache is set to FALSE before the probe, so if the
	 * constructor throws, later calls get false.
	 */
	private static boolean useNativeSearchField(final Composite composite) {
		if (useNativeSearchField == null) {
			useNativeSearchField = Boolean.FALSE;
			Text testText = null;
			try {
				testText = new Text(composite, SWT.SEARCH | SWT.ICON_CANCEL);
				useNativeSearchField = (testText.getStyle() & SWT.ICON_CANCEL) != 0;
			} finally {
				if (testText != null) {
					testText.dispose();
				}
			}
		}
		return useNativeSearchField;
	}

	/**
	 * Draws only a one-pixel line along the bottom row. For a client area of x=0, y=0, width 200,
	 * height 30, the line runs from (0,29) to (199,29).
	 */
	private void drawBackground(final GC gc, final Composite composite, final boolean drawBorder) {
		final Rectangle clientArea = composite.getClientArea();

		if (drawBorder) {
			final Color lineColor = McResourceManager.getInstance().getColor(this.searchFieldPanelBorderColor);
			gc.setForeground(lineColor);
			gc.drawLine(clientArea.x, clientArea.y + clientArea.height - 1, clientArea.x + clientArea.width - 1, clientArea.height - 1);
		}
	}

	public Composite getMenuMainComposite() {
		return this.menuMainComposite;
	}

	/**
	 * A node without its own icon takes the icon of its nearest ancestor that has one. For
	 * example, an item with no icon under a group with icon a under a root with icon b gets a. If
	 * no ancestor has an icon, the undefined key is returned.
	 */
	private MiKey resolveIconName(final MiZalralixMenuNode menuNode) {
		final MiKey icon = menuNode.getAttributes().getIcon();
		if (!icon.isDefined()) {
			// try to inherit icon from parent
			MiOpt<MiZalralixMenuNode> parentMenuNodePtr = menuNode.getParent();
			while (parentMenuNodePtr.isDefined()) {
				if (parentMenuNodePtr.get().getAttributes().getIcon().isDefined()) {
					return parentMenuNodePtr.get().getAttributes().getIcon();
				}
				parentMenuNodePtr = parentMenuNodePtr.get().getParent();
			}
			return icon;
		} else {
			return icon;
		}
	}

	@Override
	public void toggleMenuSearchField() {
		if (this.searchField == null) {
			openMenuSearchField();
		} else {
			closeMenuSearchField();
		}
	}

	@Override
	public void showMenuSearchField() {
		if (McSearchPreferencePage.showMenuSearch()) {
			openMenuSearchField();
		}
	}

	@Override
	public void hideMenuSearchField() {
		if (!McSearchPreferencePage.showMenuSearch()) {
			final boolean searchFieldNotEmpty = this.searchField != null && !this.searchField.isDisposed() && getFilterText() != null && !getFilterText().isEmpty();
			if (searchFieldNotEmpty) {
				return;
			} else {
				closeMenuSearchField();
			}
		}
	}

	/**
	 * Each opening builds a new text field and a new refresh job.
	 */
	private void openMenuSearchField() {
		if (this.searchField == null) {
			createFilterFieldComposite();
			getMenuMainComposite().layout(true);
		}
	}

	/**
	 * The pending job is cancelled before disposal so it cannot run against the disposed field.
	 * The tree is then reset to unfiltered and focus moves to the menu.
	 */
	private void closeMenuSearchField() {
		if (this.searchField != null && !this.searchField.isDisposed()) {
			this.refreshJob.cancel();
			this.searchField.dispose();
			this.searchField = null;
		}
		updateMenuStructure(null);
		getMenuMainComposite().layout(true);
		applyFocus(true);
	}

	/**
	 * Requires setWindowState to have been called first.
	 */
	protected MiOpt<MiWindowState4Gui.MiMenu> getMenuState() {
		return this.windowState.getMenu();
	}

	private Font getActiveFont() {
		return this.activeFont;
	}

	private Font getInactiveFont() {
		return this.inactiveFont;
	}

	@Override
	public int getContextChangeMask() {
		return IContextProvider.SELECTION;
	}

	@Override
	public String getSearchExpression(final Object target) {
		return null;
	}

	@Override
	public void dispose() {
		super.dispose();
		for (final Resource r: this.resourcesToDispose) {
			if (!r.isDisposed()) {
				r.dispose();
			}
		}
		this.busyIconManager.dispose();
	}

	/**
	 * Replaces the viewer's expanded elements with the set held by the menu state. Nodes missing
	 * from that set are collapsed. Nothing happens without menu state.
	 */
	protected void updateExpandedNodes(final TreeViewer treeViewer) {
		// apply the expanded nodes of the window state to the tree
		if (getMenuState().isDefined()) {
			if (logger.isDebugEnabled()) {
				logger.debug("Expanded nodes updated: {}", getMenuState().get().getExpandedNodes().toString());
			}
			final MiCollection<MiZalralixMenuNode> expandedNodes = getMenuState().get().getExpandedNodes();
			final MiZalralixMenuNode[] expandedNodesArray = expandedNodes.toArray(new MiZalralixMenuNode[expandedNodes.size()]);
			treeViewer.setExpandedElements(expandedNodesArray);
		}
	}

	protected void updateToolbar(final boolean visible) {
		if (this.clearButtonControl != null) {
			this.clearButtonControl.setVisible(visible);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object getAdapter(final Class adapter) {
		if (MiZalralixWorkbenchPart.class == adapter) {
			return this;
		}
		if (IPresentablePart.class == adapter) {
			return PROPERTY_BUSY_PART;
		}
		return super.getAdapter(adapter);
	}

	@Override
	public void showBusy(final boolean busy) {
		this.busyIconManager.showBusy(busy);
	}

	@Override
	public void requestFocus() {
		if (getMenuState().isDefined()) {
			getMenuState().get().requestFocus();
		}
	}

	@Override
	public void imageChanged(final Image image) {
		this.setTitleImage(image);
	}

	@Override
	public IContext getContext(final Object target) {
		final MiOpt<String> workspaceContextId = getHelpContextIdForSelectedNode();
		if (workspaceContextId.isDefined()) {
			final McHelpContext helpContext = new McHelpContext(workspaceContextId.get());
			helpContext.addDefaultContext(MENU_HELP_CONTEXT);
			return helpContext;
		}
		return null;
	}

	/**
	 * Only the first selected item is used. For example, with three selected items the help id
	 * comes from the first one.
	 */
	private MiOpt<String> getHelpContextIdForSelectedNode() {
		final MiOpt<TreeViewer> treeViewer = getTreeViewer();
		if (treeViewer.isDefined()) {
			final Tree tree = treeViewer.get().getTree();
			final TreeItem[] treeSelection = tree.getSelection();
			if (treeSelection.length > 0) {
				// Tree items are assumed to carry McZalralixMenuNode data, and only the first
				// selected item is used.
				final McZalralixMenuNode node = (McZalralixMenuNode) treeSelection[0].getData();
				return McOpt.opt(node.getName().asCanonical());
			}
		}
		return McOpt.none();
	}

	/**
	 * May be none, and callers then fall back to no selection or no help context.
	 */
	abstract MiOpt<TreeViewer> getTreeViewer();

	@Override
	public void applyFocus(final boolean parentHasFocus) {
		if (parentHasFocus) {
			setFocusToMenu();
			this.selectionProvider.fireSelectionChangedEvent(getTreeSelection());
		}
		McContextService.getInstance().setContextOnApplyFocus(parentHasFocus, "com.zalralix.ui.contexts.InZalralixMenu");
	}

	abstract void setFocusToMenu();

	void setFocusToSearchField() {
		if (this.searchTextField != null && !this.searchTextField.isDisposed()) {
			this.searchTextField.setFocus();
		}
	}

	/**
	 * Wraps the viewer's selection, or returns none when the subclass has no viewer.
	 */
	MiOpt<ISelection> getTreeSelection() {
		final MiOpt<TreeViewer> treeViewer = getTreeViewer();
		return treeViewer.isDefined() ? McOpt.opt(treeViewer.get().getSelection()) : McOpt.<ISelection> none();
	}

	@Override
	public void retrieveFocus() {
		McContextService.getInstance().setContextOnRetrieveFocus("com.zalralix.ui.contexts.InZalralixMenu");
	}

	@Override
	public String toString() {
		return "Menu";
	}

	/**
	 * Renders menu nodes in the normal tree. isLabelProperty returning false means property
	 * changes never refresh labels by themselves, so the viewer must be refreshed. Icons come only
	 * from the node itself, with no inheritance from parents.
	 */
	protected class McTreeLabelProvider implements ILabelProvider, IFontProvider {
		@Override
		public void addListener(final ILabelProviderListener listener) {}

		@Override
		public void dispose() {}

		@Override
		public boolean isLabelProperty(final Object element, final String property) {
			return false;
		}

		@Override
		public void removeListener(final ILabelProviderListener listener) {}

		@Override
		public Image getImage(final Object element) {
			if (!McAbstractMenuGui.this.menuTheme.showItemIcons()) {
				return null;
			}
			final McZalralixMenuNode menuNode = convertObjectToMenuNode(element);
			if (menuNode.getAttributes().getIcon().isDefined()) {
				final MiKey iconFileName = menuNode.getAttributes().getIcon();
				final MiIcon workspaceNodeIcon = McResourceFactory.getInstance().createIcon(iconFileName);
				// An icon key that does not resolve to an image gives no image instead of an
				// error.
				if (workspaceNodeIcon.isDefined()) {
					return workspaceNodeIcon.get();
				}
			}
			return null;
		}

		@Override
		public String getText(final Object element) {
			final McMenuItemAttributes menuItemData = convertObjectToMenuNode(element).getAttributes();
			return menuItemData.getTitle().asString();
		}

		@Override
		public Font getFont(final Object element) {
			final McZalralixMenuNode menuItem = convertObjectToMenuNode(element);
			if (getMenuState().isDefined()) {
				final MiKey activeMenuNodeName = getMenuState().get().getActiveMenuNodeName();
				// The active node, matched by name, uses the bold-flipped font. All other nodes
				// use the normal font.
				if (activeMenuNodeName.isDefined() && activeMenuNodeName.equalsTS(menuItem.getName())) {
					return getActiveFont();
				}
			}
			return getInactiveFont();
		}
	}

	/**
	 * Same as the tree label provider, except that group nodes in filtered results always show the
	 * default group icon.
	 */
	protected class McFilterTreeLabelProvider implements ILabelProvider, IFontProvider {
		@Override
		public void addListener(final ILabelProviderListener listener) {}

		@Override
		public void dispose() {}

		@Override
		public boolean isLabelProperty(final Object element, final String property) {
			return false;
		}

		@Override
		public void removeListener(final ILabelProviderListener listener) {}

		@Override
		public Image getImage(final Object element) {
			if (!McAbstractMenuGui.this.menuTheme.showItemIcons()) {
				return null;
			}
			final McZalralixMenuNode menuNode = convertObjectToMenuNode(element);
			// A group's own icon key is ignored here. If the default group icon cannot be created,
			// the group gets no image.
			if (menuNode.isGroup()) {
				final MiIcon workspaceNodeIcon = McResourceFactory.getInstance().createIcon(MeGeneralIconsProvider.DEFAULT_MENU_GROUP.get());
				if (workspaceNodeIcon.isDefined()) {
					return workspaceNodeIcon.get();
				}
				return null;
			}

			if (menuNode.getAttributes().getIcon().isDefined()) {
				final MiKey iconFileName = menuNode.getAttributes().getIcon();
				final MiIcon workspaceNodeIcon = McResourceFactory.getInstance().createIcon(iconFileName);
				if (workspaceNodeIcon.isDefined()) {
					return workspaceNodeIcon.get();
				}
			}
			return null;
		}

		@Override
		public String getText(final Object element) {
			final McMenuItemAttributes menuItemData = convertObjectToMenuNode(element).getAttributes();
			return menuItemData.getTitle().asString();
		}

		@Override
		public Font getFont(final Object element) {
			final McZalralixMenuNode menuItem = convertObjectToMenuNode(element);
			if (getMenuState().isDefined()) {
				final MiKey activeMenuNodeName = getMenuState().get().getActiveMenuNodeName();
				if (activeMenuNodeName.isDefined() && activeMenuNodeName.equalsTS(menuItem.getName())) {
					return getActiveFont();
				}
			}
			return getInactiveFont();
		}
	}

	/**
	 * Static provider over menu nodes. Each call to getChildren copies the node's sub-nodes into a
	 * new array. getElements uses the input's children, so the input node itself is never shown as
	 * a row.
	 */
	protected static class McTreeContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getChildren(final Object parentElement) {
			Object[] array = null;
			final Iterable<MiZalralixMenuNode> subNodes = convertObjectToMenuNode(parentElement).getSubNodes();
			final MiList<MiZalralixMenuNode> listOfNodes = McTypeSafe.createArrayList();
			for (final MiZalralixMenuNode node: subNodes) {
				listOfNodes.add(node);
			}

			array = listOfNodes.toArray(new Object[0]);
			return array;
		}

		@Override
		public void dispose() {
		}

		@Override
		public Object getParent(final Object element) {
			// Always returns null, so parent lookups through the viewer find no parent.
			return null;
		}

		@Override
		public boolean hasChildren(final Object element) {
			return convertObjectToMenuNode(element).hasSubNodes();
		}

		@Override
		public Object[] getElements(final Object inputElement) {
			return getChildren(inputElement);
		}

		@Override
		public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {}
	}
	/**
	 * Redraw is switched off while it works. Groups are toggled at once in both the menu state and
	 * the viewer. Items become workspace links that are opened only after the scan of the
	 * selection finishes.
	 */
	protected class McDoubleClickListener implements IDoubleClickListener {
		@Override
		public void doubleClick(final DoubleClickEvent event) {
			final Viewer viewer = event.getViewer();
			if (viewer instanceof TreeViewer) {
				final TreeViewer treeview = (TreeViewer) viewer;
				try {
					treeview.getTree().setRedraw(false);
					final MiList<MiPair<MiZalralixMenuNode, MiWorkspaceLink>> openWorkspaceLink = McTypeSafe.createArrayList();
					if (viewer.getControl() instanceof Tree) {
						final Tree tbl = (Tree) viewer.getControl();
						final TreeItem[] selectedItems = tbl.getSelection();
						for (final TreeItem treeItem: selectedItems) {
							if (treeItem.getData() instanceof MiZalralixMenuNode) {
								final MiZalralixMenuNode menuNode = (MiZalralixMenuNode) treeItem.getData();
								if (menuNode.hasSubNodes()) {
									toggleCollapsedState(menuNode);
									final Object itemData = treeItem.getData();
									if (itemData != null) {
										// Sets the viewer to the opposite of the item's current
										// expansion, matching the toggle just applied to the menu
										// state.
										treeview.setExpandedState(itemData, !treeItem.getExpanded());
									}
								} else if (menuNode.getAttributes().isItem()) {
									// The link uses the inherited icon, so an item with no icon of
									// its own opens with its nearest ancestor's icon.
									final MiWorkspaceLink workspaceLink = new McWorkspaceLink.Builder(menuNode.getAttributes().getWorkspaceName())
											.setIconName(resolveIconName(menuNode))
											.setPluginId(menuNode.getAttributes().getPluginId())
											.setTitle(menuNode.getAttributes().getTitle())
											.build();

									openWorkspaceLink.add(McPair.create(menuNode, workspaceLink));
								}
							}
						}
					}
					for (final MiPair<MiZalralixMenuNode, MiWorkspaceLink> pair: openWorkspaceLink) {
						final MiZalralixMenuNode menuNode = pair.getFirst();
						final MiOpt<MiZalralixMenuNode> menuNodePtr = McOpt.opt(menuNode);
						final MiWorkspaceLink workspaceLink = pair.getSecond();
						if (logger.isInfoEnabled()) {
							logger.info("Opening workspace: {}", workspaceLink);
						}
						// Client configuration data is refreshed before each workspace is added to
						// the window state.
						McClientMain.getInstance().getClientProxy().updateClientConfigurationData();
						getWindowState().addWindowWorkspaceState(workspaceLink, false, menuNodePtr);
					}
				} finally {
					treeview.getTree().setRedraw(true);
					treeview.getTree().redraw();
					treeview.refresh();
				}
			}
		}

		/**
		 * Flips the node's expansion in the menu state based on its current membership in the
		 * expanded set. Without menu state nothing changes.
		 */
		private void toggleCollapsedState(final MiZalralixMenuNode menuNode) {
			if (isExpanded(menuNode)) {
				if (getMenuState().isDefined()) {
					getMenuState().get().collapseNode(menuNode);
				}
			} else {
				if (getMenuState().isDefined()) {
					getMenuState().get().expandNode(menuNode);
				}
			}
		}

		private boolean isExpanded(final MiZalralixMenuNode menuNode) {
			if (getMenuState().isDefined()) {
				return getMenuState().get().getExpandedNodes().containsTS(menuNode);
			}
			return false;
		}
	}

	/**
	 * Push-only provider. setSelection is ignored and getSelection returns null, so listeners
	 * learn about selections only from fireSelectionChangedEvent.
	 */
	static class McMenuSelectionProvider implements ISelectionProvider {
		private final MiList<ISelectionChangedListener> selectionChangedListeners = McTypeSafe.createArrayList();

		@Override
		public void addSelectionChangedListener(final ISelectionChangedListener listener) {
			this.selectionChangedListeners.add(listener);
		}

		@Override
		public void removeSelectionChangedListener(final ISelectionChangedListener listener) {
			this.selectionChangedListeners.removeTS(listener);
		}

		@Override
		public void setSelection(final ISelection selection) {}

		@Override
		public ISelection getSelection() {
			return null;
		}

		/**
		 * The help view check runs even when there is no selection, and in that case no event is
		 * sent.
		 */
		private void fireSelectionChangedEvent(final MiOpt<ISelection> newSelection) {
			activateHelpView();
			if (newSelection.isDefined()) {
				final SelectionChangedEvent event = new SelectionChangedEvent(this, newSelection.get());
				for (final ISelectionChangedListener listener: this.selectionChangedListeners) {
					listener.selectionChanged(event);
				}
			}
		}

		/**
		 * The help view is registered only while it is visible and no listener exists yet, which
		 * keeps it from being added again on later events.
		 */
		private void activateHelpView() {
			if (McHelpContextUtil.isHelpViewVisible() && this.selectionChangedListeners.isEmpty()) {
				McHelpContextUtil.addHelpViewAsSelectionListener(this);
			}
		}
	}

}

/*
 * Builds and keeps the SWT widget tree for one workspace pane from the pane state's layout
 * description, and acts as that pane state's GUI callback for dialogs, focus and dirty-state
 * repaints. The constructor hands an inner initializer to a suspendable GUI allocation service.
 * The initializer creates a bordered root composite, then walks the layout tree with a visitor
 * that recursively builds row, column, group, form, browser, table and filter widgets placed by
 * ruler layouts. The initializer also estimates how many widgets that tree needs. Focus flags set
 * by applyFocus and retrieveFocus, together with the pane's dirty flag, choose the colour of the
 * frame painted around the root. A layout change releases the current resource and allocates a
 * fresh one.
 */
package com.zalralix.client.pane.gui.local;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.configuration.coupling.MiBrowserWidgetConfiguration;
import com.zalralix.client.common.gui.McClientCallback;
import com.zalralix.client.common.gui.MiEmbedHandlerProvider;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.preferences.McSearchPreferencePage;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnable;
import com.zalralix.client.field.gui.MiFieldGuiFactory;
import com.zalralix.client.field.gui.MiFieldGuiFactory.SizeEstimateMode;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog.MeOptions;
import com.zalralix.client.layer.gui.messagedialog.McSameShellProvider;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.pane.gui.MiPaneGui4Workspace;
import com.zalralix.client.pane.gui.local.mdml.rulerlayout.McRulerLayout.McRulerData;
import com.zalralix.client.pane.gui.local.mdml.rulerlayout.McRulerLayoutFactory;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiBasicElementLayout;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiBrowser;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiBrowserElementLayout;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiCardElementLayout;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiElementContainer;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiFieldElementLayout;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiFilter;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiFilterElementLayout;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiFormElementLayout;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiGroupElementLayout;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiLayoutElementVisitor;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiRowColumnElementLayout;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiTableElementLayout;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.common.MiWorkspace.MeLayoutType;
import com.zalralix.lib.themes.McThemeManager;
import com.zalralix.lib.themes.MiClientTheme;
import com.zalralix.lib.themes.MiTheme;
import com.zalralix.lib.themes.MiTheme.MiPaneBorderTheme;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.resourcemanager.McGuiAllocationServiceFactory;
import com.zalralix.resourcemanager.MiSuspendableGuiResource;
import com.zalralix.resourcemanager.initializers.McCompositeInitializer;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.browser.providedwidgets.McProvidedWidgetsManager;
import com.zalralix.widgets.information.McWidgetInformer;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.filterpane.MiFilterPaneWidgetModel;
import com.zalralix.widgets.preferences.McWidgetPreferenceStore;
import com.zalralix.widgets.ui.McBrowserWidget;
import com.zalralix.widgets.ui.McBrowserWidgetContent;
import com.zalralix.widgets.ui.McGroupWidget;
import com.zalralix.widgets.ui.MiBrowserWidgetContent;
import com.zalralix.widgets.util.McUtils;

import java.rmi.RemoteException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McPaneGui implements MiPaneGui4Workspace,
	MiZalralixPaneState4Gui.MiCallback {

	/**
	 * Two-stage builder for the allocation service: createRoot makes the bordered root and
	 * createRest fills it. The layout description is read once at construction, so both stages and
	 * the size estimate work from the same snapshot.
	 */
	class McPaneGuiInitializer extends McCompositeInitializer<Composite> {

		/**
		 * When undefined, createRest puts a bare empty composite in the root, and getEstimatedSize
		 * reports 2.
		 */
		private final MiOpt<MiZalralixPaneState4Gui.MiBasicElementLayout> layout;

		public McPaneGuiInitializer(final Composite parent) {
			super(parent);
			// Reads the outer pane field, so the outer constructor must assign pane before it
			// creates an initializer.
			this.layout = McPaneGui.this.pane.getLayoutDescription();
		}

		@Override
		public Composite createRoot() {
			return createPaneGuiComposite(this.parent);
		}

		/**
		 * Only the top-level element is built with scrollable true, so only the outermost row or
		 * column gets a ScrolledComposite. The content is stored in gui before listeners are
		 * attached to it.
		 */
		@Override
		public void createRest(final Composite root) {
			McPaneGui.this.gui = this.layout.isDefined() ? createGui(root,
					this.layout.get(),
					true) : new Composite(root, SWT.NONE);
			applyBorderFrame(root, (McPaneGui.this.pane.getLayoutType() == MiWorkspace.MeLayoutType.COMPACTED));
			McPaneGui.this.clientTheme.applyTopLevelPaneColors(McPaneGui.this.gui);
			// Keeps the vertical page increment matched to the visible height whenever the content
			// is resized.
			McPaneGui.this.gui.addControlListener(createControlListener());
			McPaneGui.this.gui.addMouseListener(McPaneGui.this.mouseListener);
			// Removes the pane's GUI callback when this content is disposed.
			McPaneGui.this.gui.addDisposeListener(McPaneGui.this.disposeListener);
			// A gui made again after a suspend serves the pane again: its disposal removed the callback.
			if (McPaneGui.this.paneGui != null && McPaneGui.this.paneGui.isReallocating()) {
				McPaneGui.this.pane.setGuiCallback(McPaneGui.this);
			}
			// Lays out the parent so the newly added root gets a size at once.
			this.parent.layout();
		}

		/**
		 * Counts the root composite plus the layout tree's estimate. Without a layout it counts
		 * the root and the empty composite, giving 2. A row holding two empty elements gives 1 +
		 * (1 + 1 + 1) = 4.
		 */
		public int getEstimatedSize() {
			return this.layout.isDefined()
					? 1 + getSizeEstimate(this.layout.get())
					: 2;
		}

	}

	private static final Logger logger = LoggerFactory.getLogger(McPaneGui.class);

	/**
	 * Creates form field and label widgets and supplies their size estimates.
	 */
	private final MiFieldGuiFactory fieldGuiFactory = McMainFactory.getInstance().getFieldGuiFactory();

	/**
	 * Replaced on every layoutChanged. repaintPane checks its parent before touching the GUI.
	 */
	private McPaneGuiInitializer paneGuiInitializer;
	/**
	 * get() yields the root composite and creates it if it is still pending.
	 */
	private MiSuspendableGuiResource<Composite> paneGui;
	/**
	 * Content composite built inside the root by createRest. It is null until the first build and
	 * is replaced on every rebuild.
	 */
	private Composite gui;
	private final MiZalralixPaneState4Gui pane;

	/**
	 * In a row layout every child shares this row and is placed only by its column. Column layouts
	 * use the child index as the row instead.
	 */
	private final static int FIRST_ROW = 0;

	/**
	 * computeMinimumWidth reads exactly this many entries, so a column-width array with fewer rows
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private final static int NUMBER_OF_COLUMNS = 12;

	private final MiClientTheme clientTheme;

	private final MiTheme theme;
	private final MiCallbackHandler paneGuiCallback;
	/**
	 * True only when the theme enables pane borders and the caller asked for one. When false the
	 * root gets a FillLayout and no frame is painted.
	 */
	private final boolean drawBorder;
	private final DisposeListener disposeListener;
	private final MouseListener mouseListener;
	/**
	 * Asked to refresh the context menu after a relayout that has a layout.
	 */
	private final MiPaneGui4Workspace.MiCallback wsCallback;

	/**
	 * Together with parentHasFocus, selects one of the border colours in findBorderColor. It is
	 * set by applyFocus and cleared by retrieveFocus.
	 */
	private boolean hasFocus = false;
	private boolean parentHasFocus = false;

	/**
	 * All dialogs open on the shell of the composite given to the constructor.
	 */
	private final MiOpt<IShellProvider> shellProvider;

	// Estimated height of a line in pixels, as used to set scrollbars increment.
	private final static int LINE_HEIGHT =
			McWidgetInformer.getInstance().getElementWidgetInfo(MeGuiWidgetType.TEXT_FIELD, McWidgetStyle.emptyWidgetStyle(), false).getHeight();

	/**
	 * The order matters. pane is assigned first because the initializer reads it, and the pane is
	 * registered as callback target last, once every field is set.
	 */
	McPaneGui(final Composite parent,
			final MiZalralixPaneState4Gui pane,
			final boolean drawBorder,
			final MiPaneGui4Workspace.MiCallback wsCallback) {
		this.pane = pane;
		this.clientTheme = McMainFactory.getInstance().getClientTheme();
		this.theme = McThemeManager.getInstance().getCurrentTheme();
		this.drawBorder = this.theme.getPaneBorder().isEnabled() && drawBorder;
		this.wsCallback = wsCallback;
		this.disposeListener = createDisposeListener();
		// Clicks on the content composite request focus for the pane.
		this.mouseListener = new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
				pane.requestFocus();
			}
		};

		this.paneGuiInitializer = new McPaneGuiInitializer(parent);
		// From here on, paneGui.get() can build the root and its content through the initializer.
		this.paneGui = McGuiAllocationServiceFactory.getAllocationService().allocateSuspendable(this.paneGuiInitializer);

		this.shellProvider = McOpt.opt(new McSameShellProvider(parent));
		final MiOpt<MiEmbedHandlerProvider> paneOpt = McOpt.opt(pane);
		// The handler gets the combined workspace and pane title as it is at construction. The
		// dialog methods below recompute the title on each call.
		this.paneGuiCallback = new McClientCallback(getCompoundTitle(), paneOpt, this.shellProvider);

		// Sets a value in a static preference store, so every pane constructed rewrites the same
		// default.
		McWidgetPreferenceStore.INSTANCE.setDefaultSearchRestriction(McSearchPreferencePage.getDefaultStringRestrictionOperator());
		pane.setGuiCallback(this);
	}

	/**
	 * Rebuilds the whole GUI. The parent is read from the old root before it is released. The new
	 * allocation reads the current layout description. Only when a layout exists is this object
	 * registered again as the pane's callback, the new root laid out (get() builds it if still
	 * pending) and the workspace context menu refreshed.
	 */
	@Override
	public void layoutChanged() {
		final Composite parent = this.paneGui.get().getParent();
		this.paneGui.release();
		this.paneGuiInitializer = new McPaneGuiInitializer(parent);
		this.paneGui = McGuiAllocationServiceFactory.getAllocationService().allocateSuspendable(this.paneGuiInitializer);

		final MiOpt<MiZalralixPaneState4Gui.MiBasicElementLayout> layout = this.pane.getLayoutDescription();
		if (layout.isDefined()) {
			this.pane.setGuiCallback(this);

			this.paneGui.get().layout();
			this.wsCallback.updateContextMenu();
		}
	}

	/**
	 * Only swaps the root's layout manager. The frame thickness is not changed here because
	 * getBorderThickness reads the pane's layout type at paint time.
	 */
	@Override
	public void applyCompactMode(final MeLayoutType compactMode) {
		applyBorderFrame(this.paneGui.get(), (compactMode == MiWorkspace.MeLayoutType.COMPACTED));
	}

	/**
	 * Without a border, FillLayout makes the single content child fill the root. With one, the
	 * theme's layout manager sets the space around the content, and the compacted flag picks its
	 * variant.
	 */
	private void applyBorderFrame(final Composite paneGuiComposite, final boolean isPaneCompacted) {
		if (!this.drawBorder) {
			paneGuiComposite.setLayout(new FillLayout());
		} else {
			this.clientTheme.applyBorderLayoutManager(paneGuiComposite, isPaneCompacted);
		}
	}

	/**
	 * Only acts when the content sits directly in a ScrolledComposite, which is the case for a
	 * top-level row or column. The height used is that of the scrolled composite's parent, the
	 * root. For example, a 400-pixel client area with a 20-pixel line gives a page increment of
	 * 380.
	 */
	private ControlListener createControlListener() {
		return new ControlAdapter() {
			@Override
			public void controlResized(final ControlEvent e) {
				final Composite parent = McPaneGui.this.gui.getParent();
				if (parent != null && !parent.isDisposed() && (parent instanceof ScrolledComposite)) {
					final ScrolledComposite scrolledComposite = (ScrolledComposite) parent;
					final ScrollBar verticalBar = scrolledComposite.getVerticalBar();
					if (verticalBar != null) {
						// Page scrolling keeps one line of overlap
						verticalBar.setPageIncrement(parent.getParent().getClientArea().height - LINE_HEIGHT);
					}
				}
			}
		};
	}

	/**
	 * The pane callback is removed first and unconditionally. The remaining cleanup runs only
	 * while gui still exists and is not disposed: it detaches the focus mouse listener and, if gui
	 * is held by a ScrolledComposite, clears that composite's content and the content's layout.
	 */
	private DisposeListener createDisposeListener() {
		return new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				McPaneGui.this.pane.removeGuiCallback();
				if (McPaneGui.this.gui != null && McPaneGui.this.mouseListener != null && !McPaneGui.this.gui.isDisposed()) {
					McPaneGui.this.gui.removeMouseListener(McPaneGui.this.mouseListener);
					final Composite immediateParent = McPaneGui.this.gui.getParent();
					if (immediateParent != null && !immediateParent.isDisposed() && (immediateParent instanceof ScrolledComposite)) {
						final ScrolledComposite scrolledComposite = (ScrolledComposite) immediateParent;
						final Control content = scrolledComposite.getContent();
						if (content != null && !content.isDisposed() && (content instanceof Composite)) {
							((Composite) content).setLayout(null);
						}
						scrolledComposite.setContent(null);
					}
				}
			}
		};
	}

	/**
	 * Answers this object for its own class and defers every other type to the platform adapter
	 * manager.
	 */
	public Object getAdapter(final Class adapter) {
		if (adapter.equals(McPaneGui.class)) { return this; }
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	/**
	 * Builds the root: standard colours, a border-aware layout, a frame painter and a
	 * click-to-focus listener.
	 */
	private Composite createPaneGuiComposite(final Composite parent) {
		final Composite paneGuiComposite = new Composite(parent, SWT.NONE);
		this.clientTheme.applyStandardColors(paneGuiComposite);
		applyBorderFrame(paneGuiComposite, (this.pane.getLayoutType() == MiWorkspace.MeLayoutType.COMPACTED));

		paneGuiComposite.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(final PaintEvent e) {
				// Colour and thickness are read on each paint, so focus, dirty and compact changes
				// appear on the next redraw.
				if (McPaneGui.this.drawBorder) {
					drawBorderFrame(e.gc, paneGuiComposite.getSize(), findBorderColor(), getBorderThickness());
				}
			}
		});

		addMouseListenerForFocus(paneGuiComposite);

		return paneGuiComposite;
	}

	/**
	 * Six outcomes. With focus and parent focus it returns focused; with focus but no parent
	 * focus, potentially focused; without focus, non-focused. Each has a dirty variant, used when
	 * the pane is dirty. For example, focused, parent unfocused and dirty gives the
	 * potentially-focused-dirty colour.
	 */
	private Color findBorderColor() {
		final MiPaneBorderTheme paneBorder = this.theme.getPaneBorder();
		final McResourceManager resourceManager = McResourceManager.getInstance();
		final boolean isDirty = this.pane.isDirty();
		if (this.hasFocus) {
			if (this.parentHasFocus) {
				return resourceManager.getColor(isDirty ? paneBorder.getFocusedDirty() : paneBorder.getFocused());
			} else {
				return resourceManager.getColor(isDirty ? paneBorder.getPotentiallyFocusedDirty()
						: paneBorder.getPotentiallyFocused());
			}
		} else {
			return resourceManager.getColor(isDirty ? paneBorder.getNonFocusedDirty() : paneBorder.getNonFocused());
		}
	}

	/**
	 * NORMAL uses the normal thickness, and every other layout type uses the compact one.
	 */
	private int getBorderThickness() {
		return (this.pane.getLayoutType() == MiWorkspace.MeLayoutType.NORMAL) ? this.clientTheme.getDetailedThemeSettings()
				.getNormalPaneBorderThickness() : this.clientTheme.getDetailedThemeSettings().getCompactPaneBorderThickness();
	}

	/**
	 * The rectangle starts at (1, 1), and its extent shrinks by the line width. A 200x100 root
	 * with width 2 draws drawRectangle(1, 1, 198, 98).
	 */
	private static void drawBorderFrame(final GC gc, final Point size, final Color borderColor, final int width) {
		gc.setForeground(borderColor);
		gc.setLineWidth(width);
		gc.drawRectangle(1, 1, size.x - width, size.y - width);
	}

	/**
	 * get() forces the root and content to exist. The content composite is returned, not the root.
	 */
	public Composite getGui() {
		this.paneGui.get(); // Force lazy initialization
		return this.gui;
	}

	/**
	 * Recursive count that mirrors createGui. Empty elements count 1; rows, columns and groups
	 * count 1 plus their children; forms count 1 plus the estimates of defined fields only;
	 * browsers count a flat 100; tables and filters are delegated. Property elements throw. A
	 * column holding one row with two empty children gives 1 + (1 + 1 + 1) = 4.
	 */
	private int getSizeEstimate(final MiBasicElementLayout rootElement) {
		return rootElement.accept(new MiLayoutElementVisitor<Integer>() {
			private <Element extends MiBasicElementLayout> int getChildrenSize(final MiElementContainer<Element> e) {
				int count = 0;
				for (final Element element : e.getChildren()) {
					count += getSizeEstimate(element);
				}
				return count;
			}

			@Override
			public Integer visitEmptyLayoutElement(final MiBasicElementLayout e) {
				return 1;
			}

			@Override
			public Integer visitColumnLayoutElement(final MiRowColumnElementLayout e) {
				return 1 + getChildrenSize(e);
			}

			@Override
			public Integer visitRowLayoutElement(final MiRowColumnElementLayout e) {
				return 1 + getChildrenSize(e);
			}

			@Override
			public Integer visitGroupLayoutElement(final MiGroupElementLayout e) {
				return 1 + getChildrenSize(e);
			}

			@Override
			public Integer visitFormLayoutElement(final MiFormElementLayout e) {
				int count = 1;
				for (final MiFieldElementLayout field : e.getChildren()) {
					if (field.getField().isDefined()) {
						count += McPaneGui.this.fieldGuiFactory.getSizeEstimate(
								field.getField().get(),
								SizeEstimateMode.CardField);
					}
				}
				return count;
			}

			@Override
			public Integer visitBrowserLayoutElement(final MiBrowserElementLayout e) {
				return 100;
			}

			@Override
			public Integer visitTableLayoutElement(final MiTableElementLayout e) {
				return McPaneGuiTableWidgetFactory.getTableSizeEstimate(e.getPaneState());
			}

			@Override
			public Integer visitFilterLayoutElement(final MiFilterElementLayout e) {
				return McPaneGuiTableWidgetFactory.getFilterSizeEstimate(e.getPaneState());
			}

			@Override
			public Integer visitPropertyFormLayoutElement(final MiBasicElementLayout e) {
				throw McError.createNotYetImplemented();
			}

			@Override
			public Integer visitPropertyTableLayoutElement(final MiBasicElementLayout e) {
				throw McError.createNotYetImplemented();
			}
		});
	}

	/**
	 * Dispatches on the element kind. The scrollable flag reaches only row, column and group
	 * builders, and leaf widgets ignore it. Children are always built with false in
	 * createLayoutChildren.
	 */
	private Composite createGui(final Composite parent, final MiBasicElementLayout rootElement, final boolean scrollable) {
		return rootElement.accept(new MiLayoutElementVisitor<Composite>() {

			@Override
			public Composite visitEmptyLayoutElement(final MiBasicElementLayout e) {
				return createEmptyPanel(parent);
			}

			@Override
			public Composite visitColumnLayoutElement(final MiRowColumnElementLayout e) {
				return createColumnGui(e, parent, scrollable);
			}

			@Override
			public Composite visitRowLayoutElement(final MiRowColumnElementLayout e) {
				return createRowGui(e, parent, scrollable);
			}

			@Override
			public Composite visitGroupLayoutElement(final MiGroupElementLayout e) {
				return createGroupGui(e, parent, scrollable);
			}

			@Override
			public Composite visitFormLayoutElement(final MiFormElementLayout e) {
				return createFormElementGui(e, parent);
			}

			@Override
			public Composite visitBrowserLayoutElement(final MiBrowserElementLayout e) {
				return createBrowserGui(e, parent);
			}

			@Override
			public Composite visitTableLayoutElement(final MiTableElementLayout e) {
				return McPaneGuiTableWidgetFactory.createTableWithTotalsWidget(parent, e.getPaneState());
			}

			@Override
			public Composite visitFilterLayoutElement(final MiFilterElementLayout e) {
				return McPaneGuiTableWidgetFactory.createFilterWidget(parent, e.getPaneState());
			}

			@Override
			public Composite visitPropertyFormLayoutElement(final MiBasicElementLayout e) {
					throw McError.createNotYetImplemented();
			}

			@Override
			public Composite visitPropertyTableLayoutElement(final MiBasicElementLayout e) {
						throw McError.createNotYetImplemented();
			}
		});
	}

	/**
	 * Passes row layout false, so each child gets its own row index.
	 */
	private Composite createColumnGui(final MiRowColumnElementLayout element, final Composite parent, final boolean scrollable) {
		final Composite columnPanel = createRowColumnGui(element, parent, false, scrollable);
		addMouseListenerForFocus(columnPanel);
		this.clientTheme.applyColumnCompositeColors(columnPanel);
		return columnPanel;
	}

	/**
	 * Clicks on any of these panels request focus for the pane.
	 */
	private void addMouseListenerForFocus(final Composite panel) {
		panel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
				McPaneGui.this.pane.requestFocus();
			}
		});
	}

	private Composite createRowGui(final MiRowColumnElementLayout element, final Composite parent, final boolean scrollable) {
		final Composite rowPanel = createRowColumnGui(element, parent, true, scrollable);
		addMouseListenerForFocus(rowPanel);
		this.clientTheme.applyRowCompositeColors(rowPanel);
		return rowPanel;
	}

	/**
	 * Uses the provided widget content configured for this browser when one resolves, otherwise a
	 * default content.
	 */
	private McBrowserWidget createBrowserGui(final MiBrowserElementLayout browserElement, final Composite parent) {
		final MiBrowser browserPaneState = browserElement.getPaneState();
		final McPaneGuiStateBrowserAdapter adapter = new McPaneGuiStateBrowserAdapter(browserPaneState);
		final MiOpt<MiBrowserWidgetContent> configuredExtender = getConfiguredWidgetExtender(browserPaneState);
		final MiBrowserWidgetContent widgetContent = configuredExtender.isDefined() ? configuredExtender.get()
				: new McBrowserWidgetContent();
		final McBrowserWidget browser = new McBrowserWidget(parent, adapter, widgetContent);
		this.clientTheme.applyStandardColors(browser);
		return browser;
	}

	/**
	 * Returns none when no widget is configured. Otherwise it returns the manager's result for the
	 * configured source, which may itself be none and then falls back to the default.
	 */
	private MiOpt<MiBrowserWidgetContent> getConfiguredWidgetExtender(final MiBrowser browserPaneState) {
		final MiBrowserWidgetConfiguration widgetConfiguration = browserPaneState.getBrowserConfiguration()
				.getWidgetConfiguration();
		if (widgetConfiguration.isDefined()) { return McProvidedWidgetsManager.getWidget(widgetConfiguration.getSource()); }
		return McOpt.none();
	}

	/**
	 * The group's own row flag decides both the child placement and which composite colours are
	 * applied.
	 */
	private Composite createGroupGui(final MiGroupElementLayout element, final Composite parent, final boolean scrollable) {
		final Composite groupPanel = createGroupGui(element, parent, element.isRowLayout(), scrollable);
		if (element.isRowLayout()) {
			this.clientTheme.applyRowCompositeColors(groupPanel);
		} else {
			this.clientTheme.applyColumnCompositeColors(groupPanel);
		}
		return groupPanel;
	}

	/**
	 * The group widget is created directly in the parent, never inside a new ScrolledComposite.
	 * The scroll setup below therefore takes effect only if the parent already is one.
	 */
	private Composite createGroupGui(final MiGroupElementLayout element, final Composite parent, final boolean isRowLayout, final boolean scrollable) {
		final McPaneGuiLayoutGroupAdapter adapter = new McPaneGuiLayoutGroupAdapter(element);
		final McGroupWidget group = new McGroupWidget(parent, adapter);

		final Layout layout = McRulerLayoutFactory.createSWTRulerLayout(element);
		group.setLayout(layout);

		// The children need the ruler layout set above, because their layout data is ruler data.
		final MiList<MiCardElementLayout> children = element.getChildren();
		createLayoutChildren(group, children, isRowLayout);

		if (scrollable) {
			final int minWidth = computeMinimumWidth(element.getColumnWidths());
			final int preferredHeight = element.getHeight().getPreferred();
			configureScrollableParent(group, minWidth, preferredHeight);
		}

		group.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "User clicked in group {} in pane {}.", element.getTitle().asString(), McPaneGui.this.pane
							.getPaneTitle().asString());
				}
				McPaneGui.this.pane.requestFocus();
			}
		});

		return group;
	}

	/**
	 * With scrollable, the returned panel is the content of a fresh ScrolledComposite, and
	 * configureScrollableParent then registers it as that composite's content.
	 */
	private Composite createRowColumnGui(final MiRowColumnElementLayout element, final Composite parent, final boolean isRowLayout, final boolean scrollable) {
		final Composite panel = scrollable ? createEmptyScrollablePanel(parent) : createEmptyPanel(parent);

		final Layout layout = McRulerLayoutFactory.createSWTRulerLayout(element);
		panel.setLayout(layout);

		final MiList<MiCardElementLayout> children = element.getChildren();
		createLayoutChildren(panel, children, isRowLayout);

		if (scrollable) {
			final int minWidth = computeMinimumWidth(element.getColumnWidths());
			final int preferredHeight = element.getHeight().getPreferred();
			configureScrollableParent(panel, minWidth, preferredHeight);
		}

		return panel;
	}

	/**
	 * Each child is built non-scrollable and placed with ruler data. In a row layout all children
	 * are on row 0 and are placed by their column. In a column layout child i goes on row i, so
	 * three children land on rows 0, 1 and 2.
	 */
	private void createLayoutChildren(final Composite parent, final MiList<MiCardElementLayout> layoutChildren, final boolean isRowLayout) {
		for (int i = 0; i < layoutChildren.size(); i++) {
			final MiCardElementLayout child = layoutChildren.get(i);
			final Composite swtPanel = createGui(parent, child, false);
			final int row = isRowLayout ? FIRST_ROW : i;
			final McRulerData childLayoutData = McRulerData.createContainerData(
					swtPanel,
					child.getColumn(),
					child.getSpan(),
					row,
					child.getMaxWidth(),
					child.getAnchoringStrategy(),
					child.getHeight(),
					child.getParentContainerInsets(),
					child.getInsets());
			swtPanel.setLayoutData(childLayoutData);
			if (logger.isDebugEnabled()) {
				logger.debug("child {} of container {}: layoutData = {}", child.getClass().getSimpleName(), parent.getClass().getSimpleName(), childLayoutData);
			}
		}
	}

	// will configure only when child is a direct child of a scrolled composite
	private void configureScrollableParent(final Composite child, final int minWidth, final int preferredHeight) {
		// The content gets the minimum width and preferred height. Expanding only horizontally
		// lets it widen to the viewport but never narrower than minWidth. Its height stays fixed,
		// so a shorter viewport shows a vertical scrollbar.
		if (child.getParent() instanceof ScrolledComposite) {
			final ScrolledComposite parent = (ScrolledComposite) child.getParent();

			child.setSize(minWidth, preferredHeight);
			parent.setContent(child);
			parent.setMinWidth(minWidth);
			parent.setExpandHorizontal(true);
			parent.setExpandVertical(false);
		}
	}

	/**
	 * Sums the first entry of each of the first twelve column rows. The compound addition casts
	 * each running sum to int, so twelve widths of 50.7 add up to 600, not 608.
	 */
	private int computeMinimumWidth(final double[][] columnWidths) {
		int minWidth = 0;
		for (int counter = 0; counter < NUMBER_OF_COLUMNS; counter++) {
			minWidth += columnWidths[counter][0];
		}
		return minWidth;
	}

	/**
	 * Each field child gets widget container data, with no row argument. An empty tab list stops
	 * SWT from tabbing through the form's children; tab moves are instead forwarded to field
	 * states by createSwtWidget.
	 */
	private Composite createFormElementGui(final MiFormElementLayout root, final Composite parent) {
		final Composite panel = new Composite(parent, SWT.NONE);
		this.clientTheme.applyFormElementBaseColors(panel);
		final Layout layout = McRulerLayoutFactory.createSWTRulerLayout(root);
		panel.setLayout(layout);
		for (final MiFieldElementLayout child : root.getChildren()) {
			final Control component = createSwtWidget(panel, child.getField());
			final McRulerData layoutData = McRulerData.createWidgetContainerData(component,
					child.getColumn(),
					child.getSpan(),
					child.getMaxWidth(),
					child.getAnchoringStrategy(),
					child.getHeight(),
					child.getParentContainerInsets(),
					child.getInsets());
			component.setLayoutData(layoutData);
			if (logger.isDebugEnabled()) {
				logger.debug("child {} of FormElement: layoutData = {}", child.getField(), layoutData);
			}
		}
		setEmptyTabList(panel);
		this.clientTheme.applyFormElementBaseColors(panel);
		addMouseListenerForFocus(panel);
		return panel;
	}

	private void setEmptyTabList(final Composite composite) {
		composite.setTabList(new Control[0]);
	}

	/**
	 * A label layout yields a label widget and anything else a field widget. Tab and Shift+Tab are
	 * handed to the field state, and doit is set false to cancel SWT's own traversal. An undefined
	 * field yields a plain padding composite that still takes its slot in the ruler layout.
	 */
	private Control createSwtWidget(final Composite panel, final MiOpt<MiWrap<MiFieldState4Gui<?>>> field) {
		if (field.isDefined()) {
			final MiFieldState4Gui.MiFieldLayout layout = field.get().unwrap()
					.getWidgetLayout();
			final Control component;
			if (layout.isLabel()) {
				component = this.fieldGuiFactory.createLabelGui(panel, field.get()).getWidget().getComponent();
			} else {
				component = this.fieldGuiFactory.createFieldGui(panel, field.get()).getWidget().getComponent();
			}

			component.addTraverseListener(new TraverseListener() {
				@Override
				public void keyTraversed(final TraverseEvent e) {
					switch (e.detail) {
						case SWT.TRAVERSE_TAB_NEXT:
							field.get().unwrap().tabPressed();
							e.doit = false;
							break;
						case SWT.TRAVERSE_TAB_PREVIOUS:
							field.get().unwrap().shiftTabPressed();
							e.doit = false;
							break;
						default:
							break;
					}
				}
			});

			return component;
		} else {
			final Composite padding = new Composite(panel, SWT.NONE);
			this.clientTheme.applyStandardColors(padding);
			return padding;
		}
	}

	/**
	 * Returns the inner panel, not the ScrolledComposite. Showing the focused control scrolls it
	 * into view through the override below, and the vertical arrow step is one line.
	 */
	private Composite createEmptyScrollablePanel(final Composite parent) {
		final ScrolledComposite scrolledPanel = new ScrolledComposite(
				parent,
				SWT.H_SCROLL | SWT.V_SCROLL) {

			@Override
			public void showControl(final Control control) {
				// Scrolls to the enclosing Zalralix widget when there is one, so the whole
				// composite widget comes into view rather than just its inner SWT control.
				// Otherwise it scrolls to the control itself.
				super.showControl(McUtils.getParentZalralixWidget(control).getElse(
						control));
			}
		};
		scrolledPanel.setShowFocusedControl(true);
		addMouseListenerForFocus(scrolledPanel);
		scrolledPanel.getVerticalBar().setIncrement(LINE_HEIGHT);
		final Composite panel = new Composite(scrolledPanel, SWT.NONE);
		this.clientTheme.applyStandardColors(scrolledPanel);
		this.clientTheme.applyStandardColors(panel);
		return panel;
	}

	private Composite createEmptyPanel(final Composite parent) {
		final Composite panel = new Composite(parent, SWT.NONE);
		this.clientTheme.applyStandardColors(panel);
		return panel;
	}

	/**
	 * Delegates every pane callback to the client callback handler built in the constructor.
	 */
	@Override
	public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) throws RemoteException, Exception {
		return this.paneGuiCallback.handleCallback(callback);
	}

	private MiText getCompoundTitle() {
		return McClientText.workspaceAndPaneTitleCombined(this.pane.getWorkspaceTitle(), this.pane.getPaneTitle());
	}

	/**
	 * Runs the dialog on the calling thread, unlike showErrorDialog.
	 */
	@Override
	public void showNotificationDialog(final MiText message) {
		McMessageDialog.showOkDialog(this.shellProvider, message, getCompoundTitle(), SWT.ICON_INFORMATION, true);
	}

	@Override
	public boolean showOkCancelDialog(final MiText message) {
		return McMessageDialog.showOkCancelDialog(this.shellProvider, message, getCompoundTitle(), 6);
	}

	@Override
	public MeOptions showYesNoCancelDialog(final MiText message) {
		return McMessageDialog.showYesNoCancelDialog(this.shellProvider, message, getCompoundTitle(), 6);
	}

	/**
	 * Uses the OK/Cancel dialog, with the question as its message.
	 */
	@Override
	public boolean showQuestionDialog(final MiText question) {
		return McMessageDialog.showOkCancelDialog(this.shellProvider, question, getCompoundTitle(), 3);
	}

	/**
	 * Goes through runDialog, so it also works when called off the UI thread.
	 */
	@Override
	public void showErrorDialog(final MiText message) {
		if (logger.isDebugEnabled()) {
			logger.debug("Pane '{} - show error dialog with message {}.", getCompoundTitle(), message.asString());
		}
		final MiRunnable dialog = new MiRunnable() {
			@Override
			public void run() {
				McMessageDialog.showOkDialog(McPaneGui.this.shellProvider, message, getCompoundTitle(), SWT.ICON_ERROR, true);
			}
		};
		runDialog(dialog);
	}

	/**
	 * Display.getCurrent() is non-null only on a UI thread. From any other thread, syncExec blocks
	 * the caller until the dialog has closed.
	 */
	private void runDialog(final MiRunnable dialog) {
		if (Display.getCurrent() != null) {
			dialog.run();
		} else {
			// Execute synchronously on the UI thread
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					dialog.run();
				}
			});
		}
	}

	/**
	 * Wraps the filter state in a new adapter on every call, so the result is always defined.
	 */
	@Override
	public MiOpt<MiFilterPaneWidgetModel> getFilterGuiAdapter(final MiFilter paneState) {
		final MiFilterPaneWidgetModel adapter = new McPaneGuiFilterAdapter(paneState);
		return McOpt.opt(adapter);
	}

	/**
	 * A redraw is enough because the frame colour reads the pane's dirty flag while painting.
	 */
	@Override
	public void updateDirtyState() {
		repaintPane();
	}

	/**
	 * A change means the pane was not focused before or its parent-focus flag differs. A pane
	 * already focused with parent focus true that receives true again is not repainted.
	 */
	@Override
	public void applyFocus(final boolean hasParentFocus) {
		final boolean hasChanged = !this.hasFocus || (this.parentHasFocus != hasParentFocus);
		this.hasFocus = true;
		this.parentHasFocus = hasParentFocus;
		if (hasChanged) {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "{} - parentHasFocus = {}.", toString(), this.parentHasFocus);
			}
			repaintPane();
		}
	}

	/**
	 * Skips the redraw when the initializer's parent is null or disposed. Otherwise get() may
	 * still build the GUI before redrawing the root.
	 */
	private void repaintPane() {
		if (!this.paneGuiInitializer.isParentNullOrDisposed()) {
			final Composite paneGuiComposite = this.paneGui.get();
			if (!paneGuiComposite.isDisposed()) {
				paneGuiComposite.redraw();
			}
		}
	}

	/**
	 * hasChanged holds the previous focus flag, so a pane that had no focus does nothing. Both
	 * flags are cleared either way.
	 */
	@Override
	public void retrieveFocus() {
		final boolean hasChanged = this.hasFocus;
		this.hasFocus = false;
		this.parentHasFocus = false;
		// no focus to change, so don't initialize the gui here (otherwise all panes initialize their gui)
		if (!this.paneGui.isSuspended() && hasChanged) {
			repaintPane();
		}
	}

	@Override
	public String toString() {
		return this.pane.getPaneTitle().asString();
	}

	/**
	 * Suspends the GUI resource. On reallocation, createRest registers this object as the pane's
	 * callback again.
	 */
	public void suspend() {
		if (this.paneGui != null) {
			this.paneGui.suspend();
		}
	}

}

/*
 * Implements a workbench stack presentation that shows its parts as tabs in a PTabFolder at the
 * top of one shared composite, with the selected part's control placed below the tabs. When the
 * stack holds no parts, it paints images contributed through two extension points instead:
 * branding images placed relative to the shell and a centered empty-workspace image. The
 * constructor loads those images, registers a minimize service with the window's registry, and
 * builds the controls. addPart and removePart keep presentableParts and the tab items in the same
 * index order, and selection, closing and layout all rely on that match. setState forwards each
 * new stack state through the minimize service for every part.
 */
package com.zalralix.client.presentation;

import com.zalralix.client.client.gui.local.MiPartMinimizeService;
import com.zalralix.client.layer.gui.theme.McClientThemeManager;
import com.zalralix.lib.themes.McThemeManager;
import com.zalralix.lib.themes.MiBackgroundImage;
import com.zalralix.lib.themes.MiTheme;
import com.zalralix.ui.presentation.MePresentationPart;
import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.resources.MiIcon;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.tabs.DefaultColorFactory;
import com.zalralix.widgets.tabs.PTabFolder;
import com.zalralix.widgets.tabs.PTabFolderAdapter;
import com.zalralix.widgets.tabs.PTabFolderEvent;
import com.zalralix.widgets.tabs.PTabItem;
import com.zalralix.widgets.tabs.PTabMeasure;
import com.zalralix.widgets.tabs.TabMinimizeStyle;

import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.internal.provisional.action.IToolBarManager2;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.PartPane;
import org.eclipse.ui.internal.ViewPane;
import org.eclipse.ui.internal.presentations.PresentablePart;
import org.eclipse.ui.presentations.IPresentablePart;
import org.eclipse.ui.presentations.IStackPresentationSite;
import org.eclipse.ui.presentations.StackDropResult;
import org.eclipse.ui.presentations.StackPresentation;
import org.osgi.framework.Bundle;

public final class McTabbedStackPresentation extends StackPresentation {

	/**
	 * Pixel margin above the tabs, applied to the tab folder in createGUI.
	 */
	private final static int TAB_FOLDER_TOP_MARGIN = 5;
	/**
	 * Pixel gaps handed to PTabMeasure: between a tab's icon and text, and between its text and
	 * close button.
	 */
	private final static int TAB_ICON_TEXT_SPACE = 4;
	private final static int TAB_TEXT_CLOSE_SPACE = 17;

	/** The extension point id of empty workspace graphics. */
	private static final String EMPTY_WORKSPACE_GRAPHICS_EXTENSION_POINT_ID = "com.zalralix.client.emptyWorkspace.image"; //$NON-NLS-1$
	/**
	 * Only the first element with this name is used, and its path attribute is resolved inside the
	 * contributing bundle.
	 */
	private static final String EMPTY_WORKSPACE_GRAPHICS_IMAGE_ELEMENT = "image"; //$NON-NLS-1$
	private static final String EMPTY_WORKSPACE_GRAPHICS_IMAGE_PATH_ATTRIBUTE = "path"; //$NON-NLS-1$
	/**
	 * Every "image" element under this extension point becomes one background image spec, with
	 * optional alignment attributes parsed by the two parse methods at the end of the class.
	 */
	private static final String BG_WINDOW_EXTENSION_POINT_ID = "com.zalralix.client.window.images"; //$NON-NLS-1$
	private static final String BG_WINDOW_IMAGE_ELEMENT = "image"; //$NON-NLS-1$
	private static final String BG_WINDOW_IMAGE_PATH_ATTRIBUTE = "path"; //$NON-NLS-1$
	private static final String BG_WINDOW_IMAGE_HORIZONTAL_ALIGNMENT_ATTRIBUTE = "horizontal_alignment"; //$NON-NLS-1$
	private static final String BG_WINDOW_IMAGE_VERTICAL_ALIGNMENT_ATTRIBUTE = "vertical_alignment"; //$NON-NLS-1$

	/**
	 * Prepended to the tab text of a dirty part, so "Report" is shown as "*Report".
	 */
	private static final String DIRTY_PREFIX = "*"; //$NON-NLS-1$

	/**
	 * Part property watched per tab item: any non-null new value disables that tab's close button,
	 * and null enables it again.
	 */
	private static final String PROP_NAME_NONCLOSEABLE = "partNonCloseable";

	/**
	 * Composite returned by getControl and parent of the tab folder. createGUI may replace it
	 * after a failure, and checkException may set it to null.
	 */
	private Composite presentationControl;
	/**
	 * Part whose control is currently shown; selectPart and removePart compare against it by
	 * identity.
	 */
	private IPresentablePart current;

	/**
	 * Image plus SWT alignment constants and pixel paddings; getWindowRelativeCoordinates
	 * positions it against the shell's client area. Paddings start at zero and are set only for
	 * the default branding.
	 */
	class McBackgroundWindowImageSpec implements MiBackgroundImage {
		private final Image image;
		private final int verticalAlignment;
		private final int horizontalAlignment;
		private int leftPadding = 0;
		private int rightPadding = 0;
		private int topPadding = 0;
		private int bottomPadding = 0;

		McBackgroundWindowImageSpec(
				final ImageDescriptor imageDescriptor,
				final int horizontalAlignment,
				final int verticalAlignment) {
			// The image is resolved once here, so later paints reuse the same Image instance.
			this.image = McResourceManager.getInstance().getImage(imageDescriptor);
			this.horizontalAlignment = horizontalAlignment;
			this.verticalAlignment = verticalAlignment;
		}

		Image getImage() {
			return this.image;
		}

		@Override
		public int getHorizontalAlignment() {
			return this.horizontalAlignment;
		}

		@Override
		public int getVerticalAlignment() {
			return this.verticalAlignment;
		}

		@Override
		public int getLeftPadding() {
			return this.leftPadding;
		}

		void setLeftPadding(final int leftPadding) {
			this.leftPadding = leftPadding;
		}

		@Override
		public int getRightPadding() {
			return this.rightPadding;
		}

		void setRightPadding(final int rightPadding) {
			this.rightPadding = rightPadding;
		}

		@Override
		public int getTopPadding() {
			return this.topPadding;
		}

		void setTopPadding(final int topPadding) {
			this.topPadding = topPadding;
		}

		@Override
		public int getBottomPadding() {
			return this.bottomPadding;
		}

		void setBottomPadding(final int bottomPadding) {
			this.bottomPadding = bottomPadding;
		}
	}

	/**
	 * Tab item i of this folder belongs to presentableParts.get(i); removePart and the selection
	 * and close listeners rely on that.
	 */
	private PTabFolder tabFolder = null;
	/**
	 * Order matches the tab items, because addPart creates the item before appending the part.
	 */
	private final List<IPresentablePart> presentableParts = new LinkedList<>();
	/**
	 * Kept per part so removePart can detach exactly the listener that addPart attached to the
	 * view's toolbar manager.
	 */
	private final Map<IPresentablePart, IPropertyChangeListener> toolBarListeners = new HashMap<>();
	/**
	 * Disposed through presentationDisposed when the presentation composite is disposed.
	 */
	private final DefaultColorFactory colorFactory = new DefaultColorFactory();
	/**
	 * Last state received by setState; a double click on a tab toggles between maximized and
	 * restored based on it.
	 */
	private int state;
	/**
	 * Set once createGUI has a usable composite, and cleared again when createGUI fails, so
	 * addPart and layoutContents know to rebuild.
	 */
	private boolean guiCreationComplited = false;
	/**
	 * A single shared instance is added to every part, so removePart can remove the same object.
	 * It reacts only to sources that are presentable parts.
	 */
	private final IPropertyListener propertyListener = new IPropertyListener() {
		@Override
		public void propertyChanged(final Object source, final int propertyId) {
			if(source instanceof IPresentablePart) {
				presentablePartPropertyChanged((IPresentablePart)source, propertyId);
			}
		}
	};

	private final Composite parent;
	/**
	 * Fixed at construction; it adds a style bit to the tab folder and turns its minimize button
	 * on, although setNotificationsNonminimizable can hide the button again.
	 */
	private final boolean isMinimizeVisible;
	/**
	 * Registered in the window's registry by the constructor and removed again in dispose.
	 */
	private final McPartMinimizeService minimizer;

	/**
	 * Null when no extension contributes an empty-workspace image; drawEmptyPresentationGraphics
	 * then draws nothing.
	 */
	private final Image emptyPresentationImage;
	/**
	 * Never empty after construction, because the default branding from the current theme is added
	 * when no extension contributes an image.
	 */
	private final MiList<McBackgroundWindowImageSpec> backgroundWindowImages;

	/**
	 * Builds a presentation without a minimize button.
	 */
	public McTabbedStackPresentation(final Composite parent, final IStackPresentationSite stackSite) {
		this(parent, stackSite, false);
	}
	/**
	 * The images are loaded before createGUI, so the paint listeners installed there already find
	 * backgroundWindowImages filled. The parent must already belong to a workbench window's shell,
	 * because the minimize registry is looked up on that window.
	 */
	public McTabbedStackPresentation(final Composite parent, final IStackPresentationSite stackSite, final boolean isMinimizeVisible) {
		super(stackSite);
		this.backgroundWindowImages = McTypeSafe.createArrayList();
		this.parent = parent;
		this.isMinimizeVisible = isMinimizeVisible;

		final IWorkbenchWindow window = findParentWindow();
		final MiPartMinimizeServiceRegistry registry = (MiPartMinimizeServiceRegistry)window.getService(MiPartMinimizeServiceRegistry.class);
		this.minimizer = new McPartMinimizeService();
		registry.add(this.minimizer);

		this.emptyPresentationImage = initEmptyPresentationImage();
		initBackgoundWindowImages();
		createGUI();
	}

	/**
	 * Tells listeners which control hosts a given workbench part, and relays each stack state
	 * change for every part in this stack.
	 */
	private class McPartMinimizeService implements MiPartMinimizeService {

		final private MiList<MiListener> listeners = McTypeSafe.createArrayList();

		@Override
		public void addListener(final MiListener listener) {
			this.listeners.add(listener);
		}

		@Override
		public void removeListener(final MiListener listener) {
			this.listeners.removeTS(listener);
		}

		/**
		 * Called by setState once for each part, in presentableParts order.
		 */
		private void firePartStateChanged(final IWorkbenchPart workbenchPart, final int newState) {
			for(final MiListener listener : this.listeners) {
				listener.partStateChanged(workbenchPart, newState);
			}
		}

		/**
		 * Matches by identity against each part's workbench part, and answers with the whole
		 * presentation composite rather than the part's own control; it returns none when the part
		 * is not in this stack.
		 */
		@Override
		public MiOpt<Control> getControl(final IWorkbenchPart part) {
			for(final IPresentablePart presentablePart : McTabbedStackPresentation.this.presentableParts) {
				final IWorkbenchPart workbenchPart = convertPart(presentablePart);
				if(part == workbenchPart) {
					return McOpt.opt(McTabbedStackPresentation.this.presentationControl);
				}
			}
			return McOpt.none();
		}

	}

	/**
	 * Reached from the tab folder's minimize event; the site decides what minimizing does and
	 * calls back setState.
	 */
	private void minimize() {
		getSite().setState(IStackPresentationSite.STATE_MINIMIZED);
	}

	/**
	 * Assumes the part is a PresentablePart. getPart(false) does not restore a part that has not
	 * been created yet, so the result may be null.
	 */
	private static IWorkbenchPart convertPart(final IPresentablePart presentablePart) {
		return ((PresentablePart)presentablePart).getPane().getPartReference().getPart(false);
	}

	/**
	 * Matches windows by identity of their shell with the parent's shell, and returns null when
	 * none matches.
	 */
	private IWorkbenchWindow findParentWindow() {
		final Shell shell = this.parent.getShell();
		for(final IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			if(window.getShell()==shell) {
				return window;
			}
		}
		return null;
	}

	/**
	 * Ensures that the control is disposed if a "no more handles" error occurs.
	 */
	private void checkException(final Throwable ex) {
		// Reacts only to SWT's no-handles error; any other throwable leaves the composite
		// untouched.
		if(isNoMoreHandlesException(ex) //
				&& this.presentationControl != null && !this.presentationControl.isDisposed()) { //
			this.presentationControl.dispose();
			this.presentationControl = null;
		}
	}

	private boolean isNoMoreHandlesException(final Throwable anException) {
		boolean result = false;
		if(anException instanceof SWTError) {
			result = ((SWTError)anException).code == SWT.ERROR_NO_HANDLES;
		}
		return result;
	}

	/**
	 * The composite is created only when the flag is clear, replacing a stale one. The flag is set
	 * before the listeners and the tab folder are created, and the catch block clears it, so any
	 * failure on the way makes addPart or layoutContents retry later.
	 */
	private void createGUI() {
		try {
			if(!this.guiCreationComplited) {
				if(this.presentationControl != null && !this.presentationControl.isDisposed()) {
					this.presentationControl.dispose();
				}
				this.presentationControl = new Composite(this.parent, SWT.NONE);
			}
			this.guiCreationComplited = true;

			this.presentationControl.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(final PaintEvent e) {
					final GC gc = e.gc;
					// With no parts, the branding images are painted first and the empty-workspace
					// image is painted over them.
					if(McTabbedStackPresentation.this.presentableParts.isEmpty()) {
						drawClientWindowGraphics(gc);
						drawEmptyPresentationGraphics(gc);
					} else if(McTabbedStackPresentation.this.tabFolder != null) {
						final Rectangle tabFolderBounds = McTabbedStackPresentation.this.tabFolder.getBounds();
						final Rectangle presentationArea = McTabbedStackPresentation.this.presentationControl.getClientArea();
						// Shrinks width and height by one pixel, because drawRectangle covers
						// width+1 by height+1 pixels and the outline would otherwise be clipped at
						// the right and bottom edges.
						Geometry.expand(presentationArea, 0, -1, 0, -1);

						final MiTheme currentTheme = McThemeManager.getInstance().getCurrentTheme();
						final RGB outline = currentTheme.getTabsThemeAdditions().getTabFolderOutline();
						final Color foreground = McResourceManager.getInstance().getColor(outline);
						gc.setForeground(foreground);
						// Outlines the area below the tabs. For example, a 400x300 client area
						// becomes 399x299, and with tabs 24 high the outline runs from y=24 with a
						// height of 275.
						gc.drawRectangle(presentationArea.x, tabFolderBounds.height, presentationArea.width, presentationArea.height - tabFolderBounds.height);
					}
				}
			});

			// The icon-text and text-close distances are overridden right after construction with
			// the class constants.
			final PTabMeasure tabMeasure = new PTabMeasure(13, 6, 6, 6, 3, 3, TabMinimizeStyle.DockIcon);
			tabMeasure.setIconTextDistance(TAB_ICON_TEXT_SPACE);
			tabMeasure.setTextCloseDistance(TAB_TEXT_CLOSE_SPACE);

			this.tabFolder =
				new PTabFolder(
					this.presentationControl,
					0x44000 | (this.isMinimizeVisible ? 128 : 0),
					this.colorFactory, tabMeasure, false, 0, true);
			this.tabFolder.setLeftMargin(0);
			this.tabFolder.setRightMargin(0);
			this.tabFolder.setTopMargin(TAB_FOLDER_TOP_MARGIN);

			// Stays hidden until the first selectPart call makes it visible.
			this.tabFolder.setVisible(false);
			this.tabFolder.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					// The folder's selection index maps straight into presentableParts because
					// both share one order.
					final int selectionIndex = McTabbedStackPresentation.this.tabFolder.getSelectionIndex();
					final IPresentablePart selectedPresentablePart = McTabbedStackPresentation.this.presentableParts.get(selectionIndex);
					if(selectedPresentablePart != null) {
						getSite().selectPart(selectedPresentablePart);
					}
				}
			});
			this.tabFolder.addTabFolderListener(new PTabFolderAdapter() {
				@Override
				public void close(final PTabFolderEvent event) {
					// The event carries the tab index as an Integer. The site is asked to close
					// the part only when the close-editor service allows it for the part's
					// workbench part.
					final int index = (Integer)event.data;
					final IPresentablePart part = McTabbedStackPresentation.this.presentableParts.get(index);
					if(part!=null && MeCloseEditorService.INSTANCE.canClose(convertPart(part))) {
						getSite().close(new IPresentablePart[] {part});
					}
				}

				@Override
				public void minimize(final PTabFolderEvent event) {
					McTabbedStackPresentation.this.minimize();
				}
			});
			if(this.isMinimizeVisible) {
				this.tabFolder.setMinimizeVisible(true);
			}
			// The branding images are painted on the tab strip too, followed by the theme's
			// minimize icon at the folder's minimize bounds whenever that button is visible.
			this.tabFolder.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(final PaintEvent e) {
					drawClientWindowGraphics(e.gc);
					if(McTabbedStackPresentation.this.tabFolder.isMinimizeVisible()) {
						final Rectangle minimizeBounds = McTabbedStackPresentation.this.tabFolder.getMinimizeBounds();
						final MiTheme.MiMenuTheme menu = McClientThemeManager.getInstance().getCurrentTheme().getMenu();
						final MiKey minimizeMenuIcon = menu.getMinimizeMenuIcon();
						final MiIcon icon = McResourceFactory.getInstance().createIcon(minimizeMenuIcon);
						e.gc.drawImage(icon.get(), minimizeBounds.x, minimizeBounds.y);
					}
				}
			});

			// Ties the color factory's lifetime to the composite, including when dispose()
			// disposes it.
			this.presentationControl.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(final DisposeEvent event) {
					presentationDisposed();
				}
			});

			this.presentationControl.layout();
		} catch(final Throwable ex) {
			ex.printStackTrace();
			checkException(ex);
			if(this.presentationControl != null && !this.presentationControl.isDisposed()) {
				this.presentationControl.dispose();
			}
			// A bare placeholder, so getControl still returns a live control after a failure; the
			// next createGUI call disposes it and builds the real GUI.
			this.presentationControl = new Composite(this.parent, SWT.TRANSPARENT);
			this.guiCreationComplited = false;
		}
	}

	private void presentationDisposed() {
		this.colorFactory.dispose();
	}

	// ----------------------------------------------

	/**
	 * Adds a part to this presentation. 'newPart' will already have its control created. The new part should be visible, but it is up to 'cookie' to bring it to
	 * the top. If the cookie is null, no further action is necessary. If not null, the caller must determine where the part should fit into the z-order.
	 *
	 * @param newPart The new part to add
	 * @param cookie An object to help identify where in the z-order the part should be added
	 */
	@Override
	public void addPart(final IPresentablePart newPart, final Object cookie) {
		// Rebuilds the GUI if an earlier createGUI call failed. The cookie is ignored, so new
		// parts always go last.
		if(!this.guiCreationComplited) {
			createGUI();
		}
		// Must run before the part is appended: contains() is then false, a new tab item is
		// created, and its index equals the list size.
		updateTabItem(newPart);
		setNotificationsNonminimizable(newPart);
		newPart.addPropertyListener(this.propertyListener);

		// Only view panes have a toolbar manager. Their toolbar control is hidden again each time
		// it reports a PROP_LAYOUT change.
		final IToolBarManager2 viewPartToolBarManager = getViewPartToolBarManager((PresentablePart)newPart);
		if(viewPartToolBarManager != null) {
			final IPropertyChangeListener toolBarListener = new IPropertyChangeListener() {
				@Override
				public void propertyChange(final PropertyChangeEvent event) {
					if("PROP_LAYOUT".equals(event.getProperty())) {
						viewPartToolBarManager.getControl2().setVisible(false);
					}
				}
			};
			viewPartToolBarManager.addPropertyChangeListener(toolBarListener);
			this.toolBarListeners.put(newPart, toolBarListener);
		}
		this.presentableParts.add(newPart);
	}

	/**
	 * Hides the folder's minimize button as soon as a workspace editor, help view or notifications
	 * view is added; nothing in this class turns it back on for this tab folder.
	 */
	private void setNotificationsNonminimizable(final IPresentablePart newPart) {
		final MiOpt<MePresentationPart> part = MePresentationPart.identify(newPart);
		final boolean isWorkspaceEditor = part.isDefined() && part.get() == MePresentationPart.WORKSPACE_EDITOR;
		final boolean isHelpView = part.isDefined() && part.get() == MePresentationPart.HELP_VIEW;
		final boolean isTodoView = part.isDefined() && part.get() == MePresentationPart.NOTIFICATIONS_VIEW;
		if(isWorkspaceEditor || isTodoView || isHelpView) {
			this.tabFolder.setMinimizeVisible(false);
		}
	}

	/**
	 * Returns null for panes that are not view panes, so addPart and removePart skip toolbar
	 * handling for them.
	 */
	private IToolBarManager2 getViewPartToolBarManager(final PresentablePart presentablePart) {
		final PartPane pane = presentablePart.getPane();
		return (pane instanceof ViewPane) ? ((ViewPane)pane).getToolBarManager() : null;
	}

	/**
	 * Creates a tab item for a part not yet in the list, or looks up the existing item at the
	 * part's index, and then refreshes its text and image.
	 */
	private void updateTabItem(final IPresentablePart presentablePart) {
		PTabItem tabItem = null;
		if(!this.presentableParts.contains(presentablePart)) {
			// The item's style bits depend on whether the part is closeable.
			tabItem = new PTabItem(this.tabFolder, (presentablePart.isCloseable() ? 64 : 0) | 0x20000, MePresentationPart.identify(presentablePart));
			tabItem.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDoubleClick(final MouseEvent e) {
					// Only the first mouse button toggles: a maximized stack is restored, and any
					// other state is maximized.
					if(e.button != 1) {
						return;
					}
					if(McTabbedStackPresentation.this.state == IStackPresentationSite.STATE_MAXIMIZED) {
						getSite().setState(IStackPresentationSite.STATE_RESTORED);
					} else {
						getSite().setState(IStackPresentationSite.STATE_MAXIMIZED);
					}
				}

				@Override
				public void mouseDown(final MouseEvent e) {
					// Pressing a tab focuses the part the site reports as selected, not
					// necessarily the part behind the pressed tab.
					final IPresentablePart part = getSite().getSelectedPart();
					if(part != null) {
						try {
							part.setFocus();
						} catch(final NullPointerException e2) {
							// setFocus may throw a NullPointerException; it is ignored
						}
					}
				}
			});
			final PTabItem tabItem2 = tabItem;
			presentablePart.addPartPropertyListener(new IPropertyChangeListener() {
				@Override
				public void propertyChange(final PropertyChangeEvent event) {
					if(event.getProperty().equals(PROP_NAME_NONCLOSEABLE)) {
						final Object newValue = event.getNewValue();
						tabItem2.setCloseEnabled((newValue == null));
					}
				}
			});
		} else {
			// An existing part's item sits at the same index as the part in presentableParts.
			final int index = this.presentableParts.indexOf(presentablePart);
			tabItem = this.tabFolder.getItem(index);
		}

		// The text and image are refreshed only while the item is alive. A dirty part named
		// "Report" is shown as "*Report".
		if(!tabItem.isDisposed()) {
			tabItem.setText(presentablePart.isDirty() ? (DIRTY_PREFIX + presentablePart.getName()) : presentablePart.getName());
			tabItem.setImage(presentablePart.getTitleImage());
		}
	}

	/**
	 * Only title, dirty and content-description changes refresh the tab; all other property ids
	 * are ignored.
	 */
	private void presentablePartPropertyChanged(final IPresentablePart presentablePart, final int propertyId) {
		switch(propertyId) {
			case IWorkbenchPartConstants.PROP_TITLE:
			case IWorkbenchPartConstants.PROP_DIRTY:
			case IWorkbenchPartConstants.PROP_CONTENT_DESCRIPTION:
				updateTabItem(presentablePart);
				break;
			default:
				break;
		}
	}

	/**
	 * Disposes of the receiver and all of its children.
	 */
	@Override
	public void dispose() {
		// Disposing the composite also triggers presentationDisposed. The minimizer is
		// unregistered only if the parent shell still maps to a workbench window.
		this.presentationControl.dispose();
		final IWorkbenchWindow window = findParentWindow();
		if(window != null) {
			final MiPartMinimizeServiceRegistry registry = (MiPartMinimizeServiceRegistry)window.getService(MiPartMinimizeServiceRegistry.class);
			registry.remove(this.minimizer);
		}
	}

	/**
	 * Callback from the presentation factory to inform the presentation that a drag has begun over either the control for this stack (getControl) or over one of
	 * the clientAreas from the parts in this stack (these client areas are passed to 'setClientAreas').
	 *
	 * The presentation can return a StackDropResult describing exactly where the drop should be performed and the drop target which will handle the drop. It can
	 * also choose to ignore the drop.
	 *
	 * @param currentControl The control where the drag happened (will be equal to getControl() or one of the current parts clientAreas)
	 * @param location The current mouse position
	 * @return A StackDropResult if this presentation wishes to handle the drop
	 */
	@Override
	public StackDropResult dragOver(final Control currentControl, final Point location) {
		// Always returns null, so this stack accepts no drops.
		return null;
	}

	/**
	 * Returns the main control for this stack presentation. This might be a tab control, title bar, or swt sash control. When clients are asked to specify the
	 * parent for the controls of their IPresentablePart they will usually be given this control as a parent. It is particularly important that the control
	 * returned here must not change for the lifetime of the presentation.
	 *
	 * @return Returns the control for the presentation, must not return null
	 */
	@Override
	public Control getControl() {
		// After a failed createGUI this is the transparent placeholder composite.
		return this.presentationControl;
	}

	/**
	 * Returns an ordered list of controls that change when switching tabs. Whenever the tab changes the order of this list must change in the same way, so that
	 * the new control is the first in the list.
	 *
	 * @param part part to be asked
	 * @return A list of controls that correspond to tabs in the stack
	 */
	@Override
	public Control[] getTabList(final IPresentablePart part) {
		// Returns only the part's own control, so the tab strip is not part of the tab list.
		return new Control[] { part.getControl() };
	}

	// ----------------------------------------------

	/**
	 * Removes a part from the presentation. This gives the presentation a chance to reclaim any resources related to the part, but the part should already be
	 * visible.
	 *
	 * @param oldPart
	 */
	@Override
	public void removePart(final IPresentablePart oldPart) {
		// The index is read before removal so that the tab item at the same position is removed.
		final int index = this.presentableParts.indexOf(oldPart);
		this.presentableParts.remove(oldPart);
		oldPart.removePropertyListener(this.propertyListener);
		final IPropertyChangeListener toolBarListener = this.toolBarListeners.remove(oldPart);
		if(toolBarListener != null) {
			final IToolBarManager2 viewPartToolBarManager = getViewPartToolBarManager((PresentablePart)oldPart);
			if(viewPartToolBarManager != null) {
				viewPartToolBarManager.removePropertyChangeListener(toolBarListener);
			}
		}
		this.tabFolder.removeItem(index);
		// Removing the shown part hides it through selectPart(null) and leaves nothing selected.
		if(oldPart == this.current) {
			selectPart(null);
		}
	}

	/**
	 * Brings the given part to the top, and assigns it focus. Assumes the given part is already visible. If toSelect is null, selects nothing.
	 *
	 * @param toSelect
	 */
	@Override
	public void selectPart(final IPresentablePart toSelect) {
		// Re-selecting the current part, or null when nothing is shown, does nothing.
		if(toSelect == this.current) {
			return;
		}
		if(toSelect != null) {
			// The new part is shown before the old one is hidden.
			toSelect.setVisible(true);
		}
		if(this.current != null) {
			this.current.setVisible(false);
		}

		this.current = toSelect;

		if(!this.tabFolder.getVisible()) {
			this.tabFolder.setVisible(true);
		}

		// hide the parts tool-bar(!)
		if((this.current != null) && (this.current.getToolBar() != null)) {
			// A part's own toolbar is always hidden when the part is selected.
			this.current.getToolBar().setVisible(false);
		}

		layoutContents();
		// When nothing is selected, indexOf returns -1, and that value is passed on to the tab
		// folder.
		final int selectionIndex = this.presentableParts.indexOf(this.current);
		this.tabFolder.setSelection(selectionIndex);
	}

	/**
	 * Gives the tab folder its preferred height across the full client width at the top, and fits
	 * the selected part below it. For example, with a 400x300 client area and tabs 24 high, the
	 * part gets a width of 398 and a height of 275, offset by (1, 24) from the composite's
	 * location in its parent.
	 */
	private void layoutContents() {
		if(!this.guiCreationComplited) {
			createGUI();
		}
		final Rectangle presentationArea = this.presentationControl.getClientArea();
		// With no parts or no tab items, the folder keeps its bounds and the part starts one pixel
		// below the composite's top.
		Point tabFolderSize = new Point(0, 1);
		if(!this.presentableParts.isEmpty() && this.tabFolder.getItemCount() > 0) {
			tabFolderSize = this.tabFolder.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			final Rectangle tabFolderArea = Geometry.copy(presentationArea);
			tabFolderArea.height = tabFolderSize.y;
			this.tabFolder.setBounds(tabFolderArea);
		}
		if(this.current != null) {
			this.current.setBounds(new Rectangle(
				this.presentationControl.getLocation().x + 1, /* hack (1+/-1) */
				this.presentationControl.getLocation().y + tabFolderSize.y, /* hack (1+/-1) */
				presentationArea.width - 2, /* hack (1+/-1) */
				presentationArea.height - tabFolderSize.y - 1 /* hack (1+/-1) */));
		}
		this.presentationControl.redraw();
	}

	/**
	 * Called by the window manager to enable or disable the parts in this presentation. There is normally no need to do anything with this
	 *
	 * @param activeState
	 */
	@Override
	public void setActive(final int activeState) {
		// do nothing
	}

	/**
	 * Sets the stack's overall bounds
	 *
	 * @param bounds bounds of the presentation
	 */
	@Override
	public void setBounds(final Rectangle bounds) {
		// The tab folder and the selected part are re-laid out for the new bounds.
		this.presentationControl.setBounds(bounds);
		layoutContents();
	}

	/**
	 * Sets the state of the stack. The state may be one of the following: IStackPresentationSite.STATE_MINIMIZED IStackPresentationSite.STATE_MAXIMIZED
	 * IStackPresentationSite.STATE_RESTORED
	 *
	 * @param state new state of the presentation
	 */
	@Override
	public void setState(final int state) {
		// The state is kept for the double-click toggle and then forwarded once for every part to
		// the minimize service's listeners.
		this.state = state;
		for(final IPresentablePart part : this.presentableParts) {
			final IWorkbenchPart workbenchPart = convertPart(part);
			this.minimizer.firePartStateChanged(workbenchPart, state);
		}
	}

	@Override
	public void setVisible(final boolean isVisible) {
		// Shows or hides the composite together with the part the site reports as selected.
		this.presentationControl.setVisible(isVisible);
		final IPresentablePart selectedPart = getSite().getSelectedPart();
		if(selectedPart != null) {
			selectedPart.setVisible(isVisible);
		}
	}

	/**
	 * Displays the context menu for the selected part
	 */
	@Override
	public void showPaneMenu() {
		// TODO: not implemented yet.
	}

	/**
	 * Displays the system menu of the selected part.
	 */
	@Override
	public void showSystemMenu() {
		// TODO: not implemented yet.
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------
	//
	// icon/branding handling
	//
	// ---------------------------------------------------------------------------------------------------------------------------------------

	private final Image initEmptyPresentationImage() {
		// Uses the first "image" element found; its path is resolved inside the bundle of the
		// contributing plug-in. Returns null when no element is found.
		final IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor(EMPTY_WORKSPACE_GRAPHICS_EXTENSION_POINT_ID);
		for(final IConfigurationElement configurationElement : configurationElements) {
			final String elementName = configurationElement.getName();
			if(EMPTY_WORKSPACE_GRAPHICS_IMAGE_ELEMENT.equals(elementName)) {
				final Bundle bundle = Platform.getBundle(configurationElement.getContributor().getName());
				final String iconPath = configurationElement.getAttribute(EMPTY_WORKSPACE_GRAPHICS_IMAGE_PATH_ATTRIBUTE);
				final URL imageURL = FileLocator.find(bundle, new Path(iconPath), null);
				final ImageDescriptor imageDescriptor = ImageDescriptor.createFromURL(imageURL);
				return McResourceManager.getInstance().getImage(imageDescriptor);
			}
		}
		return null;
	}

	private void initBackgoundWindowImages() {
		// Adds one spec for every "image" element, in the order the extension registry returns
		// them.
		final IConfigurationElement[] configs = Platform.getExtensionRegistry().getConfigurationElementsFor(BG_WINDOW_EXTENSION_POINT_ID);
		for(final IConfigurationElement configurationElement : configs) {
			final String elementName = configurationElement.getName();
			if(BG_WINDOW_IMAGE_ELEMENT.equals(elementName)) {
				final Bundle bundle = Platform.getBundle(configurationElement.getContributor().getName());
				final String iconPath = configurationElement.getAttribute(BG_WINDOW_IMAGE_PATH_ATTRIBUTE);
				final URL imageURL = FileLocator.find(bundle, new Path(iconPath), null);
				final ImageDescriptor imageDescriptor = ImageDescriptor.createFromURL(imageURL);
				final int horizontalAlignment = parseHorizontalAlignmentAttribute(configurationElement, BG_WINDOW_IMAGE_HORIZONTAL_ALIGNMENT_ATTRIBUTE);
				final int verticalAlignment = parseVerticalAlignmentAttribute(configurationElement, BG_WINDOW_IMAGE_VERTICAL_ALIGNMENT_ATTRIBUTE);
				this.backgroundWindowImages.add(new McBackgroundWindowImageSpec(imageDescriptor, horizontalAlignment, verticalAlignment));
			}
		}
		// Falls back to the theme's default logo, so drawClientWindowGraphics always has at least
		// one image.
		if(this.backgroundWindowImages.isEmpty()) {
			this.backgroundWindowImages.add(getDefaultBranding());
		}
	}

	/**
	 * Builds a spec from the current theme's default logo icon, copying that logo's alignment and
	 * all four paddings.
	 */
	private McBackgroundWindowImageSpec getDefaultBranding() {

		final MiTheme.MiBrandingTheme brandingTheme = McThemeManager.getInstance().getCurrentTheme().getBranding();
		final MiBackgroundImage defaultLogo = brandingTheme.getDefaultLogo();

		final MiIcon icon = McResourceFactory.getInstance().createIcon(brandingTheme.getDefaultLogoName());
		final McBackgroundWindowImageSpec defaultBranding = new McBackgroundWindowImageSpec(icon.getImageDescriptor(), defaultLogo.getHorizontalAlignment(), defaultLogo.getVerticalAlignment());

		defaultBranding.setTopPadding(defaultLogo.getTopPadding());
		defaultBranding.setBottomPadding(defaultLogo.getBottomPadding());
		defaultBranding.setLeftPadding(defaultLogo.getLeftPadding());
		defaultBranding.setRightPadding(defaultLogo.getRightPadding());

		return defaultBranding;
	}

	private void drawEmptyPresentationGraphics(final GC gc) {
		if(this.emptyPresentationImage != null && !this.emptyPresentationImage.isDisposed()) {
			final Rectangle canvasBounds = this.presentationControl.getClientArea();
			final Rectangle imageBounds = this.emptyPresentationImage.getBounds();

			// Centers the image. For example, an 800x600 area and a 200x100 image give (300, 250);
			// an image larger than the area gets negative offsets.
			final int x = (canvasBounds.width - imageBounds.width) / 2;
			final int y = (canvasBounds.height - imageBounds.height) / 2;

			gc.drawImage(this.emptyPresentationImage, x, y);
		}
	}

	/**
	 * Each image is placed relative to the shell, converted into this composite's coordinates, and
	 * drawn only if it overlaps the composite's client area.
	 */
	private void drawClientWindowGraphics(final GC gc) {
		for(final McBackgroundWindowImageSpec imageSpec : this.backgroundWindowImages) {
			final Image image = imageSpec.getImage();
			final Rectangle imageBounds = image.getBounds();
			final Point toControl = getWindowRelativeCoordinates(imageSpec, this.presentationControl);
			if(this.presentationControl.getClientArea().intersects(toControl.x, toControl.y, imageBounds.width, imageBounds.height)) {
				gc.drawImage(image, toControl.x, toControl.y);
			}
		}
	}

	private Point getWindowRelativeCoordinates(final McBackgroundWindowImageSpec imageSpec, final Control control) {
		final Image image = imageSpec.getImage();
		final Rectangle imageBounds = image.getBounds();
		final int hPadding = imageSpec.getLeftPadding() + imageSpec.getRightPadding();
		final int vPadding = imageSpec.getTopPadding() + imageSpec.getBottomPadding();

		// Takes the union with a rectangle enlarged by the paddings. For example, a 120x40 image
		// with left 10, right 20, top 5 and bottom 5 becomes 150x50.
		imageBounds.add(new Rectangle(imageBounds.x, imageBounds.y, imageBounds.width + hPadding, imageBounds.height + vPadding));

		final int hAlignment = imageSpec.getHorizontalAlignment();
		final int vAlignment = imageSpec.getVerticalAlignment();

		final Shell shell = this.presentationControl.getShell();
		final Rectangle shellClientArea = shell.getClientArea();

		// LEFT and any other unrecognized value keep x at 0. Right alignment on a shell 1000 wide
		// with the 150-wide padded box above gives 850; adding the left padding of 10 gives 860,
		// leaving the 20-pixel right padding at the edge.
		int x = 0;
		if(hAlignment == SWT.CENTER) {
			x = (shellClientArea.width - imageBounds.width) / 2;
		} else if(hAlignment == SWT.RIGHT) {
			x = shellClientArea.width - imageBounds.width;
		}
		x += imageSpec.getLeftPadding();

		// TOP and any other unrecognized value keep y at 0 before the top padding is added.
		int y = 0;
		if(vAlignment == SWT.CENTER) {
			y = (shellClientArea.height - imageBounds.height) / 2;
		} else if(vAlignment == SWT.BOTTOM) {
			y = shellClientArea.height - imageBounds.height;
		}
		y += imageSpec.getTopPadding();

		// Converts from the shell's client coordinates through display coordinates into the given
		// control's coordinates.
		final Point toDisplay = shell.toDisplay(x, y);
		return control.toControl(toDisplay);
	}

	/**
	 * Matches exactly the lowercase values "top", "middle" and "bottom"; a missing or unknown
	 * value gives SWT.TOP.
	 */
	private int parseVerticalAlignmentAttribute(final IConfigurationElement element, final String attributeName) {
		if(element != null) {
			final String strValue = element.getAttribute(attributeName);
			if(strValue != null) {
				if(strValue.equals("top")) {
					return SWT.TOP;
				} else if(strValue.equals("middle")) {
					return SWT.CENTER;
				} else if(strValue.equals("bottom")) {
					return SWT.BOTTOM;
				}
			}
		}
		return SWT.TOP;
	}

	/**
	 * Matches exactly the lowercase values "left", "center" and "right"; a missing or unknown
	 * value gives SWT.RIGHT.
	 */
	private int parseHorizontalAlignmentAttribute(final IConfigurationElement element, final String attributeName) {
		if(element != null) {
			final String strValue = element.getAttribute(attributeName);
			if(strValue != null) {
				if(strValue.equals("left")) {
					return SWT.LEFT;
				} else if(strValue.equals("center")) {
					return SWT.CENTER;
				} else if(strValue.equals("right")) {
					return SWT.RIGHT;
				}
			}
		}
		return SWT.RIGHT;
	}
}

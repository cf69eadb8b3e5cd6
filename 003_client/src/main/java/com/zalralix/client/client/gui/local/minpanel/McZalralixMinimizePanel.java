/*
 * Fills the sidebar with one button per open view except the help view, and folds the notification
 * view into the menu view's button instead of giving it its own. initialize must run once before
 * anything else: it stores the page and minimize service, adds buttons for views that already
 * exist, and registers listeners that are removed on dispose. shownParts records which views are
 * already represented, so the notification view is attached at most once. After each state change,
 * the parent's margins are recomputed from whether the views on each side of the editor are all
 * minimized.
 */
package com.zalralix.client.client.gui.local.minpanel;

import com.zalralix.client.client.gui.local.MiPartMinimizeService;
import com.zalralix.client.layer.gui.McWorkbenchViewId;
import com.zalralix.client.layer.gui.McWorkbenchViewUtils;
import com.zalralix.os.McOSToolbox;
import com.zalralix.os.MeOS;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class McZalralixMinimizePanel extends McMinimizePanel {

	private final static McWorkbenchViewId MENU_VIEW_ID = new McWorkbenchViewId("com.zalralix.client.view.menu.pshelf");

	private final static McWorkbenchViewId NOTIFICATION_VIEW_ID = new McWorkbenchViewId("com.zalralix.client.view", "TEST");

	private final static McWorkbenchViewId HELP_VIEW_ID = new McWorkbenchViewId("org.eclipse.help.ui.HelpView");

	/**
	 * Default side margin in pixels; it drops to 0 on a side whose views are all minimized.
	 */
	private final static int HORIZONTAL_MARGIN_COMPENSATION = 5;

	/********************/
	/*** Constructors ***/
	/********************/

	public McZalralixMinimizePanel(final Composite parent) {
		super(parent);
	}

	/***********************/
	/*** Methods: public ***/
	/***********************/

	public void initialize(final IWorkbenchPage workbenchPage) {
		this.page = workbenchPage;
		// page and service stay null until this runs and later methods dereference them, so
		// initialize must come before any part or state event.
		this.service = this.page.getWorkbenchWindow().getService(MiPartMinimizeService.class);
		this.initButtons();

		final MiPartMinimizeService.MiListener serviceListener = new MiPartMinimizeService.MiListener() {
			@Override
			public void partStateChanged(final IWorkbenchPart workbenchPart, final int newState) {
				// Only minimizing starts the animation; every state change, restore included,
				// still redraws all buttons and re-evaluates the margins.
				if(newState == IWorkbenchPage.STATE_MINIMIZED && McZalralixMinimizePanel.this.buttons.containsKeyTS(workbenchPart)) {
					McZalralixMinimizePanel.this.buttons.getTS(workbenchPart).animate(true);
				}
				McZalralixMinimizePanel.this.redrawButtons();
			}
		};

		this.service.addListener(serviceListener);

		// Couple the notification view to the menu view
		McWorkbenchViewUtils.coupleViews(this.page.getWorkbenchWindow(), MENU_VIEW_ID, NOTIFICATION_VIEW_ID);

		this.updateMargins();

		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				// Removing the listener on dispose stops callbacks into a disposed panel.
				McZalralixMinimizePanel.this.service.removeListener(serviceListener);
			}
		});
	}

	private void redrawButtons() {
		// Margins come first because a minimize or restore can change whether a side is fully
		// minimized.
		this.updateMargins();
		for(final McMinimizePanelButton button : this.buttons.valuesTS()) {
			button.redraw();
		}
	}

	private void initButtons() {
		this.buttons.clear();
		for(final IViewReference viewRef : this.page.getViewReferences()) {
			// getPart(false) does not create a view that was never instantiated, so only existing
			// views get buttons here; others arrive later through partOpened.
			final IViewPart viewPart = (IViewPart) viewRef.getPart(false);
			if(viewPart != null) {
				this.addButton(viewPart);
			}
		}

		final IPartListener partListener = new IPartListener() {
			@Override
			public void partOpened(final IWorkbenchPart part) {
				if(part instanceof IViewPart) {
					McZalralixMinimizePanel.this.addButton((IViewPart) part);
				}
			}

			@Override
			public void partClosed(final IWorkbenchPart part) {
				// Parts without their own button, such as the help view or the folded notification
				// view, skip disposal but are still dropped from shownParts.
				final MiOpt<McMinimizePanelButton> button = McZalralixMinimizePanel.this.buttons.getOptTS(part);
				if(button.isDefined()) {
					button.get().dispose();
					McZalralixMinimizePanel.this.buttons.removeTS(part);
					McZalralixMinimizePanel.this.layout();
				}
				McZalralixMinimizePanel.this.redrawButtons();
				McZalralixMinimizePanel.this.shownParts.removeTS(part);
				// When the menu view closes, the notification view loses its host button, so it
				// leaves shownParts and can be folded into the next menu button that is created.
				if(part instanceof IViewPart && McWorkbenchViewId.of((IViewPart) part).equalsTS(MENU_VIEW_ID)) {
					final MiOpt<IViewPart> wsView = NOTIFICATION_VIEW_ID.getView(McZalralixMinimizePanel.this.page);
					if(wsView.isDefined()) {
						McZalralixMinimizePanel.this.shownParts.removeTS(wsView.get());
					}
				}
				// A closed notification view leaves the menu view's button, so a reopened one is folded in once.
				else if(part instanceof IViewPart && McWorkbenchViewId.of((IViewPart) part).equalsTS(NOTIFICATION_VIEW_ID)) {
					final MiOpt<IViewPart> menuView = MENU_VIEW_ID.getView(McZalralixMinimizePanel.this.page);
					if(menuView.isDefined() && McZalralixMinimizePanel.this.buttons.containsKeyTS(menuView.get())) {
						((McViewMinimizable) McZalralixMinimizePanel.this.buttons.getTS(menuView.get()).getModel()).removeWorkbenchPart(part);
					}
				}
			}

			@Override
			public void partDeactivated(final IWorkbenchPart part) {
			}

			@Override
			public void partBroughtToTop(final IWorkbenchPart part) {
			}

			@Override
			public void partActivated(final IWorkbenchPart part) {
			}
		};
		this.page.getWorkbenchWindow().getPartService().addPartListener(partListener);
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				McZalralixMinimizePanel.this.page.getWorkbenchWindow().getPartService().removePartListener(partListener);
			}
		});
		this.layout();
	}

	private void addButton(final IViewPart part) {

		// The notification view never gets its own button. If the menu button exists it is
		// attached there; otherwise nothing happens now, and the menu view's branch below attaches
		// it once that button is created.
		if(McWorkbenchViewId.of(part).equalsTS(NOTIFICATION_VIEW_ID)) {
			if(!this.shownParts.containsTS(part)) {
				final MiOpt<IViewPart> menuView = MENU_VIEW_ID.getView(this.page);
				if(menuView.isDefined() && this.buttons.containsKeyTS(menuView.get())) {
					((McViewMinimizable) this.buttons.getTS(menuView.get()).getModel()).addWorkbenchPart(part);
					this.shownParts.add(part);
				}
			}
		}

		else if(!McWorkbenchViewId.of(part).equalsTS(HELP_VIEW_ID)) {
			final McViewMinimizable minimizable = new McViewMinimizable(part);
			final McMinimizePanelButton button = new McMinimizePanelButton(this, minimizable);
			this.buttons.put(part, button);
			this.shownParts.add(part);

			// Covers the order where the notification view was seen before the menu view, for
			// example when its reference comes first in initButtons.
			if(McWorkbenchViewId.of(part).equalsTS(MENU_VIEW_ID)) {
				final MiOpt<IViewPart> wsView = NOTIFICATION_VIEW_ID.getView(this.page);
				if(wsView.isDefined() && !this.shownParts.containsTS(wsView.get())) {
					minimizable.addWorkbenchPart(wsView.get());
					this.shownParts.add(wsView.get());
				}
			}
		}
		this.layout();
	}

	/************************/
	/*** Methods: private ***/
	/************************/

	private final MiSet<IWorkbenchPart> shownParts = McTypeSafe.createHashSet();
	private IWorkbenchPage page;
	private MiPartMinimizeService service;

	// Used to detect when you need to change margins

	private int oldLeftMargin = -1;
	/**
	 * -1 never equals a computed margin, so the first updateMargins call always applies its
	 * values.
	 */
	private int oldRightMargin = -1;

	// Updates the layout margins of the panel

	private void updateMargins() {

		// Both sides keep the default unless an active editor is shown and not maximized.
		int leftMargin = McZalralixMinimizePanel.HORIZONTAL_MARGIN_COMPENSATION;
		int rightMargin = McZalralixMinimizePanel.HORIZONTAL_MARGIN_COMPENSATION;

		final IEditorPart editor = this.page.getActiveEditor();
		if(editor != null && !McWorkbenchViewUtils.isEditorMaximized(this.page)) {

			boolean hasLeftViews = false;
			boolean hasLeftVisibleViews = false;
			boolean hasRightViews = false;
			boolean hasRightVisibleViews = false;

			for(final IViewReference viewRef : this.page.getViewReferences()) {
				if(this.isOnLeft(viewRef)) {
					hasLeftViews = true;
					if(this.page.getPartState(viewRef) != IWorkbenchPage.STATE_MINIMIZED) {
						hasLeftVisibleViews = true;
					}
				}
				else {
					hasRightViews = true;
					if(this.page.getPartState(viewRef) != IWorkbenchPage.STATE_MINIMIZED) {
						hasRightVisibleViews = true;
					}
				}
			}

			// A side drops to 0 only when it has views and all of them are minimized. Example: if
			// the menu view is the only left view and is minimized, left becomes 0, while a side
			// with no views keeps 5.
			leftMargin = hasLeftViews && !hasLeftVisibleViews ? 0 : McZalralixMinimizePanel.HORIZONTAL_MARGIN_COMPENSATION;
			rightMargin = hasRightViews && !hasRightVisibleViews ? 0 : McZalralixMinimizePanel.HORIZONTAL_MARGIN_COMPENSATION;
		}

		// The parent is laid out again only when a margin actually changes, not on every redraw.
		if(leftMargin != this.oldLeftMargin || rightMargin != this.oldRightMargin) {
			this.applyMargins(leftMargin, rightMargin);
			this.oldLeftMargin = leftMargin;
			this.oldRightMargin = rightMargin;
		}
	}

	private void applyMargins(final int leftMargin, final int rightMargin) {
		final Composite parent = this.getParent();

		// Set margins:
		final GridLayout layout = (GridLayout) parent.getLayout();
		layout.marginRight = rightMargin;
		layout.horizontalSpacing = leftMargin;
		McZalralixMinimizePanel.smoothLayout(parent);
	}

	private static void smoothLayout(final Composite composite) {
		if(McOSToolbox.getOS() == MeOS.MACOS) {
			composite.layout();
		}
		else {
			// Outside macOS, layout is deferred and redraw suspended, then both are restored in a
			// later pass of the event loop, so the parent repaints once with its final layout. The
			// disposal check covers a parent closed in between.
			composite.setLayoutDeferred(true);
			composite.setRedraw(false);
			composite.layout();
			composite.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					if(!composite.isDisposed()) {
						composite.setLayoutDeferred(false);
						composite.setRedraw(true);
					}
				}
			});
		}
	}

	// Determines whether a view is placed on the left side of the editor

	private boolean isOnLeft(final IViewReference viewRef) {
		// Only the menu and notification views count as left; every other view is treated as lying
		// to the right of the editor.
		if(McWorkbenchViewId.of(viewRef).equalsTS(MENU_VIEW_ID) || McWorkbenchViewId.of(viewRef).equalsTS(NOTIFICATION_VIEW_ID)) {
			return true;
		}
		else {
			return false;
		}
	}
}

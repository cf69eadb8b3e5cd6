/*
 * Static helpers for Eclipse workbench view states. coupleViews registers a listener on the
 * window's part-minimize service. When a view in the given set is minimized or restored, each
 * other view of that set found on the same page is minimized or restored too. This goes through
 * minimize, which finds the part's view reference by identity and sets its state. isVisible counts
 * a part as visible when it is the maximized view or editor, or, if nothing is maximized, when it
 * is not minimized. isEditorMaximized checks only the active editor.
 */
package com.zalralix.client.layer.gui;

import com.zalralix.client.client.gui.local.MiPartMinimizeService;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;

public final class McWorkbenchViewUtils {

	private McWorkbenchViewUtils() {
		// static only
	}

	public static void coupleViews(final IWorkbenchWindow window, final McWorkbenchViewId... ids) {
		// The ids go into a hash set, so duplicate ids collapse into one entry.
		final MiSet<McWorkbenchViewId> viewIds = McTypeSafe.createHashSet(ids);
		final MiPartMinimizeService service = window.getService(MiPartMinimizeService.class);
		service.addListener(new MiPartMinimizeService.MiListener() {

			@Override
			public void partStateChanged(final IWorkbenchPart workbenchPart, final int newState) {
				if(workbenchPart instanceof IViewPart) {
					final IViewPart view = (IViewPart) workbenchPart;
					for(final IWorkbenchPart part : this.getCoupled(view)) {
						// Other states, such as maximized, leave the coupled views unchanged.
						if(newState == IWorkbenchPage.STATE_MINIMIZED) {
							McWorkbenchViewUtils.minimize(part, true);
						} else if(newState == IWorkbenchPage.STATE_RESTORED) {
							McWorkbenchViewUtils.minimize(part, false);
						}
					}
				}
			}

			private MiList<IWorkbenchPart> getCoupled(final IViewPart viewPart) {
				final MiList<IWorkbenchPart> parts = McTypeSafe.createArrayList();
				final McWorkbenchViewId viewId = McWorkbenchViewId.of(viewPart);
				// A view outside the set yields an empty list, so the listener does nothing for
				// it. The changed view itself is skipped, so its state is not set a second time.
				if(viewIds.containsTS(viewId)) {
					for(final McWorkbenchViewId id : viewIds) {
						if(!id.equalsTS(viewId)) {
							final MiOpt<IViewPart> view = id.getView(viewPart.getSite().getPage());
							if(view.isDefined()) {
								parts.add(view.get());
							}
						}
					}
					return parts;
				} else {
					return parts;
				}
			}
		});
	}

	public static IViewReference findViewRef(final IWorkbenchPart part) {
		final IWorkbenchPage page = part.getSite().getPage();
		final IViewReference[] viewReferences = page.getViewReferences();
		for(final IViewReference ref : viewReferences) {
			// Compared by identity against getPart(false), so a reference whose part is not
			// restored never matches. Null comes back when no view reference holds the part, as
			// for an editor.
			if(ref.getPart(false) == part) {
				return ref;
			}
		}
		return null;
	}

	public static void minimize(final IWorkbenchPart part, final boolean minimize) {
		IWorkbenchPage page;
		page = part.getSite().getPage();
		final IViewReference viewRef = findViewRef(part);
		page.setPartState(viewRef, minimize ? IWorkbenchPage.STATE_MINIMIZED : IWorkbenchPage.STATE_RESTORED);
	}

	public static boolean isVisible(final IWorkbenchPart part) {
		final IWorkbenchPage page = part.getSite().getPage();

		final MiOpt<IWorkbenchPartReference> maxPart = McWorkbenchViewUtils.getMaximizedPart(page);
		final IViewReference viewRef = findViewRef(part);
		if(maxPart.isDefined()) {
			// Example: while another view is maximized, this part counts as hidden even if its own
			// state is restored.
			if(maxPart.get() == viewRef) {
				return true;
			} else {
				return false;
			}
		} else if(page.getPartState(viewRef) != IWorkbenchPage.STATE_MINIMIZED) {
			return true;
		} else {
			return false;
		}
	}

	private static MiOpt<IWorkbenchPartReference> getMaximizedPart(final IWorkbenchPage page) {
		for(final IViewReference viewRef : page.getViewReferences()) {
			int state;
			state = page.getPartState(viewRef);
			if(state == IWorkbenchPage.STATE_MAXIMIZED) {
				return McOpt.opt((IWorkbenchPartReference) viewRef);
			}
		}
		for(final IEditorReference editRef : page.getEditorReferences()) {
			int state;
			state = page.getPartState(editRef);
			if(state == IWorkbenchPage.STATE_MAXIMIZED) {
				return McOpt.opt((IWorkbenchPartReference) editRef);
			}
		}
		return McOpt.none();
	}

	public static boolean isEditorMaximized(final IWorkbenchPage page) {
		final IEditorPart editor = page.getActiveEditor();
		if(editor != null) {
			for(final IEditorReference ref : page.getEditorReferences()) {
				if(ref.getEditor(false) == editor && page.getPartState(ref) == IWorkbenchPage.STATE_MAXIMIZED) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}
}

package com.zalralix.client.common.handlers;

import com.zalralix.client.common.focus.MiFocusRequestable;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.keys.IBindingService;

/**
 * <p>
 * Pops up a window containing all opened editors and views.
 * </p>
 */
public class McPartsListHandler extends McAbstractHandler {

	// *****************************************************************************************************************
	// ** Private classes
	// *****************************************************************************************************************

	/**
	 * Helper class to represent an element in the list.
	 */
	private static final class Element {
		/**
		 * Holds the reference, not the part, so the part is only fetched when it is chosen.
		 */
		private final IWorkbenchPartReference partRef;

		Element(final IWorkbenchPartReference partRef) {
			this.partRef = partRef;
		}
	}

	// *****************************************************************************************************************
	// ** Private inner classes
	// *****************************************************************************************************************

	/**
	 * Helper class to get the label for an item on the list of editors and views.
	 */
	private final static class EditorsViewsListLabelProvider extends LabelProvider {

		@Override
		public Image getImage(final Object obj) {
			// The cast holds because showDialog only feeds Element instances to the dialog.
			final Element element = (Element) obj;
			return element.partRef.getTitleImage();
		}

		@Override
		public String getText(final Object obj) {
			final Element element = (Element) obj;
			final String title = element.partRef.getTitle();
			// Dirty parts get a leading asterisk. For example, the title "Orders" shows as
			// "*Orders".
			return element.partRef.isDirty() ? "*" + title : title;
		}
	}

	// *****************************************************************************************************************
	// ** Private members
	// *****************************************************************************************************************

	/** The active window. */
	private IWorkbenchWindow window;

	// *****************************************************************************************************************
	// ** Override methods
	// *****************************************************************************************************************

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {

		// Throws ExecutionException when there is no active window. The window is kept in a field
		// because showDialog needs its shell.
		window = HandlerUtil.getActiveWorkbenchWindowChecked(event);

		final IWorkbenchPage page = window.getActivePage();

		final MiList<Element> list = McTypeSafe.createArrayList();

		// get the editors and views
		addEditorElements(list, page);
		// Editors go into the list before views.
		addViewElements(list, page);

		// show the dialog
		showDialog(list);

		return null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	// *****************************************************************************************************************
	// ** Private methods
	// *****************************************************************************************************************

	/**
	 * Adds one element to the list for each editor.
	 *
	 * @param list the list to add
	 * @param page the current page
	 */
	private void addEditorElements(final MiList<Element> list, final IWorkbenchPage page) {
		final IEditorReference[] refs = page.getEditorReferences();
		for (final IEditorReference element : refs) {
			final Element e = new Element(element);
			list.add(e);
		}
	}

	/**
	 * Adds one element to the list for each view.
	 *
	 * @param list the list to add
	 * @param page the current page
	 */
	private void addViewElements(final MiList<Element> list, final IWorkbenchPage page) {
		final IViewReference[] refs = page.getViewReferences();
		for (final IViewReference element : refs) {
			final Element e = new Element(element);
			list.add(e);
		}
	}

	/**
	 * Shows the dialog with the given list of editors and views.
	 *
	 * @param list the list
	 */
	private void showDialog(final MiList<Element> list) {
		final Shell parent = window.getShell();
		final ElementListSelectionDialog dialog = new ElementListSelectionDialog(parent, new EditorsViewsListLabelProvider());
		// The dialog receives a snapshot array, so later changes to the list are not seen.
		dialog.setElements(list.toArray(new Element[0]));
		dialog.setTitle(parent.getText());

		final IWorkbench workbench = PlatformUI.getWorkbench();
		final IBindingService bindingService = workbench.getAdapter(IBindingService.class);
		// The current filter state is remembered so finally restores it rather than forcing it
		// back on.
		final boolean isKeyFilterEnabled = bindingService.isKeyFilterEnabled();
		try {
			// disable key bindings while the dialog is open
			bindingService.setKeyFilterEnabled(false);

			// Each selected element is activated and focused in turn. With several selected, the
			// last one ends up active.
			if (dialog.open() == Window.OK) {
				final Object[] result = dialog.getResult();

				for (final Object element : result) {
					final Element e = (Element) element;
					final IWorkbenchPartReference ref = e.partRef;
					// getPart(true) restores the part if needed, so activate receives an actual
					// part.
					ref.getPage().activate(ref.getPart(true));

					// request focus on the selected part
					requestFocusToPart(ref);
				}
			}
		} finally {
			// Runs even if activation throws, so key bindings are never left disabled.
			bindingService.setKeyFilterEnabled(isKeyFilterEnabled);
		}
	}

	/**
	 * Parts that do not adapt to MiFocusRequestable are skipped silently.
	 */
	private void requestFocusToPart(final IWorkbenchPartReference ref) {
		// getPart(false) fetches without restoring; the part was already restored by the
		// activation above.
		final MiOpt<MiFocusRequestable> focusRequestable = McTypeSafeAdapter.getAdapter(MiFocusRequestable.class, ref.getPart(false));
		if (focusRequestable.isDefined()) {
			focusRequestable.get().requestFocus();
		}

	}

}

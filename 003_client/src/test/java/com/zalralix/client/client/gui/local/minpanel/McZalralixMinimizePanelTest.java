/*
 * Drives McZalralixMinimizePanel against a workbench page built from reflective proxies instead of
 * a running workbench. The page offers one menu view and one notification view. The panel adds a
 * part listener through the part service during initialize. The test then closes and reopens the
 * notification view through that listener and counts the icons on the menu view's button. It needs
 * a real SWT display and is skipped when DISPLAY is unset.
 */
package com.zalralix.client.client.gui.local.minpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zalralix.client.client.gui.local.MiPartMinimizeService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.Test;

/** Needs an X display (xvfb-run). */
class McZalralixMinimizePanelTest {

	private static final String MENU = "com.zalralix.client.view.menu.pshelf";
	private static final String NOTIFICATION = "com.zalralix.client.view";

	@SuppressWarnings("unchecked")
	private static <T> T stub(final Class<T> type, final BiFunction<String, Object[], Object> answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getName().equals("equals")) {
				return proxy == args[0];
			} else if (method.getName().equals("hashCode")) {
				return System.identityHashCode(proxy);
			}
			final Object result = answer.apply(method.getName(), args);
			return result == null && method.getReturnType() == boolean.class ? Boolean.FALSE : result;
		});
	}

	private static IViewPart view(final String id, final String secondaryId) {
		// The site answers only getId and getSecondaryId; every other call on it or on the view
		// returns null.
		final IViewSite site = stub(IViewSite.class, (name, args) -> name.equals("getId") ? id : name.equals("getSecondaryId") ? secondaryId : null);
		return stub(IViewPart.class, (name, args) -> name.equals("getViewSite") ? site : null);
	}

	@Test
	void reopenedNotificationViewIsFoldedIntoTheMenuButtonOnce() {
		assumeTrue(System.getenv("DISPLAY") != null, "no X display");
		final IViewPart menu = view(MENU, null);
		// Uses a one-element array so the lambdas below, which need effectively final variables,
		// see the reopened view once it replaces the closed one.
		final IViewPart[] notification = { view(NOTIFICATION, "TEST") };
		final List<IPartListener> partListeners = new ArrayList<>();
		final MiPartMinimizeService service = stub(MiPartMinimizeService.class, (name, args) -> null);
		// Records each listener passed to addPartListener. The list's boolean result is discarded
		// because that method returns void.
		final IPartService partService = stub(IPartService.class, (name, args) -> name.equals("addPartListener") ? partListeners.add((IPartListener) args[0]) : null);
		final IWorkbenchWindow window = stub(IWorkbenchWindow.class, (name, args) -> name.equals("getService") ? service : name.equals("getPartService") ? partService : null);
		// Both getView and getPart read the array on each call, so after the reopen this reference
		// reports the new view instance.
		final IViewReference notificationRef = stub(IViewReference.class, (name, args) -> name.equals("getView") || name.equals("getPart") ? notification[0] : null);
		final IViewReference menuRef = stub(IViewReference.class, (name, args) -> name.equals("getPart") ? menu : null);
		final IWorkbenchPage page = stub(IWorkbenchPage.class, (name, args) -> {
			switch (name) {
				case "getWorkbenchWindow": return window;
				case "getViewReferences": return new IViewReference[] { menuRef, notificationRef };
				// findView knows only the menu id and findViewReference only the notification id;
				// any other id gives null.
				case "findView": return Objects.equals(args[0], MENU) ? menu : null;
				case "findViewReference": return Objects.equals(args[0], NOTIFICATION) ? notificationRef : null;
				default: return null;
			}
		});
		final Display display = Display.getDefault();
		try {
			final Shell shell = new Shell(display);
			shell.setLayout(new GridLayout());
			final McZalralixMinimizePanel panel = new McZalralixMinimizePanel(shell);
			panel.initialize(page);
			// get(0) takes the listener that initialize registered and fails if none was added.
			partListeners.get(0).partClosed(notification[0]);
			notification[0] = view(NOTIFICATION, "TEST");
			partListeners.get(0).partOpened(notification[0]);
			// Two icons after the close and reopen means the reopened notification view was added
			// once, not in addition to the closed one.
			assertEquals(2, panel.buttons.getTS(menu).getModel().getIcons().size());
		} finally {
			// Disposing the display also disposes the shell created on it.
			display.dispose();
		}
	}
}

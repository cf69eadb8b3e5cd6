/*
 * Shows a borderless window sized to and centred on a splash image, paints a status line over the
 * image and records key combinations typed while its canvas has focus. Callers construct it and
 * call show(), update the text through setStatus() as startup proceeds and read isComboPressed()
 * to pick up combos. Finally they call dispose(), which frees the canvas, shell and image.
 */
package com.zalralix.client.main.local;

import static com.zalralix.util.errorhandling.McAssert.assertNotNull;
import static com.zalralix.widgets.util.McUtils.centerShell;

import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.McKey;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.configuration.McSystemProperty;
import com.zalralix.util.icons.MeGeneralIconsProvider;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Shell;

public class McSplashScreen {

	/**
	 * Each constant pairs an SWT modifier mask with a key, and keyPressed matches both exactly.
	 */
	public static enum KeyCombo {
		SHOW_LOGIN_DIALOGS(SWT.CTRL | SWT.ALT, 'l');  // Ctrl+Alt+L will display Username+Password fields in the login dialog

		private final int mask;
		private final char key;

		private KeyCombo(final int mask, final char key) {
			this.mask = mask;
			this.key = key;
		}

		public int mask() {
			return this.mask;
		}

		public char key() {
			return this.key;
		}
	}

	final Shell shell;
	final Canvas canvas;
	final McFontDescriptor fontDescriptor;
	final Image splashImage;
	private MiText status = McText.empty();
	/**
	 * Filled by the key listener and never cleared, so a combo pressed once stays reported for the
	 * life of the splash.
	 */
	private final MiSet<KeyCombo> keyCombos = McTypeSafe.createHashSet();

	private static MiKey getSplashScreen() {
		// A key named by the system property wins; otherwise the built-in splash icon key is used.
		final MiOpt<String> splashScreen = McSystemProperty.getProperty(McSystemProperty.CLIENT_SPLASH_SCREEEN);
		return splashScreen
			.map(McKey::key)
			.getElse(MeGeneralIconsProvider.SPLASH_SCREEN.get());
	}

	public McSplashScreen() {
		this.shell = new Shell(SWT.NO_TRIM);
		this.canvas = new Canvas(this.shell, SWT.NONE);
		// createImage(true) yields a placeholder image rather than null when loading fails. The
		// image belongs to this object and is freed in dispose().
		this.splashImage = McResourceFactory.getInstance().createIcon(getSplashScreen()).getImageDescriptor().createImage(true);
		this.shell.setSize(this.splashImage.getBounds().width, this.splashImage.getBounds().height);
		centerShell(this.shell);
		this.canvas.setSize(this.shell.getSize());
		this.shell.setAlpha(255);
		this.fontDescriptor = new McFontDescriptor("Arial", 8, SWT.NORMAL);
		this.canvas.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(final PaintEvent e) {
				e.gc.drawImage(McSplashScreen.this.splashImage, 0, 0);
				e.gc.setForeground(McResourceManager.getInstance().getColor(240, 240, 240));
				e.gc.setTextAntialias(SWT.ON);
				e.gc.setFont(McSplashScreen.this.fontDescriptor.getFont());
				final String text = McSplashScreen.this.status.asString();
				final Rectangle rect = McSplashScreen.this.shell.getBounds();
				// The status is drawn 8 pixels from the left and 35 above the bottom edge, for
				// example at y 265 for a 300-pixel-high image. Its background is transparent so
				// the image shows through.
				e.gc.drawText(text, 8, rect.height - 35, SWT.DRAW_TRANSPARENT);
			}
		});
		this.canvas.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(final KeyEvent e) {
				for (final KeyCombo keyCombo : KeyCombo.values()) {
					// The modifier state must equal the mask exactly, so Ctrl+Alt+Shift+L does not
					// count; SWT reports letter keys as lower-case characters, hence 'l'.
					if (e.stateMask == keyCombo.mask() && e.keyCode == keyCombo.key()) {
						McSplashScreen.this.keyCombos.add(keyCombo);
					}
				}
			}

			@Override
			public void keyReleased(final KeyEvent e) {
				// Do nothing
			}
		});
	}

	public boolean isComboPressed(final KeyCombo combo) {
		return this.keyCombos.containsTS(combo);
	}

	void show() {
		this.shell.open();
		this.shell.setActive();
	}

	void dispose() {
		this.canvas.dispose();
		this.shell.dispose();
		// SWT images are not freed along with widgets, so the image needs its own dispose.
		this.splashImage.dispose();
	}

	void setStatus(final MiText status) {
		this.status = status;
		// redraw() only queues a repaint, while update() paints it at once, so the status changes
		// even while startup work keeps the event loop from running.
		this.canvas.redraw();
		this.canvas.update();
	}

	void setIcons(final Image[] windowIcons) {
		assertNotNull(windowIcons, "Invalid splashscreen loaded from server.");
		this.shell.setImages(windowIcons);
	}

	void setTitle(final MiText title) {
		this.shell.setText(title.asString());
	}

}

package com.zalralix.ui.attributes;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.fonts.MiFontIdentifier;

import java.util.Objects;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

/**
 * Names a font by face, height in points and SWT style (SWT.NORMAL, SWT.BOLD, SWT.ITALIC).
 */
public final class McFontDescriptor {

	private final String name;
	private final int height;
	private final int style;

	public McFontDescriptor(final String name, final int height, final int style) {
		this.name = name;
		this.height = height;
		this.style = style;
	}

	public McFontDescriptor(final MiFontIdentifier font, final int height, final int style) {
		this(font.getName(), height, style);
	}

	/**
	 * Describes the first font data of an existing font.
	 */
	public McFontDescriptor(final Font font) {
		this(font.getFontData()[0]);
	}

	private McFontDescriptor(final FontData fontData) {
		this(fontData.getName(), fontData.getHeight(), fontData.getStyle());
	}

	public String getName() {
		return this.name;
	}

	public int getHeight() {
		return this.height;
	}

	public int getStyle() {
		return this.style;
	}

	public FontData getFontData() {
		return new FontData(this.name, this.height, this.style);
	}

	/**
	 * The shared font of the default display; the resource manager owns and disposes it.
	 */
	public Font getFont() {
		return McResourceManager.getInstance().getFont(this);
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof McFontDescriptor)) {
			return false;
		}
		final McFontDescriptor other = (McFontDescriptor) obj;
		return Objects.equals(this.name, other.name) && this.height == other.height && this.style == other.style;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.name, this.height, this.style);
	}

	@Override
	public String toString() {
		return this.name + "-" + this.height + "-" + this.style;
	}
}

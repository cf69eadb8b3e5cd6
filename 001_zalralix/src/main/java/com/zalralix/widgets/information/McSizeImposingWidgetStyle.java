package com.zalralix.widgets.information;

import java.util.Objects;

import com.zalralix.ui.style.MiWidgetStyle;

/** The part of a widget style that changes a widget's size: font and line count. Equal when those are. */
public final class McSizeImposingWidgetStyle {

	private final MiWidgetStyle style;

	public McSizeImposingWidgetStyle(final MiWidgetStyle style) {
		this.style = style;
	}

	private Object[] key() {
		return new Object[] { this.style.getFontName(), this.style.getFontHeight(), this.style.getBold(), this.style.getItalic(),
				this.style.getMultilineRowHeight(), Boolean.valueOf(this.style.hasBorder()) };
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McSizeImposingWidgetStyle && Objects.deepEquals(key(), ((McSizeImposingWidgetStyle) obj).key());
	}

	@Override
	public int hashCode() {
		return Objects.hash(key());
	}
}

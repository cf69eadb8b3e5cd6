package com.zalralix.widgets.formatters;

import com.zalralix.util.MiOpt;
import com.zalralix.widgets.values.MiGuiValue;

/** Hands out the formatter for a gui value; format settings come from {@link #initialize}. */
public final class McValueFormatterFactory {

	private McValueFormatterFactory() {
	}

	public static void initialize(final MiValueFormatterParameters parameters) {
		McValueFormatterSupport.setParameters(parameters);
	}

	/**
	 * @param maxLength when defined, longer texts are cut to it
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <V extends MiGuiValue, T> MiValueFormatter<V, T> getFormatter(final MiGuiValue<?> value, final MiOpt<Integer> maxLength) {
		return new MiValueFormatter<V, T>() {
			@Override
			public String valueToString(final V guiValue) {
				final String text = McValueFormatterSupport.toDisplayText(guiValue);
				return maxLength.isDefined() && text.length() > maxLength.get().intValue() ? text.substring(0, maxLength.get().intValue())
						: text;
			}
		};
	}
}

/*
 * Holds an RGB triple built from an SWT RGB, a CSS color name or parsed text, and offers static
 * conversions between RGB and HSL. Parsing returns none for unreadable text, while the name lookup
 * and the constructor raise McError.
 */
package com.zalralix.ui.style;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.graphics.RGB;

/**
 * An RGB color, given by name ("red"), hex ("#ff0000") or components ("255,0,0", "rgb(255,0,0)").
 */
public final class McColor {

	/** The basic CSS color names. */
	public enum MeColorName {
		BLACK(0, 0, 0),
		SILVER(192, 192, 192),
		GRAY(128, 128, 128),
		WHITE(255, 255, 255),
		MAROON(128, 0, 0),
		RED(255, 0, 0),
		PURPLE(128, 0, 128),
		FUCHSIA(255, 0, 255),
		GREEN(0, 128, 0),
		LIME(0, 255, 0),
		OLIVE(128, 128, 0),
		YELLOW(255, 255, 0),
		NAVY(0, 0, 128),
		BLUE(0, 0, 255),
		TEAL(0, 128, 128),
		AQUA(0, 255, 255),
		ORANGE(255, 165, 0);

		private final RGB rgb;

		MeColorName(final int red, final int green, final int blue) {
			this.rgb = new RGB(red, green, blue);
		}

		public RGB getRGB() {
			// Returns a fresh RGB each time, since SWT RGB fields are public and a caller could
			// otherwise change the enum's shared value.
			return new RGB(this.rgb.red, this.rgb.green, this.rgb.blue);
		}
	}

	private static final Pattern HEX = Pattern.compile("#([0-9a-fA-F]{6})");
	/**
	 * The rgb( prefix and the closing parenthesis are each optional in this pattern; parseRgbColor
	 * demands both or neither.
	 */
	private static final Pattern COMPONENTS = Pattern.compile("(?:rgb\\s*\\()?\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*\\)?");

	private final int red;
	private final int green;
	private final int blue;

	private McColor(final int red, final int green, final int blue) {
		// Only components above 255 are rejected here; parseRgbColor checks the same bound first,
		// so bad text yields none instead of an error.
		if (red > 255 || green > 255 || blue > 255) {
			throw McError.create("Color component out of range: " + red + "," + green + "," + blue);
		}
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public static McColor color(final RGB rgb) {
		return new McColor(rgb.red, rgb.green, rgb.blue);
	}

	public static McColor color(final MeColorName name) {
		return color(name.getRGB());
	}

	/**
	 * A color by its CSS name, in any letter case; fails for an unknown name.
	 */
	public static McColor namedColor(final MiKey name) {
		// Trims and upper-cases the name, so " Orange " matches ORANGE and gives 255,165,0.
		final String upper = name.asString().trim().toUpperCase(Locale.ROOT);
		for (final MeColorName colorName : MeColorName.values()) {
			if (colorName.name().equals(upper)) {
				return color(colorName);
			}
		}
		throw McError.create("Unknown color name: '" + name.asString() + "'");
	}

	/**
	 * Reads "#rrggbb", "r,g,b" and "rgb(r,g,b)"; none for any other text.
	 */
	public static MiOpt<McColor> parseRgbColor(final MiKey text) {
		final String value = text.asString().trim();
		final Matcher hex = HEX.matcher(value);
		if (hex.matches()) {
			// E.g. "#ff8000" reads as 0xff8000, which shifting and masking split into 255, 128, 0.
			final int rgb = Integer.parseInt(hex.group(1), 16);
			return McOpt.opt(new McColor((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff));
		}
		final Matcher components = COMPONENTS.matcher(value);
		// E.g. "rgb(1,2,3)" and "1,2,3" pass, but "rgb(1,2,3" matches the pattern and still fails
		// here.
		if (components.matches() && value.startsWith("rgb") == value.endsWith(")")) {
			final int red = Integer.parseInt(components.group(1));
			final int green = Integer.parseInt(components.group(2));
			final int blue = Integer.parseInt(components.group(3));
			// Three digits allow values up to 999, so "300,0,0" reaches this check and gives none.
			if (red <= 255 && green <= 255 && blue <= 255) {
				return McOpt.opt(new McColor(red, green, blue));
			}
		}
		return McOpt.none();
	}

	public RGB asRGB() {
		return new RGB(this.red, this.green, this.blue);
	}

	/**
	 * Hue in degrees [0, 360), saturation and lightness in [0, 1].
	 */
	public static float[] rgbToHsl(final RGB rgb) {
		final float r = rgb.red / 255f;
		final float g = rgb.green / 255f;
		final float b = rgb.blue / 255f;
		final float max = Math.max(r, Math.max(g, b));
		final float min = Math.min(r, Math.min(g, b));
		final float lightness = (max + min) / 2;
		// Grey has no hue or saturation, e.g. 128,128,128 gives 0, 0 and about 0.5.
		if (max == min) {
			return new float[] { 0f, 0f, lightness };
		}
		final float delta = max - min;
		final float saturation = lightness > 0.5f ? delta / (2 - max - min) : delta / (max + min);
		float hue;
		if (max == r) {
			// Hue is first counted in sixths of the circle: red 255,0,0 gives 0 and green 0,255,0
			// gives 2, i.e. 120 degrees after the final multiply by 60. Adding 6 keeps hues in the
			// red sector non-negative.
			hue = (g - b) / delta + (g < b ? 6 : 0);
		} else if (max == g) {
			hue = (b - r) / delta + 2;
		} else {
			hue = (r - g) / delta + 4;
		}
		return new float[] { hue * 60f, saturation, lightness };
	}

	public static RGB hslToRgb(final float hue, final float saturation, final float lightness) {
		// Zero saturation gives a grey of the lightness, e.g. lightness 0.5 gives 128 on all three
		// components.
		if (saturation == 0f) {
			final int grey = Math.round(lightness * 255);
			return new RGB(grey, grey, grey);
		}
		// For hue 30, saturation 1 and lightness 0.5: q = 1 and p = 0, and the three components
		// come out 255, 128, 0.
		final float q = lightness < 0.5f ? lightness * (1 + saturation) : lightness + saturation - lightness * saturation;
		final float p = 2 * lightness - q;
		final float h = hue / 360f;
		return new RGB(Math.round(hueToComponent(p, q, h + 1f / 3) * 255), Math.round(hueToComponent(p, q, h) * 255),
				Math.round(hueToComponent(p, q, h - 1f / 3) * 255));
	}

	private static float hueToComponent(final float p, final float q, final float hue) {
		// Wraps the offset hue once into [0, 1], then evaluates a piecewise ramp that rises from p
		// to q, stays at q, falls back to p, then stays at p.
		float t = hue;
		if (t < 0) {
			t += 1;
		}
		if (t > 1) {
			t -= 1;
		}
		if (t < 1f / 6) {
			return p + (q - p) * 6 * t;
		}
		if (t < 1f / 2) {
			return q;
		}
		if (t < 2f / 3) {
			return p + (q - p) * (2f / 3 - t) * 6;
		}
		return p;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof McColor)) {
			return false;
		}
		final McColor other = (McColor) obj;
		return this.red == other.red && this.green == other.green && this.blue == other.blue;
	}

	@Override
	public int hashCode() {
		// Packs the three 8-bit components into one int, e.g. 255,128,0 gives 0xff8000, so
		// distinct colors get distinct codes.
		return (this.red << 16) | (this.green << 8) | this.blue;
	}

	@Override
	public String toString() {
		return "rgb(" + this.red + "," + this.green + "," + this.blue + ")";
	}
}

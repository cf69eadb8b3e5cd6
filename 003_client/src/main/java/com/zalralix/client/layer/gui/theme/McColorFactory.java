/*
 * Blends two RGB colors by a ratio for an Eclipse executable extension. setInitializationData
 * reads color1, color2 and ratio2 from the extension's Hashtable. Each one is resolved against a
 * theme entry first, and the entry id is kept when it is found. createColor re-reads those ids
 * through checkParameters and then looks up the blend in a static three-level map keyed by first
 * color, second color and ratio. It computes the blend when the lookup misses.
 */
package com.zalralix.client.layer.gui.theme;

import com.zalralix.util.MiOpt;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.themes.ColorUtil;

public class McColorFactory implements MiColorFactory, IExecutableExtension {
	/**
	 * Shared by every instance and every thread without locking. The path is first color, then
	 * second color, then ratio, then the blended result. RGB compares by component values, so
	 * equal colors from different objects hit the same entry.
	 */
	private static final Map<RGB, Map<RGB, Map<Double, RGB>>> blendFunctionMap = new HashMap<RGB, Map<RGB, Map<Double, RGB>>>();
	/**
	 * color1, color2 and ratio2 hold the current blend inputs. They are first set in
	 * setInitializationData and may be overwritten by checkParameters.
	 */
	private RGB color1;
	private RGB color2;
	private double ratio2;

	/**
	 * These ids are non-null only when the matching parameter resolved to a theme entry. A literal
	 * color or number leaves its id null, and that input then never changes.
	 */
	private String firstColorId;
	private String secondColorId;
	private String ratio2Id;

	@Override
	public String getFirstColorId() {
		return this.firstColorId;
	}

	@Override
	public String getSecondColorId() {
		return this.secondColorId;
	}

	@Override
	public String getSecondColorRatioId() {
		return this.ratio2Id;
	}

	@Override
	public RGB createColor() {
		// Refreshes the inputs from the theme before the cache lookup, so a changed theme entry
		// produces a different key rather than a stale result.
		checkParameters();
		Map<RGB, Map<Double, RGB>> mapLevel2 = blendFunctionMap.get(this.color1);
		if (null != mapLevel2) {
			Map<Double, RGB> mapLevel3 = mapLevel2.get(this.color2);
			if (null != mapLevel3) {
				// The boxed ratio is compared by exact double value, so 0.5 and 0.5000001 are
				// separate entries.
				Double d = this.ratio2;
				RGB result = mapLevel3.get(d);
				if (null != result) {
					return result;
				} else {
					// The color pair is known but this ratio is not, so the result goes into the
					// existing ratio map.
					RGB theResult = internalCalculateBlend(this.color1, this.color2, this.ratio2);
					mapLevel3.put(d, theResult);
					return theResult;
				}
			} else {
				RGB result = internalCalculateBlend(this.color1, this.color2, this.ratio2);
				Map<Double, RGB> mLevel3 = new HashMap<Double, RGB>();
				mLevel3.put(this.ratio2, result);
				return result;
			}
		} else {
			// There is no entry for the first color yet, so both inner maps are built and
			// registered under it.
			RGB result = internalCalculateBlend(this.color1, this.color2, this.ratio2);
			Map<Double, RGB> mLevel3 = new HashMap<Double, RGB>();
			mLevel3.put(this.ratio2, result);
			Map<RGB, Map<Double, RGB>> mLevel2 = new HashMap<RGB, Map<Double, RGB>>();
			mLevel2.put(this.color2, mLevel3);
			blendFunctionMap.put(this.color1, mLevel2);
			return result;
		}
	}

	/**
	 * For each non-null id, the value is looked up again. A lookup that finds nothing keeps the
	 * previous value instead of clearing it.
	 */
	private void checkParameters() {
		if (this.firstColorId != null) {
			MiOpt<RGB> findRGB = McClientThemeManager.getInstance().findRGB(this.firstColorId);
			if (findRGB.isDefined()) {
				this.color1 = findRGB.get();
			}
		}
		if (this.secondColorId != null) {
			MiOpt<RGB> findRGB = McClientThemeManager.getInstance().findRGB(this.secondColorId);
			if (findRGB.isDefined()) {
				this.color2 = findRGB.get();
			}
		}
		if (this.ratio2Id != null) {
			MiOpt<Double> findData = McClientThemeManager.getInstance().findDouble(this.ratio2Id);
			if (findData.isDefined()) {
				this.ratio2 = findData.get();
			}
		}
	}

	/**
	 * ratio2 is the weight of color2 and 1 - ratio2 is the weight of color1. For example,
	 * (255,0,0) and (0,0,255) at ratio2 0.25 give red round(191.25)=191 and blue round(63.75)=64,
	 * so the result is (191,0,64).
	 */
	private static RGB internalCalculateBlend(RGB color1, RGB color2, double ratio2) {
		// The assertion only runs with assertions enabled. Otherwise an out-of-range ratio goes
		// through, and only the clamp in blend bounds each component.
		assert ratio2 >= 0 && ratio2 <= 1 : "The ratio must be >= 0 and <=1";
		double ratio1 = 1 - ratio2;

		int red = blend(color1.red, color2.red, ratio1, ratio2);
		int green = blend(color1.green, color2.green, ratio1, ratio2);
		int blue = blend(color1.blue, color2.blue, ratio1, ratio2);
		return new RGB(red, green, blue);
	}

	private static int blend(int c1, int c2, double ratio1, double ratio2) {
		// Each part is rounded before the sum. So c1=1 and c2=1 at 0.5 each give 1+1=2, not
		// round(1.0)=1.
		int component1 = (int) Math.round(c1 * ratio1);
		int component2 = (int) Math.round(c2 * ratio2);
		return Math.max(Math.min(component1 + component2, 255), 0); // A color component cannot be > 255 or <0.
	}

	/**
	 * Each parameter is first looked up as a theme entry under the "com.zalralix.client." prefix,
	 * and only a hit stores the id for checkParameters. Otherwise the parameter is read as a
	 * literal color or number, and a non-numeric ratio throws NumberFormatException. Data that is
	 * not a Hashtable leaves every field unset.
	 */
	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		if (data instanceof Hashtable) {
			Hashtable table = (Hashtable) data;
			String parameter1 = (String) table.get("color1");
			String parameter2 = (String) table.get("color2");
			String parameter3 = (String) table.get("ratio2");

			final String p1 = "com.zalralix.client." + parameter1;

			MiOpt<RGB> rgb1 = McClientThemeManager.getInstance().findRGB(p1);

			// Storing the id lets later createColor calls pick up changes to that theme entry.
			if (rgb1.isDefined()) {
				this.firstColorId = p1;
				this.color1 = rgb1.get();
			} else {
				this.color1 = ColorUtil.getColorValue(parameter1);
			}

			final String p2 = "com.zalralix.client." + parameter2;

			MiOpt<RGB> rgb2 = McClientThemeManager.getInstance().findRGB(p2);

			if (rgb2.isDefined()) {
				this.secondColorId = p2;
				this.color2 = rgb2.get();
			} else {
				this.color2 = ColorUtil.getColorValue(parameter2);
			}

			final String p3 = "com.zalralix.client." + parameter3;

			MiOpt<Double> rt2 = McClientThemeManager.getInstance().findDouble(p3);

			if (rt2.isDefined()) {
				this.ratio2Id = p3;
				this.ratio2 = rt2.get();
			} else {
				// A missing ratio2 key reaches parseDouble as null, which throws
				// NullPointerException.
				this.ratio2 = Double.parseDouble(parameter3);
			}
		}
	}
}

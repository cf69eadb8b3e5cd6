package com.zalralix.client.common.extensionpoint;

import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.graphics.RGB;

/**
 * Static helpers that read typed attributes from Eclipse configuration elements. A null element or
 * a missing attribute gives none.
 */
public final class McExtensionPointUtils
{
	/**
	 * Looks for a configuration element and reads in the property defined by the given
	 * attribute name.
	 *
	 * @return the number identified by the XML tag or NONE if no such value is found
	 */
	public static MiOpt<Integer> parseIntAttribute( IConfigurationElement configElement, String attributeName )
	{
		if( configElement != null ) {
			String strValue = configElement.getAttribute( attributeName );
			if( strValue != null ) {
				// Malformed numbers throw NumberFormatException instead of returning none; for
				// example "12a" throws.
				return McOpt.opt( Integer.parseInt( strValue ) );
			}
		}
		return McOpt.none();
	}

	/**
	 * Looks for a configuration element and reads in the property defined by the given
	 * attribute name.
	 *
	 * @return the boolean identified by the XML tag or NONE if no such value is found
	 */
	public static MiOpt<Boolean> parseBooleanAttribute( IConfigurationElement configElement, String attributeName )
	{
		if( configElement != null ) {
			String strValue = configElement.getAttribute( attributeName );
			if( strValue != null ) {
				// parseBoolean never throws. Any text other than "true" in any case gives false,
				// so "yes" gives false.
				return McOpt.opt( Boolean.parseBoolean( strValue ) );
			}
		}
		return McOpt.none();
	}

	/**
	 * Looks for a configuration element and reads in the property defined by the given
	 * attribute name.
	 *
	 * @return the key given by the XML tag or NONE if no such value is found
	 */
	public static MiOpt<MiKey> parseStringAttribute( IConfigurationElement configElement, String attributeName )
	{
		if( configElement != null ) {
			String strValue = configElement.getAttribute( attributeName );
			if( strValue != null ) {
				return McOpt.opt( McKey.key( strValue ) );
			}
		}
		return McOpt.none();
	}

	/**
	 * Looks for a configuration element and reads in the property defined by the given
	 * attribute name.
	 *
	 * @return the RGB value defined by the input. Note that all RGB numbers must be integer values separated by commas and each given a value
	 * between [0, 255].
	 */
	public static MiOpt<RGB> parseRgbAttribute( IConfigurationElement configElement, String attributeName )
	{
		if( configElement != null ) {
			String strValue = configElement.getAttribute( attributeName );
			if( strValue != null ) {
				// The value needs exactly three comma-separated parts with no spaces. "255,128,0"
				// parses, while "255, 128, 0" throws on " 128". Any other number of parts gives
				// none.
				String[] rgbValues = strValue.split( "," ); //$NON-NLS-1$
				if( rgbValues.length == 3 ) {
					int red = Integer.parseInt( rgbValues[0] );
					int green = Integer.parseInt( rgbValues[1] );
					int blue = Integer.parseInt( rgbValues[2] );
					// Out-of-range components give none rather than an error; for example
					// "256,0,0" gives none.
					if( red <= 255 && red >= 0 && green <= 255 && green >= 0 && blue <= 255 && blue >= 0 ) {
						return McOpt.opt( new RGB( red, green, blue ) );
					}
				}
			}
		}
		return McOpt.none();
	}
}

/*
 * Declares a store of color definitions that can be added, replaced, listed whole or per category,
 * looked up by id as a definition or bare RGB, and disposed.
 */
package com.zalralix.client.layer.gui.theme;

import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiCollection;

import org.eclipse.swt.graphics.RGB;

public interface MiHasColorDefinitions {

	void addColorDefinition(McColorDefinition def);

	void updateColorDefinition(McColorDefinition newColorDef);

	MiCollection<McColorDefinition> getColors(); // returns the current color-definitions as a MiCollection

	MiCollection<McColorDefinition> getColors(String categoryId);

	MiOpt<McColorDefinition> find(String id);

	MiOpt<RGB> findRGB(String id);

	void dispose();

}

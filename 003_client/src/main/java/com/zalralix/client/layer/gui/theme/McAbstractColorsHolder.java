/*
 * Stores theme color definitions in a map keyed by each definition's full id. A color's RGB is
 * resolved by following defaultsTo references until a definition with its own value is found.
 * Adding never replaces an existing id, and updating only replaces one that is already present, so
 * a definition must be added before an update has any effect. JFace property change listeners are
 * kept through the inherited EventManager.
 */
package com.zalralix.client.layer.gui.theme;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import org.eclipse.core.commands.common.EventManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.RGB;

@SuppressWarnings("synthetic-access")
public abstract class McAbstractColorsHolder extends EventManager implements MiHasColorDefinitions, MiHasPropertyChangeListener {

	/**
	 * Keyed by McColorDefinition.getId(), which includes the plugin and theme prefixes.
	 */
	private final MiMap<String, McColorDefinition> colorDefinitions = McTypeSafe.createHashMap();

	@Override
	public void addColorDefinition(McColorDefinition color) {
		String id = color.getId();
		// The first definition registered under an id wins; later adds with the same id are
		// ignored.
		if (color.getId() != null) {
			if (!colorDefinitions.containsKeyTS(color.getId())) {
				colorDefinitions.put(id, color);
			}
		}
	}

	@Override
	public void updateColorDefinition(McColorDefinition color) {
		String id = color.getId();
		if (id != null) {
			// Unknown ids are ignored here, so update cannot introduce a new color.
			if (colorDefinitions.containsKeyTS(id)) {
				colorDefinitions.put(id, color);
			}
		}
	}

	@Override
	public MiCollection<McColorDefinition> getColors() {
		return colorDefinitions.valuesTS();
	}

	@Override
	public MiCollection<McColorDefinition> getColors(String categoryId) {
		// Returns a new set that is empty when categoryId is null or when no definition matches.
		MiSet<McColorDefinition> colors = McTypeSafe.createHashSet();
		if (categoryId != null) {
			for (McColorDefinition color : colorDefinitions.valuesTS()) {
				if (categoryId.equals(color.getCategory())) {
					colors.add(color);
				}
			}
			return colors;
		} else {
			return colors;
		}
	}

	@Override
	public MiOpt<McColorDefinition> find(String id) {
		return colorDefinitions.getOptTS(id);
	}

	@Override
	public MiOpt<RGB> findRGB(String id) {
		// Example: if "p.a" has no value and defaultsTo "p.b", and "p.b" has a value, then "p.a"
		// resolves to p.b's RGB; an unknown id yields none.
		MiOpt<RGB> rgb = McOpt.none();
		MiOpt<McColorDefinition> colorDef = colorDefinitions.getOptTS(id);
		if (colorDef.isDefined()) {
			McColorDefinition color = colorDef.get();
			MiOpt<RGB> value = color.getValue();
			if (value.isDefined()) {
				rgb = value;
			} else {
				MiOpt<String> defaultsTo = color.getDefaultsTo();
				if (defaultsTo.isDefined()) {
					rgb = findRGB(defaultsTo.get());
				}
			}
		}
		return rgb;
	}

	@Override
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		addListenerObject(listener);
	}

	@Override
	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		removeListenerObject(listener);
	}

	public void firePropertyChange(PropertyChangeEvent event) {
		// Every entry is cast to IPropertyChangeListener, which holds as long as listeners only
		// arrive through addPropertyChangeListener.
		for (Object listener : getListeners()) {
			((IPropertyChangeListener) listener).propertyChange(event);
		}
	}

	public void firePropertyChange(String changeId, MiTheme oldTheme, MiTheme newTheme) {
		// The holder is the event source, and the old and new themes travel as the event's values.
		PropertyChangeEvent event = new PropertyChangeEvent(this, changeId, oldTheme, newTheme);
		firePropertyChange(event);
	}

	@Override
	public void dispose() {
		// Only the color definitions are cleared; registered listeners are left as they are.
		colorDefinitions.clear();
	}

}

/*
 * Checks that the filter option list adapter presents pane selection options as filter widget
 * models. Two proxy options are wrapped, converted to a list of models, copied into a new list,
 * and read back by index and through toArray.
 */
package com.zalralix.client.pane.gui.local;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiSelectionOption;
import com.zalralix.util.McKey;
import com.zalralix.util.McText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.filterpane.MiFilterWidgetModel;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/** The filter options as the filter bar gets them. */
class McPaneGuiFilterAdapterTest {

	private static MiSelectionOption option(final String name, final String title) {
		// getName returns the key, getTitle returns the text, and every other method returns
		// Boolean.FALSE.
		return (MiSelectionOption) Proxy.newProxyInstance(MiSelectionOption.class.getClassLoader(), new Class<?>[] { MiSelectionOption.class },
				(proxy, method, args) -> method.getName().equals("getName") ? McKey.key(name)
						: method.getName().equals("getTitle") ? McText.text(title) : Boolean.FALSE);
	}

	@Test
	void copiedFiltersAreFilterModels() {
		final MiList<MiSelectionOption> options = McTypeSafe.createArrayList(option("open", "Open orders"), option("all", "All orders"));
		final MiList<MiFilterWidgetModel> filters = McTypeSafe.convertList(new McPaneGuiFilterAdapter.McFilterOptionListAdapter(options));
		// A compacted filter bar copies the filters into the list of its drop-down.
		final MiList<MiFilterWidgetModel> copy = McTypeSafe.createArrayList(filters);
		// Index 1 of the copy is the second option, so its title is "All orders".
		assertEquals("All orders", copy.get(1).getTitle().asString());
		// Converting to an array keeps the order: the first element is the "open" option.
		assertEquals(McKey.key("open"), filters.toArray(new MiFilterWidgetModel[0])[0].getName());
	}
}

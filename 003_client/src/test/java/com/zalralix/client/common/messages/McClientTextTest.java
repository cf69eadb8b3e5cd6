/*
 * Checks McClientText by reflection over all its texts and by two sample texts with arguments.
 */
package com.zalralix.client.common.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.zalralix.util.McKey;
import com.zalralix.util.McText;
import com.zalralix.util.MiText;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.jupiter.api.Test;

class McClientTextTest {

	@Test
	void everyTextWithoutArgumentsIsShipped() throws Exception {
		for (final Method method : McClientText.class.getMethods()) {
			// Invokes only static, parameterless methods returning MiText. A text wrapped in
			// exclamation marks on both ends counts as missing, and the failure message names the
			// method.
			if (Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 0 && method.getReturnType() == MiText.class) {
				final String text = ((MiText)method.invoke(null)).asString();
				assertFalse(text.startsWith("!") && text.endsWith("!"), method.getName() + " has no text: " + text);
			}
		}
	}

	@Test
	void aGenderedTextIsFilledIn() {
		// The gendered form chosen by the key n must resolve to the plain sentence. The second
		// text joins two titles with a spaced dash.
		assertEquals("Do you want to save the order?", McClientText.saveDialogText(McText.text("order"), McKey.key("n")).asString());
		assertEquals("A - B", McClientText.workspaceAndPaneTitleCombined(McText.text("A"), McText.text("B")).asString());
	}
}

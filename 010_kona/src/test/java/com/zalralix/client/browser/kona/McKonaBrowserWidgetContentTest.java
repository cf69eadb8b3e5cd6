/*
 * Checks the conversation widget content, which needs a login principal in the current subject and
 * builds its configuration script from named arguments, that principal and defaults. The helper
 * turns name, value pairs into arguments, and asKonaUser runs code inside a subject holding one
 * principal so the content can find it. Outputs are compared as literal script text whose lines
 * end in CRLF.
 */
package com.zalralix.client.browser.kona;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.configuration.coupling.McBrowserWidgetConfigurationBuilder;
import com.zalralix.api.configuration.coupling.MiBrowserWidgetArguments;
import com.zalralix.api.configuration.coupling.MiBrowserWidgetConfigurationBuilder;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.security.McKonaPrincipal;
import com.zalralix.util.McKey;

import java.security.PrivilegedAction;
import java.util.Collections;

import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;

class McKonaBrowserWidgetContentTest {

	private final McKonaBrowserWidgetContent content = new McKonaBrowserWidgetContent();

	/** Name, value pairs; an empty name makes a positional argument. */
	private static MiBrowserWidgetArguments arguments(final String... namesAndValues) {
		final MiBrowserWidgetConfigurationBuilder builder = new McBrowserWidgetConfigurationBuilder().source(McKey.key("kona"));
		for (int i = 0; i < namesAndValues.length; i += 2) {
			// An empty name gives McKey.undefined(), a positional argument; the array needs an
			// even length, or the i + 1 index runs past its end.
			builder.argument(namesAndValues[i].isEmpty() ? McKey.undefined() : McKey.key(namesAndValues[i]), McStringDataValue.createUnlimited(namesAndValues[i + 1]));
		}
		return builder.build().getArguments();
	}

	@SuppressWarnings("removal")
	private static <T> T asKonaUser(final PrivilegedAction<T> action) {
		// The read-only subject holds one principal whose two keys show up in the script as its
		// key and its token; the quote in the token exercises escaping.
		final Subject subject = new Subject(true, Collections.singleton(new McKonaPrincipal(McKey.key("client-1"), McKey.key("tok'en"))),
				Collections.emptySet(), Collections.emptySet());
		return Subject.doAs(subject, action);
	}

	@Test
	void widgetNeedsAKonaLoginAndConfiguresItFromArgumentsOrDefaults() {
		final MiBrowserWidgetArguments arguments = arguments("space", "S1", "theme", "dark");
		// Outside doAs no principal is found, so the widget is not available.
		assertFalse(this.content.isWidgetAvailable(arguments));
		assertTrue(asKonaUser(() -> this.content.isWidgetAvailable(arguments)));
		final String script = asKonaUser(() -> this.content.createWidgetLoadScript(arguments));
		// The space argument becomes default_space, while disable_spaces is 'true' and
		// disable_people 'false'; the quote in the token arrives escaped with a backslash inside
		// the single-quoted value.
		assertTrue(script.startsWith("window._konaWidgetConfig = {\r\nid: 'conversationsiFrame',\r\nkey: 'client-1',\r\ndomain: 'io.kona.com',\r\n"
				+ "oauth_token: 'tok\\'en',\r\ncontainer_id: 'myid',\r\ndefault_space: 'S1',\r\ndisable_spaces: 'true',\r\n"
				+ "disable_people: 'false',\r\ntheme: 'dark'\r\n};\r\n"), script);
		assertTrue(script.contains("script.src = 'https://io.kona.com/kona/widgets/kona_widget_loader.js?conversations';"));
	}

	@Test
	void updatePostsTheNamedSpaceElseTheFirstArgument() {
		assertEquals("var win = document.getElementById(window._konaWidgetConfig.id).contentWindow;\r\n"
				+ "win.postMessage(\"S\\\"2\", \"https://\" + window._konaWidgetConfig.domain);",
				this.content.createWidgetUpdateScript(arguments("theme", "dark", "space", "S\"2")));
		// Without a space name, the value of the first argument is posted.
		assertTrue(this.content.createWidgetUpdateScript(arguments("", "77", "theme", "dark")).contains("postMessage(\"77\""));
	}
}

/*
 * Checks that the documentation property tester answers true only when the environment of the
 * global client context holds a documentation URL as a string data value. The context is a dynamic
 * proxy that returns the environment for getEnvironment and an empty subject for every other
 * method.
 */
package com.zalralix.client.help.external;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.McClientContextManager;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.environment.McEnvironment;
import com.zalralix.api.environment.MiConstants;

import java.lang.reflect.Proxy;

import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;

class McExternalDocumentationPropertyTesterTest {

	private static MiClientContext context(final McEnvironment environment) {
		final Subject subject = new Subject();
		return (MiClientContext) Proxy.newProxyInstance(MiClientContext.class.getClassLoader(), new Class<?>[] { MiClientContext.class },
				(proxy, method, args) -> method.getName().equals("getEnvironment") ? environment : subject);
	}

	@Test
	void enabledOnlyWhenTheEnvironmentNamesADocumentationUrl() {
		final McExternalDocumentationPropertyTester tester = new McExternalDocumentationPropertyTester();
		try {
			// No global context is set yet, so the test answers false.
			assertFalse(tester.test(null, "enabled", new Object[0], null));
			// A plain String under the key does not count; the tester needs a string data value.
			McClientContextManager.setGlobalContext(context(new McEnvironment().addValue(MiConstants.DOCUMENTATION_URL, "not a string data value")));
			assertFalse(tester.test(null, "enabled", new Object[0], null));
			McClientContextManager.setGlobalContext(context(new McEnvironment()
					.addValue(MiConstants.DOCUMENTATION_URL, McStringDataValue.createUnlimited("http://localhost/docs"))));
			assertTrue(tester.test(null, "enabled", new Object[0], null));
		} finally {
			// Resetting the global context to null keeps this one out of later tests in the same
			// JVM.
			McClientContextManager.setGlobalContext(null);
		}
	}
}

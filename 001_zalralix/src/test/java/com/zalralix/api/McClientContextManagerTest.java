package com.zalralix.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.environment.McEnvironment;
import com.zalralix.api.environment.MiEnvironment;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;

import java.io.IOException;
import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;

class McClientContextManagerTest {

	private static MiClientContext context(final Subject subject) {
		return new MiClientContext() {
			@Override
			public Subject getSubject() {
				return subject;
			}

			@Override
			public MiEnvironment getEnvironment() {
				return new McEnvironment();
			}

			@Override
			public MiSet<MiKey> getLoginRules() {
				return McTypeSafe.createHashSet();
			}

			@Override
			public MiSet<Principal> getPrincipalsFromLoginRule(final MiKey loginRule) {
				return McTypeSafe.createHashSet();
			}

			@Override
			public MiOpt<MiKey> getLoginRuleFromPrincipal(final Principal principal) {
				return McOpt.none();
			}

			@Override
			public void removePrincipal(final Principal principal) {
			}
		};
	}

	@Test
	@SuppressWarnings("removal")
	void actionRunsAsTheContextsSubjectAndTheContextIsRestored() throws Exception {
		final Subject subject = new Subject();
		final MiClientContext global = context(new Subject());
		final MiClientContext inner = context(subject);
		McClientContextManager.setGlobalContext(global);
		try {
			final Subject seen = McClientContextManager.runInContext(inner, (PrivilegedAction<Subject>)() -> {
				assertSame(inner, McClientContextManager.getClientContext().get());
				return Subject.getSubject(AccessController.getContext());
			});
			assertSame(subject, seen);
			assertSame(global, McClientContextManager.getClientContext().get());
			assertThrows(IOException.class, () -> McClientContextManager.runInContext(McOpt.opt(inner), (PrivilegedExceptionAction<Integer>)() -> {
				throw new IOException("passes through");
			}));
			assertEquals(Integer.valueOf(7), McClientContextManager.runInContext(McOpt.<MiClientContext> none(), (PrivilegedExceptionAction<Integer>)() -> 7));
		} finally {
			McClientContextManager.setGlobalContext(null);
		}
		assertTrue(McClientContextManager.getClientContext().isNone());
	}
}

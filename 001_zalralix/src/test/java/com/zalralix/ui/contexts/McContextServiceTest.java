package com.zalralix.ui.contexts;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class McContextServiceTest {

	@Test
	void modalDialogSuppressesOnlyTheContextsActiveBeforeIt() {
		final McContextService contexts = McContextService.getInstance();
		contexts.setContextOnApplyFocus(true, "test.inPane");
		contexts.activateContext("test.inFilter");

		contexts.suppressContextsForModalDialog();
		contexts.activateContext("test.inDialog");
		contexts.activateContext("test.inPane");
		contexts.deactivateContext("test.inFilter");
		assertTrue(contexts.isActive("test.inDialog"));
		assertFalse(contexts.isActive("test.inPane"));

		contexts.deactivateContext("test.inDialog");
		contexts.unsuppressContextsForModalDialog();
		assertTrue(contexts.isActive("test.inPane"));
		assertFalse(contexts.isActive("test.inFilter"));

		contexts.setContextOnApplyFocus(false, "test.inPane");
		assertFalse(contexts.isActive("test.inPane"));
	}
}

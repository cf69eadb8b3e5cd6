/*
 * Checks that metadata pushed into nested and qualified contexts survives a persist and reopen. It
 * also checks how the push and remove policies decide between a qualified value and the default
 * shared across qualifiers, and how the preference provider's enabled flag and listener take part.
 * Each open builds a fresh outermost context over the same folder, so a second open sees only what
 * persist wrote.
 */
package com.zalralix.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;

class McMetadataContextTest {

	private static final MiMetadataKey WIDTH = McMetadataKey.create(McKey.key("width"));
	private static final MiMetadataKey INSTANCES = McMetadataKey.create(McKey.key("instances"));

	/**
	 * Captured from addListener so the test can inspect which keys the context reported.
	 */
	private MiMetadataPreferenceProvider.MiPreferenceChangeListener listener;
	/**
	 * The provider returns this field on each isEnabled call, so flipping it changes what later
	 * pulls return.
	 */
	private boolean enabled = true;

	private MiMetadataPersistentContext open(final File folder) {
		return McMetadataContext.outermostContext(McMetadataFileSystemPersistenceService.create(McOpt.opt(folder), "client", "user"),
				new MiMetadataPreferenceProvider() {
					@Override
					public boolean isEnabled() {
						return McMetadataContextTest.this.enabled;
					}

					@Override
					public void addListener(final MiPreferenceChangeListener preferenceChangeListener) {
						McMetadataContextTest.this.listener = preferenceChangeListener;
					}
				});
	}

	@Test
	void qualifiedValuesArePersistedAndShareTheirDefaults(@TempDir final Path folder) {
		final MiMetadataPersistentContext outermost = open(folder.toFile());
		final MiMetadataContext pane = McMetadataContext.create(outermost, McKey.key("pane"));
		// BECOME_DEFAULT makes 120 the default for width under every qualifier of pane, which is
		// why the reopened pane under app/window2 reads 120 instead of 80.
		McMetadataContext.createQualifyingContext(pane, McMetadataQualifier.create(McKey.key("window1"))).pushMetadata(WIDTH, McMetadataValue.create(120),
				MeMetadataPushPolicy.BECOME_DEFAULT);
		McMetadataContext.createQualified(outermost, McKey.key("window"), McKey.key("w1"))
				.pushMetadata(McMetadataKey.create(INSTANCES, McKey.key("Orders")), McMetadataValue.create("x"), MeMetadataPushPolicy.NO_DEFAULT);
		outermost.persist();

		final MiMetadataPersistentContext reopened = open(folder.toFile());
		final MiMetadataContext reopenedPane = McMetadataContext.create(reopened, McKey.key("pane"));
		final MiMetadataQualifier window2 = McMetadataQualifier.create(McMetadataQualifier.create(McKey.key("app")), McKey.key("window2"));
		assertEquals(Integer.valueOf(120), McMetadataContext.createQualifyingContext(reopenedPane, window2)
				.pullMetadata(WIDTH, McMetadataDefaultValueProvider.create(80)).toInteger().get());
		// Orders comes back as orders, so names are kept in lower case.
		assertEquals(McTypeSafe.<MiKey> createArrayList(McKey.key("orders")),
				McMetadataContext.createQualified(reopened, McKey.key("window"), McKey.key("w1")).enumerateMetadataNames(INSTANCES));
		// NO_DEFAULT keeps the entry to w1, so w2 sees none.
		assertTrue(McMetadataContext.createQualified(reopened, McKey.key("window"), McKey.key("w2")).enumerateMetadataNames(INSTANCES).isEmpty());
	}

	@Test
	void removalKeepsOrDropsDefaultsAndPreferencesRule(@TempDir final Path folder) {
		final MiMetadataPersistentContext outermost = open(folder.toFile());
		final MiMetadataContext qualified = McMetadataContext.createQualifyingContext(outermost, McMetadataQualifier.create(McKey.key("q")));
		qualified.pushMetadata(WIDTH, McMetadataValue.create(5), MeMetadataPushPolicy.BECOME_DEFAULT);
		// 7 is stored for the qualifier only, next to the default 5.
		qualified.pushMetadata(WIDTH, McMetadataValue.create(7), MeMetadataPushPolicy.NO_DEFAULT);
		assertEquals("7", qualified.pullMetadata(WIDTH, McMetadataDefaultValueProvider.empty()).stringValue());
		// KEEP_DEFAULTS drops 7 and lets the default 5 show; REMOVE_DEFAULTS then drops 5 too,
		// leaving no value.
		qualified.removeMetadata(WIDTH, MeMetadataRemovePolicy.KEEP_DEFAULTS);
		assertEquals("5", qualified.pullMetadata(WIDTH, McMetadataDefaultValueProvider.empty()).stringValue());
		qualified.removeMetadata(WIDTH, MeMetadataRemovePolicy.REMOVE_DEFAULTS);
		assertFalse(qualified.pullMetadata(WIDTH, McMetadataDefaultValueProvider.empty()).toKeyString().isDefined());

		outermost.pushMetadata(WIDTH, McMetadataValue.create(true), MeMetadataPushPolicy.NO_DEFAULT);
		// The listener now contains width, and its lookup ignores case.
		assertTrue(this.listener.contains(McKey.key("Width")));
		this.enabled = false;
		// With the provider disabled, the stored true is ignored and the supplied default false
		// comes back.
		assertFalse(outermost.pullMetadata(WIDTH, McMetadataDefaultValueProvider.create(false)).toBoolean());
		this.enabled = true;
		this.listener.clear(McKey.key("width"));
		assertFalse(this.listener.contains(McKey.key("width")));
	}
}

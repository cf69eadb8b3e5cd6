/*
 * Exercises static helpers of McP2UpdateManager without a provisioning setup. It covers
 * recognizing the client's bundle version form, checking that installed bundles agree on their
 * qualifiers, and choosing the next step after an install or update check.
 */
package com.zalralix.client.client.model.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.client.client.model.util.McP2UpdateDialog.MeAskUserBeforeInstallOrUpdateAnswer;
import com.zalralix.client.client.model.util.McP2UpdateManager.MeP2InstallOrUpdateNextStep;
import com.zalralix.util.McOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMultiMap;

import java.net.URI;

import org.junit.jupiter.api.Test;

class McP2UpdateManagerTest {

	/**
	 * Arguments alternate bundle id and qualifier. An odd count throws
	 * ArrayIndexOutOfBoundsException when the last id looks for its qualifier.
	 */
	private static MiMultiMap<String, String> bundles(final String... idAndQualifier) {
		final MiMultiMap<String, String> bundles = McTypeSafe.createMultiMap();
		for (int i = 0; i < idAndQualifier.length; i += 2) {
			bundles.put(idAndQualifier[i], idAndQualifier[i + 1]);
		}
		return bundles;
	}

	@Test
	void bundleQualifiersMustAgree() {
		// A version in the client's qualifier form is accepted; a plain date-time qualifier is
		// not.
		assertTrue(McP2UpdateManager.isZalralixBundleVersion("10.5.2.v25-sp001-cu002-b123456-000000000000"));
		assertFalse(McP2UpdateManager.isZalralixBundleVersion("3.26.0.v20220813-0916"));

		final MiMultiMap<String, String> oneQualifier = bundles("com.zalralix.a", "q1", "com.zalralix.b", "q1");
		final MiMultiMap<String, String> twoQualifiers = bundles("com.zalralix.a", "q1", "org.eclipse.osgi", "q2");
		final MiMultiMap<String, String> threeQualifiers = bundles("com.zalralix.a", "q1", "com.zalralix.b", "q2", "com.zalralix.c", "q3");
		// Two bundles sharing one qualifier pass, while a second qualifier fails. An empty map
		// also fails, so with both flags false at least one bundle is needed.
		assertTrue(McP2UpdateManager.checkBundleVersionConsistency(oneQualifier, false, false));
		assertFalse(McP2UpdateManager.checkBundleVersionConsistency(twoQualifiers, false, false));
		assertFalse(McP2UpdateManager.checkBundleVersionConsistency(bundles(), false, false));
		// a read-only (shared) installation may carry the launcher's second qualifier, not a third
		assertTrue(McP2UpdateManager.checkBundleVersionConsistency(twoQualifiers, false, true));
		assertFalse(McP2UpdateManager.checkBundleVersionConsistency(threeQualifiers, false, true));
		// With the first flag set, three distinct qualifiers pass, where they failed with only the
		// second flag.
		assertTrue(McP2UpdateManager.checkBundleVersionConsistency(threeQualifiers, true, false));
	}

	@Test
	void nextStepAfterInstallOrUpdate() {
		// a server without update sites: straight to the login, or quit in a silent run
		assertEquals(MeP2InstallOrUpdateNextStep.LOGIN_AFTER_NO_UPDATE,
			McP2UpdateManager.checkForInstallsOrUpdatesFiltered(McTypeSafe.<URI> createArrayList(), true, "appserver:4711", false));
		assertEquals(MeP2InstallOrUpdateNextStep.QUIT,
			McP2UpdateManager.checkForInstallsOrUpdatesFiltered(McTypeSafe.<URI> createArrayList(), true, "appserver:4711", true));

		// UPDATE leads to the login after update only when the boolean is true, and counts as no
		// update when it is false. GO_TO_SERVERCONFIG passes through, and an empty answer means
		// login without update.
		assertEquals(MeP2InstallOrUpdateNextStep.LOGIN_AFTER_UPDATE,
			MeP2InstallOrUpdateNextStep.mapP2InstallOrUpdateStatus(McOpt.opt(MeAskUserBeforeInstallOrUpdateAnswer.UPDATE), true));
		assertEquals(MeP2InstallOrUpdateNextStep.LOGIN_AFTER_NO_UPDATE,
			MeP2InstallOrUpdateNextStep.mapP2InstallOrUpdateStatus(McOpt.opt(MeAskUserBeforeInstallOrUpdateAnswer.UPDATE), false));
		assertEquals(MeP2InstallOrUpdateNextStep.GO_TO_SERVERCONFIG,
			MeP2InstallOrUpdateNextStep.mapP2InstallOrUpdateStatus(McOpt.opt(MeAskUserBeforeInstallOrUpdateAnswer.GO_TO_SERVERCONFIG), true));
		assertEquals(MeP2InstallOrUpdateNextStep.LOGIN_AFTER_NO_UPDATE,
			MeP2InstallOrUpdateNextStep.mapP2InstallOrUpdateStatus(McOpt.<MeAskUserBeforeInstallOrUpdateAnswer> none(), true));
	}

	@Test
	void updateSitesWithoutAProvisioningAgentGoStraightToTheLogin() {
		final MiList<URI> updateSites = McTypeSafe.<URI> createArrayList();
		updateSites.add(URI.create("http://127.0.0.1:8765/repository"));
		// Even with one update site given, the check ends in LOGIN_AFTER_NO_UPDATE when no
		// provisioning agent is available, rather than throwing.
		assertEquals(MeP2InstallOrUpdateNextStep.LOGIN_AFTER_NO_UPDATE,
			McP2UpdateManager.checkForInstallsOrUpdatesFiltered(updateSites, true, "appserver:4711", false));
	}
}

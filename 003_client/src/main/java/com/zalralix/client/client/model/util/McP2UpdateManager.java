/*
 * Checks and applies p2 installs and updates for the running client, and checks that its versioned
 * bundles share one build qualifier. The update entry point clears the agent's known repositories,
 * loads the given sites, runs an install pass and then an update pass, and turns the outcome and
 * the user's dialog answer into a next step, which becomes QUIT in silent mode. Both passes share
 * one cached answer, so the confirmation dialog opens at most once per check. getProvisioningAgent
 * fills the static context fields, the passes read them, and releaseContext ungets the agent
 * service in finally blocks.
 */
package com.zalralix.client.client.model.util;

import static com.zalralix.client.client.model.util.McP2UpdateDialog.askUserBeforeInstallOrUpdateAnswer;

import com.zalralix.client.McClientPluginInfo;
import com.zalralix.client.MiClientPluginInfo;
import com.zalralix.client.client.model.util.McP2UpdateDialog.MeAskUserBeforeInstallOrUpdateAnswer;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMultiMap;
import com.zalralix.util.typesafe.MiSet;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.internal.p2.garbagecollector.GarbageCollector;
import org.eclipse.equinox.internal.p2.operations.IStatusCodes;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.engine.query.UserVisibleRootQuery;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.InstallOperation;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.equinox.p2.query.CollectionResult;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McP2UpdateManager {
	/**
	 * Name of the p2 profile looked up in the registry. When it is missing, isRunningInsideEclipse
	 * returns true; when present, its user-visible roots are updated and it is garbage-collected
	 * after a change.
	 */
	private static final String MACONOMYPRODUCT_PROFILE_NAME = "ZalralixProduct"; //$NON-NLS-1$

	/**
	 * Next step after an install or update check. Each constant's silent form is QUIT: three
	 * constants override getSilentForm, and QUIT keeps the default, which returns itself.
	 */
	public static enum MeP2InstallOrUpdateNextStep {
		GO_TO_SERVERCONFIG {
			@Override
			public MeP2InstallOrUpdateNextStep getSilentForm() {
				return MeP2InstallOrUpdateNextStep.QUIT;
			}
		},
		QUIT,
		LOGIN_AFTER_UPDATE {
			@Override
			public MeP2InstallOrUpdateNextStep getSilentForm() {
				return MeP2InstallOrUpdateNextStep.QUIT;
			}
		},
		LOGIN_AFTER_NO_UPDATE {
			@Override
			public MeP2InstallOrUpdateNextStep getSilentForm() {
				return MeP2InstallOrUpdateNextStep.QUIT;
			}
		};

		/**
		 * Lets call sites write one return for both modes. For example,
		 * LOGIN_AFTER_UPDATE.toSilentFormIf(true) gives QUIT and toSilentFormIf(false) gives
		 * LOGIN_AFTER_UPDATE.
		 */
		public MeP2InstallOrUpdateNextStep toSilentFormIf(boolean silent) {
			return silent ? getSilentForm() : this;
		}

		public MeP2InstallOrUpdateNextStep getSilentForm() {
			return this;
		}

		/**
		 * An empty answer means the dialog was never shown and gives LOGIN_AFTER_NO_UPDATE. An
		 * UPDATE answer splits on whether anything was installed or updated, and an answer
		 * constant outside the three cases throws.
		 */
		public static MeP2InstallOrUpdateNextStep mapP2InstallOrUpdateStatus(MiOpt<MeAskUserBeforeInstallOrUpdateAnswer> askUserBeforeInstallOrUpdateAnswer, boolean installedOrUpdated) {
			if(askUserBeforeInstallOrUpdateAnswer.isDefined()) {
				switch(askUserBeforeInstallOrUpdateAnswer.get()) {
				case GO_TO_SERVERCONFIG:
					return GO_TO_SERVERCONFIG;
				case QUIT:
					return QUIT;
				case UPDATE:
					return installedOrUpdated ? LOGIN_AFTER_UPDATE : LOGIN_AFTER_NO_UPDATE;
				default:
					throw McError.create("Unexpected 'ask before update' warning dialog return enum:"+askUserBeforeInstallOrUpdateAnswer);
				}
			}
			return MeP2InstallOrUpdateNextStep.LOGIN_AFTER_NO_UPDATE;
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(McP2UpdateManager.class);

	private static BundleContext bundleContext;
	private static ServiceReference serviceReference;
	/**
	 * checkForInstallsOrUpdates writes provisioningAgent and provisioningSession before
	 * installOperation and updateOperation read them. isRunningInsideEclipse also rewrites
	 * provisioningAgent.
	 */
	private static IProvisioningAgent provisioningAgent;
	private static ProvisioningSession provisioningSession;

	/**
	 * A set osgi.sharedConfiguration.area system property marks the install as read-only. This
	 * flag picks the unit query in createIQuery and the qualifier rule in
	 * checkBundleVersionConsistency.
	 */
	public static boolean isReadOnlyInstallation() {
		if(System.getProperty("osgi.sharedConfiguration.area") != null) { // NOSONAR java:S1126 Replace this if-then-else statement by a single return statement
			return true;
		}
		return false;
	}

	/**
	 * Builds the p2 match query that selects which installable units the passes act on, by marker
	 * properties that must equal the string "true". Read-only installs accept units with the root
	 * marker or the read-only root marker. Read-write installs test the root marker, the
	 * read-write root marker and the p2 product-type property in one expression.
	 */
	private static IQuery<IInstallableUnit> createIQuery() {
		IQuery<IInstallableUnit> iuQuery;
		if(McP2UpdateManager.isReadOnlyInstallation()) {
			iuQuery = QueryUtil.createMatchQuery("properties[$0] == $1 || properties[$2] == $3", new Object[] { "com.zalralix.root.iu", "true", "com.zalralix.readonly.root.iu", "true" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		} else {
			iuQuery = QueryUtil.createMatchQuery("properties[$0] == $1 || properties[$2] == $3 && properties[$4] == $5", new Object[] { "com.zalralix.root.iu", "true", "com.zalralix.readwrite.root.iu", "true", "org.eclipse.equinox.p2.type.product", "true" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		}
		return iuQuery;
	}

	/**
	 * Returns true when the profile registry service or the named profile is missing, and callers
	 * then skip both the consistency check and provisioning. It fetches the agent itself and
	 * ungets it in finally, so it can be called on its own.
	 */
	private static boolean isRunningInsideEclipse() {
		provisioningAgent = McP2UpdateManager.getProvisioningAgent().get();
		try {
			final IProfileRegistry profileRegistry = (IProfileRegistry)provisioningAgent.getService(IProfileRegistry.SERVICE_NAME);
			if((profileRegistry == null) || (profileRegistry.getProfile(McP2UpdateManager.MACONOMYPRODUCT_PROFILE_NAME) == null)) {
				return true;
			}
			return false;
		} finally {
			McP2UpdateManager.releaseContext();
		}
	}

	/**
	 * Both patterns need the whole version string to match: three numeric segments, each followed
	 * by one character, then a v with two digits. The old form continues with a 6-to-16-digit
	 * field. The new form continues with three-digit sp and cu fields and a six-digit b field.
	 * Both end in a dash and twelve zeros.
	 */
	static final Pattern oldBundleVersionPattern = Pattern.compile("([0-9]+.){3}v([0-9]{2})-([0-9]{6,16})-[0]{12}");
	static final Pattern newBundleVersionPattern = Pattern.compile("([0-9]+.){3}v([0-9]{2})-sp([0-9]{3})-cu([0-9]{3})-b([0-9]{6})-[0]{12}");

	/**
	 * True when either pattern matches the entire string, because matches() is used rather than
	 * find(). A version with extra text after the zeros therefore fails both.
	 */
	public static boolean isZalralixBundleVersion(String bundleVersion) {
		if(!oldBundleVersionPattern.matcher(bundleVersion).matches() && !newBundleVersionPattern.matcher(bundleVersion).matches()) {
			return false;
		}
		return true;
	}

	/**
	 * Maps OSGi bundle state constants to their names for debug logging; any other state falls
	 * back to its number.
	 */
	public static String getBundleStateAsString(Bundle bundle) {
		switch(bundle.getState()) {
		case Bundle.UNINSTALLED: return "UNINSTALLED";
		case Bundle.INSTALLED: return "INSTALLED";
		case Bundle.RESOLVED: return "RESOLVED";
		case Bundle.STARTING: return "STARTING";
		case Bundle.STOPPING: return "STOPPING";
		case Bundle.ACTIVE: return "ACTIVE";
		default: return Integer.toString(bundle.getState());
		}
	}

	/**
	 * Collects bundle name to qualifier for each bundle whose version fits a pattern and whose
	 * state is neither INSTALLED nor UNINSTALLED, so only resolved, starting, stopping or active
	 * bundles count. It then runs the overload below with the current environment flags. Nothing
	 * happens when no provisioning agent service is registered.
	 */
	public static void checkBundleVersionConsistency() {
		final MiOpt<IProvisioningAgent> provisioningAgentOpt = McP2UpdateManager.getProvisioningAgent();
		if(provisioningAgentOpt.isDefined()) {
			// Lists every bundle, including those the check skips, and only when debug logging is
			// on.
			if(logger.isDebugEnabled()) {
				logger.debug("Bundles found:");
				for(Bundle bundle: bundleContext.getBundles()) {
					logger.debug("  Bundle id:"+bundle.getSymbolicName()+" version:"+bundle.getVersion()+" state:"+McP2UpdateManager.getBundleStateAsString(bundle));
				}
			}
			MiMultiMap<String, String> bundles = McTypeSafe.createMultiMap();
			for(Bundle bundle: bundleContext.getBundles()) {
				if(McP2UpdateManager.isZalralixBundleVersion(bundle.getVersion().toString()) && (bundle.getState() != Bundle.INSTALLED && bundle.getState() != Bundle.UNINSTALLED)) {
					bundles.put(bundle.getSymbolicName(), bundle.getVersion().getQualifier());
				}
			}
			// The finally block ungets the agent service obtained above even when the check
			// throws.
			try {
				McP2UpdateManager.checkBundleVersionConsistency(bundles, McP2UpdateManager.isRunningInsideEclipse(), McP2UpdateManager.isReadOnlyInstallation());
			} finally {
				McP2UpdateManager.releaseContext();
			}
		}
	}

	/**
	 * Takes bundle name to qualifiers and returns whether the qualifiers agree. It returns true at
	 * once when running inside the IDE, and otherwise an empty map fails. The map is inverted to
	 * qualifier to bundle names so distinct qualifiers can be counted: a read-write install needs
	 * exactly one, and a read-only install allows one or two.
	 */
	public static boolean checkBundleVersionConsistency(MiMultiMap<String, String> bundles, boolean isRunningInsideEclipse, boolean isReadOnlyInstallation) {
		if(isRunningInsideEclipse) {
			return true; // NOSONAR (java:S1126) Don't check if we're running inside Eclipse
		}
		if(logger.isDebugEnabled()) {
			logger.debug("Zalralix bundles found for consistency check:");
			for(String bundleId: bundles.keys()) {
				final String bundleQualifiers = bundles.get(bundleId).getElse(McTypeSafe.<String> emptyList()).stream().collect(Collectors.joining(","));
				logger.debug("  Bundle id:"+bundleId+" qualifiers:"+bundleQualifiers);
			}
		}
		if(bundles.size()==0) {
			logger.error("No bundles detected that uses the Zalralix bundle versioning pattern");
			return false;
		}
		// Inversion example: {a:[q1], b:[q1], c:[q2]} becomes {q1:[a,b], q2:[c]}, which is two
		// qualifiers.
		final MiMultiMap<String, String> qualifiers = McTypeSafe.createMultiMap();
		for(String bundleId: bundles.keys()) {
			for(String qualifier: bundles.get(bundleId).getElse(McTypeSafe.<String> emptyList())) {
				qualifiers.put(qualifier, bundleId);
			}
		}
		final String qualifiersInUse = qualifiers.keys().stream().collect(Collectors.joining(","));
		// In the read-only case with two qualifiers, the one used by fewer bundles must be carried
		// by exactly the three expected bundle ids; a mismatch is only logged and the result stays
		// true. For example, q1 on 40 bundles and q2 on those three sorts to [q2, q1] and matches.
		if(isReadOnlyInstallation) {
			if(qualifiers.keys().size() > 2) {
				logger.error("More than 2 Zalralix qualifiers in this read-only RCP application: "+qualifiersInUse);
				return false;
			}
			if(qualifiers.keys().size() == 1) {
				return true;
			}
			// The branches above leave two as the only expected count here, so the assertion fails
			// on any other count.
			McAssert.assertTrue(qualifiers.keys().size() == 2, "Inconsistent 'if' expressions, expected no of qualifiers to be 2");
			// Qualifiers ordered by the number of bundles using them, fewest first
			final MiList<String> orderedQualifiers = McTypeSafe.arrayList(
					qualifiers
						.keys()
						.stream()
						.sorted((q1, q2) -> qualifiers.get(q1).orElse(McTypeSafe.<String> emptyList()).get().size() - qualifiers.get(q2).orElse(McTypeSafe.<String> emptyList()).get().size())
						.collect(Collectors.toList()));
			// The qualifier used by the fewest bundles, orderedQualifiers.get(0) after the
			// ascending sort, is compared against exactly this set of three bundle ids.
			MiSet<String> expectedLowCountBundleIds = McTypeSafe.createHashSet(new String[] { "com.zalralix.client.maconomyhelperapplication", "org.eclipse.equinox.simpleconfigurator", "org.eclipse.osgi" });
			MiSet<String> actualLowCountBundleIds = McTypeSafe.convertSet(qualifiers.get(orderedQualifiers.get(0)).get().stream().collect(Collectors.toSet())); // NOSONAR (java:S3864) keep sure equals is defined for resulting set
			if(!expectedLowCountBundleIds.equalsTS(actualLowCountBundleIds)) {
				String expectedLowCountBundleIdsAsString = expectedLowCountBundleIds.stream().collect(Collectors.joining(","));
				String actualLowCountBundleIdsAsString = actualLowCountBundleIds.stream().collect(Collectors.joining(","));
				logger.error("Unexpected bundle low count bundle id's: "+actualLowCountBundleIdsAsString+" expected: "+expectedLowCountBundleIdsAsString);
			}
			return true;
		} else { // installation, i.e. a read-write rcp application
			// Any count other than one fails, and the log lists the qualifiers in use.
			if(qualifiers.keys().size() != 1) {
				logger.error("More than 1 Zalralix qualifiers in use in this read-write RCP application: "+qualifiersInUse);
				return false;
			}
			return true;
		}
	}

	/**
	 * Passes its arguments unchanged to checkForInstallsOrUpdates; no filtering happens here.
	 */
	public static MeP2InstallOrUpdateNextStep checkForInstallsOrUpdatesFiltered(final MiList<URI> updateSites, boolean showInstallAndUpdateWarning, final String connectionInformation, boolean silent) {
		return McP2UpdateManager.checkForInstallsOrUpdates(updateSites, showInstallAndUpdateWarning, connectionInformation, silent);
	}

	/**
	 * Holds the user's answer for one check so the install and update passes share it. When the
	 * warning is off or the run is silent, the answer is preset to UPDATE and no dialog appears.
	 * Otherwise it starts empty, and ask() opens the dialog on first use and caches the result.
	 */
	private static class McAskUserBeforeInstallOrUpdate {
		private final String connectionInformation;
		private MiOpt<MeAskUserBeforeInstallOrUpdateAnswer> ok;

		public McAskUserBeforeInstallOrUpdate(String connectionInformation, boolean showInstallAndUpdateWarning, boolean silent) {
			this.connectionInformation = connectionInformation;
			ok  = showInstallAndUpdateWarning && ! silent
					? McOpt.<MeAskUserBeforeInstallOrUpdateAnswer> none()
					: McOpt.opt(MeAskUserBeforeInstallOrUpdateAnswer.UPDATE);
		}
		public MeAskUserBeforeInstallOrUpdateAnswer ask() {
			if(!ok.isDefined()) {
				ok = McOpt.opt(askUserBeforeInstallOrUpdateAnswer(connectionInformation));
			}
			return ok.get();
		}

		/**
		 * Still empty when the warning was enabled but no pass reached ask();
		 * mapP2InstallOrUpdateStatus turns that into LOGIN_AFTER_NO_UPDATE.
		 */
		public MiOpt<MeAskUserBeforeInstallOrUpdateAnswer> answer() {
			return ok;
		}
	}


	/**
	 * Runs the install pass and then the update pass against the given sites and returns the next
	 * step, which is QUIT in silent mode. The update pass runs whenever the install pass returns
	 * normally, because each result is stored before the two are combined. A true result from
	 * either triggers p2 garbage collection on the product profile and gives LOGIN_AFTER_UPDATE;
	 * otherwise the cached answer decides. Exceptions end in QUIT or LOGIN_AFTER_NO_UPDATE, except
	 * certificate problems.
	 */
	private static MeP2InstallOrUpdateNextStep checkForInstallsOrUpdates(final MiList<URI> updateSites, boolean showInstallAndUpdateWarning, final String connectionInformation, boolean silent) {
		// No sites means nothing to check. This returns before the try block, so no service is
		// fetched or released.
		if(updateSites.isEmpty()) {
			return MeP2InstallOrUpdateNextStep.LOGIN_AFTER_NO_UPDATE.toSilentFormIf(silent);
		}
		boolean status = false;
		try {
			final MiOpt<IProvisioningAgent> provisioningAgentOpt = McP2UpdateManager.getProvisioningAgent();
			if(provisioningAgentOpt.isDefined()) {
				provisioningAgent = provisioningAgentOpt.get();
				// The agent and session are stored statically because installOperation and
				// updateOperation read them instead of taking them as parameters.
				provisioningSession = new ProvisioningSession(provisioningAgent);
				final IProfileRegistry profileRegistry = (IProfileRegistry)provisioningAgent.getService(IProfileRegistry.SERVICE_NAME);
				// When running inside the IDE, no provisioning is attempted and the user goes
				// straight to login, or to QUIT when silent.
				if(McP2UpdateManager.isRunningInsideEclipse()) {
					return MeP2InstallOrUpdateNextStep.LOGIN_AFTER_NO_UPDATE.toSilentFormIf(silent);
				}
				final McAskUserBeforeInstallOrUpdate askUserBeforeInstallOrUpdate = new McAskUserBeforeInstallOrUpdate(connectionInformation, showInstallAndUpdateWarning, silent);
				// Install runs first. If the install pass opens the dialog, the update pass reuses
				// the cached answer instead of asking again.
				final boolean install = installOperation(updateSites, askUserBeforeInstallOrUpdate, silent);
				final boolean update = updateOperation(updateSites, askUserBeforeInstallOrUpdate, silent);
				status = install || update; // Return value of installOp and updateOp
				// After a change, the p2 garbage collector runs on the product profile. A missing
				// profile or collector is only logged and does not change the returned step.
				if(status) {
					final IProfile profile = profileRegistry.getProfile(McP2UpdateManager.MACONOMYPRODUCT_PROFILE_NAME);
					if(profile != null) {
						final GarbageCollector garbageCollector = (GarbageCollector)provisioningAgent.getService(GarbageCollector.SERVICE_NAME);
						if(garbageCollector != null) {
							garbageCollector.runGC(profile);
						} else {
							if(logger.isErrorEnabled()) {
								logger.error("Unable to acquire the garbage collector service");
							}
						}
					} else {
						if(logger.isErrorEnabled()) {
							logger.error("Unable to acquire the '{}' profile", McP2UpdateManager.MACONOMYPRODUCT_PROFILE_NAME);
						}
					}
					return MeP2InstallOrUpdateNextStep.LOGIN_AFTER_UPDATE.toSilentFormIf(silent);
				} else {
					// No change was made: a cached GO_TO_SERVERCONFIG or QUIT answer is passed on,
					// while an UPDATE answer or no answer gives LOGIN_AFTER_NO_UPDATE.
					return MeP2InstallOrUpdateNextStep.mapP2InstallOrUpdateStatus(askUserBeforeInstallOrUpdate.answer(), false).toSilentFormIf(silent);
				}
			}
			return MeP2InstallOrUpdateNextStep.LOGIN_AFTER_NO_UPDATE.toSilentFormIf(silent);
		} catch(InterruptedException e) {
			if(logger.isErrorEnabled()) {
				logger.error("Update/install operation was interrupted: {}", e);
			}
			return MeP2InstallOrUpdateNextStep.QUIT.toSilentFormIf(silent);
		} catch(final Exception e) { // NOSONAR java:S1181 Systematic error handling
			if(logger.isErrorEnabled()) {
				logger.error("Could not update the client: {}", e);
			}
			// A certificate cause is not turned into a step: the McError built from it is thrown
			// instead, bypassing the return below.
			final MiOpt<McError> certificateError = McError.createCertificateException(e);
			if(certificateError.isDefined()) {
				throw certificateError.get();
			}
			return (silent ? MeP2InstallOrUpdateNextStep.QUIT : MeP2InstallOrUpdateNextStep.LOGIN_AFTER_NO_UPDATE)
					.toSilentFormIf(silent);
		} finally {
			// Ungets the agent service on every exit from the try block, including its early
			// returns.
			McP2UpdateManager.releaseContext();
		}
	}

	/**
	 * Resolves a p2 update of the product profile's user-visible roots that pass createIQuery,
	 * against only the given sites, and performs it if the resolution is acceptable and the answer
	 * allows it. Returns true only when the update ran. Nothing to update, a refusal, or a CANCEL
	 * or ERROR resolution gives false, and failures while running propagate as exceptions.
	 */
	private static boolean updateOperation(final MiList<URI> updateSites, final McAskUserBeforeInstallOrUpdate askUserBeforeInstallOrUpdate, final boolean silent) throws InvocationTargetException, InterruptedException, ProvisionException,
	OperationCanceledException {
		if(logger.isDebugEnabled()) {
			logger.debug("Trying to calculate update operation");
		}
		final IMetadataRepositoryManager metadataManager = (IMetadataRepositoryManager)provisioningAgent.getService(IMetadataRepositoryManager.SERVICE_NAME);
		// Every previously known repository is removed from both managers first, so resolution
		// sees only the sites passed in.
		for(URI oldMetaRepository : metadataManager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL)) {
			metadataManager.removeRepository(oldMetaRepository);
		}
		final IArtifactRepositoryManager artifactManager = (IArtifactRepositoryManager)provisioningAgent.getService(IArtifactRepositoryManager.SERVICE_NAME);
		for(URI oldArtifactRepository : artifactManager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL)) {
			artifactManager.removeRepository(oldArtifactRepository);
		}
		for(Iterator<URI> iterator = updateSites.iterator(); iterator.hasNext();) {
			final URI repoLocation = iterator.next();
			// Loads with a null monitor; a site that cannot be loaded throws ProvisionException
			// out of the pass.
			metadataManager.loadRepository(repoLocation, null);
			artifactManager.loadRepository(repoLocation, null);
		}
		// get current profile
		final IProfileRegistry profileRegistry = (IProfileRegistry)provisioningAgent.getService(IProfileRegistry.SERVICE_NAME);
		final IProfile zalralixProductProfile = profileRegistry.getProfile(MACONOMYPRODUCT_PROFILE_NAME);
		Collection<IInstallableUnit> installableUnitsToUpdate;
		if(zalralixProductProfile != null) {
			// Only the profile's user-visible roots are candidates, and createIQuery then narrows
			// them to the marked units.
			final Set<IInstallableUnit> userVisibleInstallationUnits = zalralixProductProfile.query(new UserVisibleRootQuery(), null).toUnmodifiableSet();
			if(logger.isDebugEnabled()) {
				for(IInstallableUnit userVisibleInstallableUnit : userVisibleInstallationUnits) {
					logger.debug("User visible installable unit: " + userVisibleInstallableUnit.getId());
				}
			}
			installableUnitsToUpdate = new CollectionResult<IInstallableUnit>(userVisibleInstallationUnits).query(McP2UpdateManager.createIQuery(), null).toUnmodifiableSet();
			if(logger.isDebugEnabled()) {
				for(IInstallableUnit installableUnitToUpdate : installableUnitsToUpdate) {
					logger.debug("User visible installable unit to install: " + installableUnitToUpdate.getId());
				}
			}
		} else {
			// With no profile, the update request has no units.
			installableUnitsToUpdate = Collections.emptySet();
		}
		final UpdateOperation updateOperation = new UpdateOperation(provisioningSession, installableUnitsToUpdate);
		// resolveModal computes the plan synchronously on the calling thread with no monitor.
		final IStatus status = updateOperation.resolveModal(null);
		if(logger.isDebugEnabled()) {
			logger.debug("Update status is: '{}'", status.getMessage());
		}
		// Nothing to update returns before checkStatus, so the status is not dumped and no dialog
		// opens.
		if(status.getCode() == UpdateOperation.STATUS_NOTHING_TO_UPDATE) {
			if(logger.isDebugEnabled()) {
				logger.debug("Nothing to update...");
			}
			return false;
		}
		// Ask before cancel if ok
		if(McP2UpdateManager.checkStatus(status, silent)) {
			// silentStatus accepts one specific warning shape without asking; otherwise the cached
			// or newly asked answer must be UPDATE. Silent runs preset the answer to UPDATE, so
			// they never open the dialog here.
			if(silentStatus(status) || (askUserBeforeInstallOrUpdate.ask() == MeAskUserBeforeInstallOrUpdateAnswer.UPDATE)) {
				if(silent) {
					// Silent runs perform the update on the calling thread.
					performUpdate(updateOperation, new McP2UpdateSilentProgressMonitor());
				} else {
					final ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(null);
					// The fork and cancel flags are both true, so the update runs off the UI
					// thread in a cancellable progress dialog, with McProgressMonitor given the
					// default display.
					progressDialog.run(true, true, new IRunnableWithProgress() {
						@Override
						public void run(final IProgressMonitor monitor) throws InterruptedException, InvocationTargetException {
							performUpdate(updateOperation, new McProgressMonitor(monitor, Display.getDefault()));
						}
					});
				}
				if(logger.isDebugEnabled()) {
					logger.debug("Update operation succeeded");
				}
				return true;
			} else {
				if(logger.isDebugEnabled()) {
					logger.debug("Update operation cancelled by user");
				}
				return false;
			}
		}
		if(logger.isDebugEnabled()) {
			logger.debug("Update operation did not succeed");
		}
		return false;
	}

	/**
	 * Runs an already resolved update job with a 200-unit monitor, of which the job gets a
	 * 100-unit child. A CANCEL result throws OperationCanceledException. An ERROR result opens an
	 * error dialog on the UI thread and then throws an InvocationTargetException whose message
	 * lists the top message and the exceptions of ERROR children.
	 */
	private static void performUpdate(final UpdateOperation operation, IProgressMonitor monitor) throws OperationCanceledException, InvocationTargetException {
		final SubMonitor sub = SubMonitor.convert(monitor, "Checking for updates...", 200);
		final ProvisioningJob job = operation.getProvisioningJob(null);
		// A resolution that yields no job is turned into a failure rather than a no-op.
		if(job == null) {
			throw new InvocationTargetException(new Exception("Provisioning job could not be created."));
		}
		if(logger.isDebugEnabled()) {
			logger.debug("Trying to perform update operation: "+operation.getProfileChangeRequest());
		}
		final IStatus updateStatus = job.runModal(sub.newChild(100));
		if(logger.isDebugEnabled()) {
			logger.debug("Update operation status: "+updateStatus.getMessage());
		}
		// Only ERROR and CANCEL raise. WARNING statuses from the job return normally, and the
		// caller reports success.
		if(updateStatus.getSeverity() == IStatus.CANCEL) {
			throw new OperationCanceledException();
		}
		if(updateStatus.getSeverity() == IStatus.ERROR) {
			final Display display = Display.getDefault();
			// In the interactive path this code runs on the forked progress thread, and SWT
			// dialogs must open on the display thread. syncExec also blocks until the dialog
			// closes, so the exception is thrown only after the user dismisses it.
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					ErrorDialog.openError(null, McClientText.updateOperationFailed().asString(), McClientText.updateErrorMessage(McText.text(updateStatus.getMessage())).asString(), updateStatus);
				}
			});
			// Example message: the header, a newline, the top status message, then one line per
			// ERROR child holding its exception, printed as null when it has none.
			final StringBuilder completeErrorStack = new StringBuilder("Error occured during update operation: ");
			completeErrorStack.append("\n");
			completeErrorStack.append(updateStatus.getMessage());
			if(updateStatus.isMultiStatus()) {
				for(IStatus childStatus : updateStatus.getChildren()) {
					if(childStatus.getSeverity() == IStatus.ERROR) {
						completeErrorStack.append("\n");
						completeErrorStack.append(childStatus.getException());
					}
				}
			}
			throw new InvocationTargetException(new Exception(completeErrorStack.toString(), updateStatus.getException()));
		}
	}

	/**
	 * Install counterpart of updateOperation: it collects from each site the units that pass
	 * createIQuery and asks p2 to install them. Unlike the update pass it has no nothing-to-update
	 * shortcut, so its status always goes through checkStatus and is dumped. Returns true only
	 * when the install ran.
	 */
	private static boolean installOperation(final MiList<URI> updateSites, final McAskUserBeforeInstallOrUpdate askUserBeforeInstallOrUpdate, final boolean silent) throws InterruptedException, ProvisionException, OperationCanceledException,
	InvocationTargetException {
		if(logger.isDebugEnabled()) {
			logger.debug("Trying to calculate install operation");
		}
		final IMetadataRepositoryManager metadataManager = (IMetadataRepositoryManager)provisioningAgent.getService(IMetadataRepositoryManager.SERVICE_NAME);
		// Repositories are cleared here as well, so each pass starts from only the given sites.
		for(URI oldMetaRepository : metadataManager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL)) {
			metadataManager.removeRepository(oldMetaRepository);
		}
		final IArtifactRepositoryManager artifactManager = (IArtifactRepositoryManager)provisioningAgent.getService(IArtifactRepositoryManager.SERVICE_NAME);
		for(URI oldArtifactRepository : artifactManager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL)) {
			artifactManager.removeRepository(oldArtifactRepository);
		}
		final Collection<IInstallableUnit> toInstall = McTypeSafe.createCollection();
		for(Iterator<URI> iterator = updateSites.iterator(); iterator.hasNext();) {
			final URI repoLocation = iterator.next();
			final IMetadataRepository metadataRepository = metadataManager.loadRepository(repoLocation, null);
			// Each site is queried right after loading, and its matching units are added to the
			// install request.
			final IQueryResult<IInstallableUnit> query = metadataRepository.query(McP2UpdateManager.createIQuery(), null);
			toInstall.addAll(query.toUnmodifiableSet());
			artifactManager.loadRepository(repoLocation, null);
		}
		final InstallOperation installOperation = new InstallOperation(provisioningSession, toInstall);
		final IStatus status = installOperation.resolveModal(null);
		if(logger.isDebugEnabled()) {
			logger.debug("Install status is: '{}'", status.getMessage());
		}

		// Ask before cancel if ok
		if(McP2UpdateManager.checkStatus(status, silent)) {
			// Same acceptance rule as the update pass. If this opens the dialog, the answer is
			// cached for the update pass that follows.
			if(silentStatus(status) || (askUserBeforeInstallOrUpdate.ask() == MeAskUserBeforeInstallOrUpdateAnswer.UPDATE)) {
				if(silent) {
					performInstall(installOperation, new McP2UpdateSilentProgressMonitor(), silent);
				} else {
					final ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(null);
					progressDialog.run(true, true, new IRunnableWithProgress() {
						@Override
						public void run(final IProgressMonitor monitor) throws InterruptedException, InvocationTargetException {
							performInstall(installOperation, new McProgressMonitor(monitor, Display.getDefault()), silent);
						}
					});
				}
				if(logger.isDebugEnabled()) {
					logger.debug("Install operation succeeded");
				}
				return true;
			} else {
				if(logger.isDebugEnabled()) {
					logger.debug("Install operation cancelled by user");
				}
				return false;
			}
		}
		if(logger.isDebugEnabled()) {
			logger.debug("Install operation did not succeed");
		}
		return false;
	}

	/**
	 * Runs the resolved install job like performUpdate, but both job creation and the run receive
	 * the whole 200-unit monitor, wrapped to log task and subtask names. When debug logging is on,
	 * the plan status is dumped first.
	 */
	private static void performInstall(final InstallOperation operation, IProgressMonitor monitor, boolean silent) throws OperationCanceledException, InvocationTargetException {
		final SubMonitor sub = SubMonitor.convert(monitor, "Installing new updates...", 200);
		// The wrapper forwards each overridden call to the SubMonitor and only adds debug logging
		// of the name.
		final ProgressMonitorWrapper subLog = new ProgressMonitorWrapper(sub) {
			@Override
			public void beginTask(String name, int totalWork) {
				super.beginTask(name, totalWork);
				if(logger.isDebugEnabled()) {
					logger.debug("Begin task during installation: "+name);
				}
			}

			@Override
			public void setTaskName(String name) {
				super.setTaskName(name);
				if(logger.isDebugEnabled()) {
					logger.debug("Task set during installation: "+name);
				}
			}

			@Override
			public void subTask(String name) {
				super.subTask(name);
				if(logger.isDebugEnabled()) {
					logger.debug("Subtask set during installation: "+name);
				}
			}
		};
		final IProvisioningPlan provisioningPlan = operation.getProvisioningPlan();
		// Dumps the resolved plan's status before the job runs; when silent, the dump also goes to
		// the silent log.
		if(provisioningPlan != null && logger.isDebugEnabled()) {
			logger.debug("========= Provisioning plan status start");
			dumpStatus(provisioningPlan.getStatus(), silent);
			logger.debug("========= Provisioning plan end");
		}
		final ProvisioningJob job = operation.getProvisioningJob(subLog);
		if(job == null) {
			throw new InvocationTargetException(new Exception("Provisioning job could not be created."));
		}
		if(logger.isDebugEnabled()) {
			logger.debug("Trying to perform install operation: "+operation.getProfileChangeRequest());
		}
		final IStatus installStatus = job.runModal(subLog);
		if(logger.isDebugEnabled()) {
			logger.debug("Install operation status: "+installStatus.getMessage());
		}
		// Same outcome rule as performUpdate: CANCEL throws OperationCanceledException, ERROR
		// shows a dialog and throws, and other severities return normally.
		if(installStatus.getSeverity() == IStatus.CANCEL) {
			throw new OperationCanceledException();
		}
		if(installStatus.getSeverity() == IStatus.ERROR) {
			final Display display = Display.getDefault();
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					ErrorDialog.openError(null, McClientText.installOperationFailed().asString(), McClientText.updateErrorMessage(McText.text(installStatus.getMessage())).asString(), installStatus);
				}
			});
			final StringBuilder completeErrorStack = new StringBuilder("Error occured during install operation: ");
			completeErrorStack.append("\n");
			completeErrorStack.append(installStatus.getMessage());
			if(installStatus.isMultiStatus()) {
				for(IStatus childStatus : installStatus.getChildren()) {
					if(childStatus.getSeverity() == IStatus.ERROR) {
						completeErrorStack.append("\n");
						completeErrorStack.append(childStatus.getException());
					}
				}
			}
			throw new InvocationTargetException(new Exception(completeErrorStack.toString(), installStatus.getException()));
		}
	}

	/**
	 * Looks up the agent service through this plugin's bundle context and stores the context and
	 * reference in the static fields that releaseContext uses. Returns none when no agent service
	 * is registered. Each lookup that finds a reference gets the service, and releaseContext
	 * balances that with ungetService.
	 */
	private static MiOpt<IProvisioningAgent> getProvisioningAgent() {
		final MiClientPluginInfo pluginInfo = McClientPluginInfo.getInstance();
		bundleContext = pluginInfo.getBundle().getBundleContext();
		serviceReference = bundleContext.getServiceReference(IProvisioningAgent.SERVICE_NAME);
		if(serviceReference == null) {
			return McOpt.none();
		}
		final IProvisioningAgent agent = (IProvisioningAgent)bundleContext.getService(serviceReference);
		return McOpt.opt(agent);
	}

	/**
	 * In silent mode the message always goes to the silent log, whatever the debug level; it is
	 * also written to the debug log when that is enabled.
	 */
	private static void logAndPrintlnStatus(final String message, final boolean silent) {
		if(silent) {
			McP2UpdateSilentLogger.logSilentInfo(message);
		}
		if(logger.isDebugEnabled()) {
			logger.debug(message);
		}
	}

	/**
	 * Writes the root severity once, then the status tree. Severities are IStatus values: OK 0,
	 * INFO 1, WARNING 2, ERROR 4, CANCEL 8.
	 */
	private static void dumpStatus(IStatus status, final boolean silent) {
		logAndPrintlnStatus("Status severity:" + status.getSeverity(), silent);
		dumpStatus(status, "", silent);
	}

	/**
	 * Depth-first dump that indents two spaces per level and adds a newline entry after any status
	 * with children. For example, a WARNING with one child gives the root line, the child line
	 * with two leading spaces, then the newline entry.
	 */
	private static void dumpStatus(IStatus status, String prefix, final boolean silent) {
		logAndPrintlnStatus(prefix + "Status message (" + status.getCode() + ") (" + status.getSeverity() + "):" + status.getMessage(), silent);
		for(final IStatus child : status.getChildren()) {
			dumpStatus(child, prefix + "  ", silent);
		}
		if(status.getChildren().length > 0) {
			logAndPrintlnStatus("\n", silent);
		}
	}

	/**
	 * True only for a WARNING with code 0 whose single child is a WARNING with
	 * PROFILE_CHANGE_ALTERED, and whose grandchildren, at least one, are all WARNINGs with
	 * ALTERED_IGNORED_ALREADY_INSTALLED. Such a status skips the confirmation dialog; any other
	 * shape returns false.
	 */
	private static boolean silentStatus(IStatus status) {
		switch(status.getSeverity()) {
		case IStatus.WARNING:
			switch(status.getCode()) {
			case 0:
				final IStatus[] firstLevelChildren = status.getChildren();
				if((firstLevelChildren != null) && (firstLevelChildren.length == 1) &&
						(firstLevelChildren[0].getSeverity() == IStatus.WARNING) &&
						(firstLevelChildren[0].getCode() == IStatusCodes.PROFILE_CHANGE_ALTERED)) {
					// Check second levels
					IStatus[] secondLevelChildren = firstLevelChildren[0].getChildren();
					// Starts empty so that a child with no grandchildren ends as false. Each
					// grandchild ANDs its own test into the running value, which defaults to true
					// on first use. For example, two matching grandchildren give true, and a third
					// with another code turns it false for good.
					MiOpt<Boolean> secondLevelChildrenWarning = McOpt.none();
					if(secondLevelChildren != null) {
						for(final IStatus secondLevelChild : secondLevelChildren) {
							secondLevelChildrenWarning = McOpt.opt(
									secondLevelChildrenWarning.getElse(Boolean.TRUE) &&
									(secondLevelChild.getSeverity() == IStatus.WARNING) &&
									(secondLevelChild.getCode() == IStatusCodes.ALTERED_IGNORED_ALREADY_INSTALLED));
						}
					}
					return secondLevelChildrenWarning.getElse(Boolean.FALSE);
				} else {
					return false;
				}
			default:
				return false;
			}
		default:
			return false;
		}
	}


	/**
	 * Dumps the status, then accepts every severity except CANCEL and ERROR, so OK, INFO and
	 * WARNING resolutions all go on to silentStatus or the dialog.
	 */
	private static boolean checkStatus(IStatus status, final boolean silent) {
		dumpStatus(status, silent);
		if((status.getSeverity() == IStatus.CANCEL) || (status.getSeverity() == IStatus.ERROR)) {
			if(status.getSeverity() == IStatus.CANCEL) {
				if(logger.isDebugEnabled()) {
					logger.debug("User cancelled client update/install.");
				}
			} else if(status.getSeverity() == IStatus.ERROR) {
				if(status.getChildren() != null) {
					for(IStatus severityStatus : status.getChildren()) {
						if(logger.isDebugEnabled()) {
							logger.debug("Error during update/install operation: {}", severityStatus.getMessage());
						}
					}
				}
			}
			return false;
		} else {
			if(logger.isDebugEnabled()) {
				logger.debug("Status forced to true because of status.getSeverity()");
			}
			return true;
		}
	}

	/**
	 * Does nothing when the last lookup found no agent service, since serviceReference is then
	 * null.
	 */
	private static void releaseContext() {
		if(serviceReference != null) {
			bundleContext.ungetService(serviceReference);
		}
	}
}

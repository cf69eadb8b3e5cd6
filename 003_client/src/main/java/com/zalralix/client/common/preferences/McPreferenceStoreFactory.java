/*
 * Creates the client's persistent preference store on the first request and returns that same
 * object on every later call. The store is a McMetadataBasedPreferenceStore whose contents are
 * kept by a file-system metadata persistence service. That service is built from the platform user
 * location and a fixed preferences directory name. McPreferenceStore obtains its store from here,
 * so anything that calls get() shares the same instance and its values.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.eclipse.core.file.McPlatformUtil;
import com.zalralix.metadata.McMetadataFileSystemPersistenceService;
import com.zalralix.metadata.MiMetadataPersistenceService;

import org.eclipse.jface.preference.IPersistentPreferenceStore;

//***************************************************************************************************************************************
//* Class
//***************************************************************************************************************************************

public final class McPreferenceStoreFactory {

	//***************************************************************************************************************************************
	//* Constants
	//***************************************************************************************************************************************

	private final static String METADATA_PREFERENCES_DIR = "preferences";

	//***************************************************************************************************************************************
	//* Fields
	//***************************************************************************************************************************************

	private static IPersistentPreferenceStore Instance = null; // Singleton

	//***************************************************************************************************************************************
	//* Constructor
	//***************************************************************************************************************************************

	private McPreferenceStoreFactory() {}

	//***************************************************************************************************************************************
	//* Public
	//***************************************************************************************************************************************

	public synchronized static IPersistentPreferenceStore get() {
		// Because get is synchronized, concurrent first calls create only one store, and every
		// caller receives that one.
		if (Instance == null) {
			Instance = createPreferenceStore();
		}
		return Instance;
	}

	//***************************************************************************************************************************************
	//* Private
	//***************************************************************************************************************************************

	private static IPersistentPreferenceStore createPreferenceStore() {
		// The user location and the directory constant together decide where the persistence
		// service reads and saves preferences, so changing either moves the stored data.
		final MiMetadataPersistenceService metadataService = McMetadataFileSystemPersistenceService.create(McPlatformUtil.getUserLocation(),
			METADATA_PREFERENCES_DIR);
		// The returned store keeps its values through this metadata service.
		return new McMetadataBasedPreferenceStore(metadataService);
	}


}

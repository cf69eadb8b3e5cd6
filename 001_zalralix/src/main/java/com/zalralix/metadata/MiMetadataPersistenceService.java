package com.zalralix.metadata;

import java.util.Map;

/**
 * Where the values of an outermost context are kept, by their entry names.
 */
public interface MiMetadataPersistenceService {

	Map<String, String> load();

	void save(Map<String, String> entries);
}

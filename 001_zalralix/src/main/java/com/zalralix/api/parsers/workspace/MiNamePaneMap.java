package com.zalralix.api.parsers.workspace;

import com.zalralix.util.typesafe.MiMap;

/**
 * The panes of a workspace by the names they can be referred to with.
 */
public interface MiNamePaneMap<K, P> extends MiMap<K, P> {
}

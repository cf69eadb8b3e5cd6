/*
 * Joins the typed map methods with SortedMap and adds an optional last key.
 */
package com.zalralix.util.typesafe;

import java.util.SortedMap;

import com.zalralix.util.MiOpt;

public interface MiSortedMap<K, V> extends MiMap<K, V>, SortedMap<K, V> {

	MiOpt<K> lastKeyOpt();
}

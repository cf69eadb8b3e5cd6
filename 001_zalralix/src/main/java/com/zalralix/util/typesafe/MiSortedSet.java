/*
 * Joins the typed set methods with those of java.util SortedSet.
 */
package com.zalralix.util.typesafe;

import java.util.SortedSet;

public interface MiSortedSet<T> extends MiSet<T>, SortedSet<T> {
}

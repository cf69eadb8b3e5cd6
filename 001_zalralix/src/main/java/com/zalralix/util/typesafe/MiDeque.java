/*
 * Joins the typed collection methods with those of java.util Deque.
 */
package com.zalralix.util.typesafe;

import java.util.Deque;

public interface MiDeque<T> extends MiCollection<T>, Deque<T> {
}

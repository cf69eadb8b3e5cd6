/*
 * Gives the key of whatever implements it.
 */
package com.zalralix.util;

public interface MiKeyProvider {

	MiKey getKey();
}

package com.zalralix.util;

/**
 * Kinds of general file resources the server sends at login.
 */
public enum MeResourceType {
	MCPL
}

package com.zalralix.api.security;

/**
 * Marks a login callback after which the user may go back to the connection settings.
 */
public interface MiCanRestartLoginProcess {
}

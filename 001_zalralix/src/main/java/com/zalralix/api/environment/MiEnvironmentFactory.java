package com.zalralix.api.environment;

/**
 * Contributes values to the environment.
 */
public interface MiEnvironmentFactory {

	MiEnvironment getEnvironment() throws Exception;
}

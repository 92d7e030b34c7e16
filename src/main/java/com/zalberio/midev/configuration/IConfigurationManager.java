package com.zalberio.midev.configuration;

/**
 * Hands out a configuration.
 *
 * @param <T> the configuration's type
 */
public interface IConfigurationManager<T> {

    /**
     * @return the current configuration
     */
    T getConfig();
}

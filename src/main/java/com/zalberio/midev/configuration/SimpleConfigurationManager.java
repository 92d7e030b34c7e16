package com.zalberio.midev.configuration;

/**
 * A manager that always hands out the configuration it was given.
 *
 * @param <T> the configuration's type
 */
public class SimpleConfigurationManager<T> implements IConfigurationManager<T> {

    private final T m_config;

    /**
     * @param config the configuration
     */
    public SimpleConfigurationManager(final T config) {
        m_config = config;
    }

    @Override
    public T getConfig() {
        return m_config;
    }
}

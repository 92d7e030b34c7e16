package com.zalberio.midev.feature.configuration;

/**
 * The feature service's settings; the caller hands them in.
 */
public interface IFeatureConfiguration {

    /**
     * @return the most features a search returns; zero or less means no limit
     */
    long getMaximumFeatures();
}

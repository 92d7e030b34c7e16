package com.zalberio.midev.feature;

/**
 * Features that share one metadata.
 */
public interface IFeatureCollection extends Iterable<IFeature> {

    /**
     * @param feature the feature to add
     */
    void add(IFeature feature);

    /**
     * @return the features' metadata
     */
    IFeatureCollectionMetadata getMetadata();
}

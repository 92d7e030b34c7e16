/*
 * Keeps added features in an in-memory list in insertion order and hands out their shared
 * metadata; iteration walks that list.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Features held in memory.
 */
public class FeatureCollection implements IFeatureCollection {

    private final FeatureMetadata m_metadata;
    private final List<IFeature> m_features = new ArrayList<>();

    /**
     * @param metadata the features' metadata
     */
    public FeatureCollection(final FeatureMetadata metadata) {
        m_metadata = metadata;
    }

    @Override
    public void add(final IFeature feature) {
        // Duplicates are kept, and nothing checks the feature against the collection's metadata.
        m_features.add(feature);
    }

    @Override
    public FeatureMetadata getMetadata() {
        return m_metadata;
    }

    @Override
    public Iterator<IFeature> iterator() {
        // The iterator comes straight from the backing ArrayList, so adding a feature while
        // iterating makes it fail fast on its next step.
        return m_features.iterator();
    }
}

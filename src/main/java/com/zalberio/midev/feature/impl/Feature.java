/*
 * Pairs a metadata with a value list held by reference. Values are read by position, so the list
 * must follow the metadata's column order.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;

import java.util.List;

/**
 * A plain row.
 */
public class Feature implements IFeature {

    private final FeatureMetadata m_metadata;
    private final List<IAttributeValue> m_values;

    /**
     * @param metadata the columns
     * @param values one value for each column, in order
     */
    public Feature(final FeatureMetadata metadata, final List<IAttributeValue> values) {
        m_metadata = metadata;
        m_values = values;
    }

    @Override
    public FeatureMetadata getMetadata() {
        return m_metadata;
    }

    @Override
    public IAttributeValue getAttributeValue(final int index) {
        // An index outside the list throws IndexOutOfBoundsException from List.get.
        return m_values.get(index);
    }

    @Override
    public String toString() {
        // Prints the values, for example [1, Spain] for AllType values.
        return m_values.toString();
    }
}

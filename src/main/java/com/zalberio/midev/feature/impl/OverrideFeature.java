package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;

import java.util.Map;

/**
 * A feature with some of its values replaced.
 */
public class OverrideFeature implements IFeature {

    private final IFeature m_feature;
    private final Map<String, IAttributeValue> m_overrides;

    /**
     * @param feature the feature
     * @param overrides the new values, by column name
     */
    public OverrideFeature(final IFeature feature, final Map<String, IAttributeValue> overrides) {
        m_feature = feature;
        m_overrides = overrides;
    }

    @Override
    public FeatureMetadata getMetadata() {
        return m_feature.getMetadata();
    }

    @Override
    public IAttributeValue getAttributeValue(final int index) {
        IAttributeValue value = m_overrides.get(getMetadata().getAttributeDefinitions().get(index).getName());
        return value == null ? m_feature.getAttributeValue(index) : value;
    }
}

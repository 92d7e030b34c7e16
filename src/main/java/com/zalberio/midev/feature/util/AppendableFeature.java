/*
 * Extends a feature with extra columns without copying the feature's values. The constructor
 * builds metadata that lists the wrapped feature's columns first and the added ones after them,
 * keeping the wrapped primary key. getAttributeValue then sends each index either to the wrapped
 * feature or to the list of added values.
 */
package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.FeatureMetadata;

import java.util.List;

/**
 * A feature with columns added after its own.
 */
public class AppendableFeature implements IFeature {

    private final IFeature m_feature;
    /**
     * Must line up one to one, in order, with the added definitions; the constructor does not
     * compare the two counts.
     */
    private final List<? extends IAttributeValue> m_values;
    private final FeatureMetadata m_metadata;

    /**
     * @param feature the feature
     * @param definitions the added columns
     * @param values their values, in the same order
     */
    public AppendableFeature(final IFeature feature, final List<IAttributeDefinition> definitions,
            final List<? extends IAttributeValue> values) {
        m_feature = feature;
        m_values = values;
        // toList returns a fresh mutable list, so appending to it leaves the wrapped feature's
        // collection unchanged.
        List<IAttributeDefinition> all = feature.getMetadata().getAttributeDefinitions().toList();
        all.addAll(definitions);
        m_metadata = new FeatureMetadata(new AttributeDefinitionCollection(all),
                feature.getMetadata().getPrimaryKeyMetadata());
    }

    @Override
    public FeatureMetadata getMetadata() {
        return m_metadata;
    }

    @Override
    public IAttributeValue getAttributeValue(final int index) {
        // The split point is read from the wrapped feature on each call. For example, with 3 own
        // columns, index 1 goes to the wrapped feature and index 4 reads m_values.get(1).
        int own = m_feature.getMetadata().getAttributeDefinitions().size();
        return index < own ? m_feature.getAttributeValue(index) : m_values.get(index - own);
    }
}

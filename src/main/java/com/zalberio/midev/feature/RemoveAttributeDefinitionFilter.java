/*
 * Works out once, from the source definitions, which column positions to keep and the metadata of
 * the kept columns. filter() then copies just those positions from each feature, so features must
 * have the source's column order.
 */
package com.zalberio.midev.feature;

import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Drops the named columns.
 */
public class RemoveAttributeDefinitionFilter implements IAttributeDefinitionFilter {

    private final List<Integer> m_kept = new ArrayList<>();
    private final FeatureMetadata m_metadata;

    /**
     * @param excluded the names of the columns to drop, in any case
     * @param source the definitions of the features to filter
     */
    public RemoveAttributeDefinitionFilter(final Set<String> excluded, final AttributeDefinitionCollection source) {
        // The set is case-insensitive: excluding "pop" drops column Pop, and excluded names that
        // are not in the source have no effect.
        Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        names.addAll(excluded);
        List<IAttributeDefinition> kept = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            if (!names.contains(source.get(i).getName())) {
                // Example: source ID, Name, Pop with Name excluded gives positions 0 and 2, kept
                // in ascending order.
                m_kept.add(i);
                kept.add(source.get(i));
            }
        }
        // Null is passed for the key, so no key information is carried into the filtered metadata.
        m_metadata = new FeatureMetadata(new AttributeDefinitionCollection(kept), null);
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_metadata.getAttributeDefinitions();
    }

    @Override
    public IFeature filter(final IFeature feature) {
        List<IAttributeValue> values = new ArrayList<>(m_kept.size());
        for (int index : m_kept) {
            values.add(feature.getAttributeValue(index));
        }
        return new Feature(m_metadata, values);
    }
}

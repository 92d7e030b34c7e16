/*
 * Builds the renamed definitions once from the source, each renamed column keeping its type and
 * position. filter() then copies every value by position into a new feature with those
 * definitions, so source and result have the same column count and order.
 */
package com.zalberio.midev.feature;

import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Renames columns; their values stay as they are.
 */
public class RenameAttributeDefinitionFilter implements IAttributeDefinitionFilter {

    private final FeatureMetadata m_metadata;

    /**
     * @param source the definitions of the features to filter
     * @param renames the new name of each column to rename, by its current name in any case
     */
    public RenameAttributeDefinitionFilter(final AttributeDefinitionCollection source,
            final Map<String, String> renames) {
        // The lookup is case-insensitive, so the renames key "name" matches column Name; keys that
        // match no column are ignored.
        Map<String, String> byName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byName.putAll(renames);
        List<IAttributeDefinition> definitions = new ArrayList<>(source.size());
        for (IAttributeDefinition definition : source) {
            String name = byName.get(definition.getName());
            // Example: source ID, Name:STRING with {name: Label} gives ID and Label:STRING.
            definitions.add(name == null ? definition
                    : AttributeDefinitionFactory.create(name, definition.getDataType()));
        }
        // No primary key is carried over to the renamed metadata.
        m_metadata = new FeatureMetadata(new AttributeDefinitionCollection(definitions), null);
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_metadata.getAttributeDefinitions();
    }

    @Override
    public IFeature filter(final IFeature feature) {
        List<IAttributeValue> values = new ArrayList<>(m_metadata.getAttributeDefinitions().size());
        // The loop runs over the filtered definitions' count, which equals the source's, so index
        // i reads the same column under its new name.
        for (int i = 0; i < m_metadata.getAttributeDefinitions().size(); i++) {
            values.add(feature.getAttributeValue(i));
        }
        return new Feature(m_metadata, values);
    }
}

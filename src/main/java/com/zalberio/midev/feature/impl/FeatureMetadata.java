/*
 * Holds the column definitions and the primary key of a set of features as a fixed pair. Both
 * getters return exactly the references given to the constructor, with no copying. The definitions
 * collection keeps its own unmodifiable copy of its list.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * The columns and primary key of features.
 */
public class FeatureMetadata implements IFeatureCollectionMetadata {

    private final AttributeDefinitionCollection m_attributeDefinitions;
    /**
     * Null means the features have no primary key, so callers of getPrimaryKeyMetadata must handle
     * a null result.
     */
    private final PrimaryKeyMetadata m_primaryKeyMetadata;

    /**
     * @param attributeDefinitions the columns
     * @param primaryKeyMetadata the key, null for none
     */
    public FeatureMetadata(final AttributeDefinitionCollection attributeDefinitions,
            final PrimaryKeyMetadata primaryKeyMetadata) {
        m_attributeDefinitions = attributeDefinitions;
        m_primaryKeyMetadata = primaryKeyMetadata;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_attributeDefinitions;
    }

    @Override
    public PrimaryKeyMetadata getPrimaryKeyMetadata() {
        return m_primaryKeyMetadata;
    }
}

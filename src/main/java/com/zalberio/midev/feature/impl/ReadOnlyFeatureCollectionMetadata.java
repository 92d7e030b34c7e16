package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * An unmodifiable view of a collection's metadata.
 */
public final class ReadOnlyFeatureCollectionMetadata implements IFeatureCollectionMetadata {

    private final IFeatureCollectionMetadata m_metadata;

    private ReadOnlyFeatureCollectionMetadata(final IFeatureCollectionMetadata metadata) {
        m_metadata = metadata;
    }

    /**
     * @param metadata the metadata, may be null
     * @return a read-only view of it, or null for null
     */
    public static IFeatureCollectionMetadata makeReadOnly(final IFeatureCollectionMetadata metadata) {
        return metadata == null ? null : new ReadOnlyFeatureCollectionMetadata(metadata);
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_metadata.getAttributeDefinitions();
    }

    @Override
    public PrimaryKeyMetadata getPrimaryKeyMetadata() {
        return m_metadata.getPrimaryKeyMetadata();
    }
}

package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * Describes the features of a collection or a cursor.
 */
public interface IFeatureCollectionMetadata {

    /**
     * @return the column definitions
     */
    AttributeDefinitionCollection getAttributeDefinitions();

    /**
     * @return the primary key, or null when there is none
     */
    PrimaryKeyMetadata getPrimaryKeyMetadata();
}

package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * Changes the columns of features: their definitions and each feature alike.
 */
public interface IAttributeDefinitionFilter {

    /**
     * @return the definitions after the filter
     */
    AttributeDefinitionCollection getAttributeDefinitions();

    /**
     * @param feature a feature with the source definitions
     * @return the feature with the filtered columns
     */
    IFeature filter(IFeature feature);
}

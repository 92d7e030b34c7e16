package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.impl.Key;

import java.util.List;

/**
 * Helpers for features and their columns.
 */
public final class FeatureUtilities {

    private FeatureUtilities() {
    }

    /**
     * @param definitions the columns
     * @param name a column name
     * @return the column's position, or -1 when absent
     */
    public static int getGeometryColumnNameIndex(final AttributeDefinitionCollection definitions, final String name) {
        return definitions.indexOf(name);
    }

    /**
     * @param definitions the columns
     * @return the position of the first geometry column, or -1 when there is none
     */
    public static int getGeometryColumnNameIndex(final AttributeDefinitionCollection definitions) {
        for (int i = 0; i < definitions.size(); i++) {
            if (definitions.get(i).getDataType() == AttributeType.FEATURE_GEOMETRY) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @param metadata the features' metadata
     * @return the position of the first geometry column, or -1 when there is none
     */
    public static int getDefaultGeometryIndex(final FeatureMetadata metadata) {
        return getGeometryColumnNameIndex(metadata.getAttributeDefinitions());
    }

    /**
     * The key of a row, made from the values of its primary-key columns.
     *
     * @param feature the row
     * @param key the key columns
     * @return the key
     */
    public static IKey getKey(final IFeature feature, final PrimaryKeyMetadata key) {
        List<IAttributeDefinition> columns = key.getAttributes();
        Object[] values = new Object[columns.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = feature.getAttributeValue(columns.get(i).getName()).getValue();
        }
        return new Key(values);
    }
}

package com.zalberio.midev.feature;

import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.geometry.IFeatureGeometry;

/**
 * A row: attribute values described by its metadata.
 */
public interface IFeature {

    /**
     * @return the definitions of the values, and the primary key
     */
    FeatureMetadata getMetadata();

    /**
     * @param index the column's position
     * @return the value there
     */
    IAttributeValue getAttributeValue(int index);

    /**
     * @param name the column's name, in any case
     * @return the value of that column
     * @throws AttributeNotFoundException when there is no such column
     */
    default IAttributeValue getAttributeValue(final String name) {
        int index = getMetadata().getAttributeDefinitions().indexOf(name);
        if (index < 0) {
            throw new AttributeNotFoundException(name);
        }
        return getAttributeValue(index);
    }

    /**
     * @param name the column's name
     * @return its numeric value as a double
     */
    default double getDouble(final String name) {
        return ((Number) getAttributeValue(name).getValue()).doubleValue();
    }

    /**
     * @param index the column's position
     * @return its numeric value as a long
     */
    default long getLong(final int index) {
        return ((Number) getAttributeValue(index).getValue()).longValue();
    }

    /**
     * @param index the column's position
     * @return its geometry, or null
     */
    default IFeatureGeometry getFeatureGeometry(final int index) {
        return (IFeatureGeometry) getAttributeValue(index).getValue();
    }
}

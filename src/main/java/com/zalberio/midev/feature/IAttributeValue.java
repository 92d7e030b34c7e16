package com.zalberio.midev.feature;

/**
 * The value of one attribute of a feature.
 */
public interface IAttributeValue {

    /**
     * @return the Java value: a String, Integer, Long, Double, Boolean, an IFeatureGeometry, or null
     */
    Object getValue();
}

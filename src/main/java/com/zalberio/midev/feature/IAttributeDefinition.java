package com.zalberio.midev.feature;

/**
 * The name and type of an attribute (a column).
 */
public interface IAttributeDefinition {

    /**
     * @return the attribute's name
     */
    String getName();

    /**
     * @return the attribute's type
     */
    AttributeType getDataType();
}

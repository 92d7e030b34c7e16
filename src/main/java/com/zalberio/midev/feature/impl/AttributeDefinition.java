/*
 * Immutable name-and-type pair; since equals is not overridden, two definitions are equal only
 * when they are the same object.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;

/**
 * A column's name and type.
 */
public class AttributeDefinition implements IAttributeDefinition {

    private final String m_name;
    private final AttributeType m_dataType;

    /**
     * @param name the name
     * @param dataType the type
     */
    public AttributeDefinition(final String name, final AttributeType dataType) {
        // Neither argument is checked, so a null name or type is stored as given.
        m_name = name;
        m_dataType = dataType;
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public AttributeType getDataType() {
        return m_dataType;
    }

    @Override
    public String toString() {
        // Prints as name:type, for example Pop:LONG.
        return m_name + ":" + m_dataType;
    }
}

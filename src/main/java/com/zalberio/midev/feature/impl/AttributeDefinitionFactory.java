package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;

/**
 * Creates attribute definitions.
 */
public final class AttributeDefinitionFactory {

    private AttributeDefinitionFactory() {
    }

    /**
     * @param name the column's name
     * @return a BOOLEAN column
     */
    public static IAttributeDefinition createBooleanAttributeDefinition(final String name) {
        return create(name, AttributeType.BOOLEAN);
    }

    /**
     * @param name the column's name
     * @param type the column's type
     * @return the definition
     */
    public static IAttributeDefinition create(final String name, final AttributeType type) {
        return new AttributeDefinition(name, type);
    }
}

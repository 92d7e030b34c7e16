package com.zalberio.midev.language.misql;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.BoundParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * A bound parameter, @name: its value is taken from the bound parameter of that name (with or without
 * the leading @, in any case).
 */
public class ParameterExpression implements IExpression {

    private final String m_name;

    /**
     * @param name the parameter's name, without the leading @
     */
    public ParameterExpression(final String name) {
        m_name = name;
    }

    @Override
    public List<IExpression> getChildren() {
        return new ArrayList<>();
    }

    @Override
    public Object evaluate(final IFeature feature, final List<BoundParameter> parameters) {
        if (parameters != null) {
            for (BoundParameter parameter : parameters) {
                String name = parameter.getName();
                if (m_name.equalsIgnoreCase(name.startsWith("@") ? name.substring(1) : name)) {
                    IAttributeValue value = parameter.getValue();
                    return value == null ? null : value.getValue();
                }
            }
        }
        throw new IllegalArgumentException("Missing bound parameter: @" + m_name);
    }

    /**
     * The value is not known before it is bound: STRING.
     */
    @Override
    public AttributeType getType(final AttributeDefinitionCollection source) {
        return AttributeType.STRING;
    }

    @Override
    public String toString() {
        return "@" + m_name;
    }
}

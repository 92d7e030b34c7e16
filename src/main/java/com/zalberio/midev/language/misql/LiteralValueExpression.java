/*
 * Holds one fixed value that every evaluation returns, whatever the row or parameters, and reports
 * that value's type.
 */
package com.zalberio.midev.language.misql;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.BoundParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * A constant value.
 */
public class LiteralValueExpression implements IExpression {

    private final Object m_value;

    /**
     * @param value the value, may be null
     */
    public LiteralValueExpression(final Object value) {
        m_value = value;
    }

    @Override
    public List<IExpression> getChildren() {
        return new ArrayList<>();
    }

    @Override
    public Object evaluate(final IFeature feature, final List<BoundParameter> parameters) {
        return m_value;
    }

    @Override
    public AttributeType getType(final AttributeDefinitionCollection source) {
        // The type is derived from the stored value through AttributeType.typeOf, not from the
        // source columns.
        return AttributeType.typeOf(m_value);
    }

    @Override
    public String toString() {
        // Only Strings are wrapped in single quotes: 'abc' and 42 print as shown, and a null value
        // prints as null.
        return m_value instanceof String ? "'" + m_value + "'" : String.valueOf(m_value);
    }
}

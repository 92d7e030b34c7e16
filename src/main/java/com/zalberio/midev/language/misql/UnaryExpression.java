/*
 * Applies NOT or arithmetic negation to a single child, evaluated against the row. A null child
 * value passes straight through as null. Negation keeps the Java type of an Integer or Long
 * operand. Any other Number comes back as a Double. getType reports BOOLEAN for NOT and otherwise
 * the operand's own type.
 */
package com.zalberio.midev.language.misql;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.BoundParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * NOT or a minus sign applied to one operand; null for a null operand.
 */
public class UnaryExpression implements IExpression {

    /** The operators. */
    public enum Operator {
        NOT, MINUS
    }

    private final Operator m_operator;
    private final List<IExpression> m_children;

    /**
     * @param operator the operator
     * @param operand the operand
     */
    public UnaryExpression(final Operator operator, final IExpression operand) {
        m_operator = operator;
        // The child sits in a growable ArrayList because getChildren returns this list for callers
        // to change.
        m_children = new ArrayList<>(Collections.singletonList(operand));
    }

    @Override
    public List<IExpression> getChildren() {
        return m_children;
    }

    @Override
    public Object evaluate(final IFeature feature, final List<BoundParameter> parameters) {
        Object value = m_children.get(0).evaluate(feature, parameters);
        if (value == null) {
            return null;
        } else if (m_operator == Operator.NOT) {
            // NOT casts the value to Boolean, so a non-Boolean operand throws ClassCastException
            // here.
            return !(Boolean) value;
        } else if (value instanceof Integer) {
            // Integer and Long are checked before the generic branch so their type survives.
            // Example: -(5) stays the Integer -5.
            return -(Integer) value;
        } else if (value instanceof Long) {
            return -(Long) value;
        }
        // Any other Number, such as a Double, is negated through doubleValue, so the result is
        // always a Double.
        return -((Number) value).doubleValue();
    }

    @Override
    public AttributeType getType(final AttributeDefinitionCollection source) {
        return m_operator == Operator.NOT ? AttributeType.BOOLEAN : m_children.get(0).getType(source);
    }

    @Override
    public String toString() {
        return m_operator + " " + m_children.get(0);
    }
}

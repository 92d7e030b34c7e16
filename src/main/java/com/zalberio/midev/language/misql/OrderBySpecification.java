package com.zalberio.midev.language.misql;

import com.zalberio.midev.util.OrderByDirection;

/**
 * A sort key.
 */
public class OrderBySpecification {

    private final IExpression m_expression;
    private final OrderByDirection m_direction;

    /**
     * @param expression the value to sort by
     * @param direction the direction; null for ascending
     */
    public OrderBySpecification(final IExpression expression, final OrderByDirection direction) {
        m_expression = expression;
        m_direction = direction == null ? OrderByDirection.ASCENDING : direction;
    }

    /**
     * @return the value to sort by
     */
    public IExpression getExpression() {
        return m_expression;
    }

    /**
     * @return the direction
     */
    public OrderByDirection getDirection() {
        return m_direction;
    }
}

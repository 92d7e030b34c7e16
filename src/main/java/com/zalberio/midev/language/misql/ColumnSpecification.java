package com.zalberio.midev.language.misql;

/**
 * A selected expression and the name its column takes.
 */
public class ColumnSpecification {

    private final IExpression m_expression;
    private final String m_alias;

    /**
     * @param expression the expression
     */
    public ColumnSpecification(final IExpression expression) {
        this(expression, null);
    }

    /**
     * @param expression the expression
     * @param alias the column's name; null to name it after the expression
     */
    public ColumnSpecification(final IExpression expression, final String alias) {
        m_expression = expression;
        m_alias = alias;
    }

    /**
     * @return the expression
     */
    public IExpression getExpression() {
        return m_expression;
    }

    /**
     * @return the alias, or null
     */
    public String getAlias() {
        return m_alias;
    }
}

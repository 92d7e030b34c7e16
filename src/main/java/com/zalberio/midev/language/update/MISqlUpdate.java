package com.zalberio.midev.language.update;

import com.zalberio.midev.language.misql.IExpression;

import java.util.Map;

/**
 * A parsed MISQL UPDATE statement.
 */
public class MISqlUpdate {

    private final String m_table;
    private final Map<String, IExpression> m_assignments;
    private final IExpression m_where;

    /**
     * @param table the table's name
     * @param assignments the new value of each column set, evaluated against the row before the update
     * @param where the rows to update; null for every row
     */
    public MISqlUpdate(final String table, final Map<String, IExpression> assignments, final IExpression where) {
        m_table = table;
        m_assignments = assignments;
        m_where = where;
    }

    /**
     * @return the table's name
     */
    public String getTableSpecification() {
        return m_table;
    }

    /**
     * @return the new value of each column set, in the statement's order
     */
    public Map<String, IExpression> getAssignments() {
        return m_assignments;
    }

    /**
     * @return the rows to update, or null for every row
     */
    public IExpression getWhereClause() {
        return m_where;
    }
}

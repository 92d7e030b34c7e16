package com.zalberio.midev.language.delete;

import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.misql.IExpression;

import java.util.List;

/**
 * A parsed MISQL DELETE statement, with the bound parameters it runs with.
 */
public class MISqlDelete {

    private final String m_table;
    private final IExpression m_where;
    private final List<BoundParameter> m_parameters;

    /**
     * @param table the table's name
     * @param where the rows to delete; null for every row
     * @param parameters the bound parameters, may be null
     */
    public MISqlDelete(final String table, final IExpression where, final List<BoundParameter> parameters) {
        m_table = table;
        m_where = where;
        m_parameters = parameters;
    }

    /**
     * @return the table's name
     */
    public String getTableSpecification() {
        return m_table;
    }

    /**
     * @return the rows to delete, or null for every row
     */
    public IExpression getWhereClause() {
        return m_where;
    }

    /**
     * @return the bound parameters, may be null
     */
    public List<BoundParameter> getParameters() {
        return m_parameters;
    }
}

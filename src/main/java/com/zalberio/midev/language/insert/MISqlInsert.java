package com.zalberio.midev.language.insert;

import com.zalberio.midev.language.misql.IExpression;

import java.util.List;

/**
 * A parsed MISQL INSERT statement.
 */
public class MISqlInsert {

    private final String m_table;
    private final List<String> m_columns;
    private final List<IExpression> m_values;

    /**
     * @param table the table's name
     * @param columns the columns given values; empty for every column of the table, in order
     * @param values the values, one for each column
     */
    public MISqlInsert(final String table, final List<String> columns, final List<IExpression> values) {
        m_table = table;
        m_columns = columns;
        m_values = values;
    }

    /**
     * @return the table's name
     */
    public String getTableSpecification() {
        return m_table;
    }

    /**
     * @return the columns given values; empty for every column of the table, in order
     */
    public List<String> getColumns() {
        return m_columns;
    }

    /**
     * @return the values, one for each column
     */
    public List<IExpression> getValues() {
        return m_values;
    }
}

package com.zalberio.midev.language.misql;

/**
 * A table named in a statement.
 */
public class TableSpecification {

    private final String m_table;

    /**
     * @param table the table's name, usually its repository path
     */
    public TableSpecification(final String table) {
        m_table = table;
    }

    /**
     * @return the table's name
     */
    public String getTable() {
        return m_table;
    }
}

package com.zalberio.midev.language.insert;

/**
 * A parsed MISQL INSERT statement.
 */
public class MISqlInsert {

    private final String m_table;

    /**
     * @param table the table's name
     */
    public MISqlInsert(final String table) {
        m_table = table;
    }

    /**
     * @return the table's name
     */
    public String getTableSpecification() {
        return m_table;
    }
}

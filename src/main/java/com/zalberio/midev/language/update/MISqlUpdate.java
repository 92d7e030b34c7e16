package com.zalberio.midev.language.update;

/**
 * A parsed MISQL UPDATE statement.
 */
public class MISqlUpdate {

    private final String m_table;

    /**
     * @param table the table's name
     */
    public MISqlUpdate(final String table) {
        m_table = table;
    }

    /**
     * @return the table's name
     */
    public String getTableSpecification() {
        return m_table;
    }
}

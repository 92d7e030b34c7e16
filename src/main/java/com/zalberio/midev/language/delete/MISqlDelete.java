package com.zalberio.midev.language.delete;

/**
 * A parsed MISQL DELETE statement.
 */
public class MISqlDelete {

    private final String m_table;

    /**
     * @param table the table's name
     */
    public MISqlDelete(final String table) {
        m_table = table;
    }

    /**
     * @return the table's name
     */
    public String getTableSpecification() {
        return m_table;
    }
}

/*
 * Names the kinds of tables a listing can be limited to. Each constant keeps a lowercase string
 * that toString returns and typeOf parses back.
 */
package com.zalberio.midev.feature.service;

/**
 * This enum identifies type of tables/datasets that are to be retrieved.
 */
public enum TableType {
    ALL("all"),
    TABLES("tables"),
    VIEW_TABLES("viewtables"),
    PARAMETERIZED_VIEW_TABLES("parameterizedviewtables");

    private final String m_type;

    TableType(final String type) {
        m_type = type;
    }

    /**
     * Null maps to ALL, and matching ignores case, so "ViewTables" gives VIEW_TABLES; any other
     * string throws IllegalArgumentException.
     */
    public static TableType typeOf(String type) {
        if(type == null) {
            return ALL;
        }

        switch(type.toLowerCase()) {
            case "all":
                return ALL;
            case "tables":
                return TABLES;
            case "viewtables":
                return VIEW_TABLES;
            case "parameterizedviewtables":
                return PARAMETERIZED_VIEW_TABLES;
            default:
                throw new IllegalArgumentException("Unknown table type - " + type);
        }
    }

    @Override
    public String toString() {
        return m_type;
    }
}

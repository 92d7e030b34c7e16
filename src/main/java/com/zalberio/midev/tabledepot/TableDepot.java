package com.zalberio.midev.tabledepot;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.InsertResponse;
import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.delete.MISqlDelete;
import com.zalberio.midev.language.insert.MISqlInsert;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.language.update.MISqlUpdate;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tables of one statement, by name.
 */
public class TableDepot {

    private static final String TODO = "Written by the issue \"MISQL parser, TableDepot and views\".";
    private final Map<String, ITable> m_tables = new LinkedHashMap<>();

    /**
     * @param name the table's name as the statement gives it
     * @param table the table
     */
    public void add(final String name, final ITable table) {
        m_tables.put(name, table);
    }

    /**
     * Forgets every table.
     */
    public void clear() {
        m_tables.clear();
    }

    /**
     * @param parser the parsed query
     * @param parameters its bound parameters, may be null
     * @param properties cursor properties, may be null
     * @return the query's rows
     */
    public ICursor search(final MISqlParser parser, final List<BoundParameter> parameters,
            final Map<CursorProperties, Object> properties) {
        throw new UnsupportedOperationException(TODO);
    }

    /**
     * @param insert the statement
     * @param parameters its bound parameters, may be null
     * @return the keys of the new rows
     */
    public InsertResponse insert(final MISqlInsert insert, final List<BoundParameter> parameters) {
        throw new UnsupportedOperationException(TODO);
    }

    /**
     * @param update the statement
     * @param parameters its bound parameters, may be null
     * @return the number of rows updated
     */
    public int update(final MISqlUpdate update, final List<BoundParameter> parameters) {
        throw new UnsupportedOperationException(TODO);
    }

    /**
     * @param delete the statement
     * @return the number of rows deleted
     */
    public int delete(final MISqlDelete delete) {
        throw new UnsupportedOperationException(TODO);
    }
}

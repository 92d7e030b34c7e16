package com.zalberio.midev.table;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.CursorUtilities;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.InsertResponse;
import com.zalberio.midev.data.TableMetadata;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.delete.PrimaryKeyDelete;
import com.zalberio.midev.language.insert.BulkInsert;
import com.zalberio.midev.language.misql.TableSpecification;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.language.update.BulkUpdate;
import com.zalberio.midev.repository.Session;
import com.zalberio.midev.tabledepot.TableDepot;

import java.util.Collections;
import java.util.Map;

/**
 * A read-only table whose rows are the result of a MISQL query over other named tables.
 */
public class ViewTable implements ITable {

    private final MISqlParser m_query;
    private final TableDepot m_depot;
    private final TableMetadata m_metadata;

    /**
     * Looks up the tables the query names, through the session, into the depot.
     *
     * @param query the view's MISQL query
     * @param session the session to look the query's tables up in
     * @param depot the depot the query's tables go into
     */
    public ViewTable(final String query, final Session session, final TableDepot depot) {
        m_query = MISqlParser.parseQuery(query);
        m_depot = depot;
        for (TableSpecification spec : m_query.getFromClause()) {
            ITable table = (ITable) session.getResource(spec.getTable(), depot);
            if (table == null) {
                throw new IllegalArgumentException("Table not found.");
            }
            depot.add(spec.getTable(), table);
        }
        m_metadata = new TableMetadata(depot.getAttributeDefinitions(m_query),
                new PrimaryKeyMetadata(Collections.emptyList()), -1);
    }

    /**
     * @return the query's result columns, no key, and an unknown count
     */
    @Override
    public TableMetadata getMetadata() {
        return m_metadata;
    }

    @Override
    public ICursor search(final ISearch search) {
        return search(search, null);
    }

    /**
     * Runs the view's query with the search's bound parameters, then the search over its rows.
     */
    @Override
    public ICursor search(final ISearch search, final Map<CursorProperties, Object> properties) {
        return CursorUtilities.execute(search, m_depot.search(m_query, search.getParameters(), null), properties);
    }

    @Override
    public InsertResponse insert(final BulkInsert insert) {
        throw new UnsupportedOperationException("read-only view");
    }

    @Override
    public int update(final BulkUpdate update) {
        throw new UnsupportedOperationException("read-only view");
    }

    @Override
    public int delete(final PrimaryKeyDelete delete) {
        throw new UnsupportedOperationException("read-only view");
    }
}

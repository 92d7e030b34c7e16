package com.zalberio.midev.table;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.InsertResponse;
import com.zalberio.midev.data.TableMetadata;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.delete.PrimaryKeyDelete;
import com.zalberio.midev.language.insert.BulkInsert;
import com.zalberio.midev.language.update.BulkUpdate;
import com.zalberio.midev.repository.Session;
import com.zalberio.midev.tabledepot.TableDepot;

import java.util.Map;

/**
 * A read-only table whose rows are the result of a MISQL query over other named tables.
 */
public class ViewTable implements ITable {

    private static final String TODO = "Written by the issue \"MISQL parser, TableDepot and views\".";

    /**
     * Looks up the tables the query names, through the session, into the depot.
     *
     * @param query the view's MISQL query
     * @param session the session to look the query's tables up in
     * @param depot the depot the query's tables go into
     */
    public ViewTable(final String query, final Session session, final TableDepot depot) {
        throw new UnsupportedOperationException(TODO);
    }

    @Override
    public TableMetadata getMetadata() {
        throw new UnsupportedOperationException(TODO);
    }

    @Override
    public ICursor search(final ISearch search) {
        return search(search, null);
    }

    @Override
    public ICursor search(final ISearch search, final Map<CursorProperties, Object> properties) {
        throw new UnsupportedOperationException(TODO);
    }

    @Override
    public InsertResponse insert(final BulkInsert insert) {
        throw new UnsupportedOperationException(TODO);
    }

    @Override
    public int update(final BulkUpdate update) {
        throw new UnsupportedOperationException(TODO);
    }

    @Override
    public int delete(final PrimaryKeyDelete delete) {
        throw new UnsupportedOperationException(TODO);
    }
}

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

import java.util.Map;

/**
 * A table whose rows are read from a data file and kept in memory.
 */
public class Table implements ITable {

    private static final String TODO = "Written by the issue \"Named tables in the repository\".";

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

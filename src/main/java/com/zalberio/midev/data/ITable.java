package com.zalberio.midev.data;

import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.delete.PrimaryKeyDelete;
import com.zalberio.midev.language.insert.BulkInsert;
import com.zalberio.midev.language.update.BulkUpdate;

import java.util.Map;

/**
 * A table of features.
 */
public interface ITable {

    /**
     * @return the table's columns, key and count
     */
    TableMetadata getMetadata();

    /**
     * @param search the search to run over the table's rows
     * @return its rows
     */
    ICursor search(ISearch search);

    /**
     * @param search the search to run over the table's rows
     * @param properties cursor properties (PAGEABLE: a PageInfo); null for none
     * @return its rows
     */
    ICursor search(ISearch search, Map<CursorProperties, Object> properties);

    /**
     * @param insert the rows to insert
     * @return the keys of the new rows
     */
    InsertResponse insert(BulkInsert insert);

    /**
     * @param update the rows to update, matched by key
     * @return the number of rows updated
     */
    int update(BulkUpdate update);

    /**
     * @param delete the keys of the rows to delete
     * @return the number of rows deleted
     */
    int delete(PrimaryKeyDelete delete);
}

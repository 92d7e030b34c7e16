package com.zalberio.midev.language.misql.parser;

import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.delete.MISqlDelete;
import com.zalberio.midev.language.insert.MISqlInsert;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.TableSpecification;
import com.zalberio.midev.language.update.MISqlUpdate;

import java.util.List;

/**
 * Parses MISQL statements.
 */
public final class MISqlParser {

    private static final String TODO = "Written by the issue \"MISQL parser, TableDepot and views\".";

    private MISqlParser() {
    }

    /**
     * @param query a SELECT statement
     * @return the parsed query
     */
    public static MISqlParser parseQuery(final String query) {
        throw new UnsupportedOperationException(TODO);
    }

    /**
     * @return the tables of the FROM clause
     */
    public List<TableSpecification> getFromClause() {
        throw new UnsupportedOperationException(TODO);
    }

    /**
     * @return the WHERE clause, or null
     */
    public IExpression getWhereClause() {
        throw new UnsupportedOperationException(TODO);
    }

    /**
     * @return the query as a search
     */
    public MISqlSearch getSearch() {
        throw new UnsupportedOperationException(TODO);
    }

    /**
     * @param statement an INSERT statement
     * @param parameters its bound parameters, may be null
     * @return the parsed insert
     */
    public static MISqlInsert getInsert(final String statement, final List<BoundParameter> parameters) {
        throw new UnsupportedOperationException(TODO);
    }

    /**
     * @param statement an UPDATE statement
     * @return the parsed update
     */
    public static MISqlUpdate getUpdate(final String statement) {
        throw new UnsupportedOperationException(TODO);
    }

    /**
     * @param statement a DELETE statement
     * @param parameters its bound parameters, may be null
     * @return the parsed delete
     */
    public static MISqlDelete getDelete(final String statement, final List<BoundParameter> parameters) {
        throw new UnsupportedOperationException(TODO);
    }
}

package com.zalberio.midev.data;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.misql.OrderBySpecification;
import com.zalberio.midev.util.OrderByDirection;
import com.zalberio.midev.util.PaginationCursor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Helpers for cursors.
 */
public final class CursorUtilities {

    private CursorUtilities() {
    }

    /**
     * Reads all rows of a cursor and sorts them.
     *
     * @param cursor the rows; read to the end and disposed
     * @param orderBy the sort keys, the first the most significant
     * @return a cursor over the sorted rows
     */
    public static ICursor wrapForSort(final ICursor cursor, final List<OrderBySpecification> orderBy) {
        List<IFeature> rows = readAll(cursor);
        rows.sort(comparator(orderBy));
        return new ListCursor(cursor.getAttributeDefinitions(), rows);
    }

    /**
     * @param orderBy the sort keys, the first the most significant
     * @return a comparator of rows by these keys
     */
    public static Comparator<IFeature> comparator(final List<OrderBySpecification> orderBy) {
        Comparator<IFeature> result = (a, b) -> 0;
        for (OrderBySpecification spec : orderBy) {
            Comparator<IFeature> key = (a, b) -> compare(spec.getExpression().evaluate(a, null),
                    spec.getExpression().evaluate(b, null));
            result = result.thenComparing(spec.getDirection() == OrderByDirection.DESCENDING ? key.reversed() : key);
        }
        return result;
    }

    /**
     * Orders two values: null first, numbers by value, booleans false first, anything else by its text.
     *
     * @param a a value
     * @param b another value
     * @return below 0, 0 or above 0 as a is before, level with or after b
     */
    public static int compare(final Object a, final Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        } else if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof Boolean && b instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        return a.toString().compareTo(b.toString());
    }

    /**
     * @param cursor a cursor; read to the end and disposed
     * @return its rows
     */
    public static List<IFeature> readAll(final ICursor cursor) {
        List<IFeature> rows = new ArrayList<>();
        try {
            while (cursor.hasNext()) {
                rows.add(cursor.next());
            }
        } finally {
            cursor.dispose();
        }
        return rows;
    }

    /**
     * Runs a search over rows and pages the result when the properties ask for it.
     *
     * @param search the search
     * @param rows the rows to search
     * @param properties cursor properties, may be null
     * @return the result
     */
    public static ICursor execute(final ISearch search, final ICursor rows,
            final Map<CursorProperties, Object> properties) {
        ICursor result = search.execute(rows);
        PageInfo page = properties == null ? null : (PageInfo) properties.get(CursorProperties.PAGEABLE);
        return page == null ? result : new PaginationCursor(result, page);
    }
}

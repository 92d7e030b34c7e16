package com.zalberio.midev.language.filter;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.util.OrderByDirection;

import java.util.List;

/**
 * A search through a filter: the filter, then the where clause, then the selected columns, then the order.
 */
public class FilterSearch implements ISearch {

    private static final String TODO = "Written by the issue \"Distance and nearest searches\".";

    /**
     * @param selectList the selected columns
     * @param filter the filter
     * @param where the condition, may be null
     */
    public FilterSearch(final SelectList selectList, final IFilter filter, final IExpression where) {
        this(selectList, filter, null, null, where, null);
    }

    /**
     * @param selectList the selected columns
     * @param filter the filter
     * @param orderBy the column to sort by, may be null
     * @param direction its direction, may be null
     * @param where the condition, may be null
     * @param parameters the bound parameters, may be null
     */
    public FilterSearch(final SelectList selectList, final IFilter filter, final String orderBy,
            final OrderByDirection direction, final IExpression where, final List<BoundParameter> parameters) {
    }

    @Override
    public ICursor execute(final ICursor source) {
        throw new UnsupportedOperationException(TODO);
    }

    @Override
    public List<BoundParameter> getParameters() {
        throw new UnsupportedOperationException(TODO);
    }
}

package com.zalberio.midev.language.filter;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IdentifierExpression;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.OrderBySpecification;
import com.zalberio.midev.util.OrderByDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A search through a filter: the filter, then the where clause, then the selected columns, then the order.
 */
public class FilterSearch implements ISearch {

    private final SelectList m_selectList;
    private final IFilter m_filter;
    private final String m_orderBy;
    private final OrderByDirection m_direction;
    private final IExpression m_where;
    private final List<BoundParameter> m_parameters;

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
        m_selectList = selectList;
        m_filter = filter;
        m_orderBy = orderBy;
        m_direction = direction;
        m_where = where;
        m_parameters = parameters == null ? Collections.emptyList() : parameters;
    }

    /**
     * The selected columns, under their attribute names, then the columns the filter appended, in
     * the order of the filtered rows (ties keep it), sorted by the order column when there is one.
     */
    @Override
    public ICursor execute(final ICursor source) {
        int own = source.getAttributeDefinitions().size();
        ICursor filtered = m_filter.apply(source);
        AttributeDefinitionCollection definitions = filtered.getAttributeDefinitions();
        List<ColumnSpecification> columns = new ArrayList<>();
        for (QueryAttribute attribute : m_selectList) {
            columns.add(new ColumnSpecification(new IdentifierExpression(attribute.getAttributeName())));
        }
        for (int i = own; i < definitions.size(); i++) {
            columns.add(new ColumnSpecification(new IdentifierExpression(definitions.get(i).getName())));
        }
        List<OrderBySpecification> order = m_orderBy == null ? null
                : List.of(new OrderBySpecification(new IdentifierExpression(m_orderBy), m_direction));
        return MISqlSearch.search(columns, m_where, order, m_parameters).execute(filtered);
    }

    @Override
    public List<BoundParameter> getParameters() {
        return m_parameters;
    }
}

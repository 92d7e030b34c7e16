package com.zalberio.midev.language.misql;

import com.zalberio.midev.data.CursorUtilities;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ListCursor;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.ISearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A MISQL query over one source: the rows where the where clause is true, ordered, projected on the
 * selected columns.
 */
public final class MISqlSearch implements ISearch {

    private final List<ColumnSpecification> m_columns;
    private final IExpression m_where;
    private final List<OrderBySpecification> m_orderBy;
    private final List<BoundParameter> m_parameters;

    private MISqlSearch(final List<ColumnSpecification> columns, final IExpression where,
            final List<OrderBySpecification> orderBy, final List<BoundParameter> parameters) {
        m_columns = columns == null ? Collections.emptyList() : columns;
        m_where = where;
        m_orderBy = orderBy == null ? Collections.emptyList() : orderBy;
        m_parameters = parameters == null ? Collections.emptyList() : parameters;
    }

    /**
     * @param columns the selected columns; null or empty for every column
     * @param where the condition, null for every row
     * @param orderBy the sort keys, may be null
     * @param parameters the bound parameters, may be null
     * @return the search
     */
    public static MISqlSearch search(final List<ColumnSpecification> columns, final IExpression where,
            final List<OrderBySpecification> orderBy, final List<BoundParameter> parameters) {
        return new MISqlSearch(columns, where, orderBy, parameters);
    }

    /**
     * @param columns the selected columns; null or empty for every column
     * @param where the condition, null for every row
     * @return the search, unordered and without parameters
     */
    public static MISqlSearch search(final List<ColumnSpecification> columns, final IExpression where) {
        return new MISqlSearch(columns, where, null, null);
    }

    /**
     * @return the selected columns; empty for every column
     */
    public List<ColumnSpecification> getColumns() {
        return m_columns;
    }

    /**
     * @return the condition, or null
     */
    public IExpression getWhereClause() {
        return m_where;
    }

    /**
     * @return the sort keys
     */
    public List<OrderBySpecification> getOrderBy() {
        return m_orderBy;
    }

    @Override
    public List<BoundParameter> getParameters() {
        return m_parameters;
    }

    @Override
    public ICursor execute(final ICursor source) {
        AttributeDefinitionCollection sourceColumns = source.getAttributeDefinitions();
        List<IFeature> rows = new ArrayList<>();
        for (IFeature row : CursorUtilities.readAll(source)) {
            if (m_where == null || Boolean.TRUE.equals(m_where.evaluate(row, m_parameters))) {
                rows.add(row);
            }
        }
        if (!m_orderBy.isEmpty()) {
            rows.sort(CursorUtilities.comparator(resolveAliases()));
        }
        if (m_columns.isEmpty()) {
            return new ListCursor(sourceColumns, rows);
        }
        List<IAttributeDefinition> definitions = new ArrayList<>(m_columns.size());
        for (int i = 0; i < m_columns.size(); i++) {
            ColumnSpecification column = m_columns.get(i);
            definitions.add(AttributeDefinitionFactory.create(columnName(column, i),
                    column.getExpression().getType(sourceColumns)));
        }
        FeatureMetadata metadata = new FeatureMetadata(new AttributeDefinitionCollection(definitions), null);
        List<IFeature> projected = new ArrayList<>(rows.size());
        for (IFeature row : rows) {
            List<IAttributeValue> values = new ArrayList<>(m_columns.size());
            for (ColumnSpecification column : m_columns) {
                values.add(new AllType(column.getExpression().evaluate(row, m_parameters)));
            }
            projected.add(new Feature(metadata, values));
        }
        return new ListCursor(metadata.getAttributeDefinitions(), projected);
    }

    /**
     * A sort key that names a column's alias sorts by that column's expression.
     */
    private List<OrderBySpecification> resolveAliases() {
        List<OrderBySpecification> result = new ArrayList<>(m_orderBy.size());
        for (OrderBySpecification spec : m_orderBy) {
            OrderBySpecification resolved = spec;
            for (ColumnSpecification column : m_columns) {
                if (spec.getExpression() instanceof IdentifierExpression && column.getAlias() != null
                        && column.getAlias().equalsIgnoreCase(((IdentifierExpression) spec.getExpression()).getName())) {
                    resolved = new OrderBySpecification(column.getExpression(), spec.getDirection());
                }
            }
            result.add(resolved);
        }
        return result;
    }

    private static String columnName(final ColumnSpecification column, final int index) {
        if (column.getAlias() != null) {
            return column.getAlias();
        }
        return column.getExpression() instanceof IdentifierExpression
                ? ((IdentifierExpression) column.getExpression()).getName() : "Expr" + (index + 1);
    }
}

/*
 * Holds the named tables of one MISQL statement and runs the statement's search, insert, update or
 * delete against them. A query over one FROM table is handed to that table's own search; a query
 * over several is run over an in-memory cross product whose columns are renamed table.column.
 * INSERT and UPDATE build whole rows from the target table's metadata, evaluate the statement's
 * expressions with bound parameters, fit numbers to each column's type and pass the rows to the
 * table's bulk methods with commit interval 1. UPDATE and DELETE first read the rows that the
 * WHERE clause matches. Every table a statement names must be added first; an unknown name throws.
 */
package com.zalberio.midev.tabledepot;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.CursorUtilities;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.InsertResponse;
import com.zalberio.midev.data.ListCursor;
import com.zalberio.midev.data.TableMetadata;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.delete.MISqlDelete;
import com.zalberio.midev.language.delete.PrimaryKeyDelete;
import com.zalberio.midev.language.insert.BulkInsert;
import com.zalberio.midev.language.insert.MISqlInsert;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.TableSpecification;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.language.update.BulkUpdate;
import com.zalberio.midev.language.update.MISqlUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tables of one statement, by name.
 */
public class TableDepot {

    /**
     * Keys are matched exactly, and the map keeps tables in the order they were added.
     */
    private final Map<String, ITable> m_tables = new LinkedHashMap<>();

    /**
     * @param name the table's name as the statement gives it
     * @param table the table
     */
    public void add(final String name, final ITable table) {
        // Adding a second table under the same name replaces the first.
        m_tables.put(name, table);
    }

    /**
     * Forgets every table.
     */
    public void clear() {
        m_tables.clear();
    }

    /**
     * Runs the query over its FROM table, or over the cross product of its FROM tables, whose columns are
     * named table.column.
     *
     * @param parser the parsed query
     * @param parameters its bound parameters, may be null
     * @param properties cursor properties, may be null
     * @return the query's rows
     */
    public ICursor search(final MISqlParser parser, final List<BoundParameter> parameters,
            final Map<CursorProperties, Object> properties) {
        MISqlSearch query = parser.getSearch();
        // The query's columns, WHERE and ORDER BY are reused with the caller's parameters; the
        // rows come from the FROM tables chosen below.
        MISqlSearch search = MISqlSearch.search(query.getColumns(), query.getWhereClause(), query.getOrderBy(),
                parameters);
        List<TableSpecification> from = parser.getFromClause();
        if (from.size() == 1) {
            // One table runs the search itself, so its column names stay unqualified.
            return getTable(from.get(0).getTable()).search(search, properties);
        }
        // The whole product is built before WHERE filters it: tables of 3 and 4 rows give 12 rows;
        // an empty FROM list yields one row with no columns.
        return CursorUtilities.execute(search, crossProduct(from), properties);
    }

    /**
     * @param parser the parsed query
     * @return the columns of the query's result over these tables
     */
    public AttributeDefinitionCollection getAttributeDefinitions(final MISqlParser parser) {
        List<TableSpecification> from = parser.getFromClause();
        AttributeDefinitionCollection source = from.size() == 1
                ? getTable(from.get(0).getTable()).getMetadata().getAttributeDefinitions() : qualifiedColumns(from);
        // Running the search over an empty cursor gives the result columns, after projection and
        // renames, without reading any row.
        return parser.getSearch().execute(new ListCursor(source, Collections.emptyList())).getAttributeDefinitions();
    }

    /**
     * @param insert the statement
     * @param parameters its bound parameters, may be null
     * @return the keys of the new rows
     */
    public InsertResponse insert(final MISqlInsert insert, final List<BoundParameter> parameters) {
        ITable table = getTable(insert.getTableSpecification());
        FeatureMetadata metadata = metadata(table);
        AttributeDefinitionCollection definitions = metadata.getAttributeDefinitions();
        // A copy, so filling in default columns leaves the statement's own list untouched.
        List<String> columns = new ArrayList<>(insert.getColumns());
        if (columns.isEmpty()) {
            // With no column list, values must follow the table's column order.
            definitions.forEach(d -> columns.add(d.getName()));
        }
        if (columns.size() != insert.getValues().size()) {
            throw new IllegalArgumentException("INSERT gives " + columns.size() + " columns and "
                    + insert.getValues().size() + " values.");
        }
        // Columns the statement does not name stay null.
        List<IAttributeValue> values = new ArrayList<>(Collections.nCopies(definitions.size(), new AllType(null)));
        for (int i = 0; i < columns.size(); i++) {
            int index = indexOf(definitions, columns.get(i));
            // INSERT expressions have no current row; a column named twice keeps its later value.
            values.set(index, value(insert.getValues().get(i), null, parameters, definitions.get(index)));
        }
        FeatureCollection features = new FeatureCollection(metadata);
        features.add(new Feature(metadata, values));
        // For Table, interval 1 makes the single row write the file once in the loop and once more
        // after it.
        return table.insert(new BulkInsert(features, 1));
    }

    /**
     * @param update the statement
     * @param parameters its bound parameters, may be null
     * @return the number of rows updated
     */
    public int update(final MISqlUpdate update, final List<BoundParameter> parameters) {
        ITable table = getTable(update.getTableSpecification());
        FeatureMetadata metadata = metadata(table);
        AttributeDefinitionCollection definitions = metadata.getAttributeDefinitions();
        FeatureCollection features = new FeatureCollection(metadata);
        for (IFeature row : rows(table, update.getWhereClause(), parameters)) {
            List<IAttributeValue> values = new ArrayList<>();
            for (IAttributeDefinition definition : definitions) {
                // Values are copied by name, so the new row follows the table's column order
                // whatever order the search returned.
                values.add(row.getAttributeValue(definition.getName()));
            }
            for (Map.Entry<String, IExpression> assignment : update.getAssignments().entrySet()) {
                int index = indexOf(definitions, assignment.getKey());
                // Expressions read the old row, not the values being built, so with a column x
                // holding 5, SET x = x + 1, y = x gives y the value 5, not 6.
                values.set(index, value(assignment.getValue(), row, parameters, definitions.get(index)));
            }
            features.add(new Feature(metadata, values));
        }
        // The table matches these rows by primary key and returns how many it replaced.
        return table.update(new BulkUpdate(features, 1));
    }

    /**
     * @param delete the statement, with its bound parameters
     * @return the number of rows deleted
     */
    public int delete(final MISqlDelete delete) {
        ITable table = getTable(delete.getTableSpecification());
        List<IKey> keys = new ArrayList<>();
        for (IFeature row : rows(table, delete.getWhereClause(), delete.getParameters())) {
            // Rows are deleted by key, so the table's key metadata must identify each matched row.
            keys.add(FeatureUtilities.getKey(row, table.getMetadata().getPrimaryKeyMetadata()));
        }
        return table.delete(new PrimaryKeyDelete(keys, 1));
    }

    private ITable getTable(final String name) {
        ITable table = m_tables.get(name);
        if (table == null) {
            throw new IllegalArgumentException("Table not found.");
        }
        return table;
    }

    private static FeatureMetadata metadata(final ITable table) {
        TableMetadata metadata = table.getMetadata();
        // Features built from this metadata carry the table's definitions and key, as the table's
        // update matches by that key.
        return new FeatureMetadata(metadata.getAttributeDefinitions(), metadata.getPrimaryKeyMetadata());
    }

    private static List<IFeature> rows(final ITable table, final IExpression where,
            final List<BoundParameter> parameters) {
        // Every matched row is read into memory before any change is made.
        return CursorUtilities.readAll(table.search(MISqlSearch.search(null, where, null, parameters)));
    }

    private static int indexOf(final AttributeDefinitionCollection definitions, final String column) {
        int index = definitions.indexOf(column);
        if (index < 0) {
            throw new IllegalArgumentException("Column not found: " + column);
        }
        return index;
    }

    /**
     * The expression's value, a number made of the column's type.
     */
    private static IAttributeValue value(final IExpression expression, final IFeature row,
            final List<BoundParameter> parameters, final IAttributeDefinition column) {
        // row is null for INSERT, so expressions there can use only literals and parameters.
        Object value = expression.evaluate(row, parameters);
        if (value instanceof Number) {
            AttributeType type = column.getDataType();
            Number number = (Number) value;
            // For example, 2.7 into an INTEGER column becomes 2 by truncation, 3 into a DOUBLE
            // column becomes 3.0, and numbers for other column types pass unchanged.
            value = type == AttributeType.INTEGER ? (Object) number.intValue()
                    : type == AttributeType.LONG ? (Object) number.longValue()
                    : type == AttributeType.DOUBLE ? (Object) number.doubleValue() : value;
        }
        return new AllType(value);
    }

    /**
     * The columns of the tables, each named table.column.
     */
    private AttributeDefinitionCollection qualifiedColumns(final List<TableSpecification> from) {
        // Tables A(id, name) and B(id) give A.id, A.name, B.id: table order then column order, the
        // same order crossProduct puts the values in.
        List<IAttributeDefinition> definitions = new ArrayList<>();
        for (TableSpecification spec : from) {
            for (IAttributeDefinition definition : getTable(spec.getTable()).getMetadata().getAttributeDefinitions()) {
                definitions.add(AttributeDefinitionFactory.create(spec.getTable() + "." + definition.getName(),
                        definition.getDataType()));
            }
        }
        return new AttributeDefinitionCollection(definitions);
    }

    /**
     * Every combination of one row of each table, with the columns named table.column.
     */
    private ICursor crossProduct(final List<TableSpecification> from) {
        // One empty row to start, so the first table's rows each extend it into a product row.
        List<List<IAttributeValue>> rows = Collections.singletonList(new ArrayList<>());
        for (TableSpecification spec : from) {
            ITable table = getTable(spec.getTable());
            // Each row is read by the table's column count, so every row must hold at least that
            // many values.
            int count = table.getMetadata().getAttributeDefinitions().size();
            List<IFeature> tableRows = CursorUtilities.readAll(table.search(MISqlSearch.search(null, null)));
            List<List<IAttributeValue>> product = new ArrayList<>();
            for (List<IAttributeValue> left : rows) {
                for (IFeature right : tableRows) {
                    // Each combination gets its own copy of the left list, so appending does not
                    // change rows already made.
                    List<IAttributeValue> values = new ArrayList<>(left);
                    for (int i = 0; i < count; i++) {
                        values.add(right.getAttributeValue(i));
                    }
                    product.add(values);
                }
            }
            // After k tables the row count is the product of their sizes, so any empty table
            // leaves no rows.
            rows = product;
        }
        // Product rows have no primary key metadata.
        FeatureMetadata metadata = new FeatureMetadata(qualifiedColumns(from), null);
        List<IFeature> features = new ArrayList<>(rows.size());
        for (List<IAttributeValue> values : rows) {
            features.add(new Feature(metadata, values));
        }
        return new ListCursor(metadata.getAttributeDefinitions(), features);
    }
}

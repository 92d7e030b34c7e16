/*
 * Checks the cursor rules the feature service builds on: paging and row limits, sorting through
 * CursorUtilities.wrapForSort, column removal and renaming through MappedCursor, TableType parsing
 * and SearchBySQLRequest equality. rows() builds each in-memory cursor, and names() reads it back
 * as a string of row names, so an expectation such as "BC" shows which rows survived and in what
 * order.
 */
package com.zalberio.midev.feature.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalberio.midev.data.CursorUtilities;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ListCursor;
import com.zalberio.midev.data.PageInfo;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.RemoveAttributeDefinitionFilter;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.language.misql.IdentifierExpression;
import com.zalberio.midev.language.misql.OrderBySpecification;
import com.zalberio.midev.util.AttributeDefinitionFilterUtilities;
import com.zalberio.midev.util.MappedCursor;
import com.zalberio.midev.util.OrderByDirection;
import com.zalberio.midev.util.PaginationCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class CursorRulesTest {

    /**
     * There are two columns, Name as text and Value as a double, though Value holds whatever
     * object rows() is given.
     */
    private static final FeatureMetadata META = new FeatureMetadata(new AttributeDefinitionCollection(Arrays.asList(
            AttributeDefinitionFactory.create("Name", AttributeType.STRING),
            AttributeDefinitionFactory.create("Value", AttributeType.DOUBLE))), null);

    /** Rows named A, B, C, ... with the given values. */
    private static ICursor rows(final Object... values) {
        List<IFeature> rows = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            // Row i is named by the letter 'A' + i, so rows(10L, 2.5) gives A holding 10L and B
            // holding 2.5. Each value is wrapped unconverted.
            List<IAttributeValue> row = Arrays.asList(new AllType(String.valueOf((char) ('A' + i))), new AllType(values[i]));
            rows.add(new Feature(META, row));
        }
        return new ListCursor(META.getAttributeDefinitions(), rows);
    }

    private static String names(final ICursor cursor) {
        StringBuilder names = new StringBuilder();
        cursor.forEachRemaining(f -> names.append(f.getAttributeValue(0).getValue()));
        return names.toString();
    }

    @Test
    void resultSetsArePagedAndLimitedToTheMaximumFeatures() {
        // PageInfo(1, 2) skips A on the first hasNext, then stops after two rows, which leaves B
        // and C.
        assertEquals("BC", names(new PaginationCursor(rows(1, 2, 3, 4), new PageInfo(1, 2))));
        // With an offset past the end, skipping stops when the source runs out, so the cursor
        // returns nothing rather than an error.
        assertEquals("", names(new PaginationCursor(rows(1, 2), new PageInfo(5, 2))));
        // The last argument caps the rows: 2 keeps A and B, while 0 and -1 keep all three, because
        // a limit of zero or less means no limit.
        assertEquals("AB", names(FeatureServiceOperations.getFeatureResultSet(rows(1, 2, 3), 3, 2).getCursor()));
        assertEquals("ABC", names(FeatureServiceOperations.getFeatureResultSet(rows(1, 2, 3), 3, 0).getCursor()));
        assertEquals("ABC", names(FeatureServiceOperations.getFeatureResultSet(rows(1, 2, 3), 3, -1).getCursor()));
        ICursor limited = FeatureServiceOperations.getFeatureResultSet(rows(1), -1, 1).getCursor();
        // After the single allowed row, hasNext reports false and next throws
        // NoSuchElementException instead of reading further.
        limited.next();
        assertFalse(limited.hasNext());
        assertThrows(NoSuchElementException.class, limited::next);
    }

    @Test
    void sortingPutsNullsFirstAndComparesMixedNumbersByValue() {
        // A null direction sorts ascending, and the key "value" finds the column Value despite its
        // case. For 10L, 2.5, null and 2, the null row C comes first, then D, B and A in numeric
        // order across Long, Double and Integer.
        List<OrderBySpecification> ascending = List.of(new OrderBySpecification(new IdentifierExpression("value"), null));
        assertEquals("CDBA", names(CursorUtilities.wrapForSort(rows(10L, 2.5, null, 2), ascending)));
        List<OrderBySpecification> descending = List.of(
                new OrderBySpecification(new IdentifierExpression("Value"), OrderByDirection.DESCENDING));
        // Descending reverses the whole order, so the null row C comes last.
        assertEquals("ABDC", names(CursorUtilities.wrapForSort(rows(10L, 2.5, null, 2), descending)));
        List<OrderBySpecification> twoKeys = List.of(new OrderBySpecification(new IdentifierExpression("Value"), null),
                new OrderBySpecification(new IdentifierExpression("Name"), OrderByDirection.DESCENDING));
        // C holds false and sorts before the two trues. A and B tie on Value, and the second key,
        // Name descending, puts B first.
        assertEquals("CBA", names(CursorUtilities.wrapForSort(rows(true, true, false), twoKeys)));
    }

    @Test
    void mappedCursorsRemoveAndRenameColumns() {
        SelectList keep = new SelectList();
        // The keep list names VALUE in upper case. The exclude list is built from it against the
        // source columns, so it drops Name.
        keep.add("VALUE");
        ICursor source = rows(7);
        ICursor removed = new MappedCursor(source, new RemoveAttributeDefinitionFilter(
                AttributeDefinitionFilterUtilities.createExcludeList(keep, source.getAttributeDefinitions()),
                source.getAttributeDefinitions()));
        assertEquals("[Value:DOUBLE]", removed.getAttributeDefinitions().toString());
        SelectList renames = new SelectList();
        renames.add(new QueryAttribute("Value", "Size"));
        ICursor renamed = new MappedCursor(removed, AttributeDefinitionFilterUtilities
                .createRenameAttributeDefinitionFilter(renames, removed.getAttributeDefinitions()));
        assertEquals("[Size:DOUBLE]", renamed.getAttributeDefinitions().toString());
        IFeature row = renamed.next();
        // The lookup by "size" ignores case. The value is still the Integer 7 given to rows(), not
        // converted to the column's double type.
        assertEquals(7, row.getAttributeValue("size").getValue());
        // The row's own metadata shrinks to one column too, not just the cursor's definitions.
        assertEquals(1, row.getMetadata().getAttributeDefinitions().size());
    }

    @Test
    void tableTypesParseInAnyCase() {
        // A null name means ALL. Names match without regard to case and toString round-trips,
        // while an unknown name throws.
        assertEquals(TableType.ALL, TableType.typeOf(null));
        assertEquals(TableType.PARAMETERIZED_VIEW_TABLES, TableType.typeOf("ParameterizedViewTables"));
        assertEquals(TableType.VIEW_TABLES, TableType.typeOf(TableType.VIEW_TABLES.toString()));
        assertThrows(IllegalArgumentException.class, () -> TableType.typeOf("views"));
    }

    @Test
    void sqlRequestsAreEqualWithParametersInAnyOrder() {
        BoundParameter a = new BoundParameter("a", new AllType(1));
        BoundParameter b = new BoundParameter("b", new AllType("x"));
        SearchBySQLRequest ab = SearchBySQLRequest.newBuilder("select * from t").setParameters(List.of(a, b))
                .setPageInfo(new PageInfo(0, 5)).build();
        SearchBySQLRequest ba = SearchBySQLRequest.newBuilder("select * from t").setParameters(List.of(b, a))
                .setPageInfo(new PageInfo(0, 5)).build();
        // Parameter order affects neither equality nor the hash code. A different value for b does
        // make the requests unequal, and an empty parameter list equals no parameters set.
        assertEquals(ab, ba);
        assertEquals(ab.hashCode(), ba.hashCode());
        SearchBySQLRequest other = SearchBySQLRequest.newBuilder("select * from t")
                .setParameters(List.of(a, new BoundParameter("b", new AllType("y")))).setPageInfo(new PageInfo(0, 5)).build();
        assertNotEquals(ab, other);
        assertEquals(SearchBySQLRequest.newBuilder("q").setParameters(List.of()).build(),
                SearchBySQLRequest.newBuilder("q").build());
    }
}

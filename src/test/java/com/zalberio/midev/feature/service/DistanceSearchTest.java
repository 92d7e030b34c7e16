/*
 * Runs the distance searches of FeatureService against the sample tables that RepositoryFixture
 * provides through m_service and SI. rows() flattens each result into the column names, one
 * "|"-prefixed entry per row and "#" with the total count, so one string pins down columns, order
 * and count together.
 */
package com.zalberio.midev.feature.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.PageInfo;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.Offset;
import com.zalberio.midev.util.OrderByDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import org.junit.jupiter.api.Test;

class DistanceSearchTest extends RepositoryFixture {

    private TableSearchInfo info(final String table, final String... columns) {
        return new TableSearchInfo(m_service.getNamedTable("/Samples/" + table), new ArrayList<>(List.of(columns)));
    }

    private static IPoint point(final double x, final double y) {
        return (IPoint) GeometryOperations.readWKT("POINT (" + x + " " + y + ")", SI);
    }

    /** The column names, then each row's values, and the total count. */
    private static String rows(final FeatureResultSet result) {
        StringJoiner text = new StringJoiner(" ");
        // The count is read before the cursor is drained and the result disposed. The expectations
        // show -1 for searches whose last argument is false.
        long count = result.getTotalCount();
        result.getFeatureCollectionMetadata().getAttributeDefinitions().forEach(d -> text.add(d.getName()));
        ICursor cursor = result.getCursor();
        while (cursor.hasNext()) {
            IFeature row = cursor.next();
            StringJoiner values = new StringJoiner(",", "|", "");
            for (int i = 0; i < row.getMetadata().getAttributeDefinitions().size(); i++) {
                values.add(String.valueOf(row.getAttributeValue(i).getValue()));
            }
            text.add(values.toString());
        }
        result.dispose();
        return text.add("#" + count).toString();
    }

    private String within(final FeatureService service, final InteractionType type, final Length d, final String name) {
        // Searches World around (15, 5) and returns ID. The last argument names the distance
        // column, and null or an empty name adds no column.
        return rows(service.searchWithinDistance(info("World", "ID"), null,
                new DistanceSearchInfo(point(15, 5), d, type, name), true));
    }

    @Test
    void searchesWithinDistance() {
        Length six = new Length(6, LinearUnit.METER);
        // Four polygons lie within 6 m, listed by increasing distance: ID 2 at 0, then IDs 1, 4
        // and 6 at 5 m.
        assertEquals("ID D |2,0.0 |1,5.0 |4,5.0 |6,5.0 #4", within(m_service, InteractionType.INTERSECTS, six, "D"));
        // Testing only envelopes admits ID 3 as well, which gives five rows.
        assertEquals("ID |2 |1 |4 |6 |3 #5", within(m_service, InteractionType.ENVELOPES_INTERSECT, six, null));
        assertEquals("ID |2 #1", within(m_service, InteractionType.WITHIN, new Length(7.1, LinearUnit.METER), ""));
        // A service built with () -> 2 returns and counts two rows. The radius is 6 m expressed in
        // miles, and the distance comes back in miles: 5 / 1609.344 = 0.0031068559611866697.
        assertEquals("ID D |2,0.0 |1,0.0031068559611866697 #2", within(new FeatureService(() -> 2),
                InteractionType.INTERSECTS, new Length(6 / 1609.344, LinearUnit.MILE), "D"));
        assertEquals(5, FeatureServiceOperations.searchWithinDistanceCount(info("World"),
                new DistanceSearchInfo(point(15, 5), six, InteractionType.ENVELOPES_INTERSECT, null)));
    }

    @Test
    void searchesAtPoint() {
        // With a 5 m offset only BE1 and BE2 are hit, and a Distance column is added. BE2 is
        // 4.2426 m away, which is 3 times the square root of 2.
        assertEquals("Code Distance |BE1,0.0 |BE2,4.242640687119285 #2", rows(m_service.searchAtPoint(info("Cities", "Code"),
                null, point(15, 5), new Offset(5, LinearUnit.METER), true)));
        // Without an offset all seven cities come back, ordered by distance. The regex strips the
        // distance values, so only the order is checked.
        assertEquals("Code |BE1 |BE2 |AL1 |DE1 |DE2 |O'K |EP1 #7", rows(m_service.searchAtPoint(info("Cities", "Code"),
                null, point(15, 5), null, true)).replaceAll(",[0-9.]+", "").replace(" Distance", ""));
        assertEquals(2, FeatureServiceOperations.searchAtPointCount(info("Cities"), point(15, 5),
                new Offset(5, LinearUnit.METER)));
        assertEquals(7, FeatureServiceOperations.searchAtPointCount(info("Cities"), point(15, 5), null));
    }

    private static NearestSearchInfo nearest(final int max, final String distance) {
        NearestSearchInfo search = new NearestSearchInfo(point(15, 15));
        search.setMaxCandidates(max);
        search.setReturnedDistanceAttributeName(distance);
        search.setReturnedDistanceUnit(LinearUnit.METER);
        return search;
    }

    @Test
    void searchesNearest() {
        NearestSearchInfo search = nearest(3, "Dist");
        search.setReturnedTablePointAttributeName("TP");
        search.setReturnedGeometryPointAttributeName("GP");
        // TP is the nearest point on each table feature, and GP is the search point itself. IDs 2
        // and 3 tie at 5 m and keep that order.
        assertEquals("ID Dist TP GP |4,2.0,POINT (15 13),POINT (15 15) |2,5.0,POINT (15 10),POINT (15 15)"
                + " |3,5.0,POINT (10 15),POINT (15 15) #3", rows(m_service.searchNearest(info("World", "ID"), null, search, true)));
        search = nearest(10, null);
        search.setMaxDistance(new Length(5, LinearUnit.METER));
        // Ten candidates are allowed, but the 5 m limit leaves the same three.
        assertEquals("ID |4 |2 |3 #3", rows(m_service.searchNearest(info("World", "ID"), null, search, true)));
        TableSearchInfo byPop = info("World", "ID", "Pop");
        byPop.addOrderBy(new OrderBy("Pop", OrderByDirection.ASCENDING));
        // Sorting by Pop and taking page (1, 1) yields one row, ID 2. The total stays at the three
        // candidates.
        assertEquals("ID Pop |2,1500 #3", rows(m_service.searchNearest(byPop, new PageInfo(1, 1), nearest(3, null), true)));
        TableSearchInfo far = info("World", "ID");
        far.addOrderBy(new OrderBy("Dist", OrderByDirection.DESCENDING));
        // The distance column can serve as a sort key. Descending keeps IDs 2 and 3 in their tie
        // order.
        assertEquals("ID Dist |2,5.0 |3,5.0 |4,2.0 #-1", rows(m_service.searchNearest(far, null, nearest(3, "Dist"), false)));
        assertEquals(3, FeatureServiceOperations.searchNearestCount(info("World"), nearest(3, null)));
    }

    @Test
    void nearestNamesClashingWithTableColumns() {
        // The name pop may reuse a table column's name when that column is not returned.
        assertEquals("ID pop |4,2.0 |2,5.0 #-1", rows(m_service.searchNearest(info("World", "ID"), null, nearest(2, "pop"), false)));
        // Naming the distance NAME clashes with the returned Name column regardless of case, so
        // the call throws.
        assertThrows(IllegalArgumentException.class,
                () -> m_service.searchNearest(info("World", "ID", "Name"), null, nearest(2, "NAME"), false));
        TableSearchInfo far = info("World", "ID");
        far.addOrderBy(new OrderBy("pop", OrderByDirection.DESCENDING));
        // The sort key pop then refers to the distance, not to the table's Pop column.
        assertEquals("ID pop |2,5.0 |3,5.0 |4,2.0 #-1", rows(m_service.searchNearest(far, null, nearest(3, "pop"), false)));
    }

    @Test
    void searchesNearestEdge() {
        NearestEdgeSearchInfo search = new NearestEdgeSearchInfo(point(11, 18));
        search.setMaxCandidates(2);
        // From (11, 18), IDs 4 and 3 are the two nearest by edge.
        assertEquals("ID |4 |3 #2", rows(m_service.searchNearestEdge(info("World", "ID"), null, search, true)));
        search.setReturnedDistanceAttributeName("D");
        search.setReturnedDistanceUnit(LinearUnit.METER);
        search.setReturnedTablePointAttributeName("TP");
        search.setReturnedGeometryPointAttributeName("GP");
        search.setReturnedWithinGeometryAttributeName("In");
        // Both are 1 m away and reach their edge at (10, 18). The In column shows that only ID 4
        // contains the search point.
        assertEquals("ID D TP GP In |4,1.0,POINT (10 18),POINT (11 18),true |3,1.0,POINT (10 18),POINT (11 18),false #2",
                rows(m_service.searchNearestEdge(info("World", "ID"), null, search, true)));
    }
}

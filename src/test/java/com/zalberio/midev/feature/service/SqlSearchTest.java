/*
 * Runs MI SQL and the other search, list, insert, update and delete calls of the shared
 * FeatureService against the copied sample tables, and checks the rows, column metadata, paging,
 * key lists, row counts and CSV files that come back. Each test starts from fresh copies, so edits
 * made in one test are not seen by another. The helpers turn a cursor into one comparable string:
 * values in metadata order joined by commas, and rows joined by spaces.
 */
package com.zalberio.midev.feature.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.data.CursorUtilities;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.PageInfo;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;
import org.junit.jupiter.api.Test;

class SqlSearchTest extends RepositoryFixture {

    /**
     * Reads the whole cursor, then writes each value through String.valueOf, so a null value shows
     * as "null" rather than failing.
     */
    private static String rows(final ICursor cursor) {
        return CursorUtilities.readAll(cursor).stream().map(r -> StreamSupport.stream(r.getMetadata()
                .getAttributeDefinitions().spliterator(), false).map(d -> String.valueOf(r.getAttributeValue(d
                .getName()).getValue())).collect(Collectors.joining(","))).collect(Collectors.joining(" "));
    }

    /**
     * Relies on the definitions' toString, which the assertions show as "name:TYPE".
     */
    private static String names(final AttributeDefinitionCollection definitions) {
        return StreamSupport.stream(definitions.spliterator(), false).map(IAttributeDefinition::toString)
                .collect(Collectors.joining(" "));
    }

    /**
     * Passes a null PageInfo so that every matching row comes back.
     */
    private String sql(final String query, final BoundParameter... params) {
        return rows(m_service.searchBySQL(query, List.of(params), null).getCursor());
    }

    /**
     * Wraps the raw value in AllType because BoundParameter carries attribute values, not plain
     * objects.
     */
    private static BoundParameter p(final String name, final Object value) {
        return new BoundParameter(name, new AllType(value));
    }

    @Test
    void searchesBySqlWithExpressionsAliasesAndOrder() {
        // Integer arithmetic stays integral: Pop 1500 gives 1500 / 100 + 1 = 16, 800 gives 9 and
        // 500 gives 6. The unaliased third column is named Expr3 after its position. Alpha gets in
        // only through -ID = -1. The tie at 1500 is then sorted by the alias n, so Beta comes
        // before Zeta.
        FeatureResultSet rs = m_service.searchBySQL("select Name AS n, Pop / 100 + 1 AS p, Pop * 1.0 from"
                + " \"/Samples/World\" where (Pop >= 800 AND NOT Name = 'Delta') OR -ID = -1 order by Pop desc, n",
                null, null);
        assertEquals("n:STRING p:LONG Expr3:DOUBLE", names(rs.getFeatureCollectionMetadata().getAttributeDefinitions()));
        assertEquals("Beta,16,1500.0 Zeta,16,1500.0 Gamma,9,800.0 Alpha,6,500.0", rows(rs.getCursor()));
        // The regex cuts everything from the first ",UPPERCASE (" onward, so the geometry's WKT
        // drops out and only the plain columns are compared.
        assertEquals("1,Main,7.5", sql("select * from \"/Samples/Roads\" where id = 1").replaceAll(",[A-Z]+ \\(.*", ""));
    }

    @Test
    void searchRequestBindsParametersIncludingAGeometryAndPages() {
        // The parameters are named "@area", "far" and "min", and the function is written as both
        // MI_Within and mi_intersects. The query must still bind, so parameter names work with or
        // without "@" and function names ignore case.
        SearchBySQLRequest request = SearchBySQLRequest.newBuilder("select Code from \"/Samples/Cities\" where"
                + " (MI_Within(Geom, @area) OR mi_intersects(@far, Geom)) and Pop > @min order by Code desc")
                .setParameters(List.of(p("@area", GeometryOperations.readWKT("POLYGON ((0 0, 20 0, 20 20, 0 20, 0 0))",
                        SI)), p("far", GeometryOperations.readWKT("POINT (35 35)", SI)), p("min", 30)))
                .setPageInfo(new PageInfo(1, 3)).build();
        // The three codes are the page that PageInfo(1, 3) picks from the descending order.
        assertEquals("DE2 DE1 BE2", rows(m_service.search(request).getCursor()));
        assertEquals(-1, new SearchResponse(null, null).getTotalCount());
    }

    @Test
    void searchesTheCrossProductOfSeveralTables() {
        // Capital is unqualified because only one of the joined tables has it. A qualified column
        // with no alias keeps its full table-qualified name.
        FeatureResultSet rs = m_service.searchBySQL("select \"/Samples/Cities\".Name, \"/Samples/World\".Name as"
                + " country from \"/Samples/Cities\", \"/Samples/World\" where Capital and MI_EnvelopesIntersect("
                + "\"/Samples/Cities\".Geom, \"/Samples/World\".Geom) order by country", null, new PageInfo(0, 3));
        assertEquals("/Samples/Cities.Name:STRING country:STRING",
                names(rs.getFeatureCollectionMetadata().getAttributeDefinitions()));
        assertEquals("Aston,Alpha Brill,Beta Elbe,Delta", rows(rs.getCursor()));
    }

    @Test
    void refusesMissingTablesAndSyntaxErrors() {
        assertEquals("Table not found.", assertThrows(IllegalArgumentException.class,
                () -> sql("select * from \"/Samples/Nowhere\", \"/Samples/World\"")).getMessage());
        // Positions are 1-based, and the end of the text counts as one past its length: the query
        // is 36 characters long, so the error is at 37.
        assertTrue(assertThrows(IllegalArgumentException.class, () -> sql("select * from \"/Samples/World\" where"))
                .getMessage().contains("position 37: expected an expression"));
    }

    @Test
    void searchesByIdAndListsWithAWhereClause() {
        ITable world = m_service.getNamedTable("/Samples/World");
        assertEquals("Delta", rows(m_service.searchById(new TableSearchInfo(world), "4").getCursor()).split(",")[1]);
        // The key O'K contains a quote but still matches, so the key is compared as a value.
        assertTrue(rows(m_service.searchById(new TableSearchInfo(m_service.getNamedTable("/Samples/Cities")), "O'K")
                .getCursor()).startsWith("O'K,Ogden,"));
        // Key text that does not stand for a single key is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> m_service.searchById(new TableSearchInfo(world), "4 or 1=1"));
        // The column list limits the output to ID, and the table name x in the parsed query plays
        // no part, since only its where clause is used.
        TableSearchInfo info = new TableSearchInfo(world, List.of("ID"));
        FeatureResultSet listed = m_service.listFeatures(info, new PageInfo(0, 1), MISqlParser.parseQuery(
                "select * from x where Pop > 1000 and ID <> 6").getWhereClause(), true);
        // The total counts both matching rows, while the page of size 1 holds only the first.
        assertEquals(2, listed.getTotalCount());
        assertEquals("2", rows(listed.getCursor()));
    }

    @Test
    void insertsUpdatesAndDeletesBySql() throws IOException {
        // The returned keys come from the ID values: @id binds to 8. The expression 10 * 2 is
        // stored as 20, as the CSV check below confirms.
        assertEquals("[8]", m_service.insertBySQL("insert into \"/Samples/World\" (Name, ID, Pop, Geom) values"
                + " ('Theta', @id, 10 * 2, @g)", List.of(p("id", 8), p("g", GeometryOperations.readWKT("POINT (1 1)",
                SI)))).getKeys().toString());
        // With no column list, the values fill the columns in table order.
        assertEquals("[4]", m_service.insertBySQL("insert into \"/Samples/Roads\" values (4, 'Ring', 2, NULL)", null)
                .getKeys().toString());
        // Three rows have Pop >= 1500. Beta goes from 1500 to 1505.
        assertEquals(3, m_service.updateBySQL("update \"/Samples/World\" set Pop = Pop + @d where Pop >= 1500",
                List.of(p("d", 5))));
        assertEquals(1, m_service.updateBySQL("update \"/Samples/Roads\" set Width = Width * 2 where ID = 1", null));
        assertEquals(3, m_service.deleteBySQL("delete from \"/Samples/Cities\" where Capital = @c", List.of(p("c", false))));
        assertEquals(1, m_service.deleteBySQL("delete from \"/Samples/Roads\" where Name = 'North'", null));
        // The edits land in the copied CSV files under the temporary folder. Index 0 is the header
        // line, and rows keep their order, so index 2 is ID 2.
        List<String> world = Files.readAllLines(m_dir.resolve("world.csv"));
        assertTrue(world.contains("8,Theta,20,POINT (1 1)") && world.get(2).startsWith("2,Beta,1505,"));
        assertTrue(Files.readAllLines(m_dir.resolve("roads.csv")).get(1).startsWith("1,Main,15.0,"));
        assertEquals("AL1 BE1 DE2 EP1", sql("select code from \"/Samples/Cities\""));
        // Road 1 is now 7.5 * 2 = 15.0 and road 2 (North) is gone. The inserted width 2 reads back
        // as 2.0 because the column holds decimals.
        assertEquals("1,15.0 3,3.5 4,2.0", sql("select ID, Width from \"/Samples/Roads\""));
    }

    @Test
    void viewsReturnTheirQueryRowsWithTheSearchParameters() {
        ITable view = m_service.getNamedTable("/Samples/Views/BigCountries");
        assertEquals("ID:INTEGER Name:STRING Pop:LONG", names(view.getMetadata().getAttributeDefinitions()));
        // An empty search on the view returns all of its query's rows.
        assertEquals("2,Beta,1500 4,Delta,3000 6,Zeta,1500", rows(view.search(MISqlSearch.search(null, null))));
        assertEquals("Zeta Beta", sql("select Name from \"/Samples/Views/BigCountries\" where Pop < 2000 order by"
                + " Name desc"));
        // The minPop parameter supplied with the outer query reaches the view's own query.
        assertEquals("AL1 DE2", sql("select Code from \"/Samples/Views/CitiesAbove\" where Pop < 200",
                p("minPop", 100)));
    }
}

/*
 * Runs FeatureService over the sample repository from RepositoryFixture. It covers listing and
 * looking up named tables, reading and sorting features, spatial searches, and inserting, updating
 * and deleting rows whose changes land in the CSV files under m_dir. The helpers at the end build
 * inputs and flatten results: features() turns a flat value list into rows, and values() reads
 * named columns from each row and then disposes the result set.
 */
package com.zalberio.midev.feature.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.PageInfo;
import com.zalberio.midev.feature.AttributeNotFoundException;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinition;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.impl.Key;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.language.misql.TableSpecification;
import com.zalberio.midev.repository.Repository;
import com.zalberio.midev.util.OrderByDirection;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;

import org.junit.jupiter.api.Test;

class NamedTablesTest extends RepositoryFixture {

    @Test
    void listsTableNamesByKind() {
        // ALL gives tables, views and parameterized views together, sorted by path, and each kind
        // can also be requested alone.
        assertEquals(List.of("/Samples/Cities", "/Samples/Roads", "/Samples/Views/BigCountries",
                "/Samples/Views/CitiesAbove", "/Samples/World"), m_service.listTableNames(TableType.ALL));
        assertEquals(List.of("/Samples/Cities", "/Samples/Roads", "/Samples/World"),
                m_service.listTableNames(TableType.TABLES));
        assertEquals(List.of("/Samples/Views/BigCountries"), m_service.listTableNames(TableType.VIEW_TABLES));
        assertEquals(List.of("/Samples/Views/CitiesAbove"),
                m_service.listTableNames(TableType.PARAMETERIZED_VIEW_TABLES));
        // The tenant root is a JVM-wide system property, so it is cleared in finally to let other
        // tests see the whole repository. While it is set, only paths under it are listed, and no
        // plain tables remain there.
        System.setProperty(Repository.TENANT_ROOT_PROPERTY, "/Samples/Views");
        try {
            assertEquals(List.of("/Samples/Views/BigCountries", "/Samples/Views/CitiesAbove"),
                    m_service.listTableNames(TableType.ALL));
            assertEquals(List.of(), m_service.listTableNames(TableType.TABLES));
        } finally {
            System.clearProperty(Repository.TENANT_ROOT_PROPERTY);
        }
    }

    @Test
    void looksUpNamedTables() {
        // A path without its leading slash still resolves.
        ITable world = m_service.getNamedTable("Samples/World");
        assertEquals(7, world.getMetadata().getCount());
        assertEquals("[ID:INTEGER, Name:STRING, Pop:LONG, Geom:FEATURE_GEOMETRY]",
                world.getMetadata().getAttributeDefinitions().toString());
        assertEquals("[ID:INTEGER]", world.getMetadata().getPrimaryKeyMetadata().getAttributes().toString());
        // A missing table gives null. getNamedTables also gives null as soon as any one of the
        // names is missing.
        assertNull(m_service.getNamedTable("/Samples/Nowhere"));
        assertNotNull(m_service.getNamedTables(specs("/Samples/World", "/Samples/Cities")));
        assertNull(m_service.getNamedTables(specs("/Samples/World", "/Samples/Nowhere", "/Samples/Cities")));
    }

    @Test
    void listsFeatures() {
        FeatureResultSet all = m_service.listFeatures(new TableSearchInfo(table("World")), null, true);
        // When no columns are named, all four are returned.
        assertEquals(7, all.getTotalCount());
        assertEquals("ID Name Pop Geom", names(all));
        assertEquals("1 2 3 4 5 6 7", values(all, "ID"));
        TableSearchInfo byPop = info("World", "Name", "Pop");
        byPop.addOrderBy(new OrderBy("Pop", OrderByDirection.DESCENDING));
        byPop.addOrderBy(new OrderBy("Name", OrderByDirection.DESCENDING));
        // Rows are sorted by Pop, then Name, both descending. Eta, whose Pop is empty in
        // world.csv, comes last.
        assertEquals("Delta Zeta Beta Gamma Alpha Epsilon Eta", values(m_service.listFeatures(byPop, null, false), "Name"));
        FeatureResultSet page = m_service.listFeatures(byPop, new PageInfo(2, 2), true);
        // The page (2, 2) skips Delta and Zeta and returns two rows, but the total still counts
        // all seven.
        assertEquals(7, page.getTotalCount());
        assertEquals("Name Pop", names(page));
        assertEquals("Beta Gamma", values(page, "Name"));
        TableSearchInfo byName = new TableSearchInfo(table("World"));
        byName.addNotReturnAttribute("Geom");
        // An unknown name among the columns not to return is ignored, whereas an unknown requested
        // column throws AttributeNotFoundException.
        byName.addNotReturnAttribute("Nope");
        byName.addOrderBy(new OrderBy("Name"));
        FeatureResultSet named = m_service.listFeatures(byName, null, false);
        assertEquals("ID Name Pop", names(named));
        // The default direction is ascending, so sorting by Name yields IDs 1 2 4 5 7 3 6.
        assertEquals("1 2 4 5 7 3 6", values(named, "ID"));
        FeatureResultSet limited = new FeatureService(() -> 3).listFeatures(new TableSearchInfo(table("World")),
                new PageInfo(1, 5), true);
        // A service built with () -> 3 returns three rows of the page (1, 5), IDs 2 to 4, while
        // the total remains seven.
        assertEquals("7 2 3 4", limited.getTotalCount() + " " + values(limited, "ID"));
        assertThrows(AttributeNotFoundException.class,
                () -> m_service.listFeatures(info("World", "Name", "Nope"), null, false));
    }

    @Test
    void searchesBySpace() {
        FeatureResultSet rect = m_service.searchWithinRectangle(info("Cities", "Code"), null, env(0, 0, 20, 10), true);
        assertEquals(3, rect.getTotalCount());
        assertEquals("AL1 BE1 BE2", values(rect, "Code"));
        IMultiPolygon delta = (IMultiPolygon) wkt("POLYGON ((10 10, 20 10, 20 20, 10 20, 10 10), "
                + "(13 13, 17 13, 17 17, 13 17, 13 13))");
        FeatureResultSet poly = m_service.searchWithinPolygon(info("Cities", "Code"), null, delta, true);
        assertEquals(1, poly.getTotalCount());
        // Only DE2 lies inside the polygon, that is, within its outer ring and outside its hole.
        assertEquals("DE2", values(poly, "Code"));
        FeatureResultSet line = m_service.searchIntersects(info("World", "ID"), null, wkt("LINESTRING (15 0, 15 40)"), true);
        assertEquals(2, line.getTotalCount());
        // The line x = 15 crosses IDs 2 and 4.
        assertEquals("2 4", values(line, "ID"));
        FeatureResultSet hole = m_service.searchIntersects(info("World", "ID"), null, wkt("POINT (15 15)"), true);
        // (15, 15) falls inside Delta's hole, so exact intersection finds nothing, giving a zero
        // count and an empty value string.
        assertEquals("0 ", hole.getTotalCount() + " " + values(hole, "ID"));
        FeatureResultSet box = m_service.searchEnvelopeIntersects(info("World", "ID"), null, wkt("POINT (15 15)"), true);
        // Envelopes ignore holes, so Delta's box still contains the point.
        assertEquals("1 4", box.getTotalCount() + " " + values(box, "ID"));
        TableSearchInfo world = info("World", "ID");
        FeatureResultSet within = FeatureServiceOperations.searchWithinEnvelope(world, new PageInfo(1, 9), env(0, 0, 20, 20), true);
        // The offset 1 skips ID 1, and the limit of 9 simply runs out after IDs 2, 3 and 4. The
        // total counts all four.
        assertEquals("4 2 3 4", within.getTotalCount() + " " + values(within, "ID"));
        assertEquals(4, FeatureServiceOperations.searchWithinEnvelopeCount(world, env(0, 0, 20, 20)));
        FeatureResultSet meets = FeatureServiceOperations.searchIntersectsEnvelope(world, null, env(0, 0, 20, 10), true);
        // Intersecting the rectangle catches five polygons: IDs 1, 2, 3, 4 and 6.
        assertEquals("5 1 2 3 4 6", meets.getTotalCount() + " " + values(meets, "ID"));
        assertEquals(5, FeatureServiceOperations.searchIntersectsEnvelopeCount(world, env(0, 0, 20, 10)));
    }

    @Test
    void insertsUpdatesAndDeletesThroughTheDataFile() throws IOException {
        IFeatureCollection added = features("Code Name Geom", "NW1", "Newton", wkt("POINT (3 3)"),
                "NW2", "Norby", wkt("POINT (25 5)"));
        // The returned keys are the Code values of the new rows. The last argument sets how many
        // rows each write covers.
        assertEquals("[NW1, NW2]", m_service.insertFeatures(table("Cities"), added, 1).getKeys().toString());
        assertEquals(9, table("Cities").getMetadata().getCount());
        // The new row is appended to cities.csv, and the two columns not supplied are left empty.
        assertTrue(Files.readAllLines(m_dir.resolve("cities.csv")).contains("NW1,Newton,,,POINT (3 3)"));
        assertEquals("AL1 NW1", values(m_service.searchWithinRectangle(info("Cities", "Code"), null,
                env(0, 0, 10, 10), false), "Code"));
        // Columns are matched by name regardless of case. XX9 matches no row, so only one row is
        // updated.
        IFeatureCollection changed = features("code NAME Capital", "NW2", "Norbury", true, "XX9", "None", true);
        assertEquals(1, m_service.updateFeatures(table("Cities"), changed, 5));
        // Page (8, 1) picks the ninth row, NW2. Its Name and Capital change, Pop stays null, and
        // Geom keeps its inserted point.
        assertEquals("NW2 Norbury true null POINT (25 5)", values(m_service.listFeatures(new TableSearchInfo(table("Cities")),
                new PageInfo(8, 1), false), "Code", "Name", "Capital", "Pop", "Geom"));
        List<IKey> keys = List.of(new Key("NW1"), new Key("NW2"), new Key("XX9"));
        // Keys with no matching row are skipped, so only two of the three are deleted.
        assertEquals(2, m_service.deleteFeaturesByPrimaryKey(table("Cities"), keys, 2));
        assertEquals(7, table("Cities").getMetadata().getCount());
        ITable cities = table("Cities");
        // Each call rejects a value of zero, and the count check that follows shows nothing was
        // written.
        assertThrows(IllegalArgumentException.class, () -> m_service.insertFeatures(cities, added, 0));
        assertThrows(IllegalArgumentException.class, () -> m_service.updateFeatures(cities, changed, 0));
        assertThrows(IllegalArgumentException.class, () -> m_service.deleteFeaturesByPrimaryKey(cities, keys, 0));
        assertEquals(7, table("Cities").getMetadata().getCount());
    }

    @Test
    void rowKeysMatchByTextAndWritesHappenEachCommitInterval() throws IOException {
        // MI_key holds each row's key as text: World's ID values, and for Cities the code of the
        // seventh row.
        assertEquals("1 2 3 4 5 6 7", values(m_service.listFeatures(info("World", "MI_key"), null, false), "MI_key"));
        assertEquals("O'K", values(m_service.listFeatures(info("Cities", "MI_key", "Pop"), new PageInfo(6, 1), false),
                "MI_key"));
        // The row is found by key even though ID is given as the long 4L, because keys match by
        // text.
        assertEquals(1, m_service.updateFeatures(table("World"), features("ID Name Pop Geom", 4L, "Delta", 3100L,
                wkt("POLYGON ((10 10, 20 10, 20 20, 10 20, 10 10), (13 13, 17 13, 17 17, 13 17, 13 13))")), 1));
        List<String> lines = Files.readAllLines(m_dir.resolve("world.csv"));
        assertEquals("ID:INTEGER,Name:STRING,Pop:LONG,Geom:FEATURE_GEOMETRY", lines.get(0));
        // The geometry is rewritten as a MULTIPOLYGON and quoted because its text contains commas.
        // The fifth line, after the header, is Delta's.
        assertEquals("4,Delta,3100,\"MULTIPOLYGON (((10 10, 20 10, 20 20, 10 20, 10 10), (13 13, 17 13, 17 17, 13 17, 13 13)))\"",
                lines.get(4));
        // The other rows are written back too, Eta with its empty Pop.
        assertEquals("7,Eta,,\"MULTIPOLYGON (((50 0, 60 0, 60 10, 50 10, 50 0)), ((50 20, 60 20, 60 30, 50 30, 50 20)))\"",
                lines.get(7));
        // The updated Delta still has its hole, so (15, 15) finds nothing.
        assertEquals("", values(m_service.searchIntersects(info("World", "ID"), null, wkt("POINT (15 15)"), false), "ID"));
        assertEquals(1, m_service.deleteFeaturesByPrimaryKey(table("World"), List.of(new Key(4)), 1));
        assertEquals(6, table("World").getMetadata().getCount());
        FeatureCollection failing = (FeatureCollection) features("Code", "A1", "A2");
        // Two good rows are followed by a feature whose every attribute read throws.
        failing.add(new Feature(failing.getMetadata(), null) {
            @Override
            public IAttributeValue getAttributeValue(final int index) {
                throw new IllegalStateException();
            }
        });
        // With 2 rows per write, A1 and A2 are written before the third row fails. The
        // IllegalStateException reaches the caller unwrapped, and the count ends at 9, not 7.
        assertThrows(IllegalStateException.class, () -> m_service.insertFeatures(table("Cities"), failing, 2));
        assertEquals(9, table("Cities").getMetadata().getCount());
    }

    private ITable table(final String name) {
        return m_service.getNamedTable("/Samples/" + name);
    }

    private TableSearchInfo info(final String name, final String... columns) {
        return new TableSearchInfo(table(name), new ArrayList<>(Arrays.asList(columns)));
    }

    private static List<TableSpecification> specs(final String... names) {
        List<TableSpecification> specs = new ArrayList<>();
        for (String name : names) {
            specs.add(new TableSpecification(name));
        }
        return specs;
    }

    /** Features of the columns named in the first argument (types from the values), row after row. */
    private static IFeatureCollection features(final String columns, final Object... values) {
        // Values come row by row, as many per row as there are names, and the column types are
        // taken from the first row's values. For example, three names and six values give two
        // rows.
        String[] names = columns.split(" ");
        List<IAttributeDefinition> definitions = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            definitions.add(new AttributeDefinition(names[i], AttributeType.typeOf(values[i])));
        }
        FeatureMetadata metadata = new FeatureMetadata(new AttributeDefinitionCollection(definitions), null);
        FeatureCollection features = new FeatureCollection(metadata);
        for (int row = 0; row < values.length; row += names.length) {
            List<IAttributeValue> rowValues = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                rowValues.add(new AllType(values[row + i]));
            }
            features.add(new Feature(metadata, rowValues));
        }
        return features;
    }

    private static String names(final FeatureResultSet result) {
        StringJoiner names = new StringJoiner(" ");
        result.getFeatureCollectionMetadata().getAttributeDefinitions().forEach(d -> names.add(d.getName()));
        return names.toString();
    }

    private static String values(final FeatureResultSet result, final String... columns) {
        StringJoiner values = new StringJoiner(" ");
        // Reads each row's named columns in turn, then disposes the result once the cursor is
        // drained.
        ICursor cursor = result.getCursor();
        while (cursor.hasNext()) {
            IFeature row = cursor.next();
            for (String column : columns) {
                values.add(String.valueOf(row.getAttributeValue(column).getValue()));
            }
        }
        result.dispose();
        return values.toString();
    }

    private static IFeatureGeometry wkt(final String wkt) {
        return GeometryOperations.readWKT(wkt, SI);
    }

    /**
     * The lower-left corner comes first, then the upper-right, in the fixture's spatial info.
     */
    private static Envelope env(final double llx, final double lly, final double urx, final double ury) {
        return new Envelope(SI, llx, lly, urx, ury);
    }
}

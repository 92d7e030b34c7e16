/*
 * Loads table definition files from a folder into the repository as named tables, then drives a
 * FeatureService over them. It lists table names, reads a sorted first page of one table, searches
 * another within a rectangle and counts the rows that meet it. main must call loadDefinitions
 * first, because the named tables it opens are the nodes that call stores, and it ends with
 * Repository.shutdown(). loadDefinitions opens its own session and logs it out in a finally block.
 */
package com.zalberio.midev.example;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.PageInfo;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.service.FeatureResultSet;
import com.zalberio.midev.feature.service.FeatureService;
import com.zalberio.midev.feature.service.FeatureServiceOperations;
import com.zalberio.midev.feature.service.OrderBy;
import com.zalberio.midev.feature.service.TableSearchInfo;
import com.zalberio.midev.feature.service.TableType;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.repository.Repository;
import com.zalberio.midev.repository.Session;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.MapInfoRuntimeException;
import com.zalberio.midev.util.OrderByDirection;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * The host's part: loads the sample definitions into the repository, then lists and searches the sample tables.
 */
public final class FeatureServiceExample {

    private FeatureServiceExample() {
    }

    /**
     * Runs the example from the project's folder.
     *
     * @param args not used
     */
    public static void main(final String[] args) {
        // The path is relative, so the working directory must be the project's folder; the
        // identity transform stores each file's text unchanged.
        loadDefinitions(Paths.get("examples/repository"), UnaryOperator.identity());
        FeatureService service = new FeatureService(() -> 100);
        System.out.println("All named tables: " + service.listTableNames(TableType.ALL));
        System.out.println("Views:            " + service.listTableNames(TableType.VIEW_TABLES));

        ITable world = service.getNamedTable("/Samples/World");
        TableSearchInfo byPopulation = new TableSearchInfo(world, Arrays.asList("ID", "Name", "Pop"));
        // Sorts by Pop, largest first; with PageInfo(0, 3) the listing skips no rows and returns
        // at most three.
        byPopulation.addOrderBy(new OrderBy("Pop", OrderByDirection.DESCENDING));
        print("World by population, first page of 3", service.listFeatures(byPopulation, new PageInfo(0, 3), true));

        Envelope rectangle = new Envelope(new SpatialInfo(new CoordSys("EPSG:3857", LinearUnit.METER)), 0, 0, 20, 10);
        TableSearchInfo cities = new TableSearchInfo(service.getNamedTable("/Samples/Cities"),
                Arrays.asList("Code", "Name", "Geom"));
        print("Cities within (0 0, 20 10)", service.searchWithinRectangle(cities, null, rectangle, true));
        System.out.println("World rows meeting (0 0, 20 10): "
                + FeatureServiceOperations.searchIntersectsEnvelopeCount(new TableSearchInfo(world), rectangle));
        Repository.shutdown();
    }

    /**
     * Stores each definition file below a folder as a named table: file Samples/World.xml becomes node
     * /Samples/World, replacing a node already there.
     *
     * @param folder the folder of definitions
     * @param xmlTransform applied to each definition's text before it is stored
     */
    public static void loadDefinitions(final Path folder, final UnaryOperator<String> xmlTransform) {
        Session session = Repository.login();
        // The stream from Files.walk holds open directory handles, so try-with-resources closes
        // it.
        try (Stream<Path> walk = Files.walk(folder)) {
            javax.jcr.Session jcr = session.getNode("/").getSession();
            // Sorting the paths gives a fixed order of node creation on every run.
            List<Path> files = walk.filter(f -> f.toString().endsWith(".xml")).sorted().collect(Collectors.toList());
            for (Path file : files) {
                // Example: examples/repository/Samples/World.xml relativizes to Samples/World.xml,
                // with any backslashes turned into slashes. It then loses its extension and splits
                // into the steps Samples and World.
                String name = folder.relativize(file).toString().replace('\\', '/');
                String[] steps = name.substring(0, name.length() - ".xml".length()).split("/");
                Node parent = jcr.getRootNode();
                // Every step but the last is a folder node, reused when present and created as
                // nt:folder otherwise.
                for (int i = 0; i < steps.length - 1; i++) {
                    parent = parent.hasNode(steps[i]) ? parent.getNode(steps[i]) : parent.addNode(steps[i], "nt:folder");
                }
                String leaf = steps[steps.length - 1];
                // Removing the old leaf first makes a reload replace the stored definition.
                if (parent.hasNode(leaf)) {
                    parent.getNode(leaf).remove();
                }
                // The transformed XML text, read as UTF-8, goes into the jcr:data property of a
                // jcr:content child.
                parent.addNode(leaf, "mi:NamedTable").addNode("jcr:content", "nt:unstructured").setProperty("jcr:data",
                        xmlTransform.apply(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
            }
            // There is one save after the loop, so the nodes are persisted together; an exception
            // before it leaves nothing saved by this call.
            jcr.save();
        } catch (IOException | RepositoryException e) {
            // Checked IO and repository errors are rethrown unchecked with their cause.
            throw new MapInfoRuntimeException(e.getMessage(), e);
        } finally {
            Repository.logout(session);
        }
    }

    /**
     * Prints the total, then one line per row with its values joined by " | " (a null value shows
     * as null), and disposes the result afterwards.
     */
    private static void print(final String title, final FeatureResultSet result) {
        System.out.println(title + " (total " + result.getTotalCount() + "):");
        ICursor cursor = result.getCursor();
        while (cursor.hasNext()) {
            IFeature row = cursor.next();
            StringBuilder line = new StringBuilder("  ");
            for (int i = 0; i < row.getMetadata().getAttributeDefinitions().size(); i++) {
                line.append(i == 0 ? "" : " | ").append(row.getAttributeValue(i).getValue());
            }
            System.out.println(line);
        }
        result.dispose();
    }
}

/*
 * Loads a CSV data file into an in-memory list of features when the table is built. The header's
 * Name:TYPE cells become the attribute definitions, and every later record becomes one row of
 * typed values in that column order. Searches run over a copy of the list. Inserts, updates and
 * deletes change the list, then rewrite the whole file; they also rewrite it whenever the count of
 * handled items reaches a multiple of the commit interval. Rows are matched to keys by a linear
 * scan that stops at the first equal key.
 */
package com.zalberio.midev.table;

import com.zalberio.midev.coordsys.CoordSys;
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
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.delete.PrimaryKeyDelete;
import com.zalberio.midev.language.insert.BulkInsert;
import com.zalberio.midev.language.update.BulkUpdate;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;

/**
 * A table whose rows are read from a data file and kept in memory. The file is CSV in UTF-8 whose header names each
 * column as Name:TYPE; a geometry is WKT and an empty cell is null. Inserts, updates and deletes write it again.
 */
public class Table implements ITable {

    /**
     * CSVFormat.DEFAULT ends records with CRLF; this makes written files end each record with a
     * bare LF instead.
     */
    private static final CSVFormat FORMAT = CSVFormat.DEFAULT.builder().setRecordSeparator('\n').build();
    private final Path m_file;
    private final SpatialInfo m_spatialInfo;
    private final AttributeDefinitionCollection m_definitions;
    private final PrimaryKeyMetadata m_primaryKey;
    private final FeatureMetadata m_metadata;
    /**
     * Rows in file order, each holding its values in the index order of m_definitions; inserts
     * append at the end, and write() emits rows in this order.
     */
    private final List<IFeature> m_rows = new ArrayList<>();

    /**
     * Reads the rows of a data file.
     *
     * @param file the data file
     * @param primaryKey the names of the key columns, in order
     * @param coordSys the coordinate system of the geometries
     */
    public Table(final Path file, final List<String> primaryKey, final CoordSys coordSys) {
        m_file = file;
        m_spatialInfo = new SpatialInfo(coordSys);
        // try-with-resources closes the reader; an IOException is rethrown unchecked with the file
        // path prefixed to its message.
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Iterator<CSVRecord> records = FORMAT.parse(reader).iterator();
            List<IAttributeDefinition> definitions = new ArrayList<>();
            // The first record is the header, so an empty file has nothing for next() to return.
            for (String column : records.next()) {
                // lastIndexOf splits at the last colon, so "a:b:INTEGER" gives name "a:b" and type
                // INTEGER; the type part must match an AttributeType constant exactly, or valueOf
                // throws.
                int colon = column.lastIndexOf(':');
                definitions.add(AttributeDefinitionFactory.create(column.substring(0, colon),
                        AttributeType.valueOf(column.substring(colon + 1))));
            }
            m_definitions = new AttributeDefinitionCollection(definitions);
            List<IAttributeDefinition> keyColumns = new ArrayList<>();
            for (String name : primaryKey) {
                keyColumns.add(m_definitions.get(name));
            }
            m_primaryKey = new PrimaryKeyMetadata(keyColumns);
            // One metadata object is shared by every row this table builds, so all rows carry the
            // same columns and key.
            m_metadata = new FeatureMetadata(m_definitions, m_primaryKey);
            while (records.hasNext()) {
                CSVRecord record = records.next();
                List<IAttributeValue> values = new ArrayList<>();
                // Cells are read by the header's column count: a shorter record makes get(i)
                // throw, and extra cells are dropped.
                for (int i = 0; i < definitions.size(); i++) {
                    values.add(new AllType(parse(record.get(i), definitions.get(i).getDataType())));
                }
                m_rows.add(new Feature(m_metadata, values));
            }
        } catch (IOException e) {
            throw new MapInfoRuntimeException(file + ": " + e.getMessage(), e);
        }
    }

    @Override
    public TableMetadata getMetadata() {
        // The row count is the list's current size, so it already reflects earlier inserts and
        // deletes.
        return new TableMetadata(m_definitions, m_primaryKey, m_rows.size());
    }

    @Override
    public ICursor search(final ISearch search) {
        return search(search, null);
    }

    @Override
    public ICursor search(final ISearch search, final Map<CursorProperties, Object> properties) {
        // The cursor walks a copy of the list, so later inserts and deletes on this table do not
        // change which rows it yields.
        return CursorUtilities.execute(search, new ListCursor(m_definitions, new ArrayList<>(m_rows)), properties);
    }

    @Override
    public InsertResponse insert(final BulkInsert insert) {
        List<IKey> keys = new ArrayList<>();
        for (IFeature feature : insert.getFeatures()) {
            // A new row gets null in every column the incoming feature lacks.
            IFeature row = toRow(feature, null);
            m_rows.add(row);
            keys.add(FeatureUtilities.getKey(row, m_primaryKey));
            // With 5 features and interval 2, this writes after features 2 and 4, and the write
            // after the loop makes a third; an interval of 0 makes % throw.
            commitEvery(keys.size(), insert.getCommitInterval());
        }
        write();
        return new InsertResponse(keys);
    }

    @Override
    public int update(final BulkUpdate update) {
        int done = 0;
        int changed = 0;
        for (IFeature feature : update.getFeatures()) {
            // Features whose key matches no row are skipped but still count toward the commit
            // interval.
            int index = indexOf(FeatureUtilities.getKey(feature, m_primaryKey));
            if (index >= 0) {
                // Passing the current row keeps its values for columns the feature does not name;
                // only the first row with the key is replaced.
                m_rows.set(index, toRow(feature, m_rows.get(index)));
                changed++;
            }
            commitEvery(++done, update.getCommitInterval());
        }
        write();
        return changed;
    }

    @Override
    public int delete(final PrimaryKeyDelete delete) {
        int done = 0;
        int changed = 0;
        for (IKey key : delete.getKeys()) {
            int index = indexOf(key);
            if (index >= 0) {
                // Removing shifts later rows down; each key is looked up again from the start, so
                // the shift does not skip rows.
                m_rows.remove(index);
                changed++;
            }
            commitEvery(++done, delete.getCommitInterval());
        }
        // The file is rewritten even when no key matched.
        write();
        return changed;
    }

    /**
     * @param feature a feature
     * @param current the row it replaces, or null for a new row
     * @return a row of this table with the feature's values, taken by column name; a column the feature lacks
     *         keeps the current row's value, or is null in a new row
     */
    private IFeature toRow(final IFeature feature, final IFeature current) {
        AttributeDefinitionCollection given = feature.getMetadata().getAttributeDefinitions();
        List<IAttributeValue> values = new ArrayList<>();
        for (int i = 0; i < m_definitions.size(); i++) {
            // Columns are matched by name, not position: for table columns [ID, NAME, GEOM] and a
            // feature with [NAME, ID], ID comes from feature index 1, NAME from index 0, and GEOM
            // from the current row or null.
            int index = given.indexOf(m_definitions.get(i).getName());
            values.add(index >= 0 ? new AllType(feature.getAttributeValue(index).getValue())
                    : current == null ? new AllType(null) : current.getAttributeValue(i));
        }
        return new Feature(m_metadata, values);
    }

    private int indexOf(final IKey key) {
        // Each lookup scans every row, so handling k keys over n rows costs up to k·n key
        // comparisons.
        for (int i = 0; i < m_rows.size(); i++) {
            if (FeatureUtilities.getKey(m_rows.get(i), m_primaryKey).equals(key)) {
                return i;
            }
        }
        return -1;
    }

    private void commitEvery(final int done, final int commitInterval) {
        if (done % commitInterval == 0) {
            write();
        }
    }

    /**
     * Writes every row to the data file.
     */
    private void write() {
        // The file is opened for truncation, so every write replaces all earlier content with the
        // full current list.
        try (Writer writer = Files.newBufferedWriter(m_file, StandardCharsets.UTF_8);
                CSVPrinter printer = new CSVPrinter(writer, FORMAT)) {
            for (IAttributeDefinition column : m_definitions) {
                // The header takes the same Name:TYPE form the constructor parses.
                printer.print(column.getName() + ":" + column.getDataType());
            }
            printer.println();
            for (IFeature row : m_rows) {
                for (int i = 0; i < m_definitions.size(); i++) {
                    // Null is written as an empty cell, and empty cells read back as null, so an
                    // empty string value comes back as null after a reload.
                    printer.print(format(row.getAttributeValue(i).getValue()));
                }
                printer.println();
            }
        } catch (IOException e) {
            throw new MapInfoRuntimeException(m_file + ": " + e.getMessage(), e);
        }
    }

    private Object parse(final String text, final AttributeType type) {
        // Empty text means null for every type, strings included.
        if (text.isEmpty()) {
            return null;
        }
        switch (type) {
            case INTEGER:
                // Malformed numbers throw NumberFormatException, which is not an IOException and
                // so leaves the constructor unwrapped.
                return Integer.valueOf(text);
            case LONG:
                return Long.valueOf(text);
            case DOUBLE:
                return Double.valueOf(text);
            case BOOLEAN:
                // Boolean.valueOf yields true only for "true" in any letter case; any other text
                // gives false.
                return Boolean.valueOf(text);
            case FEATURE_GEOMETRY:
                return GeometryOperations.readWKT(text, m_spatialInfo);
            // Any other column type keeps the cell's raw text.
            default:
                return text;
        }
    }

    private static String format(final Object value) {
        if (value == null) {
            return "";
        }
        // Geometries go out as WKT, the form parse reads for FEATURE_GEOMETRY columns; other
        // values use toString, for example Double 2.5 as "2.5", which Double.valueOf reads back.
        return value instanceof IGeometry ? GeometryOperations.writeWKT((IGeometry) value) : value.toString();
    }
}

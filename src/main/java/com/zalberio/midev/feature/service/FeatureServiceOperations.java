package com.zalberio.midev.feature.service;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.CursorUtilities;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.InsertResponse;
import com.zalberio.midev.data.PageInfo;
import com.zalberio.midev.feature.AttributeNotFoundException;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeDefinitionFilter;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.RemoveAttributeDefinitionFilter;
import com.zalberio.midev.feature.RenameAttributeDefinitionFilter;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.impl.ReadOnlyFeatureCollectionMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.IRectangle;
import com.zalberio.midev.geometry.impl.DirectPositionArray;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.delete.MISqlDelete;
import com.zalberio.midev.language.delete.PrimaryKeyDelete;
import com.zalberio.midev.language.filter.DistanceFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.GeometryFilter;
import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.language.insert.BulkInsert;
import com.zalberio.midev.language.insert.MISqlInsert;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IdentifierExpression;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.OrderBySpecification;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.language.update.BulkUpdate;
import com.zalberio.midev.language.update.MISqlUpdate;
import com.zalberio.midev.repository.JCRUtilities;
import com.zalberio.midev.repository.Repository;
import com.zalberio.midev.repository.Session;
import com.zalberio.midev.table.TableUtilities;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.Offset;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.AttributeDefinitionFilterUtilities;
import com.zalberio.midev.util.MapInfoRuntimeException;
import com.zalberio.midev.util.MappedCursor;
import com.zalberio.midev.util.MaxFeaturesCursor;
import com.zalberio.midev.util.OrderByDirection;
import com.zalberio.midev.util.PaginationCursor;
import com.zalberio.midev.xml.MapInfoNamespaceContext;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * This class contains methods to list features from a given table.
 *
 */
public final class FeatureServiceOperations {

    /**
     * The default maximum number of features returned by any feature service.
     */
    private static long m_maximumFeatures = -1;

    /**
     * Document Builder Factory.
     */
    private static DocumentBuilderFactory m_docBuilderFactory = DocumentBuilderFactory.newInstance();

    /**
     * Binds the mxp prefix used by QUERY_XPATH and BIND_PARAMETER_XPATH.
     */
    private static final MapInfoNamespaceContext NAMESPACE_CONTEXT = new MapInfoNamespaceContext(Collections.singletonMap(
            "mxp", "http://www.zalberio.com/mxp"));

    private static final String BIND_PARAMETER_XPATH = "//mxp:NamedDataSourceDefinition/mxp:DataSourceDefinitionSet/mxp:"
            + "MapinfoSQLDataSourceDefinition/mxp:MapinfoSQLQuery/mxp:BindParameterList/mxp:BindParameter";

    private static final String QUERY_XPATH = "//mxp:NamedDataSourceDefinition/mxp:DataSourceDefinitionSet/mxp:"
            + "MapinfoSQLDataSourceDefinition/mxp:MapinfoSQLQuery/mxp:Query";

    static {
        // Namespace awareness is needed for the mxp-prefixed XPath expressions to match.
        m_docBuilderFactory.setNamespaceAware(true);
        // do not resolve external entities or DTDs in repository content
        try {
            m_docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            m_docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            m_docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException ex) {
            // the parser does not support these features; keep its defaults
        }
        m_docBuilderFactory.setXIncludeAware(false);
        m_docBuilderFactory.setExpandEntityReferences(false);
    }

    /**
     * Private Constructor.
     */
    private FeatureServiceOperations() {
    }

    /**
     * Get list of features in the table.
     *
     * @param tableInfo table information
     * @param pageinfo page information
     * @param returnTotalCount Included features count in search
     * @return {@code FeatureResultSet} instance.
     */
    public static FeatureResultSet listFeatures(TableSearchInfo tableInfo,
            PageInfo pageinfo,
            boolean returnTotalCount) {
        // The default maximum, -1, is passed on as maxFeatureCount.
        return listFeatures(tableInfo, pageinfo, returnTotalCount, m_maximumFeatures);
    }

    /**
     * Get list of features in the table.
     *
     * @param tableInfo table information
     * @param pageinfo page information
     * @param returnTotalCount Included features count in search
     * @param maxFeatureCount Max Feature Count
     * @return {@code FeatureResultSet} instance.
     */
    public static FeatureResultSet listFeatures(TableSearchInfo tableInfo,
            PageInfo pageinfo,
            boolean returnTotalCount,
            long maxFeatureCount) {

        // -1 marks the total count as not requested.
        long totalCount = -1;
        if (returnTotalCount) {
            totalCount = listFeaturesCount(tableInfo);
        }
        ICursor cursor = spatialList(tableInfo, pageinfo);
        return getFeatureResultSet(cursor,
                tableInfo.getTable().getMetadata().getPrimaryKeyMetadata(), totalCount, maxFeatureCount);
    }

    /**
     * List features in the table. The search is ordered by properties.
     *
     * @param tableInfo table information
     * @param pageinfo page information
     * @param whereClause where clause. It can be null when no where clause desired.
     * @param returnTotalCount Included features count in search
     * @return {@code FeatureResultSet} instance.
     */
    public static FeatureResultSet listFeatures(TableSearchInfo tableInfo,
            PageInfo pageinfo,
            IExpression whereClause,
            boolean returnTotalCount) {
        return listFeatures(tableInfo, pageinfo, whereClause, returnTotalCount, m_maximumFeatures);
    }

    /**
     * Get list of features in the table. The search is ordered by properties.
     *
     * @param tableInfo table information
     * @param pageinfo page information
     * @param whereClause where clause. It can be null when no where clause desired.
     * @param returnTotalCount Included features count in search
     * @param maxFeatureCount Max Feature Count
     * @return {@code FeatureResultSet} instance.
     */
    public static FeatureResultSet listFeatures(TableSearchInfo tableInfo,
            PageInfo pageinfo,
            IExpression whereClause,
            boolean returnTotalCount,
            long maxFeatureCount) {
        long totalCount = -1;
        if (returnTotalCount) {
            totalCount = whereClause == null ? listFeaturesCount(tableInfo) : getFeatureCount(tableInfo.getTable(),
                    (IFilter) MISqlSearch.search(null, whereClause)::execute);
        }
        ITable table = tableInfo.getTable();
        SelectList selectList = FeatureServiceUtilities.createSelectList(tableInfo);
        List<ColumnSpecification> columnList = getColumnSpecificationList(selectList);
        List<OrderBySpecification> orderBySpecList = FeatureServiceUtilities.getOrderBySpecification(tableInfo.getOrderByList());
        // A null whereClause lists every row in the given order.
        ISearch search = MISqlSearch.search(columnList, whereClause, orderBySpecList, null);
        // A null pageinfo means no paging property, so all matching rows are returned.
        Map<CursorProperties, Object> map = (pageinfo == null) ? null : Collections.<CursorProperties, Object>singletonMap(
                CursorProperties.PAGEABLE, pageinfo);
        ICursor cursor = table.search(search, map);
        return getFeatureResultSet(cursor,
                tableInfo.getTable().getMetadata().getPrimaryKeyMetadata(), totalCount, maxFeatureCount);
    }

    /**
     * Get count of all features in the table.
     *
     * @param tableInfo table information
     * @return features count.
     */
    public static long listFeaturesCount(TableSearchInfo tableInfo) {
        return getFeatureCount(tableInfo.getTable(), (IFilter) null);
    }

    /**
    *
    * @param tableInfo table information
    * @param keyValue search based on primary key
    * @return {@code FeatureResultSet} instance.
    */
    public static FeatureResultSet searchById(TableSearchInfo tableInfo,
                                              String keyValue) {
        return searchById(tableInfo, keyValue, m_maximumFeatures);
    }

    /**
     * Search for a feature based on primary key of the feature in the table.
     *
     * @param tableInfo table information
     * @param keyValue search based on primary key
     * @param maxFeatureCount Max Feature Count
     * @return {@code FeatureResultSet} instance.
     */
    public static FeatureResultSet searchById(TableSearchInfo tableInfo,
            String keyValue, long maxFeatureCount) {

        SelectList returnAttributes = tableInfo.getReturnAttributesSelectList();
        List<String> excludeAttributes = tableInfo.getNotReturnAttributeList();
        boolean stringKey = isStringTypeKey(tableInfo);
        // Only string keys are quoted. Any other key is put unquoted into the MISQL text, so a
        // non-empty value must parse as a number before it gets there. A null or empty value skips
        // this check.
        if (!stringKey && StringUtils.isNotEmpty(keyValue) && !NumberUtils.isCreatable(keyValue)) {
            throw new IllegalArgumentException("Invalid key value: " + keyValue);
        }
        // Only the where clause, or the search built from this text, is used. The search always
        // runs against tableInfo's table, whatever table name appears in the text.
        MISqlParser parser = MISqlParser.parseQuery("select * from foo where MI_key = "
                + (stringKey ? "'" + StringUtils.replace(keyValue, "'", "''") + "'" : keyValue));
        MISqlSearch search;

        if ((returnAttributes != null && !returnAttributes.isEmpty())
                || (!CollectionUtils.isEmpty(excludeAttributes))) {
            SelectList selectList = FeatureServiceUtilities.createSelectList(tableInfo);
            List<ColumnSpecification> attributes = getColumnSpecificationList(selectList);
            search = MISqlSearch.search(attributes, parser.getWhereClause());
        } else {
            search = parser.getSearch();
        }
        ITable table = tableInfo.getTable();
        ICursor cursor = table.search(search);
        return getFeatureResultSet(cursor,
                table.getMetadata().getPrimaryKeyMetadata(), 1, maxFeatureCount);
    }

    /**
     * Check if primary key is
     * a) more than one attribute
     * b) is not numeric
     * while searching for an feature based on primary key. It is required to
     * issue an MISQL expression.
     *
     * @param tableInfo {@code TableSearchInfo}
     * @return true if the primary key matches the above set of contraints. Otherwise false.
     */
    private static boolean isStringTypeKey(TableSearchInfo tableInfo) {
        List<IAttributeDefinition> keyColumns = tableInfo.getTable().
                getMetadata().getPrimaryKeyMetadata().getAttributes();

        // A key of more than one column, or of one non-numeric column, is treated as a string key
        // and quoted.
        if (keyColumns.size() == 1) {
            AttributeType type = keyColumns.get(0).getDataType();
            if (type.isNumeric() || type.isRealNumber() || type.isWholeNumber()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get Features within a distance of point.
     *
     * @param tableInfo table information
     * @param pageinfo page information
     * @param searchInfo search specification. Distance, type of interaction based on
     *                   intersection or containment of a given geometry
     * @param returnTotalCount Included features count in search
     * @return {@code FeatureResultSet} instance.
     */
    public static FeatureResultSet searchWithinDistance(TableSearchInfo tableInfo,
            PageInfo pageinfo,
            DistanceSearchInfo searchInfo,
            boolean returnTotalCount) {

        return searchWithinDistance(tableInfo, pageinfo, searchInfo, returnTotalCount,
                m_maximumFeatures);
    }

    /**
     * Get Features within a distance of point.
     *
     * @param tableInfo table information
     * @param pageinfo page information
     * @param searchInfo search specification. Distance, type of interaction based on
     *                   intersection or containment of a given geometry
     * @param returnTotalCount Included features count in search
     * @param maxFeatureCount Max Feature Count
     * @return {@code FeatureResultSet} instance.
     */
    public static FeatureResultSet searchWithinDistance(TableSearchInfo tableInfo,
            PageInfo pageinfo,
            DistanceSearchInfo searchInfo,
            boolean returnTotalCount,
            long maxFeatureCount) {

        NearestSearchInfo nearestInfo = new NearestSearchInfo(searchInfo.getGeometry());
        // A maxFeatureCount of zero or less means no limit on candidates.
        nearestInfo.setMaxCandidates(maxFeatureCount > 0 ? (int) maxFeatureCount : Integer.MAX_VALUE);
        nearestInfo.setMaxDistance(searchInfo.getDistance());
        nearestInfo.setReturnedDistanceUnit(searchInfo.getDistance().getUnit());
        nearestInfo.setInteractionType(searchInfo.getInteractionType());
        String distanceColumn = searchInfo.getReturnedDistanceAttributeName();

        boolean returnDistanceAttribute = false;

        if (StringUtils.isNotEmpty(distanceColumn)) {
            nearestInfo.setReturnedDistanceAttributeName(distanceColumn);
            returnDistanceAttribute = true;
        } else {
            // With no distance name requested, an internal DISTANCE column in miles still drives
            // ordering. returnDistanceAttribute false keeps it out of the result.
            nearestInfo.setReturnedDistanceAttributeName("DISTANCE");
            nearestInfo.setReturnedDistanceUnit(LinearUnit.MILE);
            returnDistanceAttribute = false;
        }

        return searchNearest(tableInfo, pageinfo, nearestInfo,
                returnTotalCount, returnDistanceAttribute, maxFeatureCount);
    }

    /**
     * Get count of features with in distance of a geometry.
     *
     * @param tableInfo table information
     * @param searchInfo search specification. Distance, type of interaction based on
     *                   intersection or containment of a given geometry
     * @return count of features.
     */
    public static long searchWithinDistanceCount(TableSearchInfo tableInfo,
            DistanceSearchInfo searchInfo) {
        ITable table = tableInfo.getTable();
        DistanceFilter filter = FeatureServiceUtilities.createDistanceFilter(tableInfo, searchInfo);
        AggregatingSearch search = AggregatingSearch.createRowCountSearch();
        search.setFilter(filter);
        return getFeatureCount(table, search);
    }

    /**
     * Get Features within an Rectangle.
     *
     * @param tableInfo table information
     * @param pageinfo page information
     * @param envelope Rectangle
     * @param returnTotalCount Included features count in search
     * @return {@code FeatureResultSet} instance.
     */
    public static FeatureResultSet searchWithinRectangle(TableSearchInfo tableInfo,
            PageInfo pageinfo,
            IRectangle envelope,
            boolean returnTotalCount) {
        return searchWithinRectangle(tableInfo, pageinfo, envelope, returnTotalCount, m_maximumFeatures);
    }

    /**
     * Get Features within an Rectangle.
     *
     * @param tableInfo table information
     * @param pageinfo page information
     * @param envelope Rectangle
     * @param returnTotalCount Included features count in search
     * @param maxFeatureCount Max Feature Count
     * @return {@code FeatureResultSet} instance.
     */
    public static FeatureResultSet searchWithinRectangle(TableSearchInfo tableInfo,
                                                         PageInfo pageinfo,
                                                         IRectangle envelope,
                                                         boolean returnTotalCount,
                                                         long maxFeatureCount) {
        long totalCount = -1;
        if (returnTotalCount) {
            totalCount = searchWithinRectangleCount(tableInfo, envelope);
        }
        ICursor cursor = spatialSearch(tableInfo, pageinfo, envelope, GeometryOperator.WITHIN, null, null);
        return getFeatureResultSet(cursor, tableInfo.getTable().getMetadata().
                getPrimaryKeyMetadata(), totalCount, maxFeatureCount);
    }


    /**
     * Get count of features within an Rectangle.
     *
     * @param tableInfo table information
     * @param envelope Rectangle
     * @return count of the features.
     */
    public static long searchWithinRectangleCount(TableSearchInfo tableInfo,
                                                  IRectangle envelope) {
        return getFeatureCount(tableInfo.getTable(), tableInfo.getGeometryAttributeName(), envelope,
                GeometryOperator.WITHIN);
    }


    /**
     * Get Features within an Envelope.
     *
     * @param tableInfo table information
     * @param pageinfo page information
     * @param envelope Envelope
     * @param returnTotalCount Included features count in search
     * @return {@code FeatureResultSet} instance.
     */
    public static FeatureResultSet searchWithinEnvelope(TableSearchInfo tableInfo,
            PageInfo pageinfo,
            Envelope envelope,
            boolean returnTotalCount) {

        return searchWithinEnvelope(tableInfo, pageinfo, envelope, returnTotalCount, m_maximumFeatures);
    }

    /**
     * Get Features within an Envelope.
     *
     * @param tableInfo table information
     * @param pageinfo page information
     * @param envelope Envelope
     * @param returnTotalCount Included features count in search
     * @param maxFeatureCount Max Feature Count
     * @return {@code FeatureResultSet} instance.
     */
    public static FeatureResultSet searchWithinEnvelope(TableSearchInfo tableInfo,
            PageInfo pageinfo,
            Envelope envelope,
            boolean returnTotalCount,
            long maxFeatureCount) {

        long totalCount = -1;
        if (returnTotalCount) {
            totalCount = searchWithinEnvelopeCount(tableInfo, envelope);
        }

        IMultiPolygon multiPolygon = convertEnvelopeToIGeometry(envelope);
        ICursor cursor = spatialSearch(tableInfo, pageinfo, multiPolygon, GeometryOperator.WITHIN, null, null);
        return getFeatureResultSet(cursor, tableInfo.getTable().
                getMetadata().getPrimaryKeyMetadata(), totalCount, maxFeatureCount);
    }

    /**
     * Get count of features in Envelope.
     *
     * @param tableInfo table information
     * @param envelope Envelope
     * @return count of the features.
     */
    public static long searchWithinEnvelopeCount(TableSearchInfo tableInfo, Envelope envelope) {
        IMultiPolygon multiPolygon = convertEnvelopeToIGeometry(envelope);
        return getFeatureCount(tableInfo.getTable(), tableInfo.getGeometryAttributeName(), multiPolygon,
                GeometryOperator.WITHIN);
    }

    /**
     * Insert features into a table.
     *
     * @param table The table to which the features will be inserted.
     * @param featureCollection Features that need to be inserted to a table.
     * @param commitInterval Commit interval.
     * @return {@code InsertResponse}
     */
    public static InsertResponse insertFeatures(ITable table, IFeatureCollection featureCollection,
            int commitInterval) {
        // A commitInterval below 1 is rejected before any insert.
        ArgumentValidator.assertNotOutOfRangeMinimum("commitInterval", commitInterval, 1d);
        BulkInsert insert = new BulkInsert(featureCollection, commitInterval);
        return table.insert(insert);
    }

    /**
     * Converts a List of IKeys to a List of Strings.
     * @param keys List of IKeys
     * @return list of Strings
     */
    public static List<String> toStringKeys(List<IKey> keys) {
        List<String> result = new ArrayList<String>();
        // Result keeps the input order. A null list throws.
        for (IKey key : keys) {
            result.add(key.toString());
        }
        return result;
    }

    /**
     * Update features in a table.
     *
     * @param table The table in which the features will be updated.
     * @param featureCollection Features that need to be updated in a table.
     * @param commitInterval Commit interval.
     * @return Number of features updated.
     */
    public static int updateFeatures(ITable table, IFeatureCollection featureCollection,
            int commitInterval) {
        ArgumentValidator.assertNotOutOfRangeMinimum("commitInterval", commitInterval, 1d);
        BulkUpdate update = new BulkUpdate(featureCollection, commitInterval);
        return table.update(update);
    }

    /**
     * Update the table with the search criteria for a given update statement.
     *
     * @param update The update statement.
     * @param parameters Field to specify bind parameters.
     * @param tableDepot table depot.
     * @return Number of features updated.
     */
    public static int updateBySQL(MISqlUpdate update, List<BoundParameter> parameters,
            TableDepot tableDepot) {
        // A null depot is rejected before any statement runs.
        if (tableDepot == null) {
            throw new IllegalArgumentException("Table not found.");
        }
        return tableDepot.update(update, parameters);
    }

    /**
     * Delete the table with the search criteria for a given table delete.
     *
     * @param delete The delete statement.
     * @param tableDepot table depot.
     * @return Number of features deleted.
     */
    public static int deleteBySQL(MISqlDelete delete, TableDepot tableDepot) {
        if (tableDepot == null) {
            throw new IllegalArgumentException("Table not found.");
        }
        return tableDepot.delete(delete);
    }

    /**
     * Insert features in the table with the search criteria for a given insert statement.
     *
     * @param insert The insert statement.
     * @param params bind parameter.
     * @param tableDepot table depot.
     * @return {@code InsertResponse}
     */
    public static InsertResponse insertBySql(MISqlInsert insert,
            List<BoundParameter> params, TableDepot tableDepot) {
        if (tableDepot == null) {
            throw new IllegalArgumentException("Table not found.");
        }
        return tableDepot.insert(insert, params);
    }

    /**
     * Delete features in the table based on primary key of features.
     *
     * @param table The table in which the features will be deleted.
     * @param keys Features that need to be deleted from a table.
     * @param commitInterval Commit interval.
     * @return Number of features deleted.
     */
    public static int deleteFeaturesByPrimaryKey(ITable table, List<IKey> keys, int commitInterval) {
        ArgumentValidator.assertNotOutOfRangeMinimum("commitInterval", commitInterval, 1d);
        PrimaryKeyDelete delete = new PrimaryKeyDelete(keys, commitInterval);
        return table.delete(delete);
    }

    /**
     * Converts a given envelope to Geometry.
     *
     *@param envelope Envelope
     *@return IMultiPolygon
     */
    public static IMultiPolygon convertEnvelopeToIGeometry(Envelope envelope) {
        GeometryFactory geometryFactory = new GeometryFactory(envelope.getSpatialInfo());
        // Closed five-point ring, going around the envelope corners and back to the start. For LL
        // (0,0) and UR (10,5) this gives (0,0), (0,5), (10,5), (10,0), (0,0).
        IDirectPositionList dpList = new DirectPositionArray(new double[]{envelope.getLLX(),
                    envelope.getLLX(), envelope.getURX(), envelope.getURX(),
                    envelope.getLLX()},
                new double[]{envelope.getLLY(), envelope.getURY(), envelope.getURY(),
                    envelope.getLLY(), envelope.getLLY()}, 5);
        ICurveSegment curveSegment = geometryFactory.newLineString(dpList);
        return geometryFactory.newMultiPolygon(curveSegment);
    }

    /**
     * Search for features within a given polygon.
     *
     * @param tableInfo table information
     * @param pageinfo page information
     * @param mpolygon Polygon that represents area of search
     * @param returnTotalCount Included features count in search
     * @return list of features and features count
     */
    public static FeatureResultSet searchWithinPolygon(TableSearchInfo tableInfo,
            PageInfo pageinfo, IMultiPolygon mpolygon, boolean returnTotalCount) {
        return searchWithinPolygon(tableInfo, pageinfo, mpolygon, returnTotalCount, m_maximumFeatures);
    }

    /**
     * Search for features within a given polygon.
     * @param tableInfo table information
     * @param pageinfo page information
     * @param mpolygon Polygon that represents area of search
     * @param returnTotalCount Included feature count in search
     * @param maxFeatureCount Max feature count
     * @return list of features and feature count
     */
    public static FeatureResultSet searchWithinPolygon(TableSearchInfo tableInfo,
            PageInfo pageinfo, IMultiPolygon mpolygon,
            boolean returnTotalCount, long maxFeatureCount) {
        long totalCount = -1;
        if (returnTotalCount) {
            totalCount = searchWithinPolygonCount(tableInfo, mpolygon);
        }
        ICursor cursor = spatialSearch(tableInfo, pageinfo, mpolygon, GeometryOperator.WITHIN, null, null);
        return getFeatureResultSet(cursor,
                tableInfo.getTable().getMetadata().getPrimaryKeyMetadata(), totalCount, maxFeatureCount);
    }

    /**
     * Gets the feature count within GeometryPolygon.
     *
     * @param tableInfo table information
     * @param mpolygon Polygon
     * @return feature count
     */
    public static long searchWithinPolygonCount(TableSearchInfo tableInfo,
                                                IMultiPolygon mpolygon) {
        return getFeatureCount(tableInfo.getTable(), tableInfo.getGeometryAttributeName(), mpolygon,
                GeometryOperator.WITHIN);
    }

    /**
     * Gets features of that intersect given geometry.
     *
     * @param tableInfo tableSearchInfo
     * @param pageinfo page information
     * @param geometry Geometry
     * @param returnTotalCount Included features count in search
     * @return List of Feature
     */
    public static FeatureResultSet searchIntersects(TableSearchInfo tableInfo,
            PageInfo pageinfo,
            IGeometry geometry,
            boolean returnTotalCount) {

        return searchIntersects(tableInfo, pageinfo, geometry, returnTotalCount, m_maximumFeatures);
    }

    /**
     * Gets features of that intersect given geometry.
     *
     * @param tableInfo tableSearchInfo
     * @param pageinfo page information
     * @param geometry Geometry
     * @param returnTotalCount Included features count in search
     * @param maxFeatureCount Max feature count
     * @return List of Feature
     */
    public static FeatureResultSet searchIntersects(TableSearchInfo tableInfo,
            PageInfo pageinfo,
            IGeometry geometry,
            boolean returnTotalCount,
            long maxFeatureCount) {

        long totalCount = -1;
        if (returnTotalCount) {
            totalCount = searchIntersectsCount(tableInfo, geometry);
        }
        ICursor cursor = spatialSearch(tableInfo, pageinfo, geometry, GeometryOperator.INTERSECTS, null, null);
        return getFeatureResultSet(cursor, tableInfo.getTable().getMetadata().getPrimaryKeyMetadata(), totalCount, maxFeatureCount);
    }

    /**
     * Features that intersect given geometry.
     *
     * @param tableInfo tableSearchInfo
     * @param geometry Geometry
     * @return feature count
     */
    public static long searchIntersectsCount(TableSearchInfo tableInfo,
                                             IGeometry geometry) {
        return getFeatureCount(tableInfo.getTable(), tableInfo.getGeometryAttributeName(), geometry,
                GeometryOperator.INTERSECTS);
    }

    /**
     * Gets features that are with in tolerance of a point.
     *
     * @param tableInfo tableSearchInfo
     * @param pageinfo page information
     * @param point IPoint
     * @param tolerance Offset
     * @param returnTotalCount Included features count in search
     * @return {@code FeatureResultSet} instance.
     */
    public static FeatureResultSet searchAtPoint(TableSearchInfo tableInfo,
            PageInfo pageinfo,
            IPoint point,
            Offset tolerance,
            boolean returnTotalCount) {

        return searchAtPoint(tableInfo, pageinfo, point, tolerance, returnTotalCount, m_maximumFeatures);
    }

    /**
     * Gets features that are with in tolerance of a point.
     *
     * @param tableInfo tableSearchInfo
     * @param pageinfo page information
     * @param point IPoint
     * @param tolerance Offset
     * @param returnTotalCount Included features count in search
     * @param maxFeatureCount Max feature count
     * @return List of Feature
     */
    public static FeatureResultSet searchAtPoint(TableSearchInfo tableInfo,
            PageInfo pageinfo,
            IPoint point,
            Offset tolerance,
            boolean returnTotalCount,
            long maxFeatureCount) {
        if (tolerance == null) {
            // A missing tolerance defaults to 300 metres.
            tolerance = new Offset(300d, LinearUnit.METER);
        }
        DistanceSearchInfo searchInfo = new DistanceSearchInfo(point,
                new Length(tolerance.getValue(), tolerance.getUnit()),
                InteractionType.INTERSECTS,
                "Distance");
        return searchWithinDistance(tableInfo, pageinfo, searchInfo, returnTotalCount, maxFeatureCount);
    }

    /**
     * Gets count of features that are with in tolerance of a point.
     *
     * @param tableInfo tableSearchInfo
     * @param point IPoint
     * @param tolerance Offset
     * @return feature count.
     */
    public static long searchAtPointCount(TableSearchInfo tableInfo,
            IPoint point,
            Offset tolerance) {

        if (tolerance == null) {
            tolerance = new Offset(300d, LinearUnit.METER);
        }
        DistanceSearchInfo searchInfo = new DistanceSearchInfo(point,
                new Length(tolerance.getValue(), tolerance.getUnit()),
                InteractionType.INTERSECTS,
                null);
        return searchWithinDistanceCount(tableInfo, searchInfo);
    }

    /**
     * Gets features that intersects given envelop.
     *
     * @param tableInfo tableSearchInfo
     * @param pageinfo page information
     * @param envelope Envelope
     * @param returnTotalCount Included features count in search
     * @return geometries
     */
    public static FeatureResultSet searchIntersectsEnvelope(TableSearchInfo tableInfo,
            PageInfo pageinfo,
            Envelope envelope,
            boolean returnTotalCount) {

        return searchIntersectsEnvelope(tableInfo, pageinfo, envelope, returnTotalCount, m_maximumFeatures);
    }

    /**
     * Gets features that intersects given envelope.
     *
     * @param tableInfo tableSearchInfo
     * @param pageinfo page information
     * @param envelope Envelope
     * @param returnTotalCount Included features count in search
     * @param maxFeatureCount Max feature count
     * @return geometries
     */
    public static FeatureResultSet searchIntersectsEnvelope(TableSearchInfo tableInfo,
            PageInfo pageinfo,
            Envelope envelope,
            boolean returnTotalCount,
            long maxFeatureCount) {

        long totalCount = -1;
        if (returnTotalCount) {
            totalCount = searchIntersectsEnvelopeCount(tableInfo, envelope);
        }

        IMultiPolygon multiPolygon = convertEnvelopeToIGeometry(envelope);

        ICursor cursor = spatialSearch(tableInfo, pageinfo, multiPolygon, GeometryOperator.INTERSECTS, null, null);
        return getFeatureResultSet(cursor, tableInfo.getTable().getMetadata().getPrimaryKeyMetadata(), totalCount, maxFeatureCount);
    }

    /**
     * Gets number of features that intersects given envelope.
     *
     * @param tableInfo tableSearchInfo
     * @param envelope Envelope
     * @return feature count
     */
    public static long searchIntersectsEnvelopeCount(TableSearchInfo tableInfo,
                                                     Envelope envelope) {

        IMultiPolygon multiPolygon = convertEnvelopeToIGeometry(envelope);
        return getFeatureCount(tableInfo.getTable(), tableInfo.getGeometryAttributeName(), multiPolygon,
                GeometryOperator.INTERSECTS);
    }

    /**
     * Gets features whose envelop intersects given geometry.
     *
     * @param tableInfo tableSearchInfo
     * @param pageinfo page information
     * @param geometry Geometry
     * @param returnTotalCount Included features count in search
     * @return List of Feature
     */
    public static FeatureResultSet searchEnvelopeIntersects(TableSearchInfo tableInfo,
            PageInfo pageinfo,
            IGeometry geometry,
            boolean returnTotalCount) {

        return searchEnvelopeIntersects(tableInfo, pageinfo, geometry, returnTotalCount, m_maximumFeatures);
    }

    /**
     * Gets features whose envelop intersects given geometry.
     *
     * @param tableInfo tableSearchInfo
     * @param pageinfo page information
     * @param geometry Geometry
     * @param returnTotalCount Included features count in search
     * @param maxFeatureCount Feature Count
     * @return List of Feature
     */
    public static FeatureResultSet searchEnvelopeIntersects(TableSearchInfo tableInfo,
            PageInfo pageinfo,
            IGeometry geometry,
            boolean returnTotalCount,
            long maxFeatureCount) {

        long totalCount = -1;
        if (returnTotalCount) {
            totalCount = searchEnvelopeIntersectsCount(tableInfo, geometry);
        }
        ICursor cursor = spatialSearch(tableInfo, pageinfo, geometry, GeometryOperator.ENVELOPES_INTERSECT, null, null);
        return getFeatureResultSet(cursor, tableInfo.getTable().getMetadata().getPrimaryKeyMetadata(), totalCount, maxFeatureCount);
    }

    /**
     * Gets number of features whose envelope intersects given geometry.
     *
     * @param tableInfo tableSearchInfo
     * @param geometry Geometry
     * @return feature count
     */
    public static long searchEnvelopeIntersectsCount(TableSearchInfo tableInfo,
            IGeometry geometry) {

        return getFeatureCount(tableInfo.getTable(), tableInfo.getGeometryAttributeName(), geometry,
                GeometryOperator.ENVELOPES_INTERSECT);
    }

    /**
     * Perform a nearest search on the table specified by the {@code tableInfo}, using the geometry
     * in {@code nearestInfo} and the search property values also in {@code nearestInfo}.
     *
     * @param tableInfo table information
     * @param pageinfo page information
     * @param nearestInfo search specification. Distance, source geometry, location
     * @param returnTotalCount Included features count in search
     * @return {@code FeatureResultSet} instance.
     */
    public static FeatureResultSet searchNearest(TableSearchInfo tableInfo,
            PageInfo pageinfo,
            NearestSearchInfo nearestInfo,
            boolean returnTotalCount) {

        return searchNearest(tableInfo, pageinfo, nearestInfo, returnTotalCount, m_maximumFeatures);
    }

    /**
     * Perform a nearest search on the table specified by the {@code tableInfo}, using the geometry
     * in {@code nearestInfo} and the search property values also in {@code nearestInfo}.
     *
     * @param tableInfo table information
     * @param pageinfo page information
     * @param nearestInfo search specification. Distance, source geometry, location
     * @param returnTotalCount Included features count in search
     * @param maxFeatureCount Max feature count
     * @return {@code FeatureResultSet} instance.
     */
    public static FeatureResultSet searchNearest(TableSearchInfo tableInfo,
            PageInfo pageinfo,
            NearestSearchInfo nearestInfo,
            boolean returnTotalCount,
            long maxFeatureCount) {

        String returnedDistanceAttributeName = nearestInfo.getReturnedDistanceAttributeName();
        Set<String> attributes = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        addString(returnedDistanceAttributeName, attributes);
        addString(nearestInfo.getReturnedGeometryPointAttributeName(), attributes);
        addString(nearestInfo.getReturnedTablePointAttributeName(), attributes);
        boolean returnDistance = !StringUtils.isBlank(returnedDistanceAttributeName);

        if (!returnDistance) {
            nearestInfo.setReturnedDistanceAttributeName("DISTANCE");
            nearestInfo.setReturnedDistanceUnit(LinearUnit.MILE);
        }
        List<OrderBy> orderByList = tableInfo.getOrderByList();
        returnedDistanceAttributeName = nearestInfo.getReturnedDistanceAttributeName();
        // The distance column is appended as the last sort key unless already present. This
        // changes the order list held by tableInfo.
        if (!FeatureServiceUtilities.contains(orderByList, returnedDistanceAttributeName)) {
            orderByList.add(new OrderBy(returnedDistanceAttributeName));
        }

        return searchNearest(tableInfo, pageinfo, nearestInfo, returnTotalCount, returnDistance, maxFeatureCount);
    }

    private static FeatureResultSet searchNearest(TableSearchInfo tableInfo,
            PageInfo pageinfo,
            NearestSearchInfo nearestInfo,
            boolean returnTotalCount,
            boolean returnDistance,
            long maxFeatureCount) {

        long totalCount = -1;
        if (returnTotalCount) {
            totalCount = searchNearestCount(tableInfo, nearestInfo);
        }
        SelectList unmodifiedSelectList = FeatureServiceUtilities.createSelectList(tableInfo);

        // reject requested attribute names that clash with selected table columns.
        List<String> requestedAttributes = createRequestedAttributeList(nearestInfo);
        // Requested output names must not equal a selected table column; otherwise the renamed
        // output would be ambiguous.
        validateSelectList(unmodifiedSelectList, requestedAttributes);

        ITable table = tableInfo.getTable();

        // createNearestFilter fills this list. Each entry's alias is a requested name and its
        // attribute name is the one the cursor actually carries.
        SelectList renameAttrList = new SelectList();
        NearestFilter filter = FeatureServiceUtilities.createNearestFilter(tableInfo,
                nearestInfo, renameAttrList);
        SelectList modifiedSelectList = unmodifiedSelectList.getCopy();
        List<OrderBy> orderByList = tableInfo.getOrderByList();

        String returnedDistanceAttributeName = nearestInfo.getReturnedDistanceAttributeName();
        // Order-by columns that are not selected are added to the search's copy only, so the sort
        // can read them. The distance column is skipped because the filter produces it.
        for (OrderBy orderBy : orderByList) {
            String attrName = orderBy.getAttributeName();
            if (!modifiedSelectList.contains(attrName)
                    && !attrName.equals(returnedDistanceAttributeName)) {
                modifiedSelectList.add(attrName);
            }
        }
        ICursor cursor = null;
        try {
            // With more than one sort key, the rows are sorted in memory and then paged. With one
            // key or none, ordering and paging go to the table search.
            if (orderByList.size() > 1) {
                ISearch search = new FilterSearch(modifiedSelectList, filter, null);
                cursor = table.search(search, null);
                // The cursor carries generated column names, so the distance sort key is rewritten
                // to match before sorting.
                changeOrderByAttributeName(returnedDistanceAttributeName, renameAttrList, orderByList);
                List<OrderBySpecification> orderBySpecList = FeatureServiceUtilities.getOrderBySpecification(orderByList);
                cursor = CursorUtilities.wrapForSort(cursor, orderBySpecList);
                if (pageinfo != null) {
                    cursor = new PaginationCursor(cursor, pageinfo);
                }
            } else {
                String orderBy = null;
                OrderByDirection orderByDirection = null;
                if (!orderByList.isEmpty()) {
                    OrderBy orderByObj = orderByList.get(0);
                    // When the only key is the distance in ascending order, no order-by is passed
                    // and rows keep the order the filter yields. Any other single key is passed
                    // through, the distance under its generated name when renamed.
                    if (!(orderByObj.getAttributeName().equals(returnedDistanceAttributeName)
                            && OrderByDirection.ASCENDING == orderByObj.getOrderByDirection())) {
                        orderByDirection = orderByObj.getOrderByDirection();
                        changeOrderByAttributeName(returnedDistanceAttributeName, renameAttrList, orderByList);
                        orderBy = orderByObj.getAttributeName();
                    }
                }
                ISearch search = new FilterSearch(modifiedSelectList, filter, orderBy, orderByDirection, null, null);
                Map<CursorProperties, Object> map = (pageinfo == null) ? null : Collections.<CursorProperties,
                        Object>singletonMap(CursorProperties.PAGEABLE, pageinfo);
                cursor = table.search(search, map);
            }

            // The distance is returned only if the caller named it. An internal DISTANCE column
            // stays excluded.
            if (returnDistance) {
                // Added to the unmodified list so the exclude step below keeps it.
                unmodifiedSelectList.add(
                        getGeneratedOrOriginalAttributeName(renameAttrList, returnedDistanceAttributeName));
            }

            String tablePointName = nearestInfo.getReturnedTablePointAttributeName();
            if (StringUtils.isNotEmpty(tablePointName)) {
                unmodifiedSelectList.add(
                        getGeneratedOrOriginalAttributeName(renameAttrList, tablePointName));
            }
            String geometryPointName = nearestInfo.getReturnedGeometryPointAttributeName();
            if (StringUtils.isNotEmpty(geometryPointName)) {
                unmodifiedSelectList.add(
                        getGeneratedOrOriginalAttributeName(renameAttrList, geometryPointName));
            }

            // Strips columns the caller did not select, then maps generated names back to the
            // requested aliases.
            Set<String> excludeList = AttributeDefinitionFilterUtilities.createExcludeList(
                    unmodifiedSelectList, cursor.getAttributeDefinitions());
            IAttributeDefinitionFilter attributeDefinitionFilter = new RemoveAttributeDefinitionFilter(excludeList, cursor.getAttributeDefinitions());
            cursor = new MappedCursor(cursor, attributeDefinitionFilter);
            if (!renameAttrList.isEmpty()) {
                cursor = createRenameAttributeCursor(cursor, renameAttrList);
            }
        } catch (Throwable ex) {
            if (cursor != null) {
                cursor.dispose();
            }
            if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            }
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
        return getFeatureResultSet(cursor, tableInfo.getTable().getMetadata().getPrimaryKeyMetadata(), totalCount, maxFeatureCount);
    }

    /**
     * Perform a nearest search on the table specified by the {@code tableInfo}, using the geometry
     * in {@code nearestInfo} and the search property values also in {@code nearestInfo}.
     *
     * @param nearestInfo search specification. Distance, source geometry, location
     * @return {@code FeatureResultSet} instance.
     */
    public static FeatureResultSet searchNearestEdge(TableSearchInfo tableInfo, PageInfo pageinfo,
            NearestEdgeSearchInfo nearestInfo, boolean returnTotalCount) {
        return searchNearestEdge(tableInfo, pageinfo, nearestInfo, returnTotalCount, m_maximumFeatures);
    }

    public static FeatureResultSet searchNearestEdge(TableSearchInfo tableInfo, PageInfo pageinfo,
            NearestEdgeSearchInfo nearestInfo, boolean returnTotalCount, long maxFeatureCount) {

        String returnedDistanceAttributeName = nearestInfo.getReturnedDistanceAttributeName();
        String returnedGeometryPointAttributeName = nearestInfo.getReturnedGeometryPointAttributeName();
        String returnedTablePointAttributeName = nearestInfo.getReturnedTablePointAttributeName();
        String returnedWithinGeometryAttributeName = nearestInfo.getReturnedWithinGeometryAttributeName();
        NearestSearchInfo nearestSearch = convert(nearestInfo);

        // If none of the four return names is set, no distances or points need recalculating, and
        // the plain nearest search is used.
        if (returnedDistanceAttributeName == null && returnedGeometryPointAttributeName == null
                && returnedTablePointAttributeName == null && returnedWithinGeometryAttributeName == null) {
            return searchNearest(tableInfo, pageinfo, nearestSearch, returnTotalCount, maxFeatureCount);
        }

        long totalCount = -1;
        boolean addedDistanceColumn = false;
        if (returnedDistanceAttributeName == null) {
            addedDistanceColumn = true;
            // No distance name was requested, so a random one is generated. For example,
            // "Distance" + 48213 gives "Distance48213". It is used only to order and recalculate
            // rows, and addedDistanceColumn keeps it out of the returned attributes.
            returnedDistanceAttributeName = "Distance" + RandomUtils.nextInt(0, Integer.MAX_VALUE);
            nearestInfo.setReturnedDistanceAttributeName(returnedDistanceAttributeName);
            nearestInfo.setReturnedDistanceUnit(LinearUnit.METER);
            nearestSearch.setReturnedDistanceAttributeName(returnedDistanceAttributeName);
            nearestSearch.setReturnedDistanceUnit(LinearUnit.METER);
        }
        if (returnTotalCount) {
            // The count runs after the distance name is set, so the count filter is built from the
            // same search values as the row search.
            totalCount = searchNearestCount(tableInfo, nearestSearch);
        }

        ITable table = tableInfo.getTable();
        SelectList unmodifiedSelectList = FeatureServiceUtilities.createSelectList(tableInfo);

        // reject requested attribute names that clash with selected table columns.
        List<String> requestedAttributes = createRequestedAttributeList(nearestInfo);
        validateSelectList(unmodifiedSelectList, requestedAttributes);

        SelectList renameAttrList = new SelectList();
        NearestFilter filter = FeatureServiceUtilities.createNearestFilter(tableInfo,
                nearestSearch, renameAttrList);
        AttributeDefinitionCollection attributeDefinitions = table.getMetadata().getAttributeDefinitions();
        if (StringUtils.isNotEmpty(returnedWithinGeometryAttributeName)) {
            // The within-geometry name is replaced by the name createRandomName returns, given the
            // table's attribute definitions and renameAttrList. Later lookups go through
            // renameAttrList.
            returnedWithinGeometryAttributeName = FeatureServiceUtilities.createRandomName(
                    returnedWithinGeometryAttributeName, attributeDefinitions, renameAttrList);
        }

        // RecalculateDistanceCursor needs the geometry column in the rows. It is added here and
        // removed again after wrapping if the caller did not ask for it.
        if ((returnedDistanceAttributeName != null || returnedTablePointAttributeName != null
                || returnedGeometryPointAttributeName != null)
                && !unmodifiedSelectList.contains(filter.getGeometryAttributeName())) {
            unmodifiedSelectList.add(filter.getGeometryAttributeName());
        }

        List<OrderBy> orderByList = tableInfo.getOrderByList();
        SelectList modifiedSelectList = unmodifiedSelectList.getCopy();

        for (OrderBy orderBy : orderByList) {
            String attrName = orderBy.getAttributeName();
            if (!modifiedSelectList.contains(attrName)
                    && !attrName.equals(returnedDistanceAttributeName)) {
                modifiedSelectList.add(attrName);
            }
        }
        ISearch search = new FilterSearch(modifiedSelectList, filter, null);
        ICursor cursor = null;
        try {
            // With no ordering, paging is pushed down to the table. Otherwise the whole result is
            // sorted in memory and paged afterwards, so the page is cut from sorted rows.
            if (orderByList.isEmpty()) {
                Map<CursorProperties, Object> map = (pageinfo == null) ? null : Collections.<CursorProperties,
                        Object>singletonMap(CursorProperties.PAGEABLE, pageinfo);
                cursor = table.search(search, map);
            } else {
                cursor = table.search(search, null);
                if (StringUtils.isNotEmpty(returnedDistanceAttributeName)) {
                    if (!FeatureServiceUtilities.contains(orderByList, returnedDistanceAttributeName)) {
                        // The distance becomes the first sort key, under its generated name when
                        // renamed. If the caller already ordered by it, the existing entry is
                        // renamed in place and keeps its position.
                        orderByList.add(0, new OrderBy(getGeneratedOrOriginalAttributeName(
                                renameAttrList, returnedDistanceAttributeName)));
                    } else {
                        changeOrderByAttributeName(returnedDistanceAttributeName, renameAttrList,
                                orderByList);
                    }
                }
                List<OrderBySpecification> orderBySpecList = FeatureServiceUtilities.getOrderBySpecification(
                        tableInfo.getOrderByList());
                cursor = CursorUtilities.wrapForSort(cursor, orderBySpecList);
                if (pageinfo != null) {
                    cursor = new PaginationCursor(cursor, pageinfo);
                }
            }

            if (returnedDistanceAttributeName != null || returnedTablePointAttributeName != null
                    || returnedGeometryPointAttributeName != null) {
                Integer geomColumnIndex = null;
                if (tableInfo.getGeometryAttributeName() != null) {
                    geomColumnIndex = FeatureUtilities.getGeometryColumnNameIndex(cursor.
                            getAttributeDefinitions(), tableInfo.getGeometryAttributeName());
                    // An explicitly named geometry column must exist in the cursor. Without a
                    // name, the index comes from the attribute definitions alone.
                    if (geomColumnIndex == -1) {
                        throw new AttributeNotFoundException(tableInfo.getGeometryAttributeName());
                    }
                } else {
                    geomColumnIndex = FeatureUtilities.getGeometryColumnNameIndex(cursor.
                            getAttributeDefinitions());
                }

                // Distance and point values are recalculated against the original search geometry
                // in nearestInfo's unit, which is metres when the name was generated above. Every
                // name is passed in its generated form so the cursor finds its columns.
                cursor = new RecalculateDistanceCursor(cursor,
                        getGeneratedOrOriginalAttributeName(renameAttrList, returnedDistanceAttributeName),
                        getGeneratedOrOriginalAttributeName(renameAttrList, returnedWithinGeometryAttributeName),
                        getGeneratedOrOriginalAttributeName(renameAttrList, returnedTablePointAttributeName),
                        getGeneratedOrOriginalAttributeName(renameAttrList, returnedGeometryPointAttributeName),
                        nearestInfo.getGeometry(),
                        nearestInfo.getReturnedDistanceUnit(), geomColumnIndex);

                String geometryColumn = filter.getGeometryAttributeName();
                List<String> excludeList = tableInfo.getNotReturnAttributeList();
                // The geometry column was only needed for recalculation. It is dropped when the
                // caller excluded it, or when an explicit return list does not name it.
                if (excludeList.contains(geometryColumn)) {
                    unmodifiedSelectList.remove(geometryColumn);
                }
                SelectList returnedAttributes = tableInfo.getReturnAttributesSelectList();
                if (returnedAttributes != null && !returnedAttributes.isEmpty()
                        && !returnedAttributes.contains(geometryColumn)) {
                    unmodifiedSelectList.remove(geometryColumn);
                }
            }

            // A generated distance column is never added to the returned attributes. A
            // caller-named one always is.
            if (!addedDistanceColumn) {
                unmodifiedSelectList.add(
                        getGeneratedOrOriginalAttributeName(renameAttrList, returnedDistanceAttributeName));
            }
            if (StringUtils.isNotEmpty(returnedWithinGeometryAttributeName)) {
                unmodifiedSelectList.add(
                        getGeneratedOrOriginalAttributeName(renameAttrList, returnedWithinGeometryAttributeName));
            }
            if (StringUtils.isNotEmpty(returnedTablePointAttributeName)) {
                unmodifiedSelectList.add(
                        getGeneratedOrOriginalAttributeName(renameAttrList, returnedTablePointAttributeName));
            }

            if (StringUtils.isNotEmpty(returnedGeometryPointAttributeName)) {
                unmodifiedSelectList.add(
                        getGeneratedOrOriginalAttributeName(renameAttrList, returnedGeometryPointAttributeName));
            }
            // Removes every column not in the caller's select list, such as order-by helpers and
            // the internal distance, before the generated names are renamed back.
            Set<String> excludeList = AttributeDefinitionFilterUtilities.createExcludeList(
                    unmodifiedSelectList, cursor.getAttributeDefinitions());
            IAttributeDefinitionFilter attributeDefinitionFilter = new RemoveAttributeDefinitionFilter(excludeList, cursor.getAttributeDefinitions());
            cursor = new MappedCursor(cursor, attributeDefinitionFilter);
            if (!renameAttrList.isEmpty()) {
                cursor = createRenameAttributeCursor(cursor, renameAttrList);
            }
        } catch (Throwable ex) {
            if (cursor != null) {
                cursor.dispose();
            }
            if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            }
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
        return getFeatureResultSet(cursor, tableInfo.getTable().getMetadata().getPrimaryKeyMetadata(), totalCount, maxFeatureCount);
    }

    /**
     * Gets the number of features as result of the nearest search.
     *
     * @param tableInfo tableSearchInfo
     * @param nearestInfo NearestSearchInfo
     * @return feature count
     */
    public static long searchNearestCount(TableSearchInfo tableInfo, NearestSearchInfo nearestInfo) {
        long totalCount = 0;
        NearestFilter filter = FeatureServiceUtilities.createNearestFilter(tableInfo, nearestInfo, null);
        AggregatingSearch search = AggregatingSearch.createRowCountSearch();
        search.setFilter(filter);
        ICursor cursor = tableInfo.getTable().search(search, null);
        try {
            if (cursor.hasNext()) {
                // An empty aggregate cursor gives 0, and the cursor is disposed in every case.
                totalCount = cursor.next().getLong(0);
            }
        } finally {
            cursor.dispose();
        }
        return totalCount;
    }

    /**
     * Construct {@code FeatureResultSet} from {@code ICursor}.
     *
     * @param cursor cursor.
     * @param count Count
     * @param maxFeatures Max feature count
     * @return Returns {@code FeatureResultSet}.
     */
    public static FeatureResultSet getFeatureResultSet(ICursor cursor, PrimaryKeyMetadata pk, long count, long maxFeatures) {
        ICursor current = cursor;
        IFeatureCollectionMetadata metadata = null;
        try {
            //Create the metadata.
            if (current != null) {
                // Metadata is taken from the unlimited cursor, before it is wrapped. pk may be
                // null through the three-argument overload.
                FeatureMetadata featureMetadata = new FeatureMetadata(current.getAttributeDefinitions(), pk);
                metadata = new FeatureCollection(featureMetadata).getMetadata();

                // Limit the number of rows to maxFeatures, after the metadata has been created.
                current = new MaxFeaturesCursor(current, maxFeatures);
            }
            // A null cursor yields a result set with null metadata and no cursor. Otherwise the
            // result set owns the cursor.
            return new FeatureResultSet(ReadOnlyFeatureCollectionMetadata.makeReadOnly(metadata),
                    current,
                    count);
        } catch (Exception ex) {
            // If building the result fails, the cursor is disposed here. The exception is then
            // rethrown unchanged.
            if (current != null) {
                current.dispose();
            }
            throw ex;
        }
    }

    /**
     * Construct {@code FeatureResultSet} from {@code ICursor}.
     *
     * @param cursor cursor.
     * @param count Count
     * @param maxFeatures Max feature count
     * @return Returns {@code FeatureResultSet}.
     */
    public static FeatureResultSet getFeatureResultSet(ICursor cursor, long count, long maxFeatures) {
        return getFeatureResultSet(cursor, null, count, maxFeatures);
    }

    /**
     * Returns Feature collection of the table specified in tableInfo
     * based on pagination and sort properties.
     *
     * @param tableInfo table information
     * @param pageinfo page information
     * @return cursor with feature collection or null.
     */
    private static ICursor spatialList(TableSearchInfo tableInfo, PageInfo pageinfo) {

        SelectList selectList = FeatureServiceUtilities.createSelectList(tableInfo);
        List<ColumnSpecification> columnList = getColumnSpecificationList(selectList);
        List<OrderBySpecification> orderBySpecList = FeatureServiceUtilities.getOrderBySpecification(tableInfo.getOrderByList());
        ITable table = tableInfo.getTable();
        ISearch search = MISqlSearch.search(columnList, null, orderBySpecList, null);
        Map<CursorProperties, Object> map = (pageinfo == null) ? null : Collections.<CursorProperties, Object>singletonMap(CursorProperties.PAGEABLE, pageinfo);
        return table.search(search, map);
    }

    /**
     *
     * @param table table
     * @param geometryAttributeName geometry field name
     * @param geometry geometry
     * @param geometryOperator geometry operator.
     * @return feature count
     */
    public static long getFeatureCount(ITable table,
            String geometryAttributeName,
            IGeometry geometry,
            GeometryOperator geometryOperator) {

        IFilter filter = new GeometryFilter(TableUtilities.getGeometryAttributeName(geometryAttributeName,
                table), geometryOperator, GeometryUtilities.convertToFeatureGeometry(geometry));
        return getFeatureCount(table, filter);
    }

    /**
     *
     * @param table table
     * @param filter search filter
     * @return count
     */
    public static long getFeatureCount(ITable table, IFilter filter) {
        long totalCount = 0;
        // With no filter and a known table count, the metadata count is returned and no query
        // runs.
        if (filter == null && table.getMetadata().isCountKnown()) {
            return table.getMetadata().getCount();
        }
        AggregatingSearch search = AggregatingSearch.createRowCountSearch();
        search.setFilter(filter);
        ICursor cursor = table.search(search, null);
        try {
            // An empty aggregate cursor gives 0. The cursor is always disposed.
            if (cursor.hasNext()) {
                totalCount = cursor.next().getLong(0);
            }
        } finally {
            cursor.dispose();
        }
        return totalCount;
    }

    /**
     * List the tables belonging to the repository path.
     *
     * @return List of table names.
     */
    public static List<String> listTableNames(TableType tableType) {
        Session session = null;
        List<String> tables;
        try {
            session = Repository.login();
            String searchRoot = "";
            // A tenant root longer than one character, for example "/tenantA", narrows the search
            // to "/jcr:root/tenantA//element(*, mi:NamedTable)". Otherwise searchRoot stays empty
            // and the whole repository is searched.
            if (searchRoot.isEmpty() && session.getTenantRoot().length() > 1) {
                //If the branch is not specified then list all the table from the
                //tenant root compnay folder, if there is no company folder then the whole repository.
                searchRoot = session.getTenantRoot();
            }
            switch (tableType) {
                case ALL:
                    tables = session.searchResourceName("/jcr:root" + searchRoot
                            + "//element(*, mi:NamedTable)");
                    break;
                case TABLES:
                    // tables without the SQL queries (views).
                    tables = session.searchResourceName("/jcr:root" + searchRoot
                            + "//element(*, mi:NamedTable)");
                    // Plain tables are all named tables minus every view. A null flag makes
                    // searchViewTable keep views with or without bind parameters.
                    List<String> viewtables = searchViewTable(searchRoot, null, session);
                    tables.removeAll(viewtables);
                    break;
                case VIEW_TABLES:
                    // find sql queries (views) which do not use parameters.
                    tables = searchViewTable(searchRoot, false, session);
                    break;
                case PARAMETERIZED_VIEW_TABLES:
                    // find sql queries (views) which use parameters.
                    tables = searchViewTable(searchRoot, true, session);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown table type - " + tableType);
            }
            // Names are sorted in natural String order, so uppercase sorts before lowercase.
            Collections.sort(tables);
        } catch (MapInfoRuntimeException exp) {
            throw exp;
        } catch (Exception exp) {
            throw new RuntimeException(exp.getMessage(), exp);
        } finally {
            // Logout runs in every case, including when login threw and session is still null.
            Repository.logout(session);
        }
        return tables;
    }

    /**
     * Gets feature count.
     * @param table table.
     * @param search filter search.
     * @return feature count.
     */
    private static long getFeatureCount(ITable table, ISearch search) {
        ICursor cursor = table.search(search);
        long totalCount = 0;
        try {
            if (cursor.hasNext()) {
                totalCount = cursor.next().getLong(0);
            }
        } finally {
            cursor.dispose();
        }
        return totalCount;
    }

    private static ICursor spatialSearch(TableSearchInfo tableInfo,
            PageInfo pageinfo,
            IGeometry geometry,
            GeometryOperator op,
            String returnedDistName,
            ColumnSpecification colReturnedDist) {

        ITable table = tableInfo.getTable();
        SelectList selectList = FeatureServiceUtilities.createSelectList(tableInfo);
        List<ColumnSpecification> columnList = getColumnSpecificationList(selectList);

        // A distance column is added only when both its name and its specification are given. The
        // callers shown here always pass null for both.
        if (returnedDistName != null && colReturnedDist != null) {
            columnList.add(colReturnedDist);
            selectList.add(returnedDistName);
        }

        IFeatureGeometry featureGeometry = GeometryUtilities.convertToFeatureGeometry(geometry);
        // The spatial test against the feature geometry becomes the where clause.
        IExpression whereClause = FeatureServiceUtilities.buildSpatialOperationExpression(table,
                featureGeometry, op, tableInfo.getGeometryAttributeName());
        List<OrderBySpecification> orderBySpecList = FeatureServiceUtilities.getOrderBySpecification(tableInfo.getOrderByList());

        ISearch search = MISqlSearch.search(columnList, whereClause, orderBySpecList, null);
        Map<CursorProperties, Object> map = (pageinfo == null) ? null : Collections.<CursorProperties, Object>singletonMap(CursorProperties.PAGEABLE, pageinfo);
        return table.search(search, map);
    }

    /**
     * Copies the nearest-search values shared by both types. The within-geometry name has no
     * counterpart here and is handled in searchNearestEdge.
     */
    private static NearestSearchInfo convert(NearestEdgeSearchInfo searchInfo) {
        NearestSearchInfo result = new NearestSearchInfo(searchInfo.getGeometry());
        result.setMaxCandidates(searchInfo.getMaxCandidates());
        result.setMaxDistance(searchInfo.getMaxDistance());
        result.setReturnedDistanceAttributeName(searchInfo.getReturnedDistanceAttributeName());
        result.setReturnedDistanceUnit(searchInfo.getReturnedDistanceUnit());
        result.setReturnedGeometryPointAttributeName(searchInfo.getReturnedGeometryPointAttributeName());
        result.setReturnedTablePointAttributeName(searchInfo.getReturnedTablePointAttributeName());
        return result;
    }

    /**
     * Null and empty values are ignored. The return value reports whether the set changed.
     */
    private static boolean addString(String value, Set<String> attributes) {
        if (StringUtils.isNotEmpty(value)) {
            return attributes.add(value);
        }
        return false;
    }

    private static List<String> createRequestedAttributeList(NearestSearchInfo nearestInfo) {
        // Capacity 3, one slot per optional name. The edge variant below uses 4.
        List<String> userDefinedAttributes = new ArrayList<String>(3);
        String returnedGeometryPointAttributeName = nearestInfo.getReturnedGeometryPointAttributeName();
        String returnedTablePointAttributeName = nearestInfo.getReturnedTablePointAttributeName();
        String returnedDistanceAttributeName = nearestInfo.getReturnedDistanceAttributeName();
        if (StringUtils.isNotEmpty(returnedGeometryPointAttributeName)) {
            userDefinedAttributes.add(returnedGeometryPointAttributeName);
        }
        if (StringUtils.isNotEmpty(returnedTablePointAttributeName)) {
            userDefinedAttributes.add(returnedTablePointAttributeName);
        }
        if (StringUtils.isNotEmpty(returnedDistanceAttributeName)) {
            userDefinedAttributes.add(returnedDistanceAttributeName);
        }
        return userDefinedAttributes;
    }

    private static List<String> createRequestedAttributeList(NearestEdgeSearchInfo nearestInfo) {
        List<String> userDefinedAttributes = new ArrayList<String>(4);
        String returnedGeometryPointAttributeName = nearestInfo.getReturnedGeometryPointAttributeName();
        String returnedTablePointAttributeName = nearestInfo.getReturnedTablePointAttributeName();
        String returnedDistanceAttributeName = nearestInfo.getReturnedDistanceAttributeName();
        String returnedWithinGeometryAttributeName = nearestInfo.getReturnedWithinGeometryAttributeName();
        if (StringUtils.isNotEmpty(returnedGeometryPointAttributeName)) {
            userDefinedAttributes.add(returnedGeometryPointAttributeName);
        }
        if (StringUtils.isNotEmpty(returnedTablePointAttributeName)) {
            userDefinedAttributes.add(returnedTablePointAttributeName);
        }
        if (StringUtils.isNotEmpty(returnedDistanceAttributeName)) {
            userDefinedAttributes.add(returnedDistanceAttributeName);
        }
        if (StringUtils.isNotEmpty(returnedWithinGeometryAttributeName)) {
            userDefinedAttributes.add(returnedWithinGeometryAttributeName);
        }
        return userDefinedAttributes;
    }

    /**
     * Looks up an alias without regard to case and returns the name the cursor carries, or null if
     * there is no match.
     */
    private static String getGeneratedAttributeName(SelectList attributeList, String alias) {
        for (QueryAttribute attribute : attributeList) {
            if (alias.equalsIgnoreCase(attribute.getAlias())) {
                return attribute.getAttributeName();
            }
        }
        return null;
    }

    private static String getGeneratedOrOriginalAttributeName(SelectList attributeList,
            String alias) {
        // A null or empty alias comes back unchanged. An alias with no rename entry comes back as
        // given.
        if (StringUtils.isEmpty(alias)) {
            return alias;
        }
        String attribute = getGeneratedAttributeName(attributeList, alias);
        return (attribute == null) ? alias : attribute;
    }

    private static void validateSelectList(SelectList selectList, List<String> attrs) {
        for (String attrName : attrs) {
            if (selectList.contains(attrName)) {
                throw new IllegalArgumentException("Table identifier " + attrName
                        + " should not be used as an attribute name.");
            }
        }
    }

    /**
     * Every cursor column is added to renameAttrList, so the rename filter covers all of them.
     * This changes the caller's list.
     */
    private static ICursor createRenameAttributeCursor(ICursor cursor, SelectList renameAttrList) {
        for (IAttributeDefinition attrDef : cursor.getAttributeDefinitions()) {
            String attrName = attrDef.getName();
            if (!renameAttrList.contains(attrName)) {
                renameAttrList.add(attrName);
            }
        }
        RenameAttributeDefinitionFilter renameFilter = AttributeDefinitionFilterUtilities.createRenameAttributeDefinitionFilter(
                renameAttrList, cursor.getAttributeDefinitions());
        return new MappedCursor(cursor, renameFilter);
    }

    /**
     * If returnedDistanceAttributeName is available and renameAttrList has user attributes
     * then order by the generated attribute name instead.
     */
    private static void changeOrderByAttributeName(String returnedDistanceAttributeName,
            SelectList renameAttrList,
            List<OrderBy> orderByList) {

        // Does nothing when no distance name is set or nothing was renamed.
        if (StringUtils.isNotEmpty(returnedDistanceAttributeName)
                && !renameAttrList.isEmpty()) {
            for (OrderBy orderBy : orderByList) {
                String attrName = orderBy.getAttributeName();
                if (attrName.equalsIgnoreCase(returnedDistanceAttributeName)) {
                    String modifiedReturnedDistanceAttributeName = getGeneratedAttributeName(
                            renameAttrList, returnedDistanceAttributeName);
                    if (modifiedReturnedDistanceAttributeName != null) {
                        orderBy.setAttributeName(modifiedReturnedDistanceAttributeName);
                    }
                }
            }
        }
    }

    private static List<ColumnSpecification> getColumnSpecificationList(SelectList selectList) {
        List<ColumnSpecification> columns = new ArrayList<ColumnSpecification>(selectList.size());
        // Keeps the select-list order and aliases.
        for (QueryAttribute attr : selectList) {
            columns.add(new ColumnSpecification(new IdentifierExpression(attr.getAttributeName()), attr.getAlias()));
        }
        return columns;
    }

    private static List<String> searchViewTable(String searchRoot, Boolean parameterized,
            Session session) throws XPathExpressionException {
        // A full-text match on 'select from' narrows the candidates first. Each candidate is then
        // checked for a real Query element.
        List<String> tables = session.searchResourceName(
                "/jcr:root" + searchRoot + "//element(*, mi:NamedTable)"
                + "[jcr:contains(jcr:content,'select from')]");

        XPathFactory xpathFactory = XPathFactory.newInstance();
        XPath xPath = xpathFactory.newXPath();
        xPath.setNamespaceContext(NAMESPACE_CONTEXT);
        XPathExpression xpathQuery = xPath.compile(QUERY_XPATH);
        XPathExpression xpathParameter = xPath.compile(BIND_PARAMETER_XPATH);
        NodeList nodeList;
        List<String> notRequiredTables = new ArrayList<String>(tables.size());
        for (String resourcePath : tables) {
            try {
                String content = JCRUtilities.getContentData(session.getNode(resourcePath));
                // A new builder is made per resource; only the configured factory is shared.
                DocumentBuilder documentBuilder = m_docBuilderFactory.newDocumentBuilder();
                Document document = documentBuilder.parse(new ByteArrayInputStream(
                        content.getBytes(StandardCharsets.UTF_8)), "XMLContent");
                nodeList = (NodeList) xpathQuery.evaluate(document, XPathConstants.NODESET);
                // A candidate without a Query element is not a view and is dropped. With a true
                // flag, only views with bind parameters remain; with false, only views without
                // them; with null, every view remains.
                if (nodeList == null || nodeList.getLength() == 0) {
                    notRequiredTables.add(resourcePath);
                } else if (parameterized != null) {
                    nodeList = (NodeList) xpathParameter.evaluate(document, XPathConstants.NODESET);
                    if (parameterized) {
                        if (nodeList == null || nodeList.getLength() == 0) {
                            notRequiredTables.add(resourcePath);
                        }
                    } else if (nodeList != null && nodeList.getLength() > 0) {
                        notRequiredTables.add(resourcePath);
                    }
                }
            } catch (Exception exp) {
                // A single unreadable or unparsable resource aborts the whole listing, and the
                // resource path becomes the message.
                throw new RuntimeException(resourcePath, exp);
            }
        }
        tables.removeAll(notRequiredTables);
        return tables;
    }

}

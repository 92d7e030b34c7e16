package com.zalberio.midev.feature.service;

import com.google.common.base.Preconditions;
import com.zalberio.midev.configuration.IConfigurationManager;
import com.zalberio.midev.configuration.SimpleConfigurationManager;
import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.InsertResponse;
import com.zalberio.midev.data.PageInfo;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.configuration.IFeatureConfiguration;
import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.IRectangle;
import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.delete.MISqlDelete;
import com.zalberio.midev.language.insert.MISqlInsert;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.TableSpecification;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.language.update.MISqlUpdate;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.logging.LoggerFactory;
import com.zalberio.midev.repository.JCRUtilities;
import com.zalberio.midev.repository.Repository;
import com.zalberio.midev.repository.Session;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.unit.Offset;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.MapInfoRuntimeException;
import com.zalberio.midev.util.VersionInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This class manages feature access and modification.
 */
public class FeatureService {

    private static final Logger LOG = LoggerFactory.getLogger(FeatureService.class);
    /**
     * The manager is read only by init. After construction every operation uses the cached
     * m_maximumFeatures instead.
     */
    private IConfigurationManager<IFeatureConfiguration> m_configManager = null;
    /**
     * Stays -1 only until init runs. After that it holds the limit read once from the
     * configuration, and later configuration changes are not picked up.
     */
    private long m_maximumFeatures = -1;

    /**
     * Constructs a FeatureService with the supplied configuration.
     * 
     * @param featureConfiguration The configuration to use for this service. May not be null.
     */
    public FeatureService(final IFeatureConfiguration featureConfiguration) {
        ArgumentValidator.assertNotNullReference("featureConfiguration", featureConfiguration);
        m_configManager = new SimpleConfigurationManager<IFeatureConfiguration>(featureConfiguration);
        // init must run after m_configManager is assigned, because it reads the configuration
        // through the manager.
        init();
    }

    /**
     * Constructs a FeatureService with the supplied configuration manager.
     * 
     * @param configManager The ConfigurationManager used by this instance. May not be null.
     */
    public FeatureService(final IConfigurationManager<IFeatureConfiguration> configManager) {
        ArgumentValidator.assertNotNullReference("configManager", configManager);
        m_configManager = configManager;
        init();
    }

    private void init() {
        // Both constructors reject a null manager, but a null configuration returned by the
        // manager fails here when getMaximumFeatures is called.
        IFeatureConfiguration config = m_configManager.getConfig();
        m_maximumFeatures = config.getMaximumFeatures();
        LOG.info("Feature service was initialized (build " + VersionInfo.getImplementationVersion(this.getClass())
                + ").");
    }

    /**
     * Disposes of all resources used by this class.
     */
    public void dispose() {
        // Only the manager reference is dropped. The cached feature limit remains, and no
        // operation reads the manager, so the service methods keep delegating after dispose.
        m_configManager = null;
        LOG.info("Feature service was disposed.");
    }

    /**
     * Retrieves a list of table names.
     * 
     * @param tableType A TableType flag filter.
     * @return a list of table names
     */
    public List<String> listTableNames(final TableType tableType) {
        return FeatureServiceOperations.listTableNames(tableType);
    }

    /**
     * Retrieves a table by name.
     * 
     * @param namedTable The table name to retrieve. May include path.
     * @return The ITable requested.
     */
    public ITable getNamedTable(String namedTable) {
        ITable table = null;
        // The name is made absolute before the repository lookup. getNamedTables skips this step
        // and uses the names from the specifications as given.
        namedTable = JCRUtilities.getAbsolutePath(namedTable);
        // Open JCR session
        Session session = null;
        // login runs inside the try so the finally block always logs out. If login itself throws,
        // logout receives a null session.
        try {
            // Retrieve details of named table
            session = Repository.login();
            // A new TableDepot is passed for each lookup. The result is returned as is, so a table
            // that is not found comes back as whatever getResource yields.
            table = (ITable) session.getResource(namedTable, new TableDepot());
        } catch (MapInfoRuntimeException exp) {
            // No need to re-wrap runtime exceptions
            throw exp;
        } catch (Exception exp) {
            // MapInfoRuntimeException passes through unchanged. Any other exception, checked ones
            // included, is wrapped with its message and cause kept.
            throw new RuntimeException(exp.getMessage(), exp);
        } finally {
            // Close JCR session
            Repository.logout(session);
        }
        return table;
    }

    /**
     * Retrieves multiple tables by table name based upon a table specification list
     * 
     * @param tableList The table specification list of tables to retrieve.
     * @return The ITable(s) requested, or null if any table is not found.
     */
    public TableDepot getNamedTables(List<TableSpecification> tableList) {
        TableDepot tableDepot = new TableDepot();
        // Open JCR session
        Session session = null;
        // One session serves every lookup in the list and is released once in the finally block.
        try {
            // Retrieve details of named tables
            session = Repository.login();
            // An empty list returns an empty depot, not null.
            for (TableSpecification tableSpec : tableList) {
                // The name is used both for the lookup and as the depot key, with no conversion to
                // an absolute path.
                String tableName = tableSpec.getTable();
                ITable table = (ITable) session.getResource(tableName, new TableDepot());
                if (table != null) {
                    tableDepot.add(tableName, table);
                } else {
                    // All or nothing: the first missing table empties the depot and makes the
                    // method return null. Specifications after it are never looked up.
                    tableDepot.clear();
                    tableDepot = null;
                    break;
                }
            }
        } catch (MapInfoRuntimeException exp) {
            // No need to re-wrap runtime exceptions
            throw exp;
        } catch (Exception exp) {
            throw new RuntimeException(exp.getMessage(), exp);
        } finally {
            // Close JCR session
            Repository.logout(session);
        }
        return tableDepot;
    }

    /**
     * Lists the features of the given table, using the specified paging information and query parameters.
     * 
     * @param tableInfo The {@link TableSearchInfo search} info. May not be null. Table must belong to the configured
     *        instance.
     * @param pageinfo The {@link PageInfo page} info. May be null to not page the resulting cursor.
     * @param returnTotalCount If set, returns the total count of features in the whole result set in the results
     * @return Returns a {@link FeatureResultSet}. May not return null.
     */
    public FeatureResultSet listFeatures(final TableSearchInfo tableInfo, final PageInfo pageinfo,
            final boolean returnTotalCount) {
        // Every search delegates with the feature limit that was cached at construction.
        return FeatureServiceOperations.listFeatures(tableInfo, pageinfo, returnTotalCount, m_maximumFeatures);
    }

    /**
     * Lists the features of the given table, using the specified paging information, query parameters and where clause.
     * 
     * @param tableInfo The {@link TableSearchInfo search} info. May not be null. Table must belong to the configured
     *        instance.
     * @param pageinfo The {@link PageInfo page} info. May be null to not page the resulting cursor.
     * @param whereClause The {@link IExpression where clause}
     * @param returnTotalCount If set, returns the total count of features in the whole result set in the results
     * @return Returns a {@link FeatureResultSet}. May not return null.
     */
    public FeatureResultSet listFeatures(final TableSearchInfo tableInfo, final PageInfo pageinfo,
            final IExpression whereClause, final boolean returnTotalCount) {

        return FeatureServiceOperations.listFeatures(tableInfo, pageinfo, whereClause, returnTotalCount,
                m_maximumFeatures);
    }

    /**
     * Searches for features, using the specified search SQL query and bound parameters. This method is obsolete; use
     * {@link #search(SearchBySQLRequest)} instead.
     * 
     * @param SQLQuery The SQL Query to use for searching.
     * @param parameters List of BoundParameters that apply to the SQL statement. May be null.
     * @param pageinfo The {@link PageInfo page} info. May be null to not page the resulting cursor.
     * @return Returns a {@link FeatureResultSet}. May not return null.
     */
    @Deprecated
    public FeatureResultSet searchBySQL(final String SQLQuery, final List<BoundParameter> parameters,
            final PageInfo pageinfo) {
        // The query is parsed before any repository session opens, so a parse error surfaces
        // before any lookup.
        MISqlParser parser = MISqlParser.parseQuery(SQLQuery);
        List<TableSpecification> tableList = parser.getFromClause();
        TableDepot tableDepot = null;
        // A query with an empty FROM clause leaves the depot null. It then fails with the same
        // "Table not found." error as a missing table.
        if (!tableList.isEmpty()) {
            tableDepot = this.getNamedTables(tableList);
        }
        if (tableDepot == null) {
            throw new IllegalArgumentException("Table not found.");
        }
        // Paging is handed to the cursor only as the PAGEABLE property. Without page info a null
        // property map is passed.
        Map<CursorProperties, Object> map = pageinfo == null ? null : Collections.singletonMap(
                CursorProperties.PAGEABLE, pageinfo);
        ICursor cursor = tableDepot.search(parser, parameters, map);
        // The SQL path never computes a total count, so -1 is always passed.
        return this.getFeatureResultSet(cursor, -1);
    }

    /**
     * Searches for features, using the specified {@link SearchBySQLRequest}.
     * 
     * @param request Specifies the MapInfo SQL query and parameters, as well as paging information. Cannot be null.
     * @return {@link SearchResponse} with selected features.
     */
    public SearchResponse search(final SearchBySQLRequest request) {
        // This is checked here because searchBySQL dereferences nothing from the request itself.
        Preconditions.checkArgument(request != null, "Specified request cannot be null.");
        FeatureResultSet featureResultSet = searchBySQL(request.getQuery(), request.getParameters(),
                request.getPageInfo());
        // The total count is always -1, matching what searchBySQL produces.
        return new SearchResponse(featureResultSet.getFeatureCollectionMetadata(), featureResultSet.getCursor(), -1L);
    }

    /**
     * Searches for features by key.
     * 
     * @param tableInfo The {@link TableSearchInfo search} info. May not be null. Table must belong to the configured
     *        instance.
     * @param keyValue The key to use for searching.
     * @return Returns a {@link FeatureResultSet}. May not return null.
     */
    public FeatureResultSet searchById(final TableSearchInfo tableInfo, final String keyValue) {
        return FeatureServiceOperations.searchById(tableInfo, keyValue, m_maximumFeatures);
    }

    /**
     * Searches for features that fall within the given distance of a given geometry,
     * using the specified search info and query parameters.
     * 
     * @param tableInfo The {@link TableSearchInfo search} info. May not be null. Table must belong to the configured
     *        instance.
     * @param pageinfo The {@link PageInfo page} info. May be null to not page the resulting cursor.
     * @param searchInfo The {@link DistanceSearchInfo distance search} info. May not be null.
     * @param returnTotalCount If set, returns the total count of features in the whole result set in the results
     * @return Returns a {@link FeatureResultSet}. May not return null.
     */
    public FeatureResultSet searchWithinDistance(final TableSearchInfo tableInfo, final PageInfo pageinfo,
            final DistanceSearchInfo searchInfo, final boolean returnTotalCount) {

        return FeatureServiceOperations.searchWithinDistance(tableInfo,
                pageinfo,
                searchInfo,
                returnTotalCount,
                m_maximumFeatures);
    }

    /**
     * Searches for features that fall within a given rectangle.
     * 
     * @param tableInfo Defines how to perform the search. May not be null. Table must belong to the configured instance.
     * @param pageinfo Defines how the data will be paged. May be null. Defaults to no paging.
     * @param envelope Contains minX, maxX, minY, and maxY. May not be null.
     * @param returnTotalCount If set, returns the total count of features in the whole result set in the results
     * @return {@link FeatureResultSet} of the search.
     */
    public FeatureResultSet searchWithinRectangle(final TableSearchInfo tableInfo, final PageInfo pageinfo,
            final IRectangle envelope, final boolean returnTotalCount) {
        return FeatureServiceOperations.searchWithinRectangle(tableInfo,
                pageinfo,
                envelope,
                returnTotalCount,
                m_maximumFeatures);
    }

    /**
     * Inserts a feature collection of features into the given table. The features must already have geometry set to
     * them.
     * 
     * @param table The iTable to insert to.
     * @param featureCollection The feature collection of features to insert.
     * @param commitInterval Transaction commit interval.
     * @return Returns an InsertResponse.
     */
    public InsertResponse insertFeatures(final ITable table, final IFeatureCollection featureCollection,
            final int commitInterval) {
        return FeatureServiceOperations.insertFeatures(table, featureCollection, commitInterval);
    }

    /**
     * Inserts rows into a table, using the specified insert SQL query and bound parameters.
     * 
     * @param sqlInsert The Insert SQL to use for inserting.
     * @param parameters List of BoundParameters that apply to the SQL statement. May be null.
     * @return Returns an InsertResponse.
     */
    public InsertResponse insertBySQL(final String sqlInsert, final List<BoundParameter> parameters) {
        // For insert and delete the parameters are given to the parser as well as to the
        // operation.
        MISqlInsert insert = MISqlParser.getInsert(sqlInsert, parameters);
        // Only the single table named in the statement is looked up.
        TableDepot tableDepot = this.getNamedTables(Collections.singletonList(new TableSpecification(insert.getTableSpecification())));
        return FeatureServiceOperations.insertBySql(insert, parameters, tableDepot);
    }

    /**
     * Updates a feature collection of features into the given table.
     * 
     * @param table The iTable to update in.
     * @param featureCollection The feature collection of features to update.
     * @param commitInterval Update commit interval.
     * @return Returns number of features updated successfully.
     */
    public int updateFeatures(final ITable table, final IFeatureCollection featureCollection, final int commitInterval) {
        
        return FeatureServiceOperations.updateFeatures(table, featureCollection, commitInterval);
    }

    /**
     * Updates features in a table, using the specified update SQL query and bound parameters.
     * 
     * @param sqlUpdate The Update SQL to use for updating.
     * @param parameters List of BoundParameters that apply to the SQL statement. May be null.
     * @return Returns the result of the update.
     */
    public int updateBySQL(final String sqlUpdate, final List<BoundParameter> parameters) {
        // The update is parsed without the bound parameters. They are passed only to the
        // operation.
        MISqlUpdate update = MISqlParser.getUpdate(sqlUpdate);
        TableDepot tableDepot = this.getNamedTables(Collections.singletonList(new TableSpecification(update.getTableSpecification())));
        return FeatureServiceOperations.updateBySQL(update, parameters, tableDepot);
    }

    /**
     * Deletes features by primary key in the given table.
     * 
     * @param table The table to delete from.
     * @param keyFeatures keys of the features to delete.
     * @param commitInterval Delete commit interval.
     * @return Returns number of features deleted successfully.
     */
    public int deleteFeaturesByPrimaryKey(final ITable table, final List<IKey> keyFeatures, final int commitInterval) {

        return FeatureServiceOperations.deleteFeaturesByPrimaryKey(table, keyFeatures, commitInterval);
    }

    /**
     * Deletes records from a table, using the specified delete SQL query and bound parameters.
     * 
     * @param sqlDelete The delete SQL to use.
     * @param parameters List of BoundParameters that apply to the SQL statement. May be null.
     * @return Returns the result of the delete.
     */
    public int deleteBySQL(final String sqlDelete, final List<BoundParameter> parameters) {
        MISqlDelete delete = MISqlParser.getDelete(sqlDelete, parameters);
        TableDepot tableDepot = this.getNamedTables(Collections.singletonList(new TableSpecification(delete.getTableSpecification())));
        return FeatureServiceOperations.deleteBySQL(delete, tableDepot);
    }

    /**
     * Searches for features that fall entirely within the given mpolygon geometry
     * using the specified search info and query parameters.
     * 
     * @param tableInfo The {@link TableSearchInfo search} info. May not be null. Table must belong to the configured instance.
     * @param pageinfo The {@link PageInfo page} info. May be null to not page the resulting cursor.
     * @param mpolygon The multi-polygon to search within.
     * @param returnTotalCount If set, returns the total count of features in the whole result set in the results
     * @return Returns a {@link FeatureResultSet}. May not return null.
     */
    public FeatureResultSet searchWithinPolygon(final TableSearchInfo tableInfo,
                                                final PageInfo pageinfo,
                                                final IMultiPolygon mpolygon,
                                                final boolean returnTotalCount) {
        return FeatureServiceOperations.searchWithinPolygon(tableInfo,
                                                            pageinfo,
                                                            mpolygon,
                                                            returnTotalCount,
                                                            m_maximumFeatures);
    }
    
    /**
     * Searches for features that intersects with the given geometry using the
     * specified search info and query parameters.
     * 
     * @param tableInfo The {@link TableSearchInfo search} info. May not be null. Table must belong to the configured instance.
     * @param pageinfo The {@link PageInfo page} info. May be null to not page the resulting cursor.
     * @param geometry The geometry to intersect with.
     * @param returnTotalCount If set, returns the total count of features in the whole result set in the results
     * @return Returns a {@link FeatureResultSet}. May not return null.
     */
    public FeatureResultSet searchIntersects(final TableSearchInfo tableInfo,
                                             final PageInfo pageinfo,
                                             final IGeometry geometry,
                                             final boolean returnTotalCount) {
        return FeatureServiceOperations.searchIntersects(tableInfo,
                                                         pageinfo,
                                                         geometry,
                                                         returnTotalCount,
                                                         m_maximumFeatures);
    }

    /**
     * Searches for features at the given location, with an allowed given tolerance,
     * using the specified search info and query parameters.
     * 
     * @param tableInfo The {@link TableSearchInfo search} info. May not be null. Table must belong to the configured instance.
     * @param pageinfo The {@link PageInfo page} info. May be null to not page the resulting cursor.
     * @param point The point to search at.
     * @param tolerance The tolerance to use around the given point when searching.
     * @param returnTotalCount If set, returns the total count of features in the whole result set in the results
     * @return Returns a {@link FeatureResultSet}. May not return null.
     */
    public FeatureResultSet searchAtPoint(final TableSearchInfo tableInfo,
                                          final PageInfo pageinfo,
                                          final IPoint point,
                                          final Offset tolerance,
                                          final boolean returnTotalCount) {

        return FeatureServiceOperations.searchAtPoint(tableInfo,
                                                      pageinfo,
                                                      point,
                                                      tolerance,
                                                      returnTotalCount,
                                                      m_maximumFeatures);
    }
    
    /**
     * Searches for features whose envelopes intersect the given geometry,
     * using the specified search info and query parameters.
     * 
     * @param tableInfo The {@link TableSearchInfo search} info. May not be null. Table must belong to the configured instance.
     * @param pageinfo The {@link PageInfo page} info. May be null to not page the resulting cursor.
     * @param geometry The geometry whose envelope is intersected.
     * @param returnTotalCount If set, returns the total count of features in the whole result set in the results
     * @return Returns a {@link FeatureResultSet}. May not return null.
     */
    public FeatureResultSet searchEnvelopeIntersects(final TableSearchInfo tableInfo,
                                                     final PageInfo pageinfo,
                                                     final IGeometry geometry,
                                                     final boolean returnTotalCount) {
        return FeatureServiceOperations.searchEnvelopeIntersects(tableInfo,
                                                                 pageinfo,
                                                                 geometry,
                                                                 returnTotalCount,
                                                                 m_maximumFeatures);
    }

    /**
     * Searches for the records of a table which are nearest to a given geometry.
     * 
     * @param tableInfo The {@link TableSearchInfo search} info. May not be null.
     * @param pageinfo (optional) allows resulting records to be paginated
     * @param nearestInfo defines the search criteria for the nearest search.
     * @param returnTotalCount If set, returns the total count of features in the whole result set in the results
     * @return Returns a {@link FeatureResultSet}. May not return null.
     */
    public FeatureResultSet searchNearest(final TableSearchInfo tableInfo,
                                          final PageInfo pageinfo, 
                                          final NearestSearchInfo nearestInfo,
                                          final boolean returnTotalCount){
        return FeatureServiceOperations.searchNearest(tableInfo, 
                                                      pageinfo, 
                                                      nearestInfo, 
                                                      returnTotalCount, 
                                                      m_maximumFeatures);
    }

    /**
     * Searches for the records of a table whose edges are nearest to a given geometry.
     * 
     * @param tableInfo The {@link TableSearchInfo search} info. May not be null.
     * @param pageinfo (optional) allows resulting records to be paginated
     * @param nearestInfo defines the search criteria for the nearest edge search.
     * @param returnTotalCount If set, returns the total count of features in the whole result set in the results
     * @return Returns a {@link FeatureResultSet}. May not return null.
     */
    public FeatureResultSet searchNearestEdge(final TableSearchInfo tableInfo,
                                              final PageInfo pageinfo, 
                                              final NearestEdgeSearchInfo nearestInfo,
                                              final boolean returnTotalCount){
        return FeatureServiceOperations.searchNearestEdge(tableInfo, 
                                                          pageinfo, 
                                                          nearestInfo, 
                                                          returnTotalCount, 
                                                          m_maximumFeatures);
    }
    /**
     * Converts the cursor result to a FeatureResultSet.
     * 
     * @param cursor The cursor to convert.
     * @param totalCount Number of records.
     */
    private FeatureResultSet getFeatureResultSet(ICursor cursor, long totalCount) {
        // The second argument is passed as null, and the configured feature limit still applies.
        return FeatureServiceOperations.getFeatureResultSet(cursor,
                                                            null,
                                                            totalCount,
                                                            m_maximumFeatures);
    }
}

package com.zalberio.midev.feature.service;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.AttributeNotFoundException;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.language.filter.DistanceFilter;
import com.zalberio.midev.language.filter.DistanceFilterType;
import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.filter.NearestFilterBuilder;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IdentifierExpression;
import com.zalberio.midev.language.misql.OrderBySpecification;
import com.zalberio.midev.language.misql.PseudocolumnResolver;
import com.zalberio.midev.language.misql.function.geometry.EnvelopesIntersectFunctionExpression;
import com.zalberio.midev.language.misql.function.geometry.IntersectsFunctionExpression;
import com.zalberio.midev.language.misql.function.geometry.WithinFunctionExpression;
import com.zalberio.midev.table.TableUtilities;
import com.zalberio.midev.unit.LinearUnit;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * This class contains utility methods used by the 'FeatureService' class.
 */
public final class FeatureServiceUtilities {
    
    /** private Constructor. */
    private FeatureServiceUtilities() {
    }
    
    /**
     * Creates Select List based on given TableSearchInfo.
     * 
      * @param tableInfo The {@link TableSearchInfo search} info. May not be null. Table must belong to the configured instance.
     * @return SelectList
     */
    public static SelectList createSelectList(final TableSearchInfo tableInfo){
        // An explicit return list takes precedence, and the exclusion list is then ignored.
        // Otherwise every table attribute is selected and the exclusions are removed.
        SelectList selectList = new SelectList();
        // add attributes to use in select
        AttributeDefinitionCollection iads  = tableInfo.getTable().getMetadata().getAttributeDefinitions();
        if(tableInfo.getReturnAttributesSelectList() != null &&
                !tableInfo.getReturnAttributesSelectList().isEmpty()) {
            // uses the specified list of attribute names
            for (QueryAttribute attr : tableInfo.getReturnAttributesSelectList()) {
                // Each requested name must be a table attribute or a pseudocolumn. The first
                // unknown name aborts the whole list with AttributeNotFoundException.
                IAttributeDefinition definition = iads.get(attr.getAttributeName());
                if (definition != null || PseudocolumnResolver.isPseudoColumn(attr.getAttributeName())) {
                    // Requested attributes keep the order of the request, including any aliases
                    // they carry.
                    selectList.add(attr);
                } else {
                    throw new AttributeNotFoundException(attr.getAttributeName());
                }
            }
        } else {
            // uses either all attributes or all but the specified list of attribute names
            for (IAttributeDefinition attr : iads) {
                selectList.add(attr.getName());
            }
            
            if(tableInfo.getNotReturnAttributeList() != null && !tableInfo.getNotReturnAttributeList().isEmpty()){
                 for(String attr : tableInfo.getNotReturnAttributeList()){
                     // Excluded names that are not in the table are ignored rather than rejected.
                     if (selectList.contains(attr)) {
                         selectList.remove(attr);
                     }
                 }
            }
        }
        return selectList;
    }

    /**
     * Creates a NearestFilter.
     * 
     * @param tableInfo  The{@link TableSearchInfo search} info. May not be null.
     * @param nearestInfo  {@link NearestSearchInfo NearestSearchInfo} nearest info information (may not be null)
     * @param renameAttributeList is a SelectList (in/out) which may be updated with renames 
     */
    public static NearestFilter createNearestFilter(
                                                    final TableSearchInfo tableInfo,
                                                    final NearestSearchInfo nearestInfo,
                                                    final SelectList renameAttributeList) {

        // Result columns whose names collide with table attributes get generated aliases. The
        // renames are recorded in renameAttributeList for the caller.
        String geomAttr = TableUtilities.getGeometryAttributeName(tableInfo.getGeometryAttributeName(), tableInfo.getTable());
        IFeatureGeometry fg  = GeometryUtilities.convertToFeatureGeometry(nearestInfo.getGeometry()); 
        
        NearestFilterBuilder filterBuilder = NearestFilter.newBuilder(geomAttr, fg)
                .maxCandidates(nearestInfo.getMaxCandidates())
                .maxDistance(nearestInfo.getMaxDistance())
                .distanceType(getDistanceFilterType(nearestInfo.getInteractionType()));
        
        AttributeDefinitionCollection adc = tableInfo.getTable().getMetadata().getAttributeDefinitions();
        
        String distanceName = nearestInfo.getReturnedDistanceAttributeName();
        LinearUnit unit = nearestInfo.getReturnedDistanceUnit();
        
        if (StringUtils.isNotEmpty(distanceName)) {
            // The rename is recorded before the unit check, so renameAttributeList may already
            // have an entry when the exception below is thrown.
            distanceName = createRandomName(distanceName, adc, renameAttributeList);
            filterBuilder.distanceColumn(distanceName);
            if (unit == null) {
                // A unit is required only when a distance column is requested.
                throw new IllegalArgumentException("E022017");
            }
        }
        // The unit is set even when it is null and no distance column was requested.
        filterBuilder.distanceUnit(unit);
        
        String tablePointName = nearestInfo.getReturnedTablePointAttributeName();
        if (StringUtils.isNotEmpty(tablePointName)) {
            tablePointName = createRandomName(tablePointName, adc, renameAttributeList);
            filterBuilder.tablePointColumn(tablePointName);
        }
    
        String geometryPointName = nearestInfo.getReturnedGeometryPointAttributeName();
        if (StringUtils.isNotEmpty(geometryPointName)) {
            geometryPointName = createRandomName(geometryPointName, adc, renameAttributeList);
            filterBuilder.geometryPointColumn(geometryPointName);
        }
    
        return filterBuilder.build();
    }
    
    /**
     * Create a {@link DistanceFilter} based on specified distanceInfo in the given tableInfo.
     * 
     * @param tableInfo {@link TableSearchInfo} The search info. May not be null.
     * @param distanceInfo {@link DistanceSearchInfo} Defines search filter. May not be null.
     * @return {@link DistanceFilter} equivalent to distanceInfo
     */
    public static DistanceFilter createDistanceFilter(
                                                        final TableSearchInfo tableInfo,
                                                        final DistanceSearchInfo distanceInfo) {
        String geomAttr = TableUtilities.getGeometryAttributeName(tableInfo.getGeometryAttributeName(), tableInfo.getTable());
        IFeatureGeometry fg  = GeometryUtilities.convertToFeatureGeometry(distanceInfo.getGeometry()); 
        
        DistanceFilterType distanceFilterType = getDistanceFilterType(distanceInfo.getInteractionType());
        
        return new DistanceFilter(geomAttr, fg, distanceFilterType, distanceInfo.getDistance());
    }
    
    /**
     * Creates equivalent IExpression of {@code op} with given {@code geom} as parameter to it,
     * and search the expression in the name {@code geomName} which refers geometry attribute of the given {@code table}
     * 
     * @param table {@link ITable} table to be searched
     * @param geom {@link IGeometry} geometry parameter for the expression 
     * @param op {@link GeometryOperator} Defines the search operator.
     * @param geomName {@link String} geometry attribute name in given {@code table}
     * @return {@link IExpression} expression representing given search operator.
     */
    protected static IExpression buildSpatialOperationExpression(
                                                    final ITable table,
                                                    final IGeometry geom, 
                                                    final GeometryOperator op, 
                                                    final String geomName) {
        // get geometry name from given table
        String geomAttr = TableUtilities.getGeometryAttributeName(geomName, table);
        // The geometry column name is resolved before the switch and is shared by every operator.
        IFeatureGeometry fg  = GeometryUtilities.convertToFeatureGeometry(geom);         
        IExpression exp = null;
        switch (op) {
            case WITHIN: {
                // WITHIN returns early because its argument order differs: the column comes first,
                // then the search geometry.
                return createWithinExpression(fg, geomAttr);
            }
            case INTERSECTS: {
                // Each function uses only its first signature.
                exp = ExpressionFactory.createFunctionExpression(IntersectsFunctionExpression.getMapInfoSQLFunctionSignatures()[0]);
                break;
            }
            case ENVELOPES_INTERSECT: {
                exp = ExpressionFactory.createFunctionExpression(EnvelopesIntersectFunctionExpression.getMapInfoSQLFunctionSignatures()[0]);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unsupported spatial operation.");
            }
        }
        
        // For INTERSECTS and ENVELOPES_INTERSECT the search geometry literal is the first argument
        // and the column the second, the reverse of WITHIN.
        exp.getChildren().add(ExpressionFactory.createLiteralValueExpression(fg));
        ColumnSpecification col = new ColumnSpecification(new IdentifierExpression(geomAttr));
        exp.getChildren().add(col.getExpression());
        
        return exp;
    }

    /**
     * Builds OrderBySpecification by using specified orderByList
     * 
     * @param orderByList specifies how to order the result set
     * @return list of OrderBySpecification
     */
    protected static List<OrderBySpecification> getOrderBySpecification(final List<OrderBy> orderByList){
        List<OrderBySpecification> orderBySpec = new ArrayList<OrderBySpecification>();
        // A null list throws NullPointerException, and an empty list gives an empty result. The
        // input order is kept, so the first entry is the primary sort key.
        for(OrderBy orderBy : orderByList){
            IExpression expr = new IdentifierExpression(orderBy.getAttributeName());
            orderBySpec.add(new OrderBySpecification(expr, orderBy.getOrderByDirection()));
        }
        return orderBySpec;
    }
    
    /**
     * Returns if the given {@code attributeName} is exists in the given {@code orderByList}
     *
     * @param orderByList specifies how to order the result set
     * @param attributeName attribute name to find in the list {@code orderByList}
     * 
     * @return true if the {@code attributeName} exists in the {@code orderByList} else false
     */
    protected static boolean contains(final List<OrderBy> orderByList, 
                                      final String attributeName){
        for (OrderBy orderBy : orderByList){
            // The match is exact and case-sensitive. attributeName must not be null, since equals
            // is called on it.
            if (attributeName.equals(orderBy.getAttributeName())){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Creates a Within IExpression for the given geometry attribute and search geometry
     * 
     * @param searchGeometry {@link IFeatureGeometry} Defines search geometry
     * @param geomAttr geometry attribute name
     * @return IExpression object built for the given parameters. 
     */
    private static IExpression createWithinExpression(final IFeatureGeometry searchGeometry, final String geomAttr){
        
        ColumnSpecification col = new ColumnSpecification(new IdentifierExpression(geomAttr));
        IExpression exp = ExpressionFactory.createFunctionExpression(WithinFunctionExpression.getMapInfoSQLFunctionSignatures()[0]);
        // add geometry attribute name
        exp.getChildren().add(col.getExpression());
        // add search geometry
        exp.getChildren().add(ExpressionFactory.createLiteralValueExpression(searchGeometry));
        return exp;
    }
    
    /**
     * Utility method to convert InteractionType to DistanceFilterType.
     * 
     * @param interactionType {@link InteractionType} Defines how to search near the specified geometry
     * @return {@link DistanceFilterType} equivalent of {@link InteractionType}.
     */
    private static DistanceFilterType getDistanceFilterType(final InteractionType interactionType) {
        DistanceFilterType distanceFilterType ;
        // A null interaction type throws NullPointerException at this switch. DistanceSearchInfo
        // accepts null, so the failure only appears when a filter is built.
        switch(interactionType){
            case ENVELOPES_INTERSECT:
                distanceFilterType = DistanceFilterType.ENVELOPES_INTERSECT;
                break;
            case INTERSECTS:
                distanceFilterType = DistanceFilterType.INTERSECTS;
                break;
            case WITHIN:
                // WITHIN is the only type whose name differs in the mapping, and it becomes
                // ENTIRELY_WITHIN.
                distanceFilterType = DistanceFilterType.ENTIRELY_WITHIN;
                break;
            default:
                throw new UnsupportedOperationException("InteractionType: " + interactionType);
        }
        return distanceFilterType;
    }
    
    /**
    * Create a new name, if there is an existing.
    * 
    * @param requestedAttributeName existing attribute name.
    * @param attributeDefCollection attribute definitions of the table.
    * @param renameAttributeList list of attributes to be renamed.
    * 
    * @return new name.
    */
    public static String createRandomName(String requestedAttributeName, AttributeDefinitionCollection attributeDefCollection, SelectList renameAttributeList) {
        // Without a rename list the name is returned untouched, with no trimming and no conflict
        // check.
        if (renameAttributeList == null) {
            return requestedAttributeName;
        }
        
        // The name is trimmed before the conflict check and is returned trimmed even when nothing
        // collides.
        requestedAttributeName = requestedAttributeName.trim();
        // only fix, if conflicting attribute name exists
        if (attributeDefCollection.contains(requestedAttributeName)) {
            // The alias is "Col" followed by a number from 0 to 999999, e.g. Col48213. The pair of
            // generated and requested names is added to renameAttributeList.
            String randomStr = "Col" + RandomUtils.nextInt(0, 1000000);
            renameAttributeList.add(new QueryAttribute(randomStr, requestedAttributeName));
            requestedAttributeName = randomStr;
        }
        return requestedAttributeName;
    }
}

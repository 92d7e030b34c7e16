/*
 * Decorates another cursor so that features whose reported distance is exactly zero and whose
 * geometry is a multipolygon get a recalculated distance. The new distance is measured from the
 * search geometry to the polygon's boundary rings. Navigation, rewind, remove and disposal all
 * pass straight to the wrapped cursor. Only next and previous route each feature through
 * modifyFeature, which may wrap the feature in an OverrideFeature and then in an
 * AppendableFeature. When a within-geometry column name is given, the constructor appends a
 * boolean column to the definitions, and every returned feature gets a value for it. That value is
 * true only when a zero distance was replaced by a non-zero one.
 */
package com.zalberio.midev.feature.service;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.OverrideFeature;
import com.zalberio.midev.feature.util.AppendableFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.geometry.impl.Curve;
import com.zalberio.midev.geometry.impl.CurveSegment;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiCurve;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the logic for recalculating the distance value when the user requests returned geometry.
 * 
 * Searching by polygon, returns a distance of 0, but not the actual distance of the feature from the polygon.
 * In those case we need to calculate the distance between two multi-curves.
 * The decorator was created to calculate this and override the metadata value in the attribute/
 */
public final class RecalculateDistanceCursor implements ICursor
{
    /**
     * Source of all features and of every navigation and lifecycle call; this class keeps no
     * position of its own.
     */
    private final ICursor m_cursor;
    private final String m_distanceColumnName;
    private final String m_tablePointAttribName;
    private final String m_geometryPointAttribName;
    private final IGeometry m_searchGeometry;
    private final LinearUnit m_distanceUOM;
    /**
     * Empty, or exactly one boolean definition; being non-empty is what makes modifyFeature append
     * the flag value.
     */
    private final List<IAttributeDefinition> m_additionalColumns;
    private final AttributeDefinitionCollection m_attributeDefinitionCollection;
    /**
     * When null, the geometry is looked up per feature at the metadata's default geometry index.
     */
    private final Integer m_geometryColumnIndex;


    public RecalculateDistanceCursor(ICursor cursor,
            String distanceColumnName, String withinGeometryColumnName,
            String tablePointAttribName, String geometryPointAttribName,
            IGeometry searchPoint, LinearUnit distanceUOM,
            Integer geometryColumnIndex)
    {
        super();
        // Only the distance column name is checked here; a null cursor fails in either branch
        // below, because both call getAttributeDefinitions on it.
        ArgumentValidator.assertNotEmptyString("distanceColumnName", distanceColumnName);
        m_cursor = cursor;
        m_distanceColumnName = distanceColumnName;
        m_tablePointAttribName = tablePointAttribName;
        m_geometryPointAttribName = geometryPointAttribName;
        m_searchGeometry = searchPoint;
        m_distanceUOM = distanceUOM;
        m_geometryColumnIndex = geometryColumnIndex;
        if(withinGeometryColumnName != null) {
            final IAttributeDefinition withinGeometryColumn = AttributeDefinitionFactory.createBooleanAttributeDefinition(withinGeometryColumnName);
            m_additionalColumns = Collections.singletonList(withinGeometryColumn);
            // The new boolean definition is added after all of the wrapped cursor's definitions,
            // so it is the last column.
            final List<IAttributeDefinition> defList  = cursor.getAttributeDefinitions().toList();
            defList.add(withinGeometryColumn);
            m_attributeDefinitionCollection = new AttributeDefinitionCollection(defList);
        }
        else {
            m_additionalColumns = Collections.emptyList();
            // With no extra column, the wrapped cursor's definitions are reported unchanged.
            m_attributeDefinitionCollection = cursor.getAttributeDefinitions();
        }
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        return m_attributeDefinitionCollection;
    }


    @Override
    public boolean isScrollable()
    {
        return m_cursor.isScrollable();
    }

    @Override
    public boolean hasPrevious()
    {
        return m_cursor.hasPrevious();
    }

    @Override
    public IFeature previous()
    {
        // Backward moves transform features the same way as forward ones, so results do not depend
        // on scroll direction.
        return modifyFeature(m_cursor.previous());
    }

    @Override
    public boolean isRewindable()
    {
        return m_cursor.isRewindable();
    }

    @Override
    public void rewind()
    {
        m_cursor.rewind();
    }

    @Override
    public boolean hasNext()
    {
        return m_cursor.hasNext();
    }

    @Override
    public IFeature next()
    {
        // Each feature is read from the wrapped cursor and then possibly rewritten before it is
        // handed out.
        return modifyFeature(m_cursor.next());
    }

    @Override
    public void remove()
    {
        m_cursor.remove();
    }

    @Override
    public void dispose()
    {
        m_cursor.dispose();
    }
    
    @Override
    public boolean isDisposed()
    {
        return m_cursor.isDisposed();
    }
    
    @Override
    public boolean isTransient()
    {
        return m_cursor.isTransient();
    }
    
    private IFeature modifyFeature(IFeature f)
    {
        // The distance is read first, because it decides whether any recalculation happens at all.
        final double distance = f.getDouble(m_distanceColumnName);
        IFeatureGeometry geom;
        
        if(m_geometryColumnIndex != null) {
            geom = f.getFeatureGeometry(m_geometryColumnIndex);
        }
        else {
            final int geomIndex = FeatureUtilities.getDefaultGeometryIndex(f.getMetadata());
            geom = f.getFeatureGeometry(geomIndex);
        }
        
        
        // Stays false unless a recalculation below produces a non-zero distance, so features with
        // a non-zero reported distance always get false.
        boolean withinGeometry = false;
        
        // All three conditions must hold. Double.compare separates -0.0 from 0.0, so a reported
        // -0.0 is not treated as zero and the feature passes through unchanged.
        if(geom != null && Double.compare(distance, 0) == 0 && geom instanceof IMultiPolygon)
        {
            final IMultiCurve distanceGeometry = calculateDistanceGeometry(m_searchGeometry, (IMultiPolygon)geom);
            // Measures the closest-point multicurve in the requested unit, using the computation
            // type that suits its coordinate system. For example, closest points 12.5 metres apart
            // give 12.5 when the unit is metres.
            final double newDistance = distanceGeometry.getLength(GeometryUtilities.getDefaultComputationType(distanceGeometry.getCoordSys())).getValue(m_distanceUOM);
            // If the boundary distance is still zero, the geometries meet at the boundary: the
            // feature is left as it was and the flag stays false.
            if(Double.compare(newDistance, 0) != 0)
            {
                withinGeometry = true;
                final Map<String, IAttributeValue> overrideMap = new HashMap<>(3);
                if(m_distanceColumnName != null)
                {
                    overrideMap.put(m_distanceColumnName, new AllType(newDistance));
                }
                
                if(m_geometryPointAttribName != null || m_tablePointAttribName != null)
                {
                    // Only the first curve of the closest-point result is used: its start becomes
                    // the geometry point and its end becomes the table point.
                    final ICurve curve = distanceGeometry.iterator().next();
    
                    if(m_geometryPointAttribName != null)
                    {
                        final Point geometryPt = new Point(distanceGeometry.getSpatialInfo(), curve.getStartPosition());
                        overrideMap.put(m_geometryPointAttribName, new AllType(geometryPt));
                    }
                    if(m_tablePointAttribName != null)
                    {
                        final Point tablePt = new Point(distanceGeometry.getSpatialInfo(), curve.getEndPosition());
                        overrideMap.put(m_tablePointAttribName, new AllType(tablePt));
                    }
    
                }
                // Wrapping means only the attributes in the map are replaced; every other value
                // still comes from the original feature.
                f = new OverrideFeature(f, overrideMap);
            }
        }
        
        if(!m_additionalColumns.isEmpty())
        {
            // Appending happens after the override, so the flag sits after all other columns and
            // matches the definition order built in the constructor.
            f = new AppendableFeature(f, m_additionalColumns, Collections.singletonList(new AllType(withinGeometry)));
        }

        return f;
    }


    /**
     * Used to take the distance between the search and the feature geometry. This is used for searches
     * when no distance is available and we shouldn't return 0 because it's misleading.
     * 
     * @param searchGeometry the geometry that was used to search the table.
     * @param p_mp the feature that was found in the search.
     * @return the distance geometry(multicurve) between the two features.
     */
    static IMultiCurve calculateDistanceGeometry(final IGeometry searchGeometry, final IMultiPolygon p_mp)
    {                                
        // The polygon is turned into its rings as curves, so the closest points are measured to
        // the outline rather than the area. A search geometry lying inside the polygon therefore
        // yields a non-zero result.
        return (IMultiCurve)GeometryOperations.closestPoints(searchGeometry, convert(p_mp)).asFeatureGeometry();
    }                                
                                     
                                     
    /**                              
     * Convert a ring to curve.      
     * @param r ring to convert.     
     * @return ring converted to curve.
     */                              
    private static Curve convert(final IRing r)       
    {                                
        // Each segment of the ring becomes a LineString built from its control points, and each
        // carries the ring's spatial info.
        final List<CurveSegment> csList = new ArrayList<>();
        for(final ICurveSegment cs : r)              
        {                            
            csList.add(new LineString(r.getSpatialInfo(), cs.getControlPoints()));
        }                            
                                     
        return new Curve(r.getSpatialInfo(), csList);
    }                                


    /**
     * Convert a multipolygon to a multicurve made of the rings of its polygons.
     * @param mp polygon to convert.
     * @return multicurve converted from the multipolygon.
     */
    static IMultiCurve convert(final IMultiPolygon mp)
    {
        final List<Curve> curveList = new ArrayList<>();
        for(final IPolygon p : mp)
        {
            // The exterior ring is added first, followed by any interior rings. Including the
            // holes lets a search geometry inside a hole measure to the hole's edge.
            curveList.add(convert(p.getExteriorRing()));
            // A polygon with no holes skips the iterator entirely.
            if(p.getInteriorRingCount() != 0)
            {
                for(final Iterator<IRing> i = p.getInteriorRingIterator(); i.hasNext(); )
                {
                    curveList.add(convert(i.next()));
                }
            }
        }
        
        return new MultiCurve(mp.getSpatialInfo(), curveList);
    }

}

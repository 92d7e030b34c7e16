package com.zalberio.midev.feature.service;

import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

/**
 * Defines key parameters for finding nearest edges within a search distance.
 */
public class NearestEdgeSearchInfo {

    /**
     * The constructor does not check the geometry, so null is stored as given, unlike
     * DistanceSearchInfo.
     */
    private IGeometry m_geometry = null;
    /**
     * Defaults to one result per geometry point. The setter takes any int, zero and negative
     * values included.
     */
    private int m_maxCandidates = 1;
    private String m_distAttribName = null;
    /**
     * Null means no maximum distance has been set.
     */
    private Length m_maxDistance = null;
    /**
     * There is no default unit; it stays null until setReturnedDistanceUnit is called.
     */
    private LinearUnit m_distUnit;
    /**
     * All returned-attribute names start as null, which stands for "not requested". The setters
     * store any string, empty included, without checks.
     */
    private String m_withinGeometryAttribName = null;
    private String m_tablePointAttribName = null;
    private String m_geometryPointAttribName = null;


    /**
     * Construct a NearestEdgeSearchInfo
     *
     * @param geometry The geometry to search against.
     */
    public NearestEdgeSearchInfo(final IGeometry geometry) {
        m_geometry = geometry;
    }

    /**
     * Gets the geometry to search against.
     *
     * @return {@link IGeometry}
     */
    public IGeometry getGeometry() {
        return m_geometry;
    }

    /**
     * Sets the maximum records that are returned for each geometry point. The default is 1
     *
     * @param aMaxCandidates The maximum number of candidates to filter.
     */
    public void setMaxCandidates(final int aMaxCandidates) {
        // No range check is made here, so any validation is left to the code that consumes this
        // object.
        m_maxCandidates = aMaxCandidates;
    }

    /**
     * Gets the maximum records that are returned for each geometry point. The default is 1
     *
     * @return The maximum number of candidates to filter
     */
    public int getMaxCandidates() {
        return m_maxCandidates;
    }

    /**
     * Indicates the Display Distance back to the passed in geometry
     *
     * @param distAttribName Query Attribute name for geometry distance relative to thisPt location.
     */
    public void setReturnedDistanceAttributeName(final String distAttribName) {
        m_distAttribName = distAttribName;
    }

    /**
     * Indicates the Display Distance back to the passed in geometry
     *
     * @return Query Attribute name for geometry distance relative to thisPt location.
     */
    public String getReturnedDistanceAttributeName() {
        return m_distAttribName;
    }

    /**
     * Sets the output distance unit, if the DistanceFilter return type
     * is set to a distance metric.
     *
     * @param aDistUnit {@link LinearUnit}
     */
    public void setReturnedDistanceUnit(final LinearUnit aDistUnit) {
        m_distUnit = aDistUnit;
    }

    /**
     * Returns the output distance unit, if the DistanceFilter return type
     * is set to a distance metric.
     *
     * @return return measuring unit of the DistanceFilter
     */
    public LinearUnit getReturnedDistanceUnit() {
        return m_distUnit;
    }

    /**
     * Sets the maximum distance to search for physically nearest results.
     *
     * @param maxDistLength The maximum search distance.
     *
     */
    public void setMaxDistance(final Length maxDistLength){
        // The length is stored as given, with no check for null, sign or unit.
        m_maxDistance = maxDistLength;

    }
    /**
     * Gets the maximum distance to search for physically nearest results.
     *
     * @return Length  The maximum search distance.
     */
    public Length getMaxDistance() {
        return m_maxDistance;
    }

    /**
     * Provides closest point on thisPt returned geometry.
     *
     * @param tablePointAttribName Query Attribute name returning the closest point on thisPt geometry.
     */
    public void setReturnedTablePointAttributeName(final String tablePointAttribName) {
        this.m_tablePointAttribName = tablePointAttribName;
    }

    /**
     * Provides closest point on thisPt returned geometry.
     *
     * @return Query Attribute name returning the closest point on thisPt geometry.
     */
    public String getReturnedTablePointAttributeName() {
        return this.m_tablePointAttribName;
    }

    /**
     * Provides the closest point(s)  between the search geometry and the nearest geometry to a thisPt location.
     *
     * @param aGeomPointAttribName Query Attribute name containing the geometry point(s) for the distance.
     */
    public void setReturnedGeometryPointAttributeName(final String aGeomPointAttribName) {
        this.m_geometryPointAttribName = aGeomPointAttribName;
    }

    /**
     * Returns the closest point(s)  between the search geometry and the nearest geometry to a thisPt location.
     *
     * @return Query Attribute name containing the geometry point(s) for the distance.
     */
    public String getReturnedGeometryPointAttributeName() {
        return this.m_geometryPointAttribName;
    }

     /**
     * Geometry returned when an object is less than or equal to the max distance supplied.
     *
     * @param aWithinGeomAttribName Query Attribute name containing the geometry if it is less or equal to the max distance.
     */
    public void setReturnedWithinGeometryAttributeName(final String aWithinGeomAttribName) {
        this.m_withinGeometryAttribName = aWithinGeomAttribName;
    }

    /**
     * Returns the geometry object if it is less or equal to the max distance.
     *
     * @return Query Attribute name containing the geometry if it is less or equal to the max distance.
     */
    public String getReturnedWithinGeometryAttributeName() {
        return this.m_withinGeometryAttribName;
    }
}

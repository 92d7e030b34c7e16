package com.zalberio.midev.language.filter;

import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

/**
 * Builds a NearestFilter.
 */
public class NearestFilterBuilder {

    final String m_attributeName;
    final IFeatureGeometry m_geometry;
    int m_maxCandidates = Integer.MAX_VALUE;
    Length m_maxDistance;
    DistanceFilterType m_distanceType = DistanceFilterType.INTERSECTS;
    String m_distanceColumn;
    LinearUnit m_distanceUnit;
    String m_tablePointColumn;
    String m_geometryPointColumn;

    NearestFilterBuilder(final String attributeName, final IFeatureGeometry geometry) {
        m_attributeName = attributeName;
        m_geometry = geometry;
    }

    /**
     * @param value the most rows to keep
     * @return this builder
     */
    public NearestFilterBuilder maxCandidates(final int value) {
        m_maxCandidates = value;
        return this;
    }

    /**
     * @param value the largest distance, null for any
     * @return this builder
     */
    public NearestFilterBuilder maxDistance(final Length value) {
        m_maxDistance = value;
        return this;
    }

    /**
     * @param value the distance test
     * @return this builder
     */
    public NearestFilterBuilder distanceType(final DistanceFilterType value) {
        m_distanceType = value;
        return this;
    }

    /**
     * @param value the name of the added distance column
     * @return this builder
     */
    public NearestFilterBuilder distanceColumn(final String value) {
        m_distanceColumn = value;
        return this;
    }

    /**
     * @param value the unit of the distance column; null when there is none
     * @return this builder
     */
    public NearestFilterBuilder distanceUnit(final LinearUnit value) {
        m_distanceUnit = value;
        return this;
    }

    /**
     * @param value the name of the added column with the row geometry's point nearest the search geometry
     * @return this builder
     */
    public NearestFilterBuilder tablePointColumn(final String value) {
        m_tablePointColumn = value;
        return this;
    }

    /**
     * @param value the name of the added column with the search geometry's point nearest the row
     * @return this builder
     */
    public NearestFilterBuilder geometryPointColumn(final String value) {
        m_geometryPointColumn = value;
        return this;
    }

    /**
     * @return the filter
     */
    public NearestFilter build() {
        return new NearestFilter(this);
    }
}

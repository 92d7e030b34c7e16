package com.zalberio.midev.language.filter;

import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

/**
 * Builds a NearestFilter.
 */
public class NearestFilterBuilder {

    private static final String TODO = "Written by the issue \"Distance and nearest searches\".";
    private final String m_attributeName;

    NearestFilterBuilder(final String attributeName, final IFeatureGeometry geometry) {
        m_attributeName = attributeName;
    }

    /**
     * @param value the most rows to keep
     * @return this builder
     */
    public NearestFilterBuilder maxCandidates(final int value) {
        return this;
    }

    /**
     * @param value the largest distance, null for any
     * @return this builder
     */
    public NearestFilterBuilder maxDistance(final Length value) {
        return this;
    }

    /**
     * @param value the distance test
     * @return this builder
     */
    public NearestFilterBuilder distanceType(final DistanceFilterType value) {
        return this;
    }

    /**
     * @param value the name of the added distance column
     * @return this builder
     */
    public NearestFilterBuilder distanceColumn(final String value) {
        return this;
    }

    /**
     * @param value the unit of the distance column
     * @return this builder
     */
    public NearestFilterBuilder distanceUnit(final LinearUnit value) {
        return this;
    }

    /**
     * @param value the name of the added column with the row geometry's point nearest the search geometry
     * @return this builder
     */
    public NearestFilterBuilder tablePointColumn(final String value) {
        return this;
    }

    /**
     * @param value the name of the added column with the search geometry's point nearest the row
     * @return this builder
     */
    public NearestFilterBuilder geometryPointColumn(final String value) {
        return this;
    }

    /**
     * @return the filter
     */
    public NearestFilter build() {
        throw new UnsupportedOperationException(TODO);
    }
}

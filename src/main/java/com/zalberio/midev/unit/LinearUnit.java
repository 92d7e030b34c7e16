package com.zalberio.midev.unit;

/**
 * A unit of length.
 */
public enum LinearUnit {
    METER(1d),
    MILE(1609.344d);

    private final double m_meters;

    LinearUnit(final double meters) {
        m_meters = meters;
    }

    /**
     * Returns the size of this unit in metres.
     */
    public double getMeters() {
        return m_meters;
    }
}

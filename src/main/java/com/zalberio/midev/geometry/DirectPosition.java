package com.zalberio.midev.geometry;

/**
 * A position given by its x and y coordinates.
 */
public final class DirectPosition {
    private final double m_x;
    private final double m_y;

    /**
     * Creates a position.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     */
    public DirectPosition(final double x, final double y) {
        m_x = x;
        m_y = y;
    }

    /**
     * Returns the x coordinate.
     */
    public double getX() {
        return m_x;
    }

    /**
     * Returns the y coordinate.
     */
    public double getY() {
        return m_y;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DirectPosition)) {
            return false;
        }
        final DirectPosition other = (DirectPosition) o;
        return Double.compare(m_x, other.m_x) == 0 && Double.compare(m_y, other.m_y) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(m_x) + Double.hashCode(m_y);
    }
}

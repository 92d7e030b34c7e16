package com.zalberio.midev.geometry;

import com.zalberio.midev.geometry.impl.AbstractGeometry;
import com.zalberio.midev.geometry.impl.DirectPositionArray;
import com.zalberio.midev.geometry.impl.GeometryFactory;

/**
 * An axis-aligned rectangle given by its lower-left and upper-right corners.
 */
public final class Envelope extends AbstractGeometry implements IRectangle {
    private final double m_llx;
    private final double m_lly;
    private final double m_urx;
    private final double m_ury;

    /**
     * Creates an envelope.
     *
     * @param spatialInfo the spatial info
     * @param llx the x of the lower-left corner
     * @param lly the y of the lower-left corner
     * @param urx the x of the upper-right corner
     * @param ury the y of the upper-right corner
     */
    public Envelope(final SpatialInfo spatialInfo, final double llx, final double lly,
            final double urx, final double ury) {
        super(spatialInfo);
        m_llx = llx;
        m_lly = lly;
        m_urx = urx;
        m_ury = ury;
    }

    @Override
    public double getLLX() {
        return m_llx;
    }

    @Override
    public double getLLY() {
        return m_lly;
    }

    @Override
    public double getURX() {
        return m_urx;
    }

    @Override
    public double getURY() {
        return m_ury;
    }

    /**
     * Returns the rectangle as a multi-polygon of one closed 5-point ring.
     */
    @Override
    public IFeatureGeometry asFeatureGeometry() {
        final GeometryFactory factory = new GeometryFactory(getSpatialInfo());
        return factory.newMultiPolygon(factory.newLineString(new DirectPositionArray(
                new double[] {m_llx, m_llx, m_urx, m_urx, m_llx},
                new double[] {m_lly, m_ury, m_ury, m_lly, m_lly}, 5)));
    }
}

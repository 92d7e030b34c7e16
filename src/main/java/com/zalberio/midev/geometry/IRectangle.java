package com.zalberio.midev.geometry;

/**
 * An axis-aligned rectangle.
 */
public interface IRectangle extends IGeometry {

    /**
     * Returns the x of the lower-left corner.
     */
    double getLLX();

    /**
     * Returns the y of the lower-left corner.
     */
    double getLLY();

    /**
     * Returns the x of the upper-right corner.
     */
    double getURX();

    /**
     * Returns the y of the upper-right corner.
     */
    double getURY();
}

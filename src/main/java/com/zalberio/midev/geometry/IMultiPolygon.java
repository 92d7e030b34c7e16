package com.zalberio.midev.geometry;

/**
 * A collection of polygons.
 */
public interface IMultiPolygon extends IFeatureGeometry, Iterable<IPolygon> {
}

package com.zalberio.midev.feature.service;

/**
 * This enum defines how to search for features near the specified geometry. 
 * 
 * For example, to select all features that fall entirely within the specified geometry, select WITHIN.
 *
 */
public enum InteractionType {

	/**
	 * Searches for features that fall entirely within the given geometry.
	 */
	WITHIN,

	/**
	 * Searches for features that intersect the given geometry.
	 */		
	INTERSECTS,

	/**
	 * Searches for features whose Envelope (usually bounding rectangle) intersects the given geometry.
	 */		
	ENVELOPES_INTERSECT
}

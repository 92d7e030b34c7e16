package com.zalberio.midev.feature.service;

import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * Defines key parameters for a search by distance.
 *
 */
public final class DistanceSearchInfo {
  /**
   * All fields are final and assigned once in the constructor, so an instance never changes after
   * construction.
   */
  private final IGeometry m_geometry;
  private final String m_distAttribName;
  private final Length m_distance;
  private final InteractionType m_interactionType;

  
  /**
   * Creates a DistanceSearchInfo object.
   * 
   * @param geometry The geometry used to perform the search
   * @param distance The distance within which to search
   * @param interactionType Defines how to search near the specified geometry
   * @param returnedDistanceAttributeName The name of the attribute in the result table that the distance is placed in. 
   * Specify null or empty to not add to result set.
   */
  public DistanceSearchInfo(IGeometry geometry, Length distance, InteractionType interactionType, String returnedDistanceAttributeName) {
    // Only the geometry is checked; distance, interaction type and attribute name are stored as
    // given and may be null, so users of the getters must handle null.
    ArgumentValidator.assertNotNullReference("geometry", geometry);
    m_geometry = geometry; 
    m_distance = distance;
    m_interactionType = interactionType;
    m_distAttribName = returnedDistanceAttributeName;
  }

  /**
   * Returns the geometry used to perform the search.
   * @return {@link IGeometry}
   */
  public IGeometry getGeometry() {
    return m_geometry;
  }

  /**
   * Returns the name of the attribute in the result table that the distance
   *  is placed in. If returnedDistanceAttributeName was not specified at construction null is returned.
   *  
   * @return returnedDistanceAttributeName
   */
  public String getReturnedDistanceAttributeName() {
    return m_distAttribName;
  }

  /**
   * Returns the distance within which to search.
   * @return {@link Length}
   */
  public Length getDistance() {
    return m_distance;
  }

  /**
   * Returns how to search near the specified geometry.
   * @return {@link InteractionType}
   */
  public InteractionType getInteractionType() {
    return m_interactionType;
  }
}

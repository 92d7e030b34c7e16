/*
 * Carries the settings of a nearest-feature search: a search geometry fixed at construction, plus
 * changeable options for how many candidates to return, how far to look, the unit for returned
 * distances, and which spatial interaction applies. It also holds the names under which the
 * distance and the two points are returned. Only the geometry and the interaction type are checked
 * for null. Every other setter stores its value as given, so passing null simply leaves that
 * option unset. Defaults are one candidate and INTERSECTS; all other options start as null.
 */
package com.zalberio.midev.feature.service;

import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.ArgumentValidator;

public class NearestSearchInfo
{
    /**
     * Set once in the constructor and never reassigned, so it is never null after construction.
     */
    private final IGeometry                     m_geometry                      ;                             
	/**
	 * Starts at one, so a caller who never sets it asks for a single candidate; the setter stores
	 * any int unchanged, including zero or negative values.
	 */
	private int                                 m_maxCandidates                 = 1;         
	/**
	 * Name of the attribute that is to carry the returned distance; null until set.
	 */
	private String                              m_distAttribName                ;
	/**
	 * Search limit, kept separate from the unit in which returned distances are reported; null
	 * means no limit has been set here.
	 */
	private Length                              m_maxDistance                   ;
	/**
	 * Unit for reported distance values; null until set.
	 */
	private LinearUnit                          m_distUnit                      ;
	/**
	 * Name under which the point on the table feature is to be returned; null when not requested.
	 */
	private String                              m_tablePointAttribName          ;                 
	/**
	 * Name under which the point on the search geometry is to be returned; null when not
	 * requested.
	 */
	private String                              m_geometryPointAttribName       ;                 
	/**
	 * Default INTERSECTS, and the setter refuses null, so this field is never null.
	 */
	private InteractionType                     m_interactionType               = InteractionType.INTERSECTS;     

	public NearestSearchInfo(final IGeometry geometry)     
	{                                                      
	    // The check runs before the assignment, so a null geometry throws and no instance is
	    // built.
	    ArgumentValidator.assertNotNullReference("geometry", geometry);            
		m_geometry = geometry;                             
	}                                                      
                                                           
	public IGeometry getGeometry()                             
	{                                                          
		return m_geometry;                                
	}                                                          
                                                           
	public void setMaxCandidates(final int value)               
	{                                                          
		m_maxCandidates = value;                              
	}                                                          
                                                           
	public int getMaxCandidates()                          
    {                                                      
        return m_maxCandidates;                           
    }                                                      

	public void setReturnedDistanceAttributeName(
			final String value)               
	{                                                          
		m_distAttribName = value;                             
	}                                                          
                                                           
	public String getReturnedDistanceAttributeName()               
	{                                                          
		return m_distAttribName;                              
	}                                                          

	public void setReturnedDistanceUnit(final LinearUnit value)             
	{                                                          
		m_distUnit = value;                                   
	}                                                          
                                                           
	public LinearUnit getReturnedDistanceUnit()                    
	{                                                          
		return m_distUnit;                                    
	}                                                          

	public void setMaxDistance(final Length value)               
	{                                                          
		m_maxDistance = value;                                
	}                                                          
                                                           
	public Length getMaxDistance()                                 
	{                                                          
		return m_maxDistance;                                 
	}                                                          
    
	public void setReturnedTablePointAttributeName(
			final String value)       
	{                                                          
		m_tablePointAttribName = value;                       
	}                                                          
                                                           
	public String getReturnedTablePointAttributeName()            
	{                                                          
		return m_tablePointAttribName;                        
	}                      
	
	public void setReturnedGeometryPointAttributeName(
			final String value)       
	{                                                          
		m_geometryPointAttribName = value;                       
	}                                                          
                                                           
	public String getReturnedGeometryPointAttributeName()            
	{                                                          
		return m_geometryPointAttribName;                        
	}
	
	public InteractionType getInteractionType() 
	{
		return m_interactionType;
	}
	
    public void setInteractionType(final InteractionType interactionType)
    {
        // Validation comes before the assignment, so a rejected null leaves the previous
        // interaction type in place.
        ArgumentValidator.assertNotNullReference("interactionType", interactionType);
        m_interactionType = interactionType;
    }	
}

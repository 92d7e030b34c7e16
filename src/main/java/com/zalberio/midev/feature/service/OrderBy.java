package com.zalberio.midev.feature.service;

import com.zalberio.midev.util.OrderByDirection;

/**
 * 
 * Utility class to allow sorting when fetching data from a table.
 * 
 */
public class OrderBy              
{                                                                           
	private String               m_attributeName      = null;                    
	/**
	 * Ascending is the default that the single-argument constructor relies on.
	 */
	private OrderByDirection     m_orderByDirection   = OrderByDirection.ASCENDING;          
                                                                            
	/**                                                                     
	 * Creates an ascending order by instance for the given attribute.      
	 * @param p_attributeName the attribute name.                           
	 */                                                                     
    public OrderBy(String p_attributeName)                      
    {    
        // Neither constructor validates its input, so a null attribute name is stored as given.
        m_attributeName = p_attributeName;
    }                                                                       
	                                                                        
	/**                                                                     
	 * Creates an instance of order by.                                     
	 * @param p_orderByDirection the order by direction.                    
	 * @see #setOrderByDirection(OrderByDirection)                          
	 * @param p_attributeName their attribute name.                         
	 * @see #setAttributeName(String)                                       
	 */                                                                     
	public OrderBy(String p_attributeName, OrderByDirection p_orderByDirection)    
	{                                                 
		m_attributeName = p_attributeName;            
		// Stored as given. Passing null here replaces the ascending default with null, which the
		// one-argument form never does.
		m_orderByDirection = p_orderByDirection;      
	}                                                 
                                                      
	/**                                               
	 * Returns the attribute name.                    
	 * @return the attribute name.                    
	 */                                               
	public String getAttributeName()                  
	{                                                 
		return m_attributeName;                       
	}                                                 
                                                      
	/**                                               
	 * Sets the attribute name.                       
	 */                                               
	public void setAttributeName(String value)        
	{                                                 
		// No check here either; null or blank names are accepted.
		m_attributeName = value;                      
	}                                                 
                                                      
	/**                                               
	 * Returns the order by direction.                
	 * @return the order by direction.                
	 */                                               
	public OrderByDirection getOrderByDirection()      
	{                                                 
		return m_orderByDirection;                    
	}                                                 
                                                      
	/**                                               
	 * Set the order by direction.                  
	 */                                               
	public void setOrderByDirection(OrderByDirection value) 
	{                                              
		// Also accepts null without a check.
		m_orderByDirection = value;                
	}                                              
}

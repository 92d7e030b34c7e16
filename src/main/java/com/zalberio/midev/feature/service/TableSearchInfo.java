package com.zalberio.midev.feature.service;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.table.Table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**                                                               
 * Holds the search criteria for interactions with a table.       
 *                                                               
 */                                                               
public class TableSearchInfo                    
{                                                            
                                                             
	private ITable m_table                  = null;                 
	private String                         m_geomAttributeName    = null;                 
	/**
	 * Every list starts empty rather than null, but the constructors can replace them with
	 * caller-supplied lists, or with null.
	 */
	private List<OrderBy>              m_orderByList          = new ArrayList<OrderBy>();             
	private List<String>                   m_incAttribList        = new ArrayList<String>();
	private List<String>                   m_excAttribList        = new ArrayList<String>();
	private SelectList                     m_selectList           = new SelectList();

	/**                                                          
	 * Initializes a new instance of TableSearchInfo.        
	 */                                                          
    public TableSearchInfo(ITable table)        
	{                                                            
        m_table = table;
	}                                                            
	                                                             
	/**                                                          
	 * Initializes a new instance of TableSearchInfo.        
	 * @param table the table to use in the search.              
	 * @param returnAttributeList the attributes to return.      
	 */                                                          
	public TableSearchInfo(ITable table,               
			List<String> returnAttributeList)
	{    
		m_table = table;                                  
		// The caller's list is kept, not copied, so addReturnAttribute and getReturnAttributesList
		// modify it directly. A null list makes those calls throw.
		m_incAttribList = returnAttributeList;
	}                                                            
	
	/**
	 * Takes the concrete Table type, unlike the ITable constructors.
	 */
	public TableSearchInfo(Table table,               
			List<String> returnAttributeList, List<OrderBy> orderByList)
	{    
		m_table = table;                                  
		m_incAttribList = returnAttributeList;
		// Also kept by reference, so addOrderBy appends to the caller's list.
		m_orderByList = orderByList;
	} 
	
	public TableSearchInfo(ITable table,               
			SelectList returnAttributeList)
	{    
		m_table = table;                                  
		m_selectList = returnAttributeList;
	}     

	public TableSearchInfo(Table table,               
			SelectList returnAttributeList, List<OrderBy> orderByList)
	{    
		m_table = table;                                  
		m_selectList = returnAttributeList;
		m_orderByList = orderByList;
	} 

	
	/**                                                          
	 * Returns the table associated with the search               
	 * @return table associated with the search.                   
	 */                                                          
	public ITable getTable()                       
    {                                                           
        return m_table;                                    
    }                                                           
	                                                             
	/**                                                          
	 * Returns the name of the attribute with a return geometry.  
	 * @return the geometry attribute name.                       
	 */                                                          
    public String getGeometryAttributeName()       
	{                                                            
        return m_geomAttributeName;                        
	}                                                            
	                                                             
	/**                                                          
	 * Sets the name of the attribute with a return geometry.     
	 */                                                          
    public void setGeometryAttributeName(final String value)                
	{                                                         
        m_geomAttributeName = value;                     
	}                                                         
	                                                          
	/**                                                       
	 * Adds an order by object to the resulting query          
	 * @param orderBy the instance of order by.              
	 */                                                       
	public void addOrderBy(OrderBy orderBy) 
	{                                         
	    m_orderByList.add(orderBy);                
	}                                         
                                              
	/**                                       
	 * Returns the list of order by objects.  
	 * @return the list of order by objects.   
	 */                                       
	public List<OrderBy> getOrderByList() 
	{                                         
	    return m_orderByList;                            
	}                                         
	
	public void addReturnAttribute(String attrbName)
	{
	    m_incAttribList.add(attrbName);
	}	
	
	
	/**
	 * Appends the select list's attribute names that the include list lacks to it and returns that live
	 * list, not a copy.
	 */
	public List<String> getReturnAttributesList()
	{
		if((m_selectList != null) && (!m_selectList.isEmpty()))
		{
			Iterator<QueryAttribute> iterator = m_selectList.iterator();
			while(iterator.hasNext())
			{
				QueryAttribute qa = iterator.next();
				if(!m_incAttribList.contains(qa.getAttributeName()))
					m_incAttribList.add(qa.getAttributeName());
			}
		}
		return  m_incAttribList;
	}	
	
	public void addReturnAttributes(SelectList selectList)
	{
		// Replaces the current select list rather than merging into it.
		m_selectList = selectList;
	}
	
	public SelectList getReturnAttributesSelectList()
	{
		// Include names are merged into the select list, skipping any name whose trimmed form is
		// already present. The name itself is added untrimmed.
		if((m_incAttribList != null) &&(!m_incAttribList.isEmpty()))
		{
			for (String returnAttribute : m_incAttribList) 
			{
				if(!m_selectList.contains(returnAttribute.trim()))
				m_selectList.add(returnAttribute);
			}
		}
		return m_selectList;
	}
	
	public void addNotReturnAttribute(String attrbName)
	{
        m_excAttribList.add(attrbName);
	}  
	
	public List<String> getNotReturnAttributeList()
	{
        return m_excAttribList;
	} 
}

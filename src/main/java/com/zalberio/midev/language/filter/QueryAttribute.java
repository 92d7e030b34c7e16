package com.zalberio.midev.language.filter;

/**
 * A selected attribute and the name it is returned under.
 */
public class QueryAttribute {

    private final String m_attributeName;
    private final String m_alias;

    /**
     * @param attributeName the attribute's name
     * @param alias the name to return it under; null for its own
     */
    public QueryAttribute(final String attributeName, final String alias) {
        m_attributeName = attributeName;
        m_alias = alias;
    }

    /**
     * @return the attribute's name
     */
    public String getAttributeName() {
        return m_attributeName;
    }

    /**
     * @return the alias, or null
     */
    public String getAlias() {
        return m_alias;
    }
}

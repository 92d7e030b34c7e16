package com.zalberio.midev.feature.service;

import com.google.common.base.Preconditions;
import com.zalberio.midev.data.PageInfo;
import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.BoundParameters;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * A Builder for immutable request to {@link ITableOperationsService#searchBySQL}.
 */
@SuppressWarnings("serial")
public final class SearchBySQLRequest implements Serializable 
{
    
    /**
     * A Builder for a request to {@link ITableSearchOperationsService#searchBySQL}.
     * 
     */
    public static final class Builder {
        private final String m_query;
        private List<BoundParameter> m_parameters;
        private PageInfo m_pageInfo;
        private Locale m_locale;
        
        /**
         * The query must be non-null and non-empty. A whitespace-only query passes this check.
         */
        private Builder(final String query) {
            Preconditions.checkArgument(StringUtils.isNotEmpty(query), "Specified query cnanot be null or empty.");
            m_query = query;
        }
        
        /**
         * Get explicitely set bound parameters
         * 
         * @return the list of bound parameters, or {@code null} if
         * they have not been set
         */
        public List<BoundParameter> getParameters() {
            return m_parameters;
        }
        
        /**
         * Set the bound parameters for the request. This is entirely optional.
         * 
         * @param parameters a list of bound parameters to use.
         * @return A Builder for a {@link ITableSearchOperationsService#searchBySQL}
         */
        public Builder setParameters(final List<BoundParameter> parameters) {
            m_parameters = parameters;
            return this;
        }
        
        /**
         * Get explicitely set page info
         * 
         * @return the table page information forwhe request, or {@code null} if
         * it has not been set
         */
        public PageInfo getPageInfo() {
            return m_pageInfo;
        }
        
        /**
         * Set the desired page offset and limit for the search result.
         * 
         * @param pageInfo the initial row and desired limit for the search result
         * @return A Builder for a {@link ITableSearchOperationsService#searchBySQL}
         */
        public Builder setPageInfo(final PageInfo pageInfo) {
            m_pageInfo = pageInfo;
            return this;
        }
        
        /**
         * Get explicitely set locale
         * 
         * @return the set locale for the request or {@code null} if
         * it has not been set
         */
        public Locale getLocale() {
            return m_locale;
        }

        /**
         * Set the desired Locale for the request.
         * 
         * @param locale the locale to use for the request.
         * @return A Builder for a {@link ITableSearchOperationsService#searchBySQL}
         */
        public Builder setLocale(final Locale locale) {
            m_locale = locale;
            return this;
        }
        
        /**
         * Build a {@link SearchBySQLRequest} from the Builder.
         * @return A built {@code SearchBySQLRequest}
         */
        public SearchBySQLRequest build() {
            // Null or empty parameters become a shared empty list. Otherwise the builder's list is
            // wrapped, not copied, so later changes to that list show through the built request. A
            // null locale becomes the JVM default at build time, not when the request is used.
            return new SearchBySQLRequest(m_query, CollectionUtils.isEmpty(m_parameters) ? Collections.emptyList() : Collections.unmodifiableList(m_parameters), m_pageInfo, m_locale == null ? Locale.getDefault() : m_locale);
        }
    }
    
    /**
     * Create a new {@code SearchBySQLRequest.Builder} with the mandatory query field.
     * @param query the query for the table search.
     * @return {@link Builder Builder for SearchBySQLRequest} instance.
     */
    public static Builder newBuilder(final String query) {
        return new Builder(query);
    }
    
    private final String m_query;
    private final List<BoundParameter> m_parameters;
    private final PageInfo m_pageInfo;
    private final Locale m_locale;
    
    private SearchBySQLRequest(String query, List<BoundParameter> parameters, PageInfo pageInfo, Locale locale) {
        m_query = query;
        // Repeats the builder's defaults, so parameters and locale are never null, even for direct
        // construction.
        m_parameters = parameters == null ? Collections.emptyList() : parameters;
        m_pageInfo = pageInfo;
        m_locale = locale == null ? Locale.getDefault() : locale;
    }
    
    /**
     * MapInfo SQL.
     * @return the query string.
     */
    public String getQuery() {
        return m_query;
    }
    
    /**
     * Optionally holds bound parameters.
     * @return a list of {@link BoundParameter parameters} or an empty (unmodifiable) list if not set.
     */
    public List<BoundParameter> getParameters() {
        return m_parameters;
    }
    
    /**
     * Optionally holds paging information to determine the result set.
     * @return {@link PageInfo} for the request or {@code null} if not set.
     */
    public PageInfo getPageInfo() {
        return m_pageInfo;
    }
    
    /**
     * Optionally holds the locale information.
     * @return the {@link Locale} for the request.
     */
    public Locale getLocale() {
        return m_locale;
    }

    @Override
    public boolean equals(final Object o) {
        if(this == o) {
            return true;
        }

        if(o == null || getClass() != o.getClass()) {
            return false;
        }
        final SearchBySQLRequest that = (SearchBySQLRequest)o;
        // Parameters are compared with BoundParameters.isEquivalent instead of List.equals. Keep
        // this paired with computeHashCode in hashCode so that equal requests hash alike.
        return BoundParameters.isEquivalent(m_parameters, that.m_parameters)
                        && Objects.equals(m_query, that.m_query)
                        && Objects.equals(m_pageInfo, that.m_pageInfo)
                        && Objects.equals(m_locale, that.m_locale);
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals. If the parameter comparison there changes, change this
        // hash too.
        return Objects.hash(BoundParameters.computeHashCode(m_parameters), m_locale, m_pageInfo, m_query);
    }

}

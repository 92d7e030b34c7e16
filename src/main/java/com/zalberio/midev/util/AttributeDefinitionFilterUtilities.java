package com.zalberio.midev.util;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.RenameAttributeDefinitionFilter;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Builds attribute definition filters from select lists.
 */
public final class AttributeDefinitionFilterUtilities {

    private AttributeDefinitionFilterUtilities() {
    }

    /**
     * @param keep the attributes to keep
     * @param definitions the columns
     * @return the names of the columns that keep does not name
     */
    public static Set<String> createExcludeList(final SelectList keep, final AttributeDefinitionCollection definitions) {
        Set<String> excluded = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (IAttributeDefinition definition : definitions) {
            if (!keep.contains(definition.getName())) {
                excluded.add(definition.getName());
            }
        }
        return excluded;
    }

    /**
     * @param renames the attributes; one with an alias renames the column of its attribute name to the alias
     * @param definitions the columns
     * @return the filter
     */
    public static RenameAttributeDefinitionFilter createRenameAttributeDefinitionFilter(final SelectList renames,
            final AttributeDefinitionCollection definitions) {
        Map<String, String> byName = new HashMap<>();
        for (QueryAttribute attribute : renames) {
            if (attribute.getAlias() != null) {
                byName.put(attribute.getAttributeName(), attribute.getAlias());
            }
        }
        return new RenameAttributeDefinitionFilter(definitions, byName);
    }
}

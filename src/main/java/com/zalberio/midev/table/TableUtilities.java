package com.zalberio.midev.table;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.util.FeatureUtilities;

/**
 * Helpers for tables.
 */
public final class TableUtilities {

    private TableUtilities() {
    }

    /**
     * @param name a geometry column's name, may be null
     * @param table the table
     * @return name when given, else the name of the table's first geometry column (null when it has none)
     */
    public static String getGeometryAttributeName(final String name, final ITable table) {
        if (name != null) {
            return name;
        }
        int index = FeatureUtilities.getGeometryColumnNameIndex(table.getMetadata().getAttributeDefinitions());
        return index < 0 ? null : table.getMetadata().getAttributeDefinitions().get(index).getName();
    }
}

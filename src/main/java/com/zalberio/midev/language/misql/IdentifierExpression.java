package com.zalberio.midev.language.misql;

import com.zalberio.midev.feature.AttributeNotFoundException;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.language.BoundParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * A column by name, or the MI_key pseudo-column.
 */
public class IdentifierExpression implements IExpression {

    private final String m_name;

    /**
     * @param name the column's name: plain, or table-qualified as table.column
     */
    public IdentifierExpression(final String name) {
        m_name = name;
    }

    /**
     * @return the column's name
     */
    public String getName() {
        return m_name;
    }

    @Override
    public List<IExpression> getChildren() {
        return new ArrayList<>();
    }

    @Override
    public Object evaluate(final IFeature feature, final List<BoundParameter> parameters) {
        if (PseudocolumnResolver.isPseudoColumn(m_name)) {
            PrimaryKeyMetadata key = feature.getMetadata().getPrimaryKeyMetadata();
            if (key == null || key.getAttributes().isEmpty()) {
                throw new AttributeNotFoundException(m_name);
            }
            List<IAttributeDefinition> columns = key.getAttributes();
            if (columns.size() == 1 && columns.get(0).getDataType().isNumeric()) {
                return feature.getAttributeValue(columns.get(0).getName()).getValue();
            }
            return FeatureUtilities.getKey(feature, key).toString();
        }
        return feature.getAttributeValue(indexIn(feature.getMetadata().getAttributeDefinitions())).getValue();
    }

    @Override
    public AttributeType getType(final AttributeDefinitionCollection source) {
        return PseudocolumnResolver.isPseudoColumn(m_name) ? AttributeType.STRING
                : source.get(indexIn(source)).getDataType();
    }

    /**
     * Finds the column: by its whole name, else by the name after a table qualifier, else as the one
     * column whose qualified name ends with it.
     *
     * @param source the columns
     * @return the column's position
     * @throws AttributeNotFoundException when there is no such column, or several
     */
    public int indexIn(final AttributeDefinitionCollection source) {
        int index = source.indexOf(m_name);
        if (index < 0 && m_name.contains(".")) {
            index = source.indexOf(m_name.substring(m_name.lastIndexOf('.') + 1));
        }
        for (int i = 0; index < 0 && i < source.size(); i++) {
            if (source.get(i).getName().toLowerCase().endsWith("." + m_name.toLowerCase())) {
                index = i;
                for (int j = i + 1; j < source.size(); j++) {
                    if (source.get(j).getName().toLowerCase().endsWith("." + m_name.toLowerCase())) {
                        throw new AttributeNotFoundException(m_name + " (ambiguous)");
                    }
                }
            }
        }
        if (index < 0) {
            throw new AttributeNotFoundException(m_name);
        }
        return index;
    }

    @Override
    public String toString() {
        return m_name;
    }
}

package com.zalberio.midev.language.misql;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.BoundParameter;

import java.util.List;

/**
 * A node of a MISQL expression.
 */
public interface IExpression {

    /**
     * @return the node's arguments; a mutable list
     */
    List<IExpression> getChildren();

    /**
     * @param feature the row to evaluate against
     * @param parameters the bound parameters, may be null
     * @return the value: a String, Integer, Long, Double, Boolean, an IFeatureGeometry, or null
     */
    Object evaluate(IFeature feature, List<BoundParameter> parameters);

    /**
     * @param source the columns of the rows it is evaluated against
     * @return the type of its values
     */
    AttributeType getType(AttributeDefinitionCollection source);
}

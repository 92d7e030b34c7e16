package com.zalberio.midev.language.misql.function.geometry;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.language.misql.FunctionExpression;

/**
 * A BOOLEAN function of two geometries; null when either is null.
 */
public abstract class GeometryPredicateExpression extends FunctionExpression {

    @Override
    protected Object apply(final Object[] arguments) {
        if (arguments[0] == null || arguments[1] == null) {
            return null;
        }
        return test((IGeometry) arguments[0], (IGeometry) arguments[1]);
    }

    /**
     * @param a the first argument
     * @param b the second argument
     * @return the function's value
     */
    protected abstract boolean test(IGeometry a, IGeometry b);

    @Override
    public AttributeType getType(final AttributeDefinitionCollection source) {
        return AttributeType.BOOLEAN;
    }
}

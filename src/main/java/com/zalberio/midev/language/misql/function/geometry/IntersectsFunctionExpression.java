/*
 * Registers MI_Intersects as a two-argument MISQL function; the base class returns null for a null
 * argument, and otherwise GeometryOperations.intersects gives the answer.
 */
package com.zalberio.midev.language.misql.function.geometry;

import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.language.misql.function.FunctionSignature;

/**
 * MI_Intersects(a, b): whether the two geometries intersect.
 */
public class IntersectsFunctionExpression extends GeometryPredicateExpression {

    /**
     * @return the function's MISQL signatures
     */
    public static FunctionSignature[] getMapInfoSQLFunctionSignatures() {
        // The constructor reference gives each parsed call its own new expression.
        return new FunctionSignature[] {new FunctionSignature("MI_Intersects", 2, IntersectsFunctionExpression::new)};
    }

    @Override
    protected boolean test(final IGeometry a, final IGeometry b) {
        return GeometryOperations.intersects(a, b);
    }
}
